/*
 * Callback that reports how far the combined retweet-and-favorite action got.
 */
package net.galnoren.android.tweecha.core.task;

public interface RetweetFavoriteListener {
  void onRetweetFavoriteChanged(boolean completed);
}
