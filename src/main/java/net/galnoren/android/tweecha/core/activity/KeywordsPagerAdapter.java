package net.galnoren.android.tweecha.core.activity;

import android.os.Bundle;
import android.support.v4.app.aa;
import android.support.v4.app.l;
import android.support.v4.app.t;

public class KeywordsPagerAdapter extends aa {

    final KeywordsActivity activity;

    public KeywordsPagerAdapter(KeywordsActivity keywordsActivity, t fm) {
        super(fm);
        this.activity = keywordsActivity;
    }

    @Override
    public l a(int position) {
        KeywordsFragment fragment = new KeywordsFragment();
        Bundle args = new Bundle();
        // Each tabs row holds the section key in column 0 and the title in column 1.
        args.putString("section_key", activity.tabs[position][0]);
        args.putString("section_title", activity.tabs[position][1]);
        fragment.b(args);
        return fragment;
    }

    @Override
    public int b() {
        // The tab count, which the checkbox listeners loop over.
        return activity.tabs.length;
    }

    @Override
    public CharSequence c(int position) {
        return activity.tabs[position][1];
    }

    public l getCachedFragment(int position) {
        // This returns the fragment for this position, and the cast requires it to be an l.
        Object item = a(activity.viewPager, position);
        return (l) item;
    }
}
