/*
 * Carries out the second step of BillingUtils.queryInventory. Once IabHelper finishes setup, it
 * either shows an alert with the failure result or asks the same helper for the inventory, which
 * is delivered to the caller's QueryInventoryFinishedListener.
 */
package net.galnoren.android.billing;

import android.content.Context;
import android.util.Log;

import net.galnoren.android.billing.helper.IabHelper;
import net.galnoren.android.billing.helper.IabHelper.OnIabSetupFinishedListener;
import net.galnoren.android.billing.helper.IabHelper.QueryInventoryFinishedListener;
import net.galnoren.android.billing.helper.IabResult;
import net.galnoren.android.util.DialogHelper;

/**
 * BillingUtilsSetupListener
 */
final class BillingUtilsSetupListener implements OnIabSetupFinishedListener {

    /** コンテキスト */
    final Context context;

    /** ヘルパー */
    final IabHelper helper;

    /** リスナー */
    final QueryInventoryFinishedListener listener;

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * コンストラクタです。<br>
     * @param context
     * @param helper
     * @param listener
     */
    BillingUtilsSetupListener(Context context, IabHelper helper, QueryInventoryFinishedListener listener) {

        // The context is used only for the failure alert.
        this.context = context;
        // Must be the same helper whose startSetup received this listener, because the inventory
        // query needs the finished setup.
        this.helper = helper;
        this.listener = listener;
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * 完了コールバック
     * @see net.galnoren.android.billing.helper.IabHelper.OnIabSetupFinishedListener#onIabSetupFinished(net.galnoren.android.billing.helper.IabResult)
     */
    @Override
    public void onIabSetupFinished(IabResult result) {

        Log.d("BillingUtils", "Setup finished.");

        // On failure the method returns after the alert, so the caller's listener is never called.
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            DialogHelper.showAlert(context, "Problem setting up in-app billing: " + result);
            return;
        }

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        Log.d("BillingUtils", "Setup successful. Querying inventory.");
        // The query runs asynchronously, and its result goes straight to the caller's listener
        // rather than back through this class.
        helper.queryInventoryAsync(listener);
    }
}
