/*
 * Static helpers drive in-app billing through IabHelper and keep a donated flag in
 * PreferenceStore. createBillingHelper builds a helper and immediately queries inventory through
 * an InventoryQueryListener. That listener rewrites the flag from the subscription state and
 * consumes an owned donation item before calling the InventoryCallback. purchaseItem and
 * subscribeItem start purchase flows whose results go to a PurchaseResultListener.
 * Edition-dependent values (preference key, request code, SKUs) are looked up again through
 * PrimeEdition.findByContext on each call.
 */
package net.galnoren.android.tweecha.core.action;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import net.galnoren.android.billing.BillingUtils;
import net.galnoren.android.billing.helper.IabHelper;
import net.galnoren.android.billing.helper.Inventory;
import net.galnoren.android.billing.helper.Purchase;
import net.galnoren.android.util.PreferenceStore;

public final class BillingManager {

    /**
     * Consumable donation SKUs; PrimeEdition passes this same array as consumableSkus for both
     * editions, so both listeners consume against these entries.
     */
    public static final String[] donateSkus = {
            "donate_500_jpy",
            "donate_1000_jpy",
            "donate_2000_jpy",
            "donate_3000_jpy",
            "donate_5000_jpy",
            "donate_10000_jpy",
            "donate_20000_jpy",
    };

    /**
     * The flag is stored under the edition's sku as preference key; an edition without a
     * PrimeEdition entry reads false without touching preferences.
     */
    public static boolean isDonated(final Context context) {
        PrimeEdition flavor = PrimeEdition.findByContext(context);
        if (null != flavor)
            return PreferenceStore.getBoolean(context, flavor.sku, false);
        else
            return false;
    }

    /**
     * Precondition: the running edition must have a PrimeEdition entry, since the lookup result is
     * dereferenced without the null check that isDonated makes.
     */
    public static void setDonated(final Context context, final boolean b) {
        PreferenceStore.putBoolean(context, PrimeEdition.findByContext(context).sku, b);
    }

    public static void consumePurchases(
            final String[] skus, final IabHelper helper, final Inventory inventory) {
        // Stops after the first owned SKU in array order, so with donate_500_jpy and
        // donate_1000_jpy both owned only the 500 one is consumed per call; the null listener
        // means the consume result is not reported.
        for (String sku : skus) {
            Purchase gasPurchase = inventory.getPurchase(sku);
            if (gasPurchase != null) {
                Log.d("billing", "We have gas. Consuming it.");
                helper.consumeAsync(inventory.getPurchase(sku), null);
                break;
            }
        }
    }

    public static IabHelper.QueryInventoryFinishedListener createInventoryListener(
            final Context context,
            final IabHelper helper,
            final InventoryCallback callback) {
        return new InventoryQueryListener(context, helper, callback);
    }

    public static IabHelper.OnIabPurchaseFinishedListener createPurchaseListener(
            final Context context,
            final IabHelper helper,
            final SubscriptionListener callback) {
        return new PurchaseResultListener(context, callback, helper);
    }

    /**
     * The inventory query is started here, so the caller gets back a helper whose query may still
     * be running; InventoryCallback fires once it completes, except on cancellation.
     */
    public static IabHelper createBillingHelper(
            final Context context,
            final String licenseKey,
            final InventoryCallback callback) {
        IabHelper helper = BillingUtils.createHelper(context, licenseKey, false);
        IabHelper.QueryInventoryFinishedListener listener = createInventoryListener(context, helper, callback);

        BillingUtils.queryInventory(context, helper, listener);

        return helper;
    }

    public static IabHelper createDefaultBillingHelper(
            final Context context,
            final InventoryCallback callback) {
        return createBillingHelper(context, Edition.detect(context).licenseKey, callback);
    }

    public static void purchaseItem(
            final IabHelper helper, final Activity activity,
            final String sku, final SubscriptionListener subscriptionListener) {

        // Despite the name this is the edition's request code (10001 for both editions), handed to
        // launchPurchaseFlow.
        final int resultCode = PrimeEdition.findByContext(activity).requestCode;

        IabHelper.OnIabPurchaseFinishedListener listener = createPurchaseListener(
                activity, helper, subscriptionListener);

        helper.launchPurchaseFlow(activity, sku, resultCode, listener);

    }

    public static void subscribeItem(
            final IabHelper helper,
            final Activity activity,
            final String sku,
            final SubscriptionListener subscriptionListener) {

        // When subscriptions are not supported nothing is launched and the listener is never
        // called.
        if (helper.subscriptionsSupported()) {
            final int resultCode = PrimeEdition.findByContext(activity).requestCode;

            IabHelper.OnIabPurchaseFinishedListener listener = createPurchaseListener(
                    activity, helper, subscriptionListener);

            helper.launchSubscriptionPurchaseFlow(activity, sku, resultCode, listener);
        }
    }

    public static void subscribePrime(final IabHelper helper, final Activity activity,
            final SubscriptionListener subscriptionListener) {
        subscribeItem(helper, activity,
                PrimeEdition.findByContext(activity).subscriptionSku, subscriptionListener);
    }
}
