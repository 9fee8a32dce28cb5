/*
 * Stand-in for Inventory of the Google Play In-app Billing v3 helper (net.galnoren.android.billing.
 * helper), which is not in the repository. The stand-in store sells nothing, so the inventory it
 * reports holds no purchase.
 */
package net.galnoren.android.billing.helper;

public class Inventory {

    Inventory() {
    }

    /** The user owns nothing here: always null. */
    public Purchase getPurchase(String sku) {
        return null;
    }

    /** The user owns nothing here: always false. */
    public boolean hasPurchase(String sku) {
        return false;
    }
}
