/*
 * Google Play in-app billing for the prime plus subscription and donation items, with settings
 * chosen by a PrimeType matched to the running client type. setupBilling creates an IabHelper and
 * starts it with an inventory callback that stores whether the subscription is owned and consumes
 * an owned donation. The request methods launch purchase flows whose callback sets the flag for
 * the subscription or consumes a donation, and isPrimePlus reads the stored flag back. Most paths
 * use PrimeType.get(context) without a null check, so the client type needs a matching constant.
 */
package net.galnoren.android.tweecha.core.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import net.galnoren.android.billing.BillingUtils;
import net.galnoren.android.billing.helper.IabHelper;
import net.galnoren.android.billing.helper.IabResult;
import net.galnoren.android.billing.helper.Inventory;
import net.galnoren.android.billing.helper.Purchase;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.PreferenceUtils;

/**
 * アプリ内課金の処理をまとめたユーティリティ。
 */
public final class TweechaBillingUtils {

    /**
     * Checked against IabResult.getResponse() before isFailure(), so a user cancel shows an info
     * toast instead of taking the failure branch.
     */
    public static final int IAB_RESULT_CODE_USER_CANCELLED = -1005;

    /**
     * Within this class it feeds only PrimeType's _keyPrimePlus; the preference key actually read
     * and written is _primePlusKey, which holds the same text.
     */
    public static final String KEY_PRIME_PLUS = "prime_plus";

    public static final String SKU_DONATE_500_JPY = "donate_500_jpy";
    public static final String SKU_DONATE_1000_JPY = "donate_1000_jpy";
    public static final String SKU_DONATE_2000_JPY = "donate_2000_jpy";
    public static final String SKU_DONATE_3000_JPY = "donate_3000_jpy";
    public static final String SKU_DONATE_5000_JPY = "donate_5000_jpy";
    public static final String SKU_DONATE_10000_JPY = "donate_10000_jpy";
    public static final String SKU_DONATE_20000_JPY = "donate_20000_jpy";

    /**
     * Same text as KEY_PRIME_PLUS, but used as the product id checked against inventory and
     * purchases.
     */
    public static final String SKU_PRIME_PLUS_SUBSCRIPTION = "prime_plus";

    /**
     * Order matters: consumeDonatesAsync consumes only the first owned item in this order.
     */
    public static final String[] SKU_DONATES = {
        SKU_DONATE_500_JPY,
        SKU_DONATE_1000_JPY,
        SKU_DONATE_2000_JPY,
        SKU_DONATE_3000_JPY,
        SKU_DONATE_5000_JPY,
        SKU_DONATE_10000_JPY,
        SKU_DONATE_20000_JPY
    };

    /**
     * Reaches both purchase flows through PrimeType._requestCode; both PrimeType constants use
     * this same value.
     */
    public static final int REQUEST_CODE_PURCHASE_PRIME = 10001;

    private TweechaBillingUtils() {
    }

    /**
     * Returns false when the client type has no PrimeType, otherwise the stored flag, which
     * defaults to false if never written.
     */
    public static boolean isPrimePlus(Context context) {
        boolean result = false;
        PrimeType primeType = PrimeType.get(context);
        if (primeType != null) {
            result = PreferenceUtils.getBoolean(context, primeType._primePlusKey, false);
        }
        return result;
    }

    /**
     * Unlike isPrimePlus there is no null check, so the current client type must have a PrimeType.
     * Both constants use the key "prime_plus", so either client writes the same preference.
     */
    public static void setPrimePlus(Context context, boolean value) {
        PreferenceUtils.putBoolean(context, PrimeType.get(context)._primePlusKey, value);
    }

    /**
     * Walks skuDonates in order and starts consuming only the first item the inventory owns, then
     * stops; owning both the 500 and 2000 yen items consumes just the 500 one per call. A null
     * completion listener is passed, so the outcome is not observed here.
     */
    public static void consumeDonatesAsync(
            final String[] skuDonates,
            final IabHelper iabHelper,
            final Inventory inventory) {
        for (String skuDonate : skuDonates) {
            Purchase gasPurchase = inventory.getPurchase(skuDonate);
            if (gasPurchase != null) {
                Log.d("billing", "We have gas. Consuming it.");
                iabHelper.consumeAsync(inventory.getPurchase(skuDonate), null);
                break;
            }
        }
    }

