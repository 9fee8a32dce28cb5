/*
 * Supplies one DraftFragment tab per row of the activity's draftTypes table. Column 0 of each row
 * is the section key used to filter drafts, and column 1 is the tab title.
 */
package net.galnoren.android.tweecha.core.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class DraftPagerAdapter extends FragmentPagerAdapter {

  final DraftActivity activity;

  public DraftPagerAdapter(DraftActivity activity, FragmentManager fm) {
    super(fm);
    this.activity = activity;
  }

  @Override
  public Fragment getItem(int position) {
    // Each call builds a new fragment, which reads its key again in onActivityCreated.
    Fragment fragment = new DraftFragment();
    Bundle args = new Bundle();
    args.putString("section_key", activity.draftTypes[position][0]);
    args.putString("section_title", activity.draftTypes[position][1]);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public int getCount() {
    return activity.draftTypes.length;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return activity.draftTypes[position][1];
  }

}
