/*
 * Reacts to page selection in the main pager. It updates the tweet button for the key of the newly
 * selected page and asks a MenuFragment page to refresh its menu. Scroll callbacks are ignored.
 */
package net.galnoren.android.tweecha.core.activity;

import android.support.v4.view.ViewPager;

import net.galnoren.android.tweecha.core.profile.MenuFragment;

// ページ変更を補足する
class MainPageChangeListener implements
        ViewPager.OnPageChangeListener {
    final MainActivity activity;

    MainPageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nop
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                  int positionOffsetPixels) {
        // nop
    }

    @Override
    public void onPageSelected(int position) {
        // While activity.pendingViewName is non-null, a selected page changes neither the tweet
        // button nor any menu.
        if (activity.pendingViewName != null) {
            return;
        }

        // 指定された位置のキーを取得
        String currentItemKey = activity.getItemIdAt(position);
        activity.updateTweetButton(currentItemKey);

        android.support.v4.app.Fragment fragment = activity.getPageFragment(position);
        if (fragment instanceof MenuFragment) {
            ((MenuFragment) fragment).refreshMenu();
        }
    }
}
