/*
 * Shows saved drafts and templates on two swipeable pages and returns the one the user taps to the
 * calling activity. onCreate loads every draft from the SQLite helper into one shared map. Each
 * DraftFragment page filters that map by its section key and lists the matches. Tapping an item
 * puts its fields in the result bundle and finishes. Deleting through the context menu removes the
 * item from both the database and the shared map, then refilters. An extra "draftType" of
 * "template" opens the activity on the second page.
 */
package net.galnoren.android.tweecha;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.galnoren.android.AndroidUtils;
import net.galnoren.android.DialogUtils;
import net.galnoren.android.ErrorReporter;
import net.galnoren.android.LogUtilsAndroid;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.DraftAdapter;
import net.galnoren.android.twitter.DraftData;
import net.galnoren.android.twitter.TwitterUtils;

public class DraftActivity extends FragmentActivity {
	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a
	 * {@link android.support.v4.app.FragmentPagerAdapter} derivative, which
	 * will keep every loaded fragment in memory.
	 */
	private SectionsPagerAdapter _sectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager _viewPager;

	/**
	 * The parameters of each tab fragment: SectionKey, Title.
	 */
	private String[][] _params = null;

	/**
	 * Shared by both pages, keyed by draft key and kept in insertion order. Fragments read it and
	 * delete from it through getItems, so it must be filled before the pager builds fragments.
	 */
	private Map<String, DraftData> _items = new LinkedHashMap<String, DraftData>();

	public Map<String, DraftData> getItems() {
		return _items;
	}

	/**
	 * Item id of the delete entry that DraftFragment adds to its context menu.
	 */
	public static final int CONTEXT_ITEM_DELETE = Menu.FIRST;

	/*
	 * Called: Android
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtilsAndroid.instance.outputStopwatchTotalBegin(true);

		AndroidUtils.setTheme(this);
		super.onCreate(savedInstanceState);

		ErrorReporter.setup(this);
		AndroidUtils.setContentView(this, R.layout.activity_draft,
				R.drawable.icon_tweecha, true);

		// The whole draft table is loaded here, before the adapter is attached, so fragments find
		// the map already filled when they filter it.
		TweechaSQLiteOpenHelper.getInstance(this).selectDraft(_items);

		// Row i gives page i its section key and title. getCount returns the number of rows, here
		// 2, and index 1 is the template page selected below.
		_params = new String[][] {
				{ "draft", getString(R.string.label_draft) },
				{ "template", getString(R.string.label_template) } };

		// Create the adapter that will return a fragment for each section.
		_sectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		_viewPager = (ViewPager) findViewById(R.id.pager);
		_viewPager.setAdapter(_sectionsPagerAdapter);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			String draftType = bundle.getString("draftType");
			if ("template".equals(draftType)) {
				// Page 1 is the template section in _params. Any other draftType, or none, leaves
				// the draft page shown.
				_viewPager.setCurrentItem(1);
			}
		}
		LogUtilsAndroid.instance.outputStopwatchTotalEnd();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Return a DraftFragment with the section key and title as its
			// arguments.
			Fragment fragment = new DraftFragment();
			Bundle args = new Bundle();
			// Each call builds a new fragment whose key and title come from _params at the same
			// index. FragmentPagerAdapter calls this only for pages it has not yet created.
			args.putString(DraftFragment.ARG_SECTION_KEY, _params[position][0]);
			args.putString(DraftFragment.ARG_SECTION_TITLE,
					_params[position][1]);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return _params.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return _params[position][1];
		}
	}

	/**
	 * A fragment that lists the drafts of one section.
	 */
	public static class DraftFragment extends Fragment {
		public static final String ARG_SECTION_KEY = "section_key";
		public static final String ARG_SECTION_TITLE = "section_title";
		private String _category = null;
		private List<DraftData> _localItems = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_draft,
					container, false);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The section key, "draft" or "template", is read here before showData uses it as the
			// filter string.
			_category = getArguments().getString(ARG_SECTION_KEY);

