/*
 * Displays the retweets-and-favorites layout as a plain Activity and does nothing more; its
 * options menu returns true without adding items.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import net.galnoren.android.tweecha.core.LayoutResourceIds;

public class RetweetsAndFavoritesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(LayoutResourceIds.activity_retweets_and_favorites);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

}
