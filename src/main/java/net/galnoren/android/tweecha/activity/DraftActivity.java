/*
 * Shows stored drafts and templates on two swipeable pages and hands the tapped entry back to the
 * caller as an activity result. onCreate loads every stored entry into the shared _items map and
 * builds _params, which holds each page's filter key and title, before creating the pager adapter.
 * Each DraftFragment then lists the entries whose key contains its page's filter key. A long press
 * offers deletion, which removes the entry from the database and from the shared map before the
 * list is rebuilt. A "draftType" extra of "template" opens the second page.
 */
package net.galnoren.android.tweecha.activity;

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

import net.galnoren.android.ErrorReporter;
import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.tweecha.adapter.DraftAdapter;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.DraftData;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;

public class DraftActivity extends FragmentActivity {
	public static final int CONTEXT_ITEM_DELETE = 1;

	private SectionsPagerAdapter _sectionsPagerAdapter;
	private ViewPager _viewPager;

	/**
	 * Page table: each row holds the filter key matched against draft keys and the page title. Row
	 * order fixes page order, so index 1 is the template page selected in onCreate. It must be
	 * filled before the adapter reads it in getItem, getCount and getPageTitle.
	 */
	private String[][] _params = null;

	/**
	 * Both fragments read and delete from this map, keyed by draft key. LinkedHashMap keeps the
	 * order in which selectDraft added entries, so each filtered list shows them in that order.
	 */
	private Map<String, DraftData> _items = new LinkedHashMap<String, DraftData>();; // NOPMD

	public Map<String, DraftData> getItems() {
		return _items;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) { // NOPMD
		LogUtilsAndroid.s_instance.outputStopwatchTotalBegin(true);

		// The theme is set before super.onCreate and setContentView so the inflated views pick it
		// up.
		TweechaCore.setTheme(this);

		super.onCreate(savedInstanceState);

		ErrorReporter.setup(this);

		AndroidUtils.setContentView(this, R.layout.activity_draft,
				TweechaPrimeUtils.getIcon(this), true,
				TweechaPreference.isGpuRenderingForced(this));

		TweechaPrimeUtils.setAppTitle(this);

		// Load all stored drafts and templates.
		TweechaSQLiteOpenHelper.getInstance(this).selectDraft(_items);

		// Built before the adapter on the next step, since the adapter indexes this array as soon
		// as the pager asks for pages.
		_params = new String[][] { { "draft", getString(R.string.label_draft) },
				{ "template", getString(R.string.label_template) } };

		_sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		_viewPager = (ViewPager) findViewById(R.id.pager);
		_viewPager.setAdapter(_sectionsPagerAdapter);

		final Intent intent = getIntent();

		final Bundle bundle = intent.getExtras();

		if (bundle != null) {
			final String draftType = bundle
					.getString("draftType");

			// Only the exact value "template" switches pages. Any other value, or no extras at
			// all, leaves the first page showing.
			if ("template".equals(draftType)) {
				_viewPager.setCurrentItem(1);
			}
		}

		LogUtilsAndroid.s_instance.outputStopwatchTotalEnd();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return true;
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the primary
	 * sections of the app.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {
			// getItem is called to instantiate the fragment for the given page.
			final Fragment fragment = new DraftFragment();
			final Bundle args = new Bundle();
			// position indexes _params directly, so it stays in range only because getCount
			// returns the row count.
			args.putString(DraftFragment.ARG_SECTION_KEY, _params[position][0]);
			args.putString(DraftFragment.ARG_SECTION_TITLE, _params[position][1]);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// Show 2 total pages.
			return _params.length;
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			return _params[position][1];
		}
	}

	public static class DraftFragment extends Fragment {
		/**
		 * The fragment argument representing the section category.
		 */
		public static final String ARG_SECTION_KEY = "section_key";

		/**
		 * The fragment argument representing the section title.
		 */
		public static final String ARG_SECTION_TITLE = "section_title";

		/**
		 * Filter key from the fragment arguments. It is tested as a substring, not for equality,
		 * against each draft key.
		 */
		private String _category = null; // NOPMD
		/**
		 * Replaced with a new list on every showData call, so it always mirrors the current
		 * contents of the activity's map.
		 */
		private List<DraftData> _localItems = null;

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
				final Bundle savedInstanceState) {
			final View rootView = inflater.inflate(R.layout.fragment_draft, container, false);

			return rootView;
		}

