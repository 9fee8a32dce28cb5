/*
 * Notified after a non-cancelled inventory query finishes, whether it failed or succeeded.
 */
package net.galnoren.android.tweecha.core.action;

public interface InventoryCallback {

    public void onInventoryChecked();

}
