/*
 * Given the subscription SKU after a successful subscription purchase has set the donated flag.
 */
package net.galnoren.android.tweecha.core.action;

public interface SubscriptionListener {

    public void onSubscribed(final String sku);

}
