/*
 * Handles the answer to the refresh-lists confirmation raised by MenuAdapter, reaching the
 * fragment and main activity through the adapter's fragment field.
 */
package net.galnoren.android.tweecha.core.profile;

import android.content.DialogInterface;

import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.util.AppUtils;

class RestartListener implements DialogInterface.OnClickListener {
    final MenuAdapter adapter;

    RestartListener(MenuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts: it sets the current account's stored lists to null and
        // restarts the activity; other buttons do nothing.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            AppSettings.setTwitterLists(adapter.fragment.getActivity(), adapter.fragment.getMainActivity().account.getId(), null);
            AppUtils.restartActivity(adapter.fragment.getMainActivity(), false, adapter.fragment.getString(ResourceIds.info_restarting));
        }
    }
}
