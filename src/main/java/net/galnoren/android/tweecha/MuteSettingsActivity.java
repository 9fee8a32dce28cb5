/*
 * Displays the stored mute rules as one swipeable tab per category (user, app, text) and lets the
 * user add, toggle and delete rules. The activity loads every rule from the database into one
 * sorted map before attaching the pager. Each tab fragment reaches that shared map through its
 * hosting activity and shows only the entries whose key starts with its own category. Every change
 * is written to the database first and then to the map. After each change the fragment rebuilds
 * its list and adapter from the map.
 */
package net.galnoren.android.tweecha;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.galnoren.StringUtils;
import net.galnoren.android.AndroidUtils;
import net.galnoren.android.DialogUtils;
import net.galnoren.android.ErrorReporter;
import net.galnoren.android.LogUtilsAndroid;
import net.galnoren.android.twitter.MuteData;

public class MuteSettingsActivity extends FragmentActivity {

	/**
	 * Menu.FIRST is the lowest ordinary menu item id. This is the only item the fragments add to
	 * the context menu, and the only id they act on.
	 */
	public static final int CONTEXT_ITEM_DELETE = Menu.FIRST;

	/**
	 * Each row is {section key, tab title}. Row order is the tab order, and the section key
	 * becomes the category prefix that a fragment filters by.
	 */
	private String[][] _params = null;
	/**
	 * Holds the rules of every category, keyed by MuteData key. Being a TreeMap, it keeps keys
	 * sorted, so each tab lists its rules in key order. Fragments read and change it through
	 * getItems, so it mirrors the database table while the activity lives.
	 */
	private TreeMap<String, MuteData> _items = new TreeMap<String, MuteData>();
	private SectionsPagerAdapter _sectionsPagerAdapter;
	private ViewPager _viewPager;

