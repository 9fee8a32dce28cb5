/*
 * Handles the add button of a keyword tab. It reads the typed text and ignores it when empty or
 * already stored for this section; otherwise it clears the box, stores the text through the
 * fragment and redraws the list with the new keyword selected.
 */
package net.galnoren.android.tweecha.core.activity;

import android.view.View;
import android.widget.EditText;

import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.model.Draft;
import net.galnoren.text.StringUtils;

class AddKeywordClickListener implements View.OnClickListener {
    final KeywordsFragment fragment;
    final View view;

    AddKeywordClickListener(KeywordsFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        EditText editText = (EditText) view
                .findViewById(ViewIds.keywordEditText);
        String value = editText.getText().toString();
        if (StringUtils.isEmpty(value)) {
            return;
        }
        KeywordsActivity activity = (KeywordsActivity) fragment.getActivity();
        // The lookup uses the text as addKeyword stores it, with the leading # of a hashtag.
        if ("hashtags".equals(fragment.sectionKey) && !value.startsWith("#")) {
            value = "#" + value;
        }
        // The lookup key is the section name, a colon and the text. For example, section hashtags
        // with typed foo gives hashtags:#foo. On a hit the method returns early, and the text
        // stays in the box.
        Object o = activity.getKeywords()
                .get(fragment.sectionKey + ":" + value);
        if (o != null) {
            return; // 既に登録済み
        }
        // The box is cleared only after both early returns, so rejected text is kept for editing.
        editText.setText("");
        Draft keyword = fragment.addKeyword(value, true);

        // リスト再表示
        fragment.refreshKeywordList(keyword);
    }
}
