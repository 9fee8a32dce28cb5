/*
 * Answers the delete confirmation for one keyword. The dialog is dismissed for any button. Only
 * the positive button removes the keyword from the database and from the activity's map, and then
 * rebuilds the list with no row selected.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

import net.galnoren.android.tweecha.core.model.Draft;

class DeleteConfirmListener implements
        DialogInterface.OnClickListener {
    final KeywordsFragment fragment;
    final Draft keyword;

    DeleteConfirmListener(KeywordsFragment fragment, Draft keyword) {
        this.fragment = fragment;
        this.keyword = keyword;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        di.dismiss();
        if (DialogInterface.BUTTON_POSITIVE == which) {
            fragment.removeKeyword(this.keyword);

            // リスト再表示
            fragment.refreshKeywordList(null);
        }
    }
}
