/*
 * Follows or unfollows the profile user in the background, choosing which by the fragment's follow
 * state, and then updates the fragment's state and buttons. A progress dialog covers the work from
 * onPreExecute to onPostExecute. On success the toast text comes from the new state's messageRes.
 * On a TwitterException the state is left unchanged and an error dialog is shown.
 */
package net.galnoren.android.tweecha.core.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import net.galnoren.android.model.UserProfile;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;

import net.galnoren.android.util.DialogHelper;

import twitter4j.TwitterException;

class FollowTask extends ContextAsyncTask<Void, Void, Boolean> {

	final UserFragment fragment;
	private ProgressDialog progressDialog = null;
	private Exception error = null;
	private Context context = null;
	private View view = null;
	private UserProfile user = null;

	public FollowTask(UserFragment fragment, Context context, View view, UserProfile user) {
		super();
		this.fragment = fragment;
		this.context = context;
		this.view = view;
		this.user = user;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = DialogHelper.showProgress(context,
				context.getString(ResourceIds.info_connecting));
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Only NotFollowing creates a friendship; any other state, including Pending, destroys
			// it.
			if (FollowState.NotFollowing == fragment.followState) {
				TimelineUtils.getConfig(fragment.getActivity()).getTwitter()
						.createFriendship(user.getId());
				// For a protected user the new state is Pending, otherwise it is Following.
				fragment.followState = user.isProtected()
						? FollowState.Pending
						: FollowState.Following;
			} else {
				TimelineUtils.getConfig(fragment.getActivity()).getTwitter()
						.destroyFriendship(user.getId());
				fragment.followState = FollowState.NotFollowing;
			}

			// This runs after either call, so the user is dropped from the favorite users whether
			// they were followed or unfollowed.
			AppSettings.removeFavoriteUserPair(context,
					fragment.getMainActivity().account.getId(),
					user.getId());
			// The friendship held by the fragment is now stale; the next check fetches it again.
			fragment.friendship = null;
		} catch (TwitterException e) {
			error = e;
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean success) {

		// ダイアログを消す。
		DialogHelper.dismissDialog(progressDialog);

		// 成功した場合は表示を切り替える。
		if (success) {
			DialogHelper.showToast(context, fragment.getString(fragment.followState.messageRes));
			// updateFollowButtons refreshes the message button only while following, so it is
			// called here as well to hide the button after an unfollow.
			fragment.updateFollowButtons(view);
			fragment.updateMessageButton(view);
		}

		// エラーが発生した場合はエラーを表示する。
		if (error != null) {
			TweetHelper.createErrorDialog(context, error, null);
		}
	}
}
