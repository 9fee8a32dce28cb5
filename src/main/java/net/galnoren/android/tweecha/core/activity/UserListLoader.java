/*
 * Loader that saves a user list on Twitter in the background: an id of zero or less creates a new
 * list, and a positive id updates that list. The list arrives under the "user_list" key, and the
 * result returns the saved list under the same key as a TwitterList.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import net.galnoren.android.model.TwitterList;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.model.TaskResult;

import twitter4j.TwitterException;
import twitter4j.UserList;

public class UserListLoader extends AsyncTaskLoader<TaskResult> {

  private final TwitterList userList;

  public UserListLoader(Context context, Bundle bundle) {
    super(context);
    userList = (TwitterList) bundle.getSerializable("user_list");
  }

  @Override
  public TaskResult loadInBackground() {
    return saveUserList();
  }

  public TaskResult saveUserList() {
    TaskResult result = new TaskResult();
    UserList addedList;
    // For example, an unsaved list with id 0 takes the create branch.
    if (0 >= userList.id) {
      try {
        addedList = TimelineUtils.getConfig(getContext()).getTwitter().createUserList(userList.name, userList.isPublic, userList.description);
      }
      catch (TwitterException e) {
        // Errors come back in the TaskResult rather than being thrown, with no list in its extras.
        result.error = e;
        return result;
      }
    }
    else {
      try {
        addedList = TimelineUtils.getConfig(getContext()).getTwitter().updateUserList(userList.id, userList.name, userList.isPublic, userList.description);
      }
      catch (TwitterException e) {
        result.error = e;
        return result;
      }
    }
    TwitterList twitterList = new TwitterList(addedList);
    result.extras.putSerializable("user_list", twitterList);
    return result;
  }

}
