package net.galnoren.android.tweecha.core.adapter;

import android.view.View;

/**
 * Notified after an item's view has been bound.
 */
public interface ItemBoundListener {
  /**
   * Called after a tweet row is bound. It is not called for read_more or spacer rows, or when the
   * key is not in the cache.
   */
  public void onItemBound(String itemKey, View item);
}
