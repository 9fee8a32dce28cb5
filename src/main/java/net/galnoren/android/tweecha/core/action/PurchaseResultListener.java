/*
 * Receives the outcome of purchase flows launched by BillingManager. Cancellation shows a toast,
 * failure an alert with app info, and success either records a subscription or consumes a
 * donation. Only a subscription purchase sets the donated flag and notifies the
 * SubscriptionListener. A donation purchase is consumed without notification so it can be bought
 * again.
 */
package net.galnoren.android.tweecha.core.action;

import android.content.Context;
import android.util.Log;

import net.galnoren.android.billing.helper.IabHelper;
import net.galnoren.android.billing.helper.IabResult;
import net.galnoren.android.billing.helper.Purchase;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.util.DialogHelper;

final class PurchaseResultListener implements IabHelper.OnIabPurchaseFinishedListener {

    final Context context;

    final SubscriptionListener callback;

    final IabHelper helper;

    PurchaseResultListener(
            final Context context,
            final SubscriptionListener callback,
            final IabHelper helper) {
        this.context = context;
        this.callback = callback;
        this.helper = helper;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {

        // The edition is looked up from the context when the purchase ends rather than stored at
        // construction.
        final PrimeEdition flavor = PrimeEdition.findByContext(context);

        Log.d("billing", "Purchase finished: " + result + ", purchase: " + purchase);

        // cancelled by the user
        if (-1005 == result.getResponse()) {
            DialogHelper.showToast(context, context.getString(ResourceIds.info_cancelled));

        } else if (result.isFailure()) {
            Log.d("PURCHASE", "IabHelper.OnIabPurchaseFinishedListener: " + result);
            DialogHelper.showAlertWithAppInfo(context,
                    "IabHelper.OnIabPurchaseFinishedListener: " + result);

        } else {

            Log.d("billing", "Purchase successful.");

            // The success path dereferences purchase, so it must be non-null here; its SKU is
            // compared with the edition's subscription SKU.
            if (purchase.getSku().equals(flavor.subscriptionSku)) {
                // bought the premium upgrade!
                Log.d("billing", "Purchase is new subscribing. Congratulating.");

                // Set immediately so isDonated is true before the next inventory query confirms
                // it.
                BillingManager.setDonated(context, true);

                // callback may be null; the subscription is still recorded.
                if (null != callback)
                    callback.onSubscribed(flavor.subscriptionSku);

            } else {
                final String sku = purchase.getSku();
                // Only SKUs listed in consumableSkus are consumed; a successful purchase of any
                // other SKU is left unconsumed and unreported.
                for (String consumableSku : flavor.consumableSkus) {
                    if (sku.equals(consumableSku)) {
                        helper.consumeAsync(purchase, null);
                        break;
                    }
                }
            }
        }
    }

}
