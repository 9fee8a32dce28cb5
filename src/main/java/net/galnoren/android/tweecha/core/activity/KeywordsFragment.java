package net.galnoren.android.tweecha.core.activity;

import android.os.Bundle;
import android.support.v4.app.l;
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

public class KeywordsFragment extends l {

    String sectionKey = null;
    List filteredKeywords = null;

    /**
     * 複数選択
     */
    public void setMultipleSelectionChecked(boolean checked) {

        // Called for every tab by MultipleSelectionClickListener, so all tabs show the same state.
        CheckBox checkBox = (CheckBox) i()
                .findViewById(ViewIds.multipleSelectionCheckBox);
        checkBox.setChecked(checked);
    }

    public void setSearchNowChecked(boolean checked) {
        CheckBox checkBox = (CheckBox) i()
                .findViewById(ViewIds.searchNowCheckBox);
        checkBox.setChecked(checked);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResourceIds.fragment_keywords, container, false);
        ThemeHelper.applyToViewIds(c(), true, true, true, view);
        return view;
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);

        // Set by KeywordsPagerAdapter from the first column of this tab's row in tabs. It selects
        // which keywords this tab lists.
        sectionKey = b().getString("section_key");

        View view = i();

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
        // The search-now checkbox is hidden in hashtags mode. Otherwise it starts from the
        // activity's shared flag.
        if (((KeywordsActivity) c()).isHashtagsMode()) {
            searchNowCheckBox.setVisibility(View.GONE);
        } else {
            searchNowCheckBox
                    .setChecked(((KeywordsActivity) c()).isSearchNow());
            searchNowCheckBox
                    .setOnClickListener(new SearchNowClickListener(this));
        }

        // リスト
        ListView listView = (ListView) i()
                .findViewById(ViewIds.keywordListView);
        listView.setOnItemClickListener(new KeywordItemClickListener(this));
        a(listView);

        // カーソル
        listView.requestFocus();

        // The list is built with no keyword selected.
        refreshKeywordList(null);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item id 1 is the delete entry. The switch in b(MenuItem) matches on this id.
        menu.add(Menu.NONE, 1, Menu.NONE, a(ResourceIds.label_delete));
    }

    @Override
    public boolean b(MenuItem item) {
        if (!h()) {
            return false;
        }

        ListView listView = (ListView) i()
                .findViewById(ViewIds.keywordListView);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        switch (item.getItemId()) {
            case 1:
                // 削除
                final Draft keyword = (Draft) listView
                        .getItemAtPosition(info.position);
                // The keyword is removed only after the user confirms, in DeleteConfirmListener.
                DialogHelper.showConfirm(
                        c(),
                        a(ResourceIds.dialog_confirm_delete),
                        new DeleteConfirmListener(this,
                                keyword));
                break;
            default:
                DialogHelper.showNotImplemented(c());
                break;
        }
        return true;
    }

    /**
     * リストの再表示
     */
    void refreshKeywordList(Draft keyword) {
        // A new list and adapter are built on every call, so adds and removes in the activity's
        // map show up here.
        filteredKeywords = new ArrayList();
        for (Draft mem : (Collection<Draft>) ((KeywordsActivity) c())
                .getKeywords().values()) {
            // This is a substring match on the key, not an equality test.
            if (mem.getKey().contains(sectionKey)) {
                filteredKeywords.add(mem);
            }
        }
        ListView listView = (ListView) i()
                .findViewById(ViewIds.keywordListView);
        KeywordAdapter listAdapter = new KeywordAdapter(c(),
                LayoutResourceIds.row_keyword, filteredKeywords);
        listView.setAdapter(listAdapter);

        if (keyword != null) {
            // indexOf relies on Draft.equals. A keyword not in this tab leaves the selection
            // unchanged.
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
        // In the hashtags section, a leading # is added when missing, so "abc" is stored as
        // "#abc".
        if ("hashtags".equals(sectionKey) && !v.startsWith("#")) {
            v = "#" + v;
        }
        Draft keyword = new Draft(sectionKey, v);
        // The keyword is written to the database before the in-memory map is updated.
        TweechaDatabase.getInstance(c()).insertKeyword(
                keyword);

        // The map is rebuilt with the new keyword first. For example, {a, b} plus c becomes {c, a,
        // b}. The activity's map must be a LinkedHashMap or the cast fails.
        LinkedHashMap map = new LinkedHashMap();
        LinkedHashMap keywords = (LinkedHashMap) ((KeywordsActivity) c())
                .getKeywords();
        map.put(keyword.getKey(), keyword);
        for (Object mem : keywords.values()) {
            Draft item = (Draft) mem;
            map.put(item.getKey(), item);
        }
        ((KeywordsActivity) c()).setKeywords(map);
        return keyword;
    }

    /**
     * リストからの削除
     */
    public void removeKeyword(Draft keyword) {
        // The keyword is deleted from the database and from the activity's map. The caller
        // refreshes the list afterwards.
        TweechaDatabase.getInstance(c())
                .deleteKeyword(keyword.getKey());
        ((KeywordsActivity) c()).getKeywords().remove(
                keyword.getKey());
    }
}
