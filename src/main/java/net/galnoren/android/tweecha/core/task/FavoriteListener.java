/*
 * Callback that receives the new favorite state after a successful toggle.
 */
package net.galnoren.android.tweecha.core.task;

public interface FavoriteListener {
  void onFavoriteChanged(boolean favorited);
}
