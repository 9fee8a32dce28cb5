/*
 * Shows the retweets-and-favorites layout and offers an options menu with no entries.
 */
package net.galnoren.android.tweecha.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import net.galnoren.android.tweecha.core.R;

/**
 * リツイートとふぁぼのアクティビティ。
 */
public class RetweetsAndFavoritesActivity extends Activity
{
	/** @see android.app.Activity#onCreate(android.os.Bundle) */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retweets_and_favorites);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items.
		return true;
	}
}
