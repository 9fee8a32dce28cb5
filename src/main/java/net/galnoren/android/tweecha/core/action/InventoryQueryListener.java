/*
 * Handles the inventory query that BillingManager.createBillingHelper starts. A cancellation only
 * shows a toast and a failure shows a warning. A success syncs the donated flag with the
 * subscription and consumes one owned donation item. The InventoryCallback runs after failure or
 * success but not after cancellation.
 */
package net.galnoren.android.tweecha.core.action;

import android.content.Context;
import android.util.Log;

import net.galnoren.android.billing.helper.IabHelper;
import net.galnoren.android.billing.helper.IabResult;
import net.galnoren.android.billing.helper.Inventory;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.util.DialogHelper;

final class InventoryQueryListener implements IabHelper.QueryInventoryFinishedListener {

    final Context context;

    final IabHelper helper;

    final InventoryCallback callback;

    InventoryQueryListener(
            final Context context,
            final IabHelper helper,
            final InventoryCallback callback) {
        this.context = context;
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

        final PrimeEdition flavor = PrimeEdition.findByContext(context);

        Log.d("billing", "Query inventory finished.");

        // cancelled by the user
        if (-1005 == result.getResponse()) {
            DialogHelper.showToast(context, context.getString(ResourceIds.info_cancelled));
        } else {
            if (result.isFailure()) {
                Log.d("PURCHASE", "IabHelper.QueryInventoryFinishedListener: " + result);
                DialogHelper.showWarning(context,
                        "IabHelper.QueryInventoryFinishedListener: " + result);
            } else {
                Log.d("billing", "Query inventory was successful.");

                // The flag follows current ownership, so a subscription no longer in the inventory
                // turns a previously stored true back to false.
                boolean subscribed = inventory.hasPurchase(flavor.subscriptionSku);
                BillingManager.setDonated(context, subscribed);

                // Consumes at most one donation SKU per query, the first owned one in donateSkus
                // order.
                BillingManager.consumePurchases(flavor.consumableSkus, helper, inventory);

            }

            // Reached after failure as well as success, so a callback cannot assume the donated
            // flag was refreshed.
            if (null != callback)
                callback.onInventoryChecked();
        }
    }

}
