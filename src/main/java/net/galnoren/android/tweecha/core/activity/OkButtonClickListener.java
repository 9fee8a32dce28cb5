/*
 * Each keyword tab's OK button calls KeywordsActivity.submitResult, the same call a single row tap
 * makes when multiple selection is off.
 */
package net.galnoren.android.tweecha.core.activity;

import android.view.View;

class OkButtonClickListener implements View.OnClickListener {
    final KeywordsFragment fragment;

    OkButtonClickListener(KeywordsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        KeywordsActivity activity = (KeywordsActivity) fragment.getActivity();
        activity.submitResult();
    }
}
