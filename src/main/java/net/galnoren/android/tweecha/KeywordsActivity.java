/*
 * Lets the user pick stored keywords or hashtags and returns the selection to the caller as one
 * space-separated string. The activity fills one map of all entries in onCreate, and a two-page
 * pager shows one KeywordFragment per category, each filtering that shared map into its own list.
 * Adding or deleting on a page writes through the database helper and the shared map, then
 * rebuilds that page's list. execute() gathers the selected entries from every page's list, so it
 * returns a result only once both pages have been created.
 */
package net.galnoren.android.tweecha;

import android.content.Context;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.galnoren.StringUtils;
import net.galnoren.android.AndroidUtils;
import net.galnoren.android.DialogUtils;
import net.galnoren.android.ErrorReporter;
import net.galnoren.android.LogUtilsAndroid;
import net.galnoren.android.twitter.KeywordData;

public class KeywordsActivity extends FragmentActivity {
    /**
     * Menu item id for the row context menu; onContextItemSelected switches on it.
     */
    public static final int CONTEXT_ITEM_DELETE = 1;

    private ViewPager _viewPager;
    /**
     * Filled in onCreate with one {category, title} pair per page; its length sets the page count
     * and its order sets page positions, so "hashtags" is position 1.
     */
    private String[][] _params = null;
    /**
     * Shared by both pages; each page shows only the entries whose key starts with its own
     * category followed by ':'. add() replaces this map with a new instance, so callers re-read it
     * through getItems() each time instead of keeping a reference.
     */
    private LinkedHashMap<String, KeywordData> _items = new LinkedHashMap<String, KeywordData>();
    private boolean _isHashtagMode = false;
    /**
     * Seeded from the stored preference in onCreate, changed by the search-now checkbox, and sent
     * back as "search_now" by execute().
     */
    private boolean _searchsKeywordNow = false;

    public LinkedHashMap<String, KeywordData> getItems() {
        return _items;
    }

    /**
     * Used by add() to install a rebuilt map; the previous map object is dropped.
     */
    public void setItems(LinkedHashMap<String, KeywordData> value) {
        this._items = value;
    }

    public boolean isHashtagMode() {
        return _isHashtagMode;
    }

    public boolean searchesKeywordNow() {
        return _searchsKeywordNow;
    }

    public void setSearchesKeywordNow(boolean value) {
        this._searchsKeywordNow = value;
    }

    public void onCreate(Bundle savedInstanceState) {
        LogUtilsAndroid.instance.outputStopwatchTotalBegin(true);
        AndroidUtils.setTheme(this);
        super.onCreate(savedInstanceState);
        ErrorReporter.setup(this);
        AndroidUtils.setContentView(this, R.layout.activity_keywords, R.drawable.icon_tweecha, true);

        _searchsKeywordNow = TweechaPreference.searchesKeywordNow(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A missing extras bundle, or any category other than "hashtags", leaves the screen in
        // keyword mode.
        if (null != bundle) {
            String category = bundle.getString("category");
            if ("hashtags".equals(category)) {
                _isHashtagMode = true;
            }
        }

        // The map is handed to the database helper before any page exists, because every page
        // later builds its list by filtering it.
        TweechaSQLiteOpenHelper.getInstance(this).selectKeyword(_items, _isHashtagMode);

        _params = new String[][] {
                // { category, section_title }
                {
                    "keywords", getString(R.string.label_keywords)
                }, {
                    "hashtags", getString(R.string.label_hashtags)
                }
        };

        // The field is reassigned on every onCreate. Fragments reach it through their activity to
        // address the pages of the current activity.
        _sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        _viewPager = (ViewPager)findViewById(R.id.pager);
        _viewPager.setAdapter(_sectionsPagerAdapter);

        // Opens on the hashtags page, which is position 1 in _params.
        if (_isHashtagMode) {
            _viewPager.setCurrentItem(1); // 第1引数はpositionを表す
        }

        LogUtilsAndroid.instance.outputStopwatchTotalEnd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so this activity puts nothing into the options
        // menu.
        return true;
    }

    /**
     * Read directly by KeywordFragment and execute() to visit every page of the pager.
     */
    SectionsPagerAdapter _sectionsPagerAdapter;

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The pager calls this only when no fragment exists yet for position i; the category and
         * title go in as arguments because onActivityCreated reads the category from them.
         */
        public Fragment getItem(int i) {
            Fragment fragment = new KeywordFragment();
            Bundle args = new Bundle();

            args.putString(KeywordFragment.ARG_SECTION_KEY, _params[i][0]);
            args.putString(KeywordFragment.ARG_SECTION_TITLE, _params[i][1]);
            fragment.setArguments(args);

            return fragment;
        }

        public int getCount() {
            return _params.length;
        }

        public CharSequence getPageTitle(int position) {
            return _params[position][1];
        }

        /**
         * Returns the fragment the FragmentManager already holds for this position, or one created
         * through getItem, so callers reach the live page rather than a new copy.
         */
        public Fragment instantiateItem(int position) {
            return (Fragment)super.instantiateItem(_viewPager, position);
        }
    }

