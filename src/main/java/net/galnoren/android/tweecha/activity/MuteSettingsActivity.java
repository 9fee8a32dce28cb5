/*
 * Edits mute rules in three categories (user, app, text), one ViewPager page per category. Each
 * page is a MuteSettingFragment that lists the rules whose key starts with its category followed
 * by ":". The fragment adds, toggles and deletes rules by writing to the SQLite helper and also
 * updating the map returned by getItems, then rebuilding its list from that map with showData.
 */
package net.galnoren.android.tweecha.activity;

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

import net.galnoren.android.ErrorReporter;
import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.MuteData;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.StringUtils;

/**
 * The {@code MuteSettingsActivity} class.
 * 
 * 
 */
public class MuteSettingsActivity extends FragmentActivity {

    public static final int CONTEXT_ITEM_DELETE = Menu.FIRST;

    private SectionsPagerAdapter _sectionsPagerAdapter;

    private ViewPager _viewPager;

    /**
     * Each row holds a category key and its page title. The pager's page count, fragment arguments
     * and tab titles all come from this array, so it must be filled before the adapter is
     * attached.
     */
    private String[][] _params = null;

    public TreeMap<String, MuteData> getItems() {
        // The fragments read from this map and also put and remove entries in it, next to each
        // database write.
        return TweechaSQLiteOpenHelper.getInstance(this).getMute();
    }

    /*
     * (非 Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtilsAndroid.s_instance.outputStopwatchTotalBegin(true);

        TweechaCore.setTheme(this);
        super.onCreate(savedInstanceState);
        ErrorReporter.setup(this);
        AndroidUtils.setContentView(this, R.layout.activity_mute_settings, TweechaPrimeUtils.getIcon(this), true, TweechaPreference.isGpuRenderingForced(this));

        TweechaPrimeUtils.setAppTitle(this);

        this._params = new String[][] { { "user", getString(R.string.label_user) }, { "app", getString(R.string.label_app) }, { "text", getString(R.string.label_text) } };

        // One page per mute category.
        this._sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        this._viewPager = (ViewPager) findViewById(R.id.pager);
        this._viewPager.setAdapter(this._sectionsPagerAdapter);

        LogUtilsAndroid.s_instance.outputStopwatchTotalEnd();
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Not static, so it can read _params of the enclosing activity. Each page's category key and
     * title come from the row at the same position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new MuteSettingFragment();
            Bundle args = new Bundle();
            args.putString(MuteSettingFragment.ARG_SECTION_KEY, _params[position][0]);
            args.putString(MuteSettingFragment.ARG_SECTION_TITLE, _params[position][1]);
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

    public static class MuteSettingAdapter extends ArrayAdapter<MuteData> {
        private int _layout;

        private List<MuteData> _items;

        private LayoutInflater _inflater;

        public MuteSettingAdapter(Context context, int textViewResourceId, List<MuteData> objects) {
            super(context, textViewResourceId, objects);
            this._layout = textViewResourceId;
            this._items = objects;
            this._inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused. Each row shows
            // the rule's enabled flag in the checkbox and its text.
            View v = this._inflater.inflate(this._layout, null);

            CheckBox checkBox = (CheckBox) v.findViewById(R.id.enableCheckBox);
            TextView textView = (TextView) v.findViewById(R.id.muteSettingTextView);
            checkBox.setChecked(this._items.get(position).isEnabled());
            textView.setText(this._items.get(position).getText());

            return v;
        }
    }

    public static class MuteSettingFragment extends Fragment {
        /**
         * The fragment argument representing the section key for a fragment.
         */
        public static final String ARG_SECTION_KEY = "section_key";

        public static final String ARG_SECTION_TITLE = "section_title";

        /**
         * The category key from the fragment arguments. It is the prefix used for every key this
         * page reads or writes.
         */
        String _category = null;

