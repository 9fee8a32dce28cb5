/*
 * Supplies the main screen's pages. Each position maps to an item id in the activity's list,
 * getItem builds the fragment for that id, and the page title comes from the SavedPosition stored
 * under the id in the activity's map. The list and map belong to the activity and are read on
 * every call, so they must stay in step with each other and with getCount.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.galnoren.android.log.Logger;
import net.galnoren.android.tweecha.core.profile.MenuFragment;
import net.galnoren.android.tweecha.core.profile.SearchFragment;
import net.galnoren.android.tweecha.core.profile.StreamingFragment;
import net.galnoren.android.tweecha.core.profile.TimelineFragment;
import net.galnoren.android.tweecha.core.profile.TrendsFragment;
import net.galnoren.android.tweecha.core.profile.UserFragment;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.model.UserProfile;

public class MainPagerAdapter extends FragmentPagerAdapter {

	final MainActivity activity;
	private Context context = null;

	public MainPagerAdapter(
			final MainActivity activity,
			final Context context,
			FragmentManager manager,
			final UserProfile account) {
		super(manager);
		this.activity = activity;
		this.context = context;
	}

    /**
     * On a FragmentPagerAdapter, instantiateItem returns the fragment the FragmentManager already
     * holds for that position, so this can return the live page; only when none exists is a new
     * one built via getItem.
     */
    public Fragment getExistingFragment(int position) {
        Logger.instance.beginDetail();

        Fragment result = (Fragment) instantiateItem(activity.pager, position);

        Logger.instance.endDetail();
        return result;
    }

	@Override
	    public Fragment getItem(int position) {
		Logger.instance.beginDetail();

		Fragment result = null;

		String itemName = (String) activity.getItemIds().get(position);
		// Ids are matched by substring in this order and the first match wins. An id containing
		// "sys:profile" gives a UserFragment; an id with none of the markers becomes a
		// TimelineFragment.
		if (itemName.contains("sys:menu")) {
            result = new MenuFragment();

        } else if (itemName.contains("sys:streaming")) {
            result = new StreamingFragment();

        } else if (itemName.contains("sys:search")) {
            result = new SearchFragment();

        } else if (itemName.contains("sys:trends")) {
            result = new TrendsFragment();

        } else if (itemName.contains("sys:profile")) {
            result = new UserFragment();

        } else {
            result = new TimelineFragment();
        }

		// The fragment learns its position and item id only through these arguments.
		Bundle args = new Bundle();
		args.putInt("index", position);
		args.putString("itemName", itemName);
		result.setArguments(args);

		Logger.instance.endDetail();
		return result;
	}

	@Override
	public int getCount() {
		return activity.getItemIds().size();
	}

    @Override
    public CharSequence getPageTitle(int position) {
        SavedPosition sp = (SavedPosition) activity.getItemsMap().get(activity.getItemIds().get(position));
        return sp.getDisplayLabel(true, AppSettings.isScrollPositionShowOnColumnTitle(context));
	}

    /**
     * Stores the scroll offset on the page's SavedPosition and calls notifyDataSetChanged so the
     * pager refreshes its titles. Depending on a setting, getPageTitle may show the position.
     */
    public void setItemPosition(int position, int offset) {
        ((SavedPosition) activity.getItemsMap().get(activity.getItemIds().get(position))).positionOffset = offset;
        notifyDataSetChanged();
    }

}