    public static class KeywordAdapter extends ArrayAdapter<KeywordData> {
        private int _layout;
        private List<KeywordData> _items;
        private LayoutInflater _inflater;

        public KeywordAdapter(Context context, int textViewResourceId, List<KeywordData> objects) {
            super(context, textViewResourceId, objects);
            this._layout = textViewResourceId;
            this._items = objects;
            this._inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a fresh row on each call and sets its checkbox from isSelected() and its
            // label from getText() of the entry at position.
            View view = _inflater.inflate(_layout, null);

            CheckBox enableCheckBox = (CheckBox)view.findViewById(R.id.enableCheckBox);
            TextView keywordTextView = (TextView)view.findViewById(R.id.keywordTextView);

            enableCheckBox.setChecked(_items.get(position).isSelected());
            keywordTextView.setText(_items.get(position).getText());

            return view;
        }
    }

    public static class KeywordFragment extends Fragment {
        public static final String ARG_SECTION_KEY = "section_key";
        public static final String ARG_SECTION_TITLE = "section_title";

        /**
         * Category from the arguments, "keywords" or "hashtags"; used as the prefix that picks
         * this page's entries out of the shared map.
         */
        String _category = null;
        /**
         * Stays null until showData first runs; execute() treats null as a page not yet created.
         */
        private List<KeywordData> _localItems = null;

        public KeywordFragment() {
        }

        /**
         * Needs the fragment's view to exist, since it calls getView(); used to mirror one page's
         * checkbox onto every page.
         */
        public void setMultipleSelection(boolean value) {
            CheckBox checkBox = (CheckBox)getView().findViewById(R.id.multipleSelectionCheckBox);
            checkBox.setChecked(value);
        }

        public void setSearchesKeywordNow(boolean value) {
            CheckBox checkBox = (CheckBox)getView().findViewById(R.id.searchNowCheckBox);
            checkBox.setChecked(value);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_keywords, container, false);

            return rootView;
        }

        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            _category = getArguments().getString(ARG_SECTION_KEY);
            final View view = getView();

            //
            // Addボタンの設定
            //
            Button addButton = (Button)view.findViewById(R.id.addButton);
            addButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    EditText keywordEditText = (EditText)view.findViewById(R.id.keywordEditText);
                    String text = keywordEditText.getText().toString();
                    if (StringUtils.isNullOrEmpty(text)) {
                        return;
                    }
                    // On the hashtags page a missing '#' is added before the duplicate check, e.g.
                    // typing "android" looks up "hashtags:#android".
                    if ("hashtags".equals(_category) && !text.startsWith("#")) {
                        text = "#" + text;
                    }

                    KeywordData data = ((KeywordsActivity)getActivity()).getItems().get(_category + ":" + text);
                    // An entry with this key already exists, so nothing is added and the typed
                    // text stays in the field.
                    if (null != data) {
                        return;
                    }