        private List<MuteData> _localItems = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_mute_settings, container, false);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Arguments are read here, because the view and the activity both exist by this point.
            this._category = getArguments().getString(ARG_SECTION_KEY);

            final View view = getView();
            Button addButton = (Button) view.findViewById(R.id.addButton);
            addButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText editText = (EditText) view.findViewById(R.id.muteEditText);
                    String text = editText.getText().toString();
                    if (!StringUtils.isNullOrEmpty(text)) {
                        // A rule is added only when its key "<category>:<text>" is not already
                        // present. Empty input or a duplicate leaves the field untouched and adds
                        // nothing.
                        if (((MuteSettingsActivity) getActivity()).getItems().get(MuteSettingFragment.this._category + ":" + text) == null) {
                            editText.setText("");
                            // New rules start enabled and are selected in the rebuilt list.
                            MuteData muteData = add(text, true);
                            showData(muteData);
                        }
                    }
                }
            });

            ListView listView = (ListView) getView().findViewById(R.id.muteSettingListView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MuteData muteData = (MuteData) parent.getItemAtPosition(position);
                    // Clicking a row toggles it by writing the same text with the opposite flag,
                    // which makes the same key and so replaces the existing entry.
                    muteData = add(muteData.getText(), !muteData.isEnabled());
                    showData(muteData);
                }
            });
            registerForContextMenu(listView);

            listView.requestFocus();

            showData(null);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
            menu.add(0, CONTEXT_ITEM_DELETE, 0, getString(R.string.label_delete));
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            boolean result = false;

            // Context item selections are delivered to every fragment in the activity, so only the
            // page the user is viewing handles them. The others return false and let the event
            // pass on.
            if (getUserVisibleHint()) {
                ListView listView = (ListView) getView().findViewById(R.id.muteSettingListView);
                AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

                switch (item.getItemId()) {
                    case CONTEXT_ITEM_DELETE:
                        // The rule is captured before the dialog opens, and it is deleted only on
                        // the positive button.
                        final MuteData muteItem = (MuteData) listView.getItemAtPosition(menuinfo.position);
                        DialogUtils.showConfirm(getActivity(), getString(R.string.dialog_confirm_delete), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        delete(muteItem);
                                        showData(null);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        break;
                    default:
                        DialogUtils.showNotImplementedToast(getActivity());
                        break;
                }
                result = true;
            }

            return result;
        }

        final void showData(MuteData muteData) {
            // The list is rebuilt from the whole map on each call. Because the map is a TreeMap,
            // rows come in key order, which within one category means alphabetical by text.
            this._localItems = new ArrayList<MuteData>();
            for (MuteData item : ((MuteSettingsActivity) getActivity()).getItems().values()) {
                // Keys are "<category>:<text>"; match the category prefix only.
                if (item.getKey().startsWith(this._category + ":")) {
                    this._localItems.add(item);
                }
            }
            ListView listView = (ListView) getView().findViewById(R.id.muteSettingListView);
            MuteSettingAdapter muteSettingAdapter = new MuteSettingAdapter(getActivity(), R.layout.row_mute_setting, this._localItems);
            listView.setAdapter(muteSettingAdapter);
            if (muteData != null) {
                // The new row is selected only if indexOf finds the given rule; if not, or if
                // muteData is null, the selection is left alone.
                int position = this._localItems.indexOf(muteData);
                if (position >= 0) {
                    listView.setSelection(position);
                }
            }
        }

        public MuteData add(String text, Boolean enabled) {
            // insertOrReplaceMute stores the rule, so adding an existing key overwrites that rule
            // instead of creating a second one.
            MuteData muteData = new MuteData(this._category, text, enabled);
            TweechaSQLiteOpenHelper.getInstance(getActivity()).insertOrReplaceMute(muteData);
            ((MuteSettingsActivity) getActivity()).getItems().put(muteData.getKey(), muteData);
            return muteData;
        }

        public void delete(MuteData muteData) {
            // The rule is removed by key from both the database and the map, so the next showData
            // no longer lists it.
            TweechaSQLiteOpenHelper.getInstance(getActivity()).deleteMute(muteData.getKey());
            ((MuteSettingsActivity) getActivity()).getItems().remove(muteData.getKey());
        }
    }
}