		@Override
		public void onActivityCreated(final Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			_category = getArguments().getString(ARG_SECTION_KEY);

			final View view = getView();

			final ListView listView = (ListView) view.findViewById(R.id.draftListView);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View v, final int position,
						final long id) {

					final DraftData draftData = (DraftData) parent.getItemAtPosition(position);

					final Intent data = new Intent();
					final Bundle bundle = new Bundle();

					final String category = draftData.getCategory();
					// Only template entries are passed to insertOrReplaceDraft before the result
					// is built. Drafts go back without touching the database.
					if ("template".equals(category)) {
						TweechaSQLiteOpenHelper.getInstance(getActivity())
								.// NOPMD
								insertOrReplaceDraft(getActivity(), draftData);
					}

					// These extra keys form the result the calling activity reads. The same values
					// are copied one to one from the tapped entry.
					bundle.putString("draftKey", draftData.getKey());
					bundle.putString("category", category);
					bundle.putLong("inReplyToStatusId", draftData.getInReplyToStatusId());
					bundle.putString("inReplyToScreenName", draftData.getInReplyToScreenName());
					bundle.putString("text", draftData.getText());
					bundle.putString("photoPath", draftData.getPhotoPath());

					data.putExtras(bundle);
					// Finishing with RESULT_OK delivers the extras to the activity that started
					// this one for a result.
					getActivity().setResult(Activity.RESULT_OK, data);// NOPMD
					getActivity().finish();// NOPMD
				}
			});

			registerForContextMenu(listView);

			listView.requestFocus();

			showData();
		}

		@Override
		public void onCreateContextMenu(final ContextMenu menu, final View v,
				final ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			menu.add(0, CONTEXT_ITEM_DELETE, 0, getString(R.string.label_delete));
		}

		@Override
		public boolean onContextItemSelected(final MenuItem item) { // NOPMD
			boolean isConsumed = false;
			// Context menu selections are offered to every fragment in the pager. Returning false
			// from the page that is not on screen lets the selection pass on, so only the visible
			// page deletes.
			if (!getUserVisibleHint()) {
				return false;
			}
			final ListView listView = (ListView) getView().findViewById(R.id.draftListView);
			final AdapterView.AdapterContextMenuInfo menuinfo =
					(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

			switch (item.getItemId()) {
			case CONTEXT_ITEM_DELETE:
				// The entry is captured before the dialog opens, so the confirm callback deletes
				// the row that was long-pressed even if the list changes meanwhile.
				final DraftData draftData = (DraftData) listView.getItemAtPosition(menuinfo.position);
				DialogUtils.showConfirm(getActivity(), getString(R.string.dialog_confirm_delete),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) { // NOPMD
								dialog.dismiss();
								if (DialogInterface.BUTTON_POSITIVE == which) {
									// The delete runs first so that showData rebuilds the list
									// from the already-updated shared map.
									delete(draftData);
									showData();
								}
							}
						});
				isConsumed = true;
				break;
			// Only CONTEXT_ITEM_DELETE is added in onCreateContextMenu. Any other id just shows a
			// not-implemented toast.
			default:
				DialogUtils.showNotImplementedToast(getActivity());
				isConsumed = true;
				break;
			}
			return isConsumed;
		}

		/**
		 * Rebuilds the page's list from the activity's map, keeping entries whose key contains
		 * _category; for example, a key containing "template" lands on the template page. If the
		 * account cannot be read, an error is shown and the existing adapter is left in place.
		 */
		final void showData() {
			_localItems = new ArrayList<DraftData>();
			for (final DraftData draftData : ((DraftActivity) getActivity()).getItems().values()) {
				if (draftData.getKey().contains(_category)) {
					_localItems.add(draftData);
				}
			}

			final ListView listView = (ListView) getView().findViewById(R.id.draftListView);
			AccountData account = null;
			try {
				account = TweechaCore.getAccount(getActivity());
			} catch (final Exception e) {
				TweechaUtils.showError(getActivity(), e, null);
				e.printStackTrace(); // NOPMD
				return;
			}

			final DraftAdapter adapter = new DraftAdapter(getActivity(),
					account,
					R.layout.rowset_timeline,
					_localItems);
			listView.setAdapter(adapter);
		}

		/**
		 * Removes the entry from the database and then from the shared map. The other page sees
		 * the change the next time it calls showData.
		 */
		public void delete(final DraftData draftData) {
			TweechaSQLiteOpenHelper.getInstance(getActivity()).deleteDraft(draftData.getKey());
			((DraftActivity) getActivity()).getItems().remove(draftData.getKey());
		}
	}
}
