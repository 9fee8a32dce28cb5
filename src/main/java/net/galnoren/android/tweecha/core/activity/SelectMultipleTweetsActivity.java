/*
 * Shows a column's items and lets the user tick several statuses or users, starting with the one
 * passed in, and then compose one reply to all of them. Intent extras supply the column id, the
 * item keys, the initially selected key and the scroll position. TimelineAdapter calls back
 * onItemBound so selected rows are highlighted. The reply button gathers each selected item's user
 * link into a text for TweetActivity. When that activity returns OK, its key_status is passed back
 * as this activity's own result.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.galnoren.android.log.Logger;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TweetKind;
import net.galnoren.android.tweecha.core.ColumnType;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.TweetItemBinder;
import net.galnoren.android.tweecha.core.TweetViewType;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.adapter.ItemBoundListener;
import net.galnoren.android.tweecha.core.adapter.TimelineAdapter;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.model.Column;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.util.DialogHelper;

public class SelectMultipleTweetsActivity extends android.support.v7.app.AppCompatActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, ItemBoundListener {
	private String columnId = null;
	private ArrayList<String> itemIds = null;
	private String selectedId = null;
	private int listPosition = 0;
	private int listPositionY = 0;
	/**
	 * Selected item keys in the order they were picked. The key passed in as selected_id is always
	 * first.
	 */
	private List<String> selectedItems = new ArrayList<String>();

	/**
	 * Keeps user links in first-seen order and drops repeats, so two selected tweets by the same
	 * user produce one mention.
	 */
	private LinkedHashSet<String> replyTexts = new LinkedHashSet<String>();

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		TweetHelper.applyCurrentTheme(this);
		super.onResume();
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.instance.begin(true);
		TweetHelper.initActivity(this);

		super.onCreate(savedInstanceState);
		TweetHelper.setupActivityLayout(this, LayoutResourceIds.activity_select_multiple_tweets,
				ResourceIds.title_activity_select_multiple_tweets);

		Bundle extras = getIntent().getExtras();
		// Without extras, a recreated instance closes itself, while a first launch carries on with
		// the default field values.
		if (extras != null) {
			columnId = extras.getString("column_id");
			itemIds = extras.getStringArrayList("item_ids");
			selectedId = extras.getString("selected_id");
			listPosition = extras.getInt("list_position");
			listPositionY = extras.getInt("list_position_y");
		} else if (savedInstanceState != null) {
			finish();
			return;
		}

		ListView mainListView = (ListView) findViewById(ViewIds.mainListView);
		mainListView.setOnItemClickListener(this);

		ImageButton replyImageButton = (ImageButton) findViewById(ViewIds.replyImageButton);
		ImageButton cancelImageButton = (ImageButton) findViewById(ViewIds.cancelImageButton);

		replyImageButton.setOnClickListener(this);
		cancelImageButton.setOnClickListener(this);

		selectedItems.add(selectedId);

		// The timeline type is derived from the column id and passed to the adapter with the item
		// keys.
		ColumnType type = TweetItemBinder.timelineTypeOf(columnId);
		TimelineAdapter timelineAdapter;
		try {
			timelineAdapter = new TimelineAdapter(this, TimelineUtils.getAccount(this),
					LayoutResourceIds.rowset_timeline, TweetViewType.Timeline, itemIds, type, this);
		} catch (Exception e) {
			DialogHelper.showErrorDialogFor(this, e, null);
			e.printStackTrace();
			finish();
			return;
		}

		mainListView.setAdapter(timelineAdapter);
		// This restores the caller's scroll position, both the row and its pixel offset from the
		// top.
		mainListView.setSelectionFromTop(listPosition, listPositionY);

		Logger.instance.end();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added leaves the options menu empty.
		return true;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ListView listView = (ListView) parent;
		String itemId = (String) listView.getAdapter().getItem(position);

		// Only keys containing the status or user kind name can be toggled; taps on any other row
		// are ignored.
		if (itemId.contains(TweetKind.status.name()) || itemId.contains(TweetKind.user.name())) {
			if (selectedItems.contains(itemId)) {
				selectedItems.remove(itemId);
			} else {
				selectedItems.add(itemId);
			}
			// The clicked row's background is updated directly instead of refreshing the whole
			// adapter.
			onItemBound(itemId, view);
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == ViewIds.cancelImageButton) {
			finish();
		} else if (viewId == ViewIds.replyImageButton) {
			// With nothing selected, the reply button does nothing.
			if (selectedItems.size() > 0) {
				// Clearing first keeps repeated presses from accumulating links left over from a
				// previous selection.
				replyTexts.clear();

				for (String selectedItem : selectedItems) {
					TweetData item = ItemCache.loadItem(this, selectedItem);
					String replyText = item.getUserLink();
					replyTexts.add(replyText);
				}

				StringBuilder fullReplyToBuilder = new StringBuilder();
				for (String replyTo : replyTexts) {
					// Each link is followed by a space, so links L1 and L2 give "L1 L2 ", leaving
					// the cursor ready after the mentions.
					fullReplyToBuilder.append(replyTo + " ");
				}

				String defaultText = "" + fullReplyToBuilder.toString();
				Intent intent = new Intent(this, TweetActivity.class);
				intent.putExtra("tweet_texts", defaultText);
				// Request code 1 is the one onActivityResult waits for.
				startActivityForResult(intent, 1);
			}
		} else {
			DialogHelper.showNotImplemented(this);
		}
	}

	@Override
	public void onItemBound(String itemId, View view) {
		// Selected rows get the theme's "me" background; resource 0 clears the background for the
		// rest, which also resets recycled row views.
		view.setBackgroundResource(selectedItems.contains(itemId) ? Column.backgroundResource(AppSettings
				.getBackgroundColorOfMe(this)) : 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// A cancelled compose leaves this screen open with its selection intact.
			if (RESULT_OK == resultCode) {
				Intent intent = new Intent();
				intent.putExtra("key_status", data.getStringExtra("key_status"));
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

}
