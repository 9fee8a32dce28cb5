/*
 * Counts the pending incoming follow requests for the signed-in account and shows that number
 * beside the follower-requests entry. The count is cached on the fragment, so a later run skips
 * the network call. A failed run marks the fragment's follow state NotWorked and redraws the
 * follow buttons, and any caught exception is shown as an error dialog. The context must be an
 * Activity, because the progress bar calls cast it.
 */
package net.galnoren.android.tweecha.core.profile;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.util.DialogHelper;

import twitter4j.IDs;
import twitter4j.TwitterException;

class FollowRequestsCountTask extends ContextAsyncTask<Void, Void, Boolean> {

	final UserFragment fragment;
	private Exception error = null;
	private Context context = null;
	private View view = null;

	public FollowRequestsCountTask(UserFragment fragment, Context context, View view) {
		super();
		this.fragment = fragment;
		this.context = context;
		this.view = view;
	}

	@Override
	protected void onPreExecute() {
		TweetHelper.setProgressBarVisible((Activity) context, true);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean success = false;
		// A count cached by an earlier run is treated as success without making a request.
		if (fragment.incomingRequestCount != null) {
			success = true;
		} else {

			try {
				// With the fragment detached this returns false but leaves error null, so
				// onPostExecute shows no dialog and still marks the state NotWorked.
				if (fragment.getMainActivity() == null) {
					return false;
				}

				IDs incomingFriendships = TimelineUtils.getConfig(
						context).getTwitter().getIncomingFriendships(-1L);
				// Cursor -1 asks for the first page, so the count is the number of IDs on that
				// page.
				fragment.incomingRequestCount = incomingFriendships.getIDs().length;

				success = true;

			} catch (IllegalStateException e) {
				error = e;
				success = false;
				e.printStackTrace();
			} catch (TwitterException e) {
				error = e;
				success = false;
				e.printStackTrace();
			}
		}
		return success;
	}

	@Override
	protected void onPostExecute(Boolean success) {

		TweetHelper.setProgressBarVisible((Activity) context, false);

		// エラーが発生した場合はエラーを表示する。
		if (error != null) {
			DialogHelper.showErrorFor(context, error, null);
		}

		// On success the cached count is written in parentheses, so a count of 3 is shown as
		// "(3)".
		if (!success) {
			fragment.followState = FollowState.NotWorked;
			fragment.updateFollowButtons(view);
		} else {
			((TextView) view.findViewById(ViewIds.followerRequestsCountText))
					.setText("(" + String.valueOf(fragment.incomingRequestCount) + ")");
		}
	}

}