    /**
     * 購入済情報を復元するときに使用する。
     *
     * @param context           コンテキスト
     * @param iabHelper         課金のヘルパー
     * @param listener          リスナー
     */
    public static IabHelper.QueryInventoryFinishedListener getQueryInventoryFinishedListener(
            final Context context,
            final IabHelper iabHelper,
            final TweechaBillingUtils.QueryInventoryFinishedListener listener) {

        IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                PrimeType primeType = PrimeType.get(context);
                Log.d("billing", "Query inventory finished.");
                // A cancel returns early, so unlike the failure and success branches the stored
                // flag is left as it was and the caller's listener is not notified.
                if (IAB_RESULT_CODE_USER_CANCELLED == result.getResponse()) {
                    DialogUtils.showInfoToast(context, context.getString(R.string.info_cancelled));
                    return;
                } else if (result.isFailure()) {
                    Log.d("PURCHASE", "IabHelper.QueryInventoryFinishedListener: " + result);
                    DialogUtils.showWarningToast(context, "IabHelper.QueryInventoryFinishedListener: " + result);
                    // 失敗時は購入済みとして扱う。
                    setPrimePlus(context, true);
                } else {
                    Log.d("billing", "Query inventory was successful.");
                    // Ownership of the subscription sku alone decides the flag, so a subscription
                    // absent from the inventory resets it to false.
                    boolean isPremiumPlus = inventory.hasPurchase(primeType._skuSubscription);
                    setPrimePlus(context, isPremiumPlus);
                    // Donations are consumable items; consuming the owned one lets it be bought
                    // again.
                    consumeDonatesAsync(primeType._skuDonates, iabHelper, inventory);
                }

                // Reached after failure and after success, once the flag is stored, so the
                // listener can read isPrimePlus.
                if (listener != null) {
                    listener.onQueryInventoryFinished();
                }
            }
        };
        return queryInventoryFinishedListener;
    }

    /**
     * アイテムを購入時に使用する。
     *
     * @param context   コンテキスト
     * @param iabHelper 課金のヘルパー
     */
    public static IabHelper.OnIabPurchaseFinishedListener getOnIabPurchaseFinishedListener(
            final Context context,
            final IabHelper iabHelper,
            final OnIabPurchaseFinishedListener listener) {

        // Callback for when a purchase is finished
        IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                PrimeType primeType = PrimeType.get(context);
                Log.d("billing", "Purchase finished: " + result + ", purchase: " + purchase);

                // Neither a cancel nor a failure reaches the caller's listener; only a message is
                // shown to the user.
                if (IAB_RESULT_CODE_USER_CANCELLED == result.getResponse()) {
                    DialogUtils.showInfoToast(context, context.getString(R.string.info_cancelled));
                } else if (result.isFailure()) {
                    Log.d("PURCHASE", "IabHelper.OnIabPurchaseFinishedListener: " + result);
                    DialogUtils.showWarningWithSystemInfo(context, "IabHelper.OnIabPurchaseFinishedListener: " + result);

                } else {
                    Log.d("billing", "Purchase successful.");

                    // The subscription sku sets the flag and notifies the listener; any other sku
                    // is checked against the donation list.
                    if (purchase.getSku().equals(primeType._skuSubscription)) {
                        // 新規購入
                        Log.d("billing", "Purchase is new subscribing. Congratulating.");
                        setPrimePlus(context, true);

                        if (listener != null) {
                            listener.onIabPurchaseFinished(primeType._skuSubscription);
                        }

                    } else {
                        // 従量課金に対して（Consumable）
                        String thisSku = purchase.getSku();
                        // A donation sku is consumed and the method returns without calling the
                        // listener; a sku in neither list is ignored.
                        for (String sku : primeType._skuDonates) {
                            if (thisSku.equals(sku)) {
                                iabHelper.consumeAsync(purchase, null);
                                return;
                            }
                        }
                    }
                }
            }
        };

        return onIabPurchaseFinishedListener;
    }

    /**
     * 課金のサービスとデータを初期化する。
     *
     * @param context         コンテキスト
     * @param base64PublicKey 公開鍵
     * @param listener        リスナー
     */
    public static IabHelper setupBilling(
            Context context,
            String base64PublicKey,
            QueryInventoryFinishedListener listener) {

        IabHelper iabHelper = BillingUtils.getIabHelper(context, base64PublicKey, false);
        IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = TweechaBillingUtils.getQueryInventoryFinishedListener(context, iabHelper, listener);
        // BillingUtils.startSetup drives setup with the wrapped inventory callback; the helper is
        // returned for later purchase calls, and the outcome reaches the caller through listener.
        BillingUtils.startSetup(context, iabHelper, queryInventoryFinishedListener);
        return iabHelper;
    }

    /**
     * 購入済情報を復元する際に使用する
     *
     * @param context   コンテキスト
     * @param listener  リスナー
     */
    public static IabHelper setupBilling(
            Context context,
            QueryInventoryFinishedListener listener) {

        // The public key comes from the client type, so each client type uses its own
        // _billingPublicKey.
        TweechaPrimeUtils.TweechaClientType tweechaClientType = TweechaPrimeUtils.TweechaClientType.get(context);
        return setupBilling(context, tweechaClientType._billingPublicKey, listener);
    }

    /**
     * 1回ごとの課金を要求する。
     */
    public static void requestBilling(
            IabHelper iabHelper,
            Activity activity,
            String skuSubscription,
            OnIabPurchaseFinishedListener listener) {
        final IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener = getOnIabPurchaseFinishedListener(activity, iabHelper, listener);
        // Starts the one-time purchase flow for whatever product id is passed in skuSubscription.
        iabHelper.launchPurchaseFlow(activity, skuSubscription,
                PrimeType.get(activity)._requestCode, onIabPurchaseFinishedListener);
    }

    public static void requestSubscriptionBilling(
            IabHelper iabHelper,
            Activity activity,
            String skuSubscription,
            OnIabPurchaseFinishedListener listener) {

        // When subscriptions are unsupported nothing is launched and the listener is never called,
        // so the caller gets no signal.
        if (iabHelper.subscriptionsSupported()) {
            final IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener = getOnIabPurchaseFinishedListener(activity, iabHelper, listener);
            iabHelper.launchSubscriptionPurchaseFlow(activity, skuSubscription,
                    PrimeType.get(activity)._requestCode, onIabPurchaseFinishedListener);
        }
    }

    /**
     * 自動更新タイプの課金を要求する。
     */
    public static void requestSubscriptionBillingForPrimePlus(
            IabHelper iabHelper,
            Activity activity,
            OnIabPurchaseFinishedListener listener) {

        PrimeType primeType = PrimeType.get(activity);
        requestSubscriptionBilling(
                iabHelper,
                activity,
                primeType._skuSubscription,
                listener);
    }

    /**
     * Binds each client type to its preference key, subscription sku, request code and donation
     * skus. Both constants carry identical values and differ only in their client type.
     */
    public enum PrimeType {
        tweechaPrime(TweechaPrimeUtils.TweechaClientType.tweechaPrime,
                "prime_plus",
                SKU_PRIME_PLUS_SUBSCRIPTION,
                KEY_PRIME_PLUS,
                REQUEST_CODE_PURCHASE_PRIME,
                SKU_DONATES),
        tweechaPrime4jp(TweechaPrimeUtils.TweechaClientType.tweechaPrime4jp,
                "prime_plus",
                SKU_PRIME_PLUS_SUBSCRIPTION,
                KEY_PRIME_PLUS,
                REQUEST_CODE_PURCHASE_PRIME,
                SKU_DONATES),
        ;

        public final TweechaPrimeUtils.TweechaClientType _tweechaClientType;
        public final String _primePlusKey;
        public final String _skuSubscription;
        public final String _keyPrimePlus;
        public final int _requestCode;
        public final String[] _skuDonates;

        private PrimeType(
                TweechaPrimeUtils.TweechaClientType tweechaClientType,
                String primePlusKey,
                String skuSubscription,
                String keyPrimePlus,
                int requestCode,
                String[] skuDonates) {
            _tweechaClientType = tweechaClientType;
            _primePlusKey = primePlusKey;
            _skuSubscription = skuSubscription;
            _keyPrimePlus = keyPrimePlus;
            _requestCode = requestCode;
            _skuDonates = skuDonates;
        }

        /**
         * Linear scan returning the first constant whose client type matches, or null when none
         * does, including for a null argument.
         */
        public static PrimeType get(TweechaPrimeUtils.TweechaClientType tweechaClientType) {
            PrimeType result = null;
            for (PrimeType v : values()) {
                if (v._tweechaClientType == tweechaClientType) {
                    result = v;
                    break;
                }
            }
            return result;
        }

        /**
         * Resolves the client type from the context first; a null result passes straight through
         * to the callers above.
         */
        public static PrimeType get(Context context) {
            return get(TweechaPrimeUtils.TweechaClientType.get(context));
        }
    }

    /**
     * Receives only the subscription sku, and only after a successful subscription purchase.
     */
    public interface OnIabPurchaseFinishedListener {
        public abstract void onIabPurchaseFinished(String sku);
    }

    /**
     * Called after an inventory success or failure, but not after a cancel.
     */
    public interface QueryInventoryFinishedListener {
        public abstract void onQueryInventoryFinished();
    }
}
