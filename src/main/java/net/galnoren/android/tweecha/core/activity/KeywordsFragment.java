/*
 * One tab of the keyword editor, listing the keywords of a single section. The keywords live in a
 * map owned by KeywordsActivity, keyed by section name, colon and text. This fragment filters that
 * map for its own section. addKeyword and removeKeyword write both the database and that map, and
 * refreshKeywordList rebuilds the visible list from it. The listeners wired in onActivityCreated
 * call back into these methods, and other listeners keep the multiple selection and search-now
 * boxes in step across tabs.
 */
package net.galnoren.android.tweecha.core.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.tweecha.core.action.ThemeHelper;
import net.galnoren.android.tweecha.core.model.Draft;
import net.galnoren.android.util.DialogHelper;

public class KeywordsFragment extends Fragment {

    /**
     * Set from the section_key argument in onActivityCreated. It is null until then, so filtering
     * and adding need that call to have run first.
     */
    String sectionKey = null;
    /**
     * Rebuilt on every refresh and handed to a new KeywordAdapter, which is what the list's item
     * positions index.
     */
    List filteredKeywords = null;

    /**
     * 複数選択
     */
    public void setMultipleSelectionChecked(boolean checked) {

        CheckBox checkBox = (CheckBox) getView()
                .findViewById(ViewIds.multipleSelectionCheckBox);
        checkBox.setChecked(checked);
    }

    public void setSearchNowChecked(boolean checked) {
        CheckBox checkBox = (CheckBox) getView()
                .findViewById(ViewIds.searchNowCheckBox);
        checkBox.setChecked(checked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResourceIds.fragment_keywords, container, false);
        ThemeHelper.applyToViewIds(getActivity(), true, true, true, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments are put by KeywordsPagerAdapter.getItem, which supplies the section key
        // and title for this tab.
        sectionKey = getArguments().getString("section_key");

        View view = getView();

        // 追加
        Button addButton = (Button) view.findViewById(ViewIds.addButton);
        addButton.setOnClickListener(new AddKeywordClickListener(this, view));

        // OK
        Button okButton = (Button) view.findViewById(ViewIds.okButton);
        okButton.setOnClickListener(new OkButtonClickListener(this));
        // multiselect_checkbox
        CheckBox checkBox = (CheckBox) view
                .findViewById(ViewIds.multipleSelectionCheckBox);
        checkBox.setOnClickListener(new MultipleSelectionClickListener(this));

        // 今すぐ実行する
        CheckBox searchNowCheckBox = (CheckBox) view
                .findViewById(ViewIds.searchNowCheckBox);
        // In hashtags mode the search-now box is hidden and gets no listener. Otherwise it starts
        // from the activity's current flag.
        if (((KeywordsActivity) getActivity()).isHashtagsMode()) {
            searchNowCheckBox.setVisibility(View.GONE);
        } else {
            searchNowCheckBox
                    .setChecked(((KeywordsActivity) getActivity()).isSearchNow());
            searchNowCheckBox
                    .setOnClickListener(new SearchNowClickListener(this));
        }

        // リスト
        ListView listView = (ListView) getView()
                .findViewById(ViewIds.keywordListView);
        listView.setOnItemClickListener(new KeywordItemClickListener(this));
        registerForContextMenu(listView);

        // カーソル
        listView.requestFocus();

        // The first fill passes null, so no row is scrolled to.
        refreshKeywordList(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the delete entry. The switch in onContextItemSelected matches on this id.
        menu.add(Menu.NONE, 1, Menu.NONE, getString(ResourceIds.label_delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item selections can reach every fragment of the pager. A fragment that is not
        // visible returns false so that the visible tab handles the item.
        if (!getUserVisibleHint()) {
            return false;
        }

        ListView listView = (ListView) getView()
                .findViewById(ViewIds.keywordListView);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        switch (item.getItemId()) {
            case 1:
                // 削除
                final Draft keyword = (Draft) listView
                        .getItemAtPosition(info.position);
                // Deletion waits for the confirm dialog. DeleteConfirmListener then removes the
                // keyword and refreshes the list.
                DialogHelper.showConfirm(
                        getActivity(),
                        getString(ResourceIds.dialog_confirm_delete),
                        new DeleteConfirmListener(this,
                                keyword));
                break;
            default:
                DialogHelper.showNotImplemented(getActivity());
                break;
        }
        // Returning true marks the item as handled, in the not-implemented branch as well.
        return true;
    }

    /**
     * リストの再表示
     */
    void refreshKeywordList(Draft keyword) {
        // Rows follow the order of the activity's map. Because addKeyword puts a new keyword
        // before all older ones, a new keyword shows at the top.
        filteredKeywords = new ArrayList();
        for (Draft mem : (Collection<Draft>) ((KeywordsActivity) getActivity())
                .getKeywords().values()) {
            // Only keys of this section, which start with its name, are listed.
            if (mem.getKey().startsWith(sectionKey + ":")) {
                filteredKeywords.add(mem);
            }
        }
        ListView listView = (ListView) getView()
                .findViewById(ViewIds.keywordListView);
        KeywordAdapter listAdapter = new KeywordAdapter(getActivity(),
                LayoutResourceIds.row_keyword, filteredKeywords);
        listView.setAdapter(listAdapter);

        if (keyword != null) {
            // -1 means the keyword is not among this section's entries, and the selection is then
            // left as the new adapter sets it.
            int position = filteredKeywords.indexOf(keyword);
            if (position >= 0) {
                listView.setSelection(position);
            }
        }
    }

    /**
     * アイテムの追加
     */
    public Draft addKeyword(String value, Boolean enabled) {
        String v = value;
        // Same hashtag rule as the duplicate check in AddKeywordClickListener, so callers may pass
        // text with or without the leading #. For example, foo in the hashtags section becomes
        // #foo.
        if ("hashtags".equals(sectionKey) && !v.startsWith("#")) {
            v = "#" + v;
        }
        Draft keyword = new Draft(sectionKey, v);
        TweechaDatabase.getInstance(getActivity()).insertKeyword(
                keyword);

        // A new map is built with the new keyword first, followed by every old entry in its old
        // order. For example, old entries {a, b} plus new c give {c, a, b}. An old entry with the
        // same key would overwrite the new value but keep the first position.
        LinkedHashMap map = new LinkedHashMap();
        LinkedHashMap keywords = (LinkedHashMap) ((KeywordsActivity) getActivity())
                .getKeywords();
        map.put(keyword.getKey(), keyword);
        for (Object mem : keywords.values()) {
            Draft item = (Draft) mem;
            map.put(item.getKey(), item);
        }
        ((KeywordsActivity) getActivity()).setKeywords(map);
        return keyword;
    }

    /**
     * リストからの削除
     */
    public void removeKeyword(Draft keyword) {
        // Deletes by key from the database, then from the activity's map in place. The caller
        // refreshes the list afterwards, as DeleteConfirmListener does.
        TweechaDatabase.getInstance(getActivity())
                .deleteKeyword(keyword.getKey());
        ((KeywordsActivity) getActivity()).getKeywords().remove(
                keyword.getKey());
    }
}