                    keywordEditText.setText("");
                    data = add(text, true); // デフォルトでは有効とする
                    // Rebuilds this page's list and scrolls to the new entry.
                    showData(data);
                }
            });

            //
            // OKボタンの設定
            //
            Button okButton = (Button)view.findViewById(R.id.okButton);
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((KeywordsActivity)getActivity()).execute();
                }
            });

            //
            // 複数チェックボタンの設定
            //
            CheckBox multipleSelectionCheckBox = (CheckBox)view.findViewById(R.id.multipleSelectionCheckBox);
            // Copies this checkbox's new state onto the same checkbox on every page, so both pages
            // agree.
            multipleSelectionCheckBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    boolean value = ((CheckBox)v).isChecked();

                    KeywordsActivity activity = (KeywordsActivity)getActivity();
                    for (int i = 0; i < activity._sectionsPagerAdapter.getCount(); i++) {
                        ((KeywordFragment)activity._sectionsPagerAdapter.instantiateItem(i)).setMultipleSelection(value);
                    }
                }
            });

            //
            // 即時に全文検索の情報取得ボタンの設定
            //
            CheckBox searchNowCheckBox = (CheckBox)view.findViewById(R.id.searchNowCheckBox);
            // Tests the activity's mode, not this page's category, so in hashtag mode the checkbox
            // is hidden on both pages and the search-now value stays at the stored preference.
            if (((KeywordsActivity)getActivity()).isHashtagMode()) {
                searchNowCheckBox.setVisibility(View.GONE);
            } else {
                searchNowCheckBox.setChecked(((KeywordsActivity)getActivity()).searchesKeywordNow());
                searchNowCheckBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        boolean value = ((CheckBox)v).isChecked();
                        ((KeywordsActivity)getActivity()).setSearchesKeywordNow(value);

                        KeywordsActivity activity = (KeywordsActivity)getActivity();
                        // Mirrors the new value onto every page's checkbox after storing it in the
                        // activity.
                        for (int i = 0; i < activity._sectionsPagerAdapter.getCount(); i++) {
                            ((KeywordFragment)activity._sectionsPagerAdapter.instantiateItem(i)).setSearchesKeywordNow(
                                    value);
                        }
                    }
                });
            }

            //
            // リストの設定
            //
            ListView listView = (ListView)getView().findViewById(R.id.keywordListView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    KeywordData item = (KeywordData)parent.getItemAtPosition(position);
                    CheckBox enableCheckBox = (CheckBox)view.findViewById(R.id.enableCheckBox);
                    CheckBox multipleCheckBox = (CheckBox)getView().findViewById(R.id.multipleSelectionCheckBox);

                    // Flips the entry's flag and the row's checkbox together so data and list
                    // agree; with multiple selection off, a single tap returns the result at once.
                    item.setSelected(!item.isSelected());
                    enableCheckBox.setChecked(item.isSelected());

                    if (!multipleCheckBox.isChecked()) {
                        ((KeywordsActivity)getActivity()).execute();
                    }
                }
            });

            // A long press on a row opens the menu built in onCreateContextMenu.
            registerForContextMenu(listView);
            listView.requestFocus();

            // Initial fill of the list; passing null skips the scroll step.
            showData(null);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);

            menu.add(0, CONTEXT_ITEM_DELETE, 0, getString(R.string.label_delete));
        }

        @Override
        public boolean onContextItemSelected(MenuItem item) {
            ListView listview = (ListView)getView().findViewById(R.id.keywordListView);
            AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            // Context-item callbacks reach every fragment; returning false when the pressed row
            // belongs to another page's list lets that page handle it instead.
            if (menuinfo.targetView.getParent() != listview) {
                return false;
            }
            switch (item.getItemId()) {
                case CONTEXT_ITEM_DELETE: {
                    final KeywordData selected = (KeywordData)listview.getItemAtPosition(menuinfo.position);
                    // Deletion waits for the confirm dialog; only the positive button removes the
                    // entry and rebuilds the list.
                    DialogUtils.showConfirm(getActivity(),
                            getString(R.string.dialog_confirm_delete),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            delete(selected);
                                            showData(null);
                                            break;
                                        default:
                                            // なにもしない
                                    }
                                }
                            });
                    break;
                }
                default:
                    DialogUtils.showNotImplementedToast(getActivity());
            }
            return true;
        }

        final void showData(KeywordData newData) {
            // Rebuilds the page list and a new adapter from the shared map on every call. Entries
            // whose key starts with this page's category are kept, in map order.
            _localItems = new ArrayList<KeywordData>();

            for (KeywordData data : ((KeywordsActivity)getActivity()).getItems().values()) {
                if (!data.getKey().startsWith(_category + ":")) {
                    continue;
                }
                _localItems.add(data);
            }

            ListView listView = (ListView)getView().findViewById(R.id.keywordListView);
            KeywordAdapter adapter = new KeywordAdapter(getActivity(), R.layout.row_keyword, _localItems);
            // A new adapter is set each time because _localItems is a new list on every call.
            listView.setAdapter(adapter);

            // Scrolls to newData only if it is on this page; indexOf gives -1 for an entry of the
            // other category.
            if (newData != null) {
                int index = _localItems.indexOf(newData);
                if (0 <= index) {
                    listView.setSelection(index);
                }
            }
        }

        /**
         * Adds '#' on the hashtags page, stores the entry, then rebuilds the shared map with the
         * new entry first and the old ones after it in their order. If the old map already held
         * the same key, the later put keeps the first position but stores the old object.
         */
        public KeywordData add(String text, Boolean enabled) {
            if ("hashtags".equals(_category)) {
                if (!text.startsWith("#")) {
                    text = "#" + text;
                }
            }

            KeywordData data = new KeywordData(_category, text);
            TweechaSQLiteOpenHelper.getInstance(getActivity()).insertOrReplaceKeyword(data);

            LinkedHashMap<String, KeywordData> oldItems = ((KeywordsActivity)getActivity())
                    .getItems();
            LinkedHashMap<String, KeywordData> items = new LinkedHashMap<String, KeywordData>();

            items.put(data.getKey(), data); // 先頭に追加する
            for (KeywordData oldData : oldItems.values()) {
                items.put(oldData.getKey(), oldData);
            }
            ((KeywordsActivity)getActivity()).setItems(items);

            return data;
        }

        /**
         * Removes the entry from the database and the shared map; the caller rebuilds the list
         * afterwards.
         */
        public void delete(KeywordData data) {
            TweechaSQLiteOpenHelper.getInstance(getActivity()).deleteKeyword(data.getKey());
            ((KeywordsActivity)getActivity()).getItems().remove(data.getKey());
        }
    }

    /**
     * Joins every selected entry across all pages into one string and finishes with it as the
     * result.
     */
    public void execute() {
        StringBuilder newKeyword = new StringBuilder();

        for (int i = 0; i < _sectionsPagerAdapter.getCount(); i++) {
            List<KeywordData> items = ((KeywordFragment)_sectionsPagerAdapter.instantiateItem(i)).
                    _localItems;

            // Returning here also leaves the activity open with no result set.
            if (null == items) {
                // 生成されていないセクションはNULLが設定されている
                return;
            }

            for (KeywordData data : items) {
                if (!data.isSelected()) {
                    continue;
                }
                // Each entry is preceded by a space, and in hashtag mode a missing '#' is added,
                // e.g. selected "cat" and "#dog" give " #cat #dog", trimmed below to "#cat #dog".
                newKeyword.append(" "
                        + ((_isHashtagMode && !data.getText().startsWith("#")) ? "#" : "") + data.getText());
            }
        }

        if (0 < newKeyword.length()) {
            newKeyword.deleteCharAt(0); // 先頭に付与した" "を削除
        } else {
            // Nothing selected: finishes without setResult, so the caller gets the default
            // canceled result.
            finish();
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putString("keyword", newKeyword.toString());
        // Result extras: "keyword" with the joined string and "search_now" with the checkbox
        // state.
        bundle.putBoolean("search_now", _searchsKeywordNow);
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        finish();
    }
}
