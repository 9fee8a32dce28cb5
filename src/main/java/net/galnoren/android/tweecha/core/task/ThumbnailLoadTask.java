/*
 * Shows a user's profile image in an ImageView, looking the user up by id. load checks UserIdCache
 * first and draws at once when the profile is cached; otherwise it runs the lookup in the
 * background. Either way, showMedia hands the profile's bigger image URL to the media package's
 * loader. The view's tag carries the requested id, so a late result is dropped when the view has
 * been reused.
 */
package net.galnoren.android.tweecha.core.task;

import android.content.Context;
import android.widget.ImageView;

import net.galnoren.android.model.UserProfile;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.cache.UserIdCache;

import twitter4j.TwitterException;

public class ThumbnailLoadTask extends ContextAsyncTask<Void, Void, Boolean> {

  protected ImageView view;
  protected long id;
  public UserProfile media;

  public static void load(Context context, ImageView view, long userId) {
    ThumbnailLoadTask task = new ThumbnailLoadTask(context, view, userId);
    UserProfile userProfile = UserIdCache.getUserById(context, userId);
    if (userProfile == null) {
      // Runs on the pool only on a cache miss. A hit calls showMedia directly on the caller's
      // thread.
      task.executeParallel();
    }
    else {
      task.media = userProfile;
      task.showMedia(true);
    }
  }

  private ThumbnailLoadTask(Context context, ImageView view, long userId) {
    super();
    this.context = context;
    this.view = view;
    this.id = userId;
    // Each later load on the same view overwrites this tag, which lets showMedia tell whether this
    // task still owns the view.
    this.view.setTag(this.id);
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    return fetchMedia(params);
  }

  protected Boolean fetchMedia(Void... params) {
    try {
      media = UserIdCache.getOrFetchUserById(context, this.id);
    } catch (TwitterException e) {
      // context and error are fields inherited from ContextAsyncTask.
      this.error = e;
      e.printStackTrace();
      return false;
    }
    return true;
  }

  @Override
  protected void onPostExecute(Boolean result) {
    showMedia(result);
  }

  protected void showMedia(Boolean result) {
    if (this.error != null) {
      return;
    }
    if (result) {
      // The view may have been recycled for another user meanwhile
      Object passedId = view.getTag();
      // Proceeds only when the tag is still this task's id. For example, a view tagged 42 that is
      // then reused and tagged 7 skips the image for 42.
      if (passedId != null && passedId instanceof Long && id == ((Long)passedId).longValue()) {
        net.galnoren.android.media.ThumbnailLoadTask.load(context, media.biggerProfileImageUrl, view, false, null);
      }
    }
  }

}
