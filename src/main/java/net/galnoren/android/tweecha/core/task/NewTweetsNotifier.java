/*
 * Shows the new-tweet toast for an UpdateTweetTask, reading the task's activity and newTweetCount
 * when it runs. A positive count gives a plural count message, zero gives a "no new tweets"
 * message, and a negative count shows nothing.
 */
package net.galnoren.android.tweecha.core.task;

import net.galnoren.android.tweecha.core.PluralResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.util.DialogHelper;

class NewTweetsNotifier implements Runnable {
  final UpdateTweetTask task;

  NewTweetsNotifier(UpdateTweetTask task) {
    this.task = task;
  }

  public void run() {
    if (task.newTweetCount > 0) {
      DialogHelper.showToast(task.activity, task.activity.getResources()
          .getQuantityString(PluralResourceIds.twitter_new_tweets,
              task.newTweetCount, task.newTweetCount));
    } else if (task.newTweetCount == 0) {
      DialogHelper.showToast(task.activity,
          task.activity.getString(ResourceIds.info_no_new_tweets));
    }
  }
}