	public TreeMap<String, MuteData> getItems() {
		return _items;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		LogUtilsAndroid.instance.outputStopwatchTotalBegin(true);

		AndroidUtils.setTheme(this);
		super.onCreate(savedInstanceState);

		ErrorReporter.setup(this);
		AndroidUtils.setContentView(this, R.layout.activity_mute_settings, R.drawable.icon_tweecha, true);

		// Loaded before the pager adapter is attached, so each fragment's first showData already
		// sees the stored rules.
		TweechaSQLiteOpenHelper.getInstance(this).selectMute(_items);

		// Must be filled before setAdapter, because getCount and getItem index this array.
		_params = new String[][] {
				{ "user", getString(R.string.label_user) },
				{ "app", getString(R.string.label_app) },
				{ "text", getString(R.string.label_text) },
		};

		_sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		_viewPager = (ViewPager) findViewById(R.id.pager);
		_viewPager.setAdapter(_sectionsPagerAdapter);

		LogUtilsAndroid.instance.outputStopwatchTotalEnd();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Adds no items; returning true only allows the menu to be shown.
		return true;
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int i) {
			// FragmentPagerAdapter calls getItem only when no fragment exists yet for a position.
			// The section comes in through the arguments Bundle, which the framework keeps when it
			// recreates the fragment.
			final Fragment fragment = new MuteSettingFragment();
			final Bundle args = new Bundle();
			args.putString(MuteSettingFragment.ARG_SECTION_KEY, _params[i][0]);
			args.putString(MuteSettingFragment.ARG_SECTION_TITLE, _params[i][1]);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return _params.length;
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			return _params[position][1];
		}
	}

	public static class MuteSettingFragment extends Fragment {

		private List<MuteData> _localItems = null;
		public static final String ARG_SECTION_KEY = "section_key";
		public static final String ARG_SECTION_TITLE = "section_title";

		String _category = null;

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
				final Bundle savedInstanceState) {
			final View view = inflater.inflate(R.layout.fragment_mute_settings, container, false);

			return view;
		}

		@Override
		public void onActivityCreated(final Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// For example "user" for the first tab. Every add, filter and duplicate check in this
			// fragment uses it.
			_category = getArguments().getString(ARG_SECTION_KEY);

			final View view = getView();

			final Button addButton = (Button) view.findViewById(R.id.addButton);
			addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					final EditText editText = (EditText) view.findViewById(R.id.muteEditText);
					final String text = editText.getText().toString();
					if (!StringUtils.isNullOrEmpty(text)) {
						// An entered text that is already a rule in this category is ignored and
						// stays in the box. For example, category "user" and text "foo" look up
						// "user:foo".
						if (((MuteSettingsActivity) getActivity()).getItems().get(
								_category + ":" + text) == null) {
							editText.setText("");
							final MuteData item = add(text, true);
							showData(item);
						}
					}
				}
			});

			final ListView listView = (ListView) getView().findViewById(R.id.muteSettingListView);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent, final View itemView,
						final int position, final long id) {
					final MuteData item = (MuteData) parent.getItemAtPosition(position);
					// Toggling writes the same category and text again with the flag flipped.
					// Because the key is unchanged, put replaces the old map entry and does not
					// add a second one.
					final MuteData newItem = add(item.getText(), !item.isEnabled());
					showData(newItem);
				}
			});
			registerForContextMenu(listView);
			listView.requestFocus();

			showData(null);
		}

		@Override
		public void onCreateContextMenu(final ContextMenu menu, final View v,
				final ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			menu.add(0, CONTEXT_ITEM_DELETE, 0, getString(R.string.label_delete));
		}

		@Override
		public boolean onContextItemSelected(final MenuItem item) {
			// ViewPager keeps neighbouring fragments alive, and a context item selection is
			// offered to each fragment in turn. Only the visible page acts; the others return
			// false so the event passes on.
			if (!getUserVisibleHint()) {
				return false;
			}
			final ListView listView = (ListView) getView().findViewById(R.id.muteSettingListView);
			final AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

			switch (item.getItemId()) {
			case CONTEXT_ITEM_DELETE:
				// The item is resolved before the dialog opens, so the confirm callback deletes
				// the row that was long-pressed.
				final MuteData muteItem = (MuteData) listView.getItemAtPosition(menuinfo.position);
				DialogUtils
						.showConfirm(getActivity(), getString(R.string.dialog_confirm_delete),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										dialog.dismiss();
										if (DialogInterface.BUTTON_POSITIVE == which) {
											delete(muteItem);
											showData(null);
										}
									}
								});

				break;
			default:
				DialogUtils.showNotImplementedToast(getActivity());
				break;
			}

			return true;
		}

		/**
		 * Rebuilds the filtered list and a new adapter on every call. When value is not null, the
		 * list scrolls to that item.
		 */
		final void showData(final MuteData value) {

			_localItems = new ArrayList<MuteData>();
			for (final MuteData item : ((MuteSettingsActivity) getActivity()).getItems().values()) {
				// keys have the form "category:text"
				if (item.getKey().startsWith(_category + ":")) {
					_localItems.add(item);
				}
			}

			final ListView listView = (ListView) getView().findViewById(R.id.muteSettingListView);

			final MuteSettingAdapter adapter = new MuteSettingAdapter(
					getActivity(),
					R.layout.row_mute_setting,
					_localItems);

			listView.setAdapter(adapter);

			if (value != null) {
				// add returns the same instance it put into the map, so indexOf finds it. If the
				// item is not found, no selection is made.
				final int index = _localItems.indexOf(value);
				if (index >= 0) {
					listView.setSelection(index);
				}
			}

		}

		/**
		 * Writes to the database before the map, so the two stay in step if the insert throws.
		 * Returns the stored item so the caller can select it.
		 */
		public MuteData add(final String text, final Boolean isEnabled) {
			final MuteData item = new MuteData(_category, text, isEnabled);
			TweechaSQLiteOpenHelper.getInstance(getActivity()).insertOrReplaceMute(item);

			((MuteSettingsActivity) getActivity()).getItems().put(item.getKey(), item);

			return item;
		}

		/**
		 * Removes the rule by key from both the database and the shared map. The caller then
		 * refreshes the list.
		 */
		public void delete(final MuteData item) {
			TweechaSQLiteOpenHelper.getInstance(getActivity()).deleteMute(item.getKey());

			((MuteSettingsActivity) getActivity()).getItems().remove(item.getKey());

		}
	}

	public static class MuteSettingAdapter extends ArrayAdapter<MuteData> {

		private LayoutInflater _inflater;

		// レイアウト ID
		private int _layout;

		// アイテムを追加するためのリスト
		private List<MuteData> _items;

		public MuteSettingAdapter(final Context context, final int textViewResourceId,
				final List<MuteData> objects) {
			super(context, textViewResourceId, objects);

			_layout = textViewResourceId;
			_items = objects;
			_inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			convertView = _inflater.inflate(_layout, null);

			// The checkbox only reflects the enabled flag. Toggling happens through the fragment's
			// row-click handler.
			final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.enableCheckBox);
			final TextView textView = (TextView) convertView
					.findViewById(R.id.muteSettingTextView);

			// get data
			checkBox.setChecked(_items.get(position).isEnabled());

			textView.setText(_items.get(position).getText());

			return convertView;
		}
	}
}
