/*
 * Callback fired after a retweet has succeeded and been recorded.
 */
package net.galnoren.android.tweecha.core.task;

public interface RetweetListener {
  void onRetweeted();
}
