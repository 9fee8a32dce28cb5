/*
 * Keeps the search-now flag in step across tabs. A click stores the box's new state in
 * KeywordsActivity and then sets the same state on the box of every tab's fragment, including the
 * tab that was clicked.
 */
package net.galnoren.android.tweecha.core.activity;

import android.view.View;
import android.widget.CheckBox;

class SearchNowClickListener implements View.OnClickListener {
    final KeywordsFragment fragment;

    SearchNowClickListener(KeywordsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        boolean checked = checkBox.isChecked();
        ((KeywordsActivity) fragment.getActivity()).setSearchNow(checked);
        // 全てのタブに反映
        KeywordsPagerAdapter pagerAdapter = ((KeywordsActivity) fragment.getActivity()).pagerAdapter;
        // getCount is the number of tabs, and getCachedFragment returns the fragment the pager
        // holds for each one, making it if needed.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ((KeywordsFragment) pagerAdapter
                    .getCachedFragment(i)).setSearchNowChecked(checked);
        }
    }
}