			ListView listView = (ListView) getView().findViewById(
					R.id.draftListView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					DraftData item = (DraftData) parent
							.getItemAtPosition(position);

					Intent data = new Intent();
					Bundle bundle = new Bundle();
					String category = item.getCategory();
					// A tapped template is first written through insertOrReplaceDraft. Then its
					// key, category, reply target, text and photo path are returned with RESULT_OK
					// and the activity closes.
					if ("template".equals(category)) {
						TweechaSQLiteOpenHelper.getInstance(
								DraftFragment.this.getActivity())
								.insertOrReplaceDraft(getActivity(), item);
					}
					bundle.putString("draftKey", item.getKey());
					bundle.putString("category", category);
					bundle.putLong("inReplyToStatusId",
							item.getInReplyToStatusId());
					bundle.putString("inReplyToScreenName",
							item.getInReplyToScreenName());
					bundle.putString("text", item.getText());
					bundle.putString("photoPath", item.getPhotoPath());
					data.putExtras(bundle);
					DraftFragment.this.getActivity().setResult(
							Activity.RESULT_OK, data);
					DraftFragment.this.getActivity().finish();
				}
			});

			registerForContextMenu(listView);
			listView.requestFocus();

			showData();
		}

		/*
		 * called: Context Menu
		 */

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			menu.add(Menu.NONE, DraftActivity.CONTEXT_ITEM_DELETE, Menu.NONE,
					getString(R.string.label_delete));
		}

		@Override
		/**
		 * Called: Context Menu Selected
		 */
		public boolean onContextItemSelected(MenuItem item) {
			ListView listView = (ListView) getView().findViewById(
					R.id.draftListView);
			AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// Context-item selections are offered to each fragment in turn. If the pressed row
			// belongs to the other page's list, this one returns false so that page can handle it.
			if (menuinfo.targetView.getParent() != listView) {
				return false;
			}

			switch (item.getItemId()) {
			case DraftActivity.CONTEXT_ITEM_DELETE: {
				final DraftData draftItem = (DraftData) listView
						.getItemAtPosition(menuinfo.position);

				DialogUtils.showConfirm(getActivity(),
						getString(R.string.dialog_confirm_delete),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (DialogInterface.BUTTON_POSITIVE == which) {
									// The item is removed from the database and the shared map
									// before showData rebuilds this page's list from the map.
									delete(draftItem);
									showData();
								}
							}
						});
			}
				break;
			default:
				DialogUtils.showNotImplementedToast(getActivity());
				break;
			}

			return true;
		}

		/**
		 * Filters the drafts of this section and shows them.
		 */
		final void showData() {
			_localItems = new ArrayList<DraftData>();
			for (DraftData item : ((DraftActivity) getActivity()).getItems()
					.values()) {
				// Matching is by substring: a draft appears on a page when its key contains that
				// page's section key. A key containing both strings would appear on both pages.
				if (item.getKey().contains(_category)) {
					_localItems.add(item);
				}
			}
			ListView listView = (ListView) getView().findViewById(
					R.id.draftListView);
			AccountData account;
			try {
				// The current account is passed to the adapter for drawing rows. If it can't be
				// loaded, an error is shown and the list gets no new adapter.
				account = Program.getAccount(getActivity());
			} catch (Exception e) {
				TwitterUtils.showError(getActivity(), e, null);
				e.printStackTrace();
				return;
			}
			DraftAdapter adapter = new DraftAdapter(getActivity(), account,
					R.layout.row_tweet, _localItems);
			listView.setAdapter(adapter);
		}

		public void delete(DraftData item) {
			TweechaSQLiteOpenHelper.getInstance(getActivity()).deleteDraft(
					item.getKey());
			((DraftActivity) getActivity()).getItems().remove(item.getKey());
		}
	}
}
