/*
 * Toggles a keyword's enabled flag when its row is tapped and mirrors the new state on that row's
 * checkbox. When the tab's multiple selection box is unchecked, one tap also submits the result at
 * once. When it is checked, several rows can be toggled before OK is pressed.
 */
package net.galnoren.android.tweecha.core.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.model.Draft;

/**
 * リストタップ
 */
class KeywordItemClickListener implements AdapterView.OnItemClickListener {
    final KeywordsFragment fragment;

    KeywordItemClickListener(KeywordsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view,
                            int position, long id) {
        Draft keyword = (Draft) parent
                .getItemAtPosition(position);
        CheckBox enableCheckBox = (CheckBox) view
                .findViewById(ViewIds.enableCheckBox);
        CheckBox selectionBox = (CheckBox) fragment.getView()
                .findViewById(ViewIds.multipleSelectionCheckBox);

        // チェックを切り替える
        keyword.setEnabled(!keyword.isEnabled());
        // The row checkbox is set by hand because the list is not rebuilt after the toggle.
        enableCheckBox.setChecked(keyword.isEnabled());

        if (!selectionBox.isChecked()) {
            KeywordsActivity activity = (KeywordsActivity) fragment
                    .getActivity();
            activity.submitResult();
        }
    }
}
