/*
 * Lets the user pick saved search keywords or hashtags and hands the chosen text back to the
 * calling activity as a result. The activity loads every stored keyword from the SQLite helper
 * into one shared ordered map. A two-page ViewPager then shows one KeywordFragment per category,
 * and each fragment lists the map entries whose key starts with its category and a colon. Adding
 * or deleting updates both the database and the shared map, and then rebuilds the page's list.
 * Tapping a row toggles that item's selection. execute() then joins the selected texts from every
 * page with spaces and finishes with that string and the search-now flag as extras.
 */
package net.galnoren.android.tweecha.activity;

import android.app.Activity;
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

import net.galnoren.android.ErrorReporter;
import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.KeywordData;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.StringUtils;

public class KeywordsActivity extends FragmentActivity {
    /**
     * Id of the single context-menu entry; onCreateContextMenu adds it and onContextItemSelected
     * handles it.
     */
    public static final int CONTEXT_ITEM_DELETE = Menu.FIRST + 0;

    public KeywordsActivity() {
    }

    /**
     * Rows of {category key, page title}; the row index is the pager position, so page 0 is
     * keywords and page 1 is hashtags.
     */
    private String[][] _params = null;

    private ViewPager _viewPager;

    /**
     * Map from item key to keyword, shared by both pages; each fragment filters it, add() replaces
     * it and delete() removes from it.
     */
    private LinkedHashMap<String, KeywordData> _items = new LinkedHashMap<String, KeywordData>();

    public LinkedHashMap<String, KeywordData> getItems() {
        return _items;
    }

    public void setItems(LinkedHashMap<String, KeywordData> value) {
        _items = value;
    }

    /**
     * Set when the caller asks for the hashtags category; it picks the start page, hides the
     * search-now box and makes execute() prefix selected texts with '#'.
     */
    private boolean _isHashtagMode = false;

    public boolean isHashtagMode() {
        return _isHashtagMode;
    }

    /**
     * Starts from the stored preference and is returned to the caller as the "search_now" extra.
     */
    private boolean _searchsKeywordNow = false;

    public boolean searchesKeywordNow() {
        return _searchsKeywordNow;
    }

    public void setSearchesKeywordNow(boolean value) {
        _searchsKeywordNow = value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtilsAndroid.s_instance.outputStopwatchTotalBegin(true);

        // The theme is applied before super.onCreate, so it is in place before any views are
        // built.
        TweechaCore.setTheme(this);
        super.onCreate(savedInstanceState);

        ErrorReporter.setup(this);

        AndroidUtils.setContentView(this, R.layout.activity_keywords, TweechaPrimeUtils.getIcon(this),
                true, TweechaPreference.isGpuRenderingForced(this));
        TweechaPrimeUtils.setAppTitle(this);

        this._searchsKeywordNow = TweechaPreference.searchesKeywordNow(this);

        final Intent intent = this.getIntent();
        final Bundle extra = intent.getExtras();
        // With no extras or any other category, the activity stays in keyword mode on page 0.
        if (extra != null) {
            final String category = extra.getString("category");

            if ("hashtags".equals(category))
                _isHashtagMode = true;
        }

        // キーワードをリストに追加
        TweechaSQLiteOpenHelper.getInstance(this).selectKeyword(this._items, this._isHashtagMode);

        this._params = new String[][] {
                { "keywords", getString(R.string.label_keywords) },
                { "hashtags", getString(R.string.label_hashtags) },
        };

        // Kept in a static field because the static fragment class uses it to reach the sibling
        // pages, and so does execute().
        s_sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        this._viewPager = (ViewPager) findViewById(R.id.pager);
        this._viewPager.setAdapter(s_sectionsPagerAdapter);

        // Position 1 matches the "hashtags" row in _params.
        if (_isHashtagMode) {
            this._viewPager.setCurrentItem(1);
        }

        LogUtilsAndroid.s_instance.outputStopwatchTotalEnd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Creates one KeywordFragment per _params row and passes it that row's key and title as
     * arguments.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = new KeywordFragment();

            Bundle args = new Bundle();
            args.putString(KeywordFragment.ARG_SECTION_KEY, _params[i][0]);
            args.putString(KeywordFragment.ARG_SECTION_TITLE, _params[i][1]);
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

        /**
         * Goes through the FragmentPagerAdapter lookup for the pager, so code can reach a page's
         * fragment by position, including pages not on screen.
         */
        public Fragment instantiateItem(int position) {
            return (Fragment)super.instantiateItem(_viewPager, position);
        }
    }

    static SectionsPagerAdapter s_sectionsPagerAdapter;

    /**
     * One page of the pager: a keyword list for one category, with add, OK, multiple-selection and
     * search-now controls.
     */
    public static class KeywordFragment extends Fragment {
        public static final String ARG_SECTION_KEY = "section_key";
        public static final String ARG_SECTION_TITLE = "section_title";

        String _category = null;

        /**
         * Built by showData from the shared map; it stays null until showData first runs, and
         * execute() checks for that.
         */
        private List<KeywordData> _localItems = null;

