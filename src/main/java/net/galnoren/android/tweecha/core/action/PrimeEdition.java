/*
 * Maps each Edition that sells the prime upgrade to its billing parameters. findByContext detects
 * the running edition and findByFlavor scans the constants for a match, returning null for any
 * other edition. BillingManager and both listeners read sku, subscriptionSku, requestCode and
 * consumableSkus from the result.
 */
package net.galnoren.android.tweecha.core.action;

import android.content.Context;

public enum PrimeEdition {
    /**
     * Arguments are edition, preference key, subscription SKU, in-app SKU, request code and
     * consumable SKUs; both constants use identical values and share the donateSkus array itself.
     */
    tweechaPrime(Edition.tweechaPrime, "prime_plus", "prime_plus", "prime_plus", 10001,
            BillingManager.donateSkus),
    tweechaPrime4jp(Edition.tweechaPrime4jp, "prime_plus", "prime_plus", "prime_plus", 10001,
            BillingManager.donateSkus),
    ;

    public final Edition flavor;
    public final String sku;
    public final String subscriptionSku;
    public final String inAppSku;
    public final int requestCode;
    public final String[] consumableSkus;

    PrimeEdition(final Edition edition, final String sku, final String subscriptionSku,
                 final String inAppSku, final int requestCode, final String[] consumableSkus) {
        this.flavor = edition;
        this.sku = sku;
        this.subscriptionSku = subscriptionSku;
        this.inAppSku = inAppSku;
        this.requestCode = requestCode;
        this.consumableSkus = consumableSkus;
    }

    /**
     * Returns the first constant whose edition matches by identity, or null when none does.
     */
    public static PrimeEdition findByFlavor(final Edition edition) {
        PrimeEdition result = null;
        for (PrimeEdition flavor : PrimeEdition.values()) {
            if (flavor.flavor == edition) {
                result = flavor;
                break;
            }
        }
        return result;
    }

    public static PrimeEdition findByContext(final Context context) {
        return findByFlavor(Edition.detect(context));
    }
}
