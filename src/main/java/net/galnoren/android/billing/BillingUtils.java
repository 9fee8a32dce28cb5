package net.galnoren.android.billing;

import android.content.Context;

import net.galnoren.android.billing.helper.IabHelper;
import net.galnoren.android.billing.helper.IabHelper.QueryInventoryFinishedListener;

/**
 * Static helpers only; the private constructor blocks instantiation.
 */
public final class BillingUtils {

    /**
     * インスタンスの生成を抑止します。<br>
     */
    private BillingUtils() {
    }

    /**
     * BASE64EncodedPublicKey から IabHelper を生成します。<br>
     * この IabHelper は使い終わったら必ず dispose() を呼ぶこと。<br>
     * @param context
     * @param base64EncodedPublicKey
     * @param enableDebug
     */
    public static IabHelper createHelper(Context context, String base64EncodedPublicKey, boolean enableDebug) {

        IabHelper billing = new IabHelper(context, base64EncodedPublicKey);
        billing.enableDebugLogging(enableDebug);
        return billing;
    }

    /**
     * セットアップ及びインベントリを取得します。<br>
     * @param context
     * @param billing
     * @param listener
     */
    public static void queryInventory(Context context, IabHelper billing, QueryInventoryFinishedListener listener) {

        // Setup runs first, and the inventory query is started only from the setup callback, and
        // only when setup succeeds. If setup fails, listener is never called.
        billing.startSetup(new BillingUtilsSetupListener(context, billing, listener));
    }

    /**
     * インスタンスを解放します。<br>
     * @param billing
     */
    public static void dispose(IabHelper billing) {

        // A null helper is ignored.
        if (billing != null) {
            billing.dispose();
        }
    }
}
