/*
 * Button listener for install prompts: the positive button opens the market page for the held
 * package, and when finishAfter is set, every button then finishes the held activity.
 */
package net.galnoren.android.util;

import android.app.Activity;
import android.content.DialogInterface;

final class MarketRedirectListener implements DialogInterface.OnClickListener
{
    final Activity activity;
    final String packageName;
    final boolean finishAfter;

    MarketRedirectListener(final Activity activity, final String packageName, boolean finish)
    {
        this.activity = activity;
        this.packageName = packageName;
        this.finishAfter = finish;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (DialogInterface.BUTTON_POSITIVE == which)
        {
            AppUtils.openMarketDetails(activity, packageName);
        }

        if (finishAfter)
        {
            activity.finish();
        }
    }
}
