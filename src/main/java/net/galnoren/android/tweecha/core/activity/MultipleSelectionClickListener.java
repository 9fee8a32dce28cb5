package net.galnoren.android.tweecha.core.activity;

import android.view.View;
import android.widget.CheckBox;

class MultipleSelectionClickListener implements View.OnClickListener {
    final KeywordsFragment fragment;

    MultipleSelectionClickListener(KeywordsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        boolean checked = checkBox.isChecked();
        // getCount() returns the number of tabs, so every tab, including this one, gets the new checkbox
        // state.
        KeywordsPagerAdapter pagerAdapter = ((KeywordsActivity) fragment.getActivity()).pagerAdapter;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ((KeywordsFragment) pagerAdapter
                    .getCachedFragment(i)).setMultipleSelectionChecked(checked);
        }
    }
}
