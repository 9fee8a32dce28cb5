/*
 * Shows saved drafts and templates on a two-page ViewPager. onCreate loads the drafts map from
 * TweechaDatabase, builds draftTypes with a key and a label for each page, and attaches a
 * DraftPagerAdapter built with this activity. A "draftType" extra of "template" opens the second
 * page.
 */
package net.galnoren.android.tweecha.core.activity;

import static net.galnoren.android.tweecha.core.action.TweetHelper.applyCurrentTheme;
import static net.galnoren.android.tweecha.core.action.TweetHelper.initActivity;
import static net.galnoren.android.tweecha.core.action.TweetHelper.setupActivityLayout;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import java.util.LinkedHashMap;
import java.util.Map;

import net.galnoren.android.log.Logger;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;

public class DraftActivity extends AppCompatActivity {
	/**
	 * Pairs of type key and display label: "draft" first and "template" second, which is the order
	 * of the pager pages.
	 */
	String[][] draftTypes = null;

	/**
	 * A LinkedHashMap keeps the order in which loadDrafts inserts entries; getDrafts returns this
	 * same map, not a copy.
	 */
	private Map<String, Object> drafts = new LinkedHashMap<String, Object>();
	private DraftPagerAdapter pagerAdapter;
	private ViewPager pager;

	public Map<String, Object> getDrafts() {
		return drafts;
	}

	@Override
	public void onResume() {
		applyCurrentTheme(this);
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.instance.begin(true);
		initActivity(this);
		super.onCreate(savedInstanceState);
		setupActivityLayout(this, LayoutResourceIds.activity_draft, ResourceIds.title_activity_draft);

		TweechaDatabase db = TweechaDatabase.getInstance(this);
		// Drafts are loaded before the pager adapter is created.
		db.loadDrafts(this.drafts);

		draftTypes = new String[][] {
				{ "draft", getString(ResourceIds.label_draft) }
				, { "template", getString(ResourceIds.label_template) }
		};

		pagerAdapter = new DraftPagerAdapter(this, this.getSupportFragmentManager());
		this.pager = (ViewPager) this.findViewById(ViewIds.pager);
		pager.setAdapter(pagerAdapter);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String draftType = extras.getString("draftType");
			if ("template".equals(draftType)) {
				// Page 1 matches the "template" entry of draftTypes; any other value leaves the
				// pager on page 0.
				pager.setCurrentItem(1);
			}
		}

		Logger.instance.end();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}
}
