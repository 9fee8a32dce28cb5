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
        // The value is stored on the activity first, then copied to each tab's checkbox.
        boolean checked = checkBox.isChecked();
        ((KeywordsActivity) fragment.getActivity()).setSearchNow(checked);
        // 全てのタブに反映
        for (int i = 0; i < ((KeywordsActivity) fragment.getActivity()).pagerAdapter.getCount(); i++) {
            ((KeywordsFragment) ((KeywordsActivity) fragment.getActivity()).pagerAdapter
                    .getCachedFragment(i)).setSearchNowChecked(checked);
        }
    }
}
