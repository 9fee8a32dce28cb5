package net.galnoren.android.tweecha.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import net.galnoren.android.tweecha.core.R;

/**
 * Only shows the activity_search_setting layout and the search_setting options menu. It has no
 * logic of its own.
 */
public class SearchSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_setting);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_setting, menu);
		return true;
	}

}
