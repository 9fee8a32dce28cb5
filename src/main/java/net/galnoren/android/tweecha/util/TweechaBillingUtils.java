/*
 * Wraps IabHelper for one subscription SKU and a set of donation SKUs, keeping the Prime Plus
 * state as a boolean preference. setupBilling builds the helper and passes BillingUtils.startSetup
 * an inventory listener that rewrites the stored flag and consumes a held donation. The request
 * methods launch purchase flows on a given helper, such as the one setupBilling returns. Their
 * listener sets the flag for a Prime Plus purchase or consumes a bought donation.
 */
package net.galnoren.android.tweecha.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;

import net.galnoren.android.billing.BillingUtils;
import net.galnoren.android.util.PreferenceUtils;

public final class TweechaBillingUtils {
  /**
   * Called only after a successful inventory query, once the stored flag has been updated.
   */
  public interface QueryInventoryFinishedListener {
    public void onQueryInventoryFinished();
  }

  /**
   * Called only for a successful Prime Plus purchase; donation purchases do not notify it.
   */
  public interface OnIabPurchaseFinishedListener {
    public void onIabPurchaseFinished(String sku);
  }

  private TweechaBillingUtils() {
  };

  // (arbitrary) request code for the purchase flow
  public static final int REQUEST_CODE_PURCHASE_PRIME = 10001;

  /**
   * The same string serves as the SKU and, separately, as KEY_PRIME_PLUS for preferences.
   */
  public static final String SKU_PRIME_PLUS_SUBSCRIPTION = "prime_plus";

  // 公開鍵
  public static final String TWEECHA_RPIME_BILLING_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";

  // Preference のキー
  public static final String KEY_PRIME_PLUS = "prime_plus";

  // 寄付
  public static final String SKU_DONATE_500_JPY = "donate_500_jpy";
  public static final String SKU_DONATE_1000_JPY = "donate_1000_jpy";
  public static final String SKU_DONATE_2000_JPY = "donate_2000_jpy";
  public static final String SKU_DONATE_3000_JPY = "donate_3000_jpy";
  public static final String SKU_DONATE_5000_JPY = "donate_5000_jpy";
  public static final String SKU_DONATE_10000_JPY = "donate_10000_jpy";
  public static final String SKU_DONATE_20000_JPY = "donate_20000_jpy";
  /**
   * Order matters: consumeDonatesAsync consumes the first of these found in the inventory.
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
   * Prime Plusを購入している or 購入したかを取得
   */
  public static boolean isPrimePlus(Context context) {
    // Returns false until a value has been saved.
    return PreferenceUtils.getBoolean(context, KEY_PRIME_PLUS, false);
  }

  /**
   * Prime Plusの状態をPreferenceに保存
   */
  public static void setPrimePlus(Context context, boolean value) {
    PreferenceUtils.putBoolean(context, KEY_PRIME_PLUS, value);
  }

  /**
   * Consumes at most one donation per call, the first held in SKU_DONATES order, with no
   * completion listener; any others remain until a later call.
   */
  public static void consumeDonatesAsync(IabHelper labHelper, Inventory inventory) {
    for (String donate : SKU_DONATES) {
      final Purchase dPurchase = inventory.getPurchase(donate);
      if (dPurchase != null) {
        Log.d("billing", "We have gas. Consuming it.");
        labHelper.consumeAsync(inventory.getPurchase(donate), null);
        break;
      }
    }
  }

  public static IabHelper.QueryInventoryFinishedListener getQueryInventoryFinishedListener(final Context context,
      final IabHelper labHelper, final QueryInventoryFinishedListener listener) {

    IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
      @Override
      public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.d("billing", "Query inventory finished.");
        // On failure nothing is stored and the listener is not called, so the preference keeps its
        // previous value.
        if (!result.isFailure()) {
          Log.d("billing", "Query inventory was successful.");

          // Overwrites the flag on every successful query, so an inventory without the SKU sets it
          // back to false.
          boolean isPremiumPlus = inventory.hasPurchase(SKU_PRIME_PLUS_SUBSCRIPTION);
          TweechaBillingUtils.setPrimePlus(context, isPremiumPlus);

          // 寄付は消費(消耗品)扱いにする
          consumeDonatesAsync(labHelper, inventory);

          if (listener != null) {
            listener.onQueryInventoryFinished();
          }
        }
      }
    };
    return queryInventoryFinishedListener;
  }

  public static IabHelper.OnIabPurchaseFinishedListener getOnIabPurchaseFinishedListener(final Context context,
      final IabHelper labHelper, final OnIabPurchaseFinishedListener listener) {
    IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

      @Override
      public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        Log.d("billing", "Purchase finished: " + result + ", purchase: " + purchase);
        if (!result.isFailure()) {
          Log.d("billing", "Purchase successful.");

          // The Prime Plus branch only sets the flag and does not consume the purchase.
          if (purchase.getSku().equals(SKU_PRIME_PLUS_SUBSCRIPTION)) {
            Log.d("billing", "Purchase is new subscribing. Congratulating.");

            // Prime Plusの購入状態を保持
            TweechaBillingUtils.setPrimePlus(context, true);

            if (listener != null) {
              listener.onIabPurchaseFinished(SKU_PRIME_PLUS_SUBSCRIPTION);
            }
          } else {
            // 寄付は消費(消耗品)扱いにする
            for (String donate : SKU_DONATES) {
              if (purchase.getSku().equals(donate)) {
                labHelper.consumeAsync(purchase, null);
                break;
              }
            }
          }
        }
      }
    };
    return onIabPurchaseFinishedListener;
  }

  /**
   * 課金のセットアップ
   * 
   * @param context
   * @param listener
   * @return
   */
  public static IabHelper setupBilling(final Context context, final QueryInventoryFinishedListener listener) {
    final IabHelper iabHelper = BillingUtils.getIabHelper(context, TWEECHA_RPIME_BILLING_PUBLIC_KEY, false);

    IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = getQueryInventoryFinishedListener(context, iabHelper, listener);
    // The inventory listener is handed to BillingUtils.startSetup, so flag syncing and donation
    // consumption happen only when that listener is called back.
    BillingUtils.startSetup(context, iabHelper, queryInventoryFinishedListener);

    return iabHelper;
  }

  public static void requestBilling(IabHelper labHelper, final Activity activity, String subscriptionId,
      OnIabPurchaseFinishedListener listener) {
    IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener = getOnIabPurchaseFinishedListener(activity, labHelper, listener);

    // Every purchase flow shares REQUEST_CODE_PURCHASE_PRIME, whatever the SKU.
    labHelper.launchPurchaseFlow(activity, subscriptionId, REQUEST_CODE_PURCHASE_PRIME, onIabPurchaseFinishedListener);
  }

  public static void requestSubscriptionBilling(IabHelper labHelper, final Activity activity, String subscriptionId,
      OnIabPurchaseFinishedListener listener) {
    // If subscriptions are unsupported, nothing is launched and the listener is never called.
    if (labHelper.subscriptionsSupported()) {
      IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener = getOnIabPurchaseFinishedListener(activity, labHelper, listener);

      labHelper.launchSubscriptionPurchaseFlow(activity, subscriptionId, REQUEST_CODE_PURCHASE_PRIME,
          onIabPurchaseFinishedListener);
    }
  }

  public static void requestSubscriptionBillingForPrimePlus(IabHelper labHelper, final Activity activity,
      OnIabPurchaseFinishedListener listener) {
    requestSubscriptionBilling(labHelper, activity, SKU_PRIME_PLUS_SUBSCRIPTION, listener);
  }
}