        public KeywordFragment() {
        }

        /**
         * Only sets the box's checked state, so mirroring it onto sibling pages starts no further
         * clicks.
         */
        public void setMultipleSelection(boolean value) {
            CheckBox mutlipleSelectionCheckBox = (CheckBox) getView().findViewById(R.id.multipleSelectionCheckBox);
            mutlipleSelectionCheckBox.setChecked(value);
        }

        public void setSearchesKeywordNow(boolean value) {
            CheckBox searchKeywordNowCheckBox = (CheckBox) getView().findViewById(R.id.searchNowCheckBox);
            searchKeywordNowCheckBox.setChecked(value);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View view = inflater.inflate(
                    R.layout.fragment_keywords, container, false);

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Category key from the pager arguments, "keywords" or "hashtags"; used for filtering,
            // for new items and for the '#' rule.
            _category = getArguments().getString(ARG_SECTION_KEY);

            final View view = getView();

            Button addButton = (Button) view.findViewById(R.id.addButton);
            addButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText editText = (EditText) view.findViewById(R.id.keywordEditText);
                    String text = editText.getText().toString();
                    // Empty input is ignored, and so is text whose key already exists in the
                    // shared map; in both cases the field keeps its text.
                    if (!StringUtils.isNullOrEmpty(text)) {
                        // Duplicates are checked against the shared map before anything is
                        // written. The key is built from the category and the text as add()
                        // stores it.
                        if (((KeywordsActivity)getActivity()).getItems().get(_category + ":"
                                + ("hashtags".equals(_category) && !text.startsWith("#") ? "#" + text : text)) == null) {
                            editText.setText("");

                            // add() replaces the activity's map, so showData must run after it to
                            // list the new item and scroll to it.
                            final KeywordData item = add(text, true);

                            showData(item);
                        }
                    }
                }
            });

            Button okButton = (Button) view.findViewById(R.id.okButton);
            okButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((KeywordsActivity)getActivity()).execute();
                }
            });

            CheckBox multipleSelectionCheckBox = (CheckBox) view.findViewById(R.id.multipleSelectionCheckBox);
            multipleSelectionCheckBox.setOnClickListener(new CheckBox.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = ((CheckBox) v).isChecked();

                    // Mirrors the new state onto every page, so both pages agree on whether a tap
                    // finishes at once.
                    for (int i = 0; i < s_sectionsPagerAdapter.getCount(); i++) {
                        ((KeywordFragment) s_sectionsPagerAdapter.instantiateItem(i)).setMultipleSelection(checked);
                    }
                }
            });

            CheckBox searchNowCheckBox = (CheckBox) view.findViewById(R.id.searchNowCheckBox);
            // Hashtag mode hides the search-now option; the activity flag then keeps its
            // preference value.
            if (((KeywordsActivity)getActivity()).isHashtagMode()) {
                searchNowCheckBox.setVisibility(View.GONE);
            } else {
                searchNowCheckBox.setChecked(((KeywordsActivity)getActivity()).searchesKeywordNow());
                searchNowCheckBox.setOnClickListener(new CheckBox.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean checked = ((CheckBox) v).isChecked();

                        ((KeywordsActivity)getActivity()).setSearchesKeywordNow(checked);

                        // The activity flag is what goes back to the caller; the loop just keeps
                        // every page's box in step with it.
                        for (int i = 0; i < s_sectionsPagerAdapter.getCount(); i++) {
                            ((KeywordFragment) s_sectionsPagerAdapter.instantiateItem(i)).setSearchesKeywordNow(checked);
                        }
                    }
                });
            }

            ListView listView = (ListView) getView().findViewById(R.id.keywordListView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    KeywordData item = (KeywordData) adapterView.getItemAtPosition(position);
                    CheckBox enabledCheckBox = (CheckBox) view.findViewById(R.id.enableCheckBox);
                    CheckBox multipleCheckBox = (CheckBox) getView().findViewById(R.id.multipleSelectionCheckBox);

                    // The item object comes from the shared map, so the toggled selection survives
                    // later list rebuilds and is what execute() reads.
                    item.setSelected(!item.isSelected());
                    enabledCheckBox.setChecked(item.isSelected());

                    // With multiple selection off, one tap selects and returns at once; with it
                    // on, the user finishes with the OK button.
                    if (!multipleCheckBox.isChecked())
                        ((KeywordsActivity)getActivity()).execute();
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
            // Context-item callbacks reach every fragment, so only the page the user sees handles
            // the item; returning false lets the next fragment try.
            if (!getUserVisibleHint())
                return false;

            final ListView listView = (ListView) getView().findViewById(R.id.keywordListView);

            AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            switch (item.getItemId()) {
                case CONTEXT_ITEM_DELETE: {
                    final KeywordData selected = (KeywordData) listView.getItemAtPosition(menuinfo.position);

                    DialogUtils.showConfirm(getActivity(), getString(R.string.dialog_confirm_delete),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    // Any other button just closes the dialog without deleting.
                                    if (DialogInterface.BUTTON_POSITIVE == which) {
                                        delete(selected);
                                        showData(null);
                                    }
                                }
                            }
                            );

                    break;
                }
                default: {
                    DialogUtils.showNotImplementedToast(getActivity());
                    break;
                }
            }

            return true;
        }

        /**
         * Rebuilds the list from the shared map each time, in map order, so new items show first.
         * If value is in the rebuilt list, it also scrolls to it.
         */
        final void showData(final KeywordData value) {
            this._localItems = new ArrayList<KeywordData>();

            for (KeywordData item : ((KeywordsActivity)getActivity()).getItems().values()) {
                // The filter matches the category prefix of the key.
                if (item.getKey().startsWith(_category + ":")) {
                    this._localItems.add(item);
                }
            }

            final ListView listView = (ListView) getView().findViewById(R.id.keywordListView);

            final KeywordAdapter adapter = new KeywordAdapter(getActivity(),
                    R.layout.row_keyword,
                    this._localItems);
            listView.setAdapter(adapter);

            if (value != null) {
                final int index = this._localItems.indexOf(value);
                if (index >= 0)
                    listView.setSelection(index);
            }
        }

        public KeywordData add(String keyword, Boolean selected) {
            // For example, "tag" added on the hashtags page is stored as "#tag"; "#tag" is kept as
            // is, and keyword-page text is never changed.
            if ("hashtags".equals(_category) && !keyword.startsWith("#"))
                keyword = "#" + keyword;

            final KeywordData newItem = new KeywordData(_category, keyword);


            // データベースに追加
            TweechaSQLiteOpenHelper.getInstance(getActivity()).insertOrReplaceKeyword(newItem);

            // 設定変数に追加
            final LinkedHashMap<String, KeywordData> newItems = new LinkedHashMap<String, KeywordData>();
            // Builds a new map with the new item first, then the old entries in their old order; a
            // key already present would keep the new item's slot and take the old value.
            final LinkedHashMap<String, KeywordData> oldItems = ((KeywordsActivity)getActivity()).getItems();

            newItems.put(newItem.getKey(), newItem);
            for (final KeywordData item : oldItems.values())
                newItems.put(item.getKey(), item);

            ((KeywordsActivity)getActivity()).setItems(newItems);

            return newItem;
        }

        /**
         * Removes the item from both the database and the shared map; the caller rebuilds the list
         * afterwards.
         */
        public void delete(KeywordData item) {
            TweechaSQLiteOpenHelper.getInstance(getActivity()).deleteKeyword(item.getKey());

            ((KeywordsActivity)getActivity()).getItems().remove(item.getKey());
        }
    }

    /**
     * Collects selected items page by page in list order. For example, "foo" selected on page 0
     * and "#bar" on page 1 gives " foo #bar", which is returned as "foo #bar".
     */
    public void execute() {
        final StringBuilder keywordBuilder = new StringBuilder();

        for (int i = 0; i < KeywordsActivity.s_sectionsPagerAdapter.getCount(); i++) {
            final List<KeywordData> items = ((KeywordFragment) KeywordsActivity.s_sectionsPagerAdapter.instantiateItem(i))._localItems;
            // If any page has not built its list yet, the method returns without setting a result
            // or finishing.
            if (items == null) {
                return;
            }

            for (final KeywordData item : items) {
                if (item.isSelected()) {
                    // In hashtag mode every selected text gets a '#' if it lacks one, whichever
                    // page it comes from; for example, "foo" becomes "#foo".
                    keywordBuilder.append(" " + (this._isHashtagMode && !item.getText().startsWith("#") ? "#" : "") + item.getText());
                }
            }
        }

        // With nothing selected, the activity finishes without setting RESULT_OK or returning any
        // keyword.
        if (keywordBuilder.length() <= 0) {
            this.finish();
        } else {
            // Drops the leading space that the first appended item added.
            final String keywords = keywordBuilder.toString().substring(1);

            final Intent intent = new Intent();
            final Bundle bundle = new Bundle();

            bundle.putString("keyword", keywords);
            bundle.putBoolean("search_now", this._searchsKeywordNow);

            intent.putExtras(bundle);

            setResult(Activity.RESULT_OK, intent);

            this.finish();
        }
    }

    /**
     * Renders each keyword row as a checkbox showing the item's selection and a text view showing
     * its text.
     */
    public static class KeywordAdapter extends ArrayAdapter<KeywordData> {
        private int _layout;
        private List<KeywordData> _items;
        private LayoutInflater _inflater;

        public KeywordAdapter(Context context, int textViewResourceId, List<KeywordData> objects) {
            super(context, textViewResourceId, objects);
            this._layout = textViewResourceId;
            this._items = objects;
            this._inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and its state is taken from the item at
            // that position.
            final View view = this._inflater.inflate(this._layout, null);

            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.enableCheckBox);
            final TextView textView = (TextView) view.findViewById(R.id.keywordTextView);

            checkBox.setChecked(this._items.get(position).isSelected());
            textView.setText(this._items.get(position).getText());

            return view;
        }
    }
}
