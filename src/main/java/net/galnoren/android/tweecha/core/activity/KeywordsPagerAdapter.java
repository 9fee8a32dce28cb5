/*
 * Supplies one KeywordsFragment per row of the activity's tabs table, where column 0 is the
 * section key and column 1 the page title. The key and title reach each fragment as arguments,
 * which the fragment reads once its activity is created.
 */
package net.galnoren.android.tweecha.core.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class KeywordsPagerAdapter extends FragmentPagerAdapter {

    final KeywordsActivity activity;

    public KeywordsPagerAdapter(KeywordsActivity keywordsActivity, FragmentManager fm) {
        super(fm);
        this.activity = keywordsActivity;
    }

    @Override
    public Fragment getItem(int position) {
        KeywordsFragment fragment = new KeywordsFragment();
        Bundle args = new Bundle();
        args.putString("section_key", activity.tabs[position][0]);
        args.putString("section_title", activity.tabs[position][1]);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return activity.tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.tabs[position][1];
    }

    public Fragment getCachedFragment(int position) {
        // This returns the fragment for this position, and the cast requires it to be a Fragment.
        Object item = instantiateItem(activity.viewPager, position);
        return (Fragment) item;
    }
}
