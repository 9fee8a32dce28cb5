/*
 * Stand-in for Purchase of the Google Play In-app Billing v3 helper (net.galnoren.android.billing.
 * helper), which is not in the repository. The stand-in store never completes a purchase, so no
 * Purchase is ever handed to the app; the class exists for the signatures that name it.
 */
package net.galnoren.android.billing.helper;

public class Purchase {

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase(sku: " + sku + ")";
    }
}
