/*
 * Checks in the background whether the signed-in account and the shown profile user follow each
 * other, then updates the profile's follow widgets. onPreExecute shows the activity progress bar.
 * checkFollow fills profileFragment.friendship through FriendshipCache unless it is already set.
 * onFollowChecked hides the bar, reports any stored exception and derives followState and
 * canSendDirectMessage from the friendship. The exception field is written on the worker thread
 * and read afterwards on the UI thread, in the usual AsyncTask order.
 */
package net.galnoren.android.tweecha.core.profile;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.galnoren.android.model.UserProfile;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.cache.FriendshipCache;
import net.galnoren.android.util.DialogHelper;

import twitter4j.TwitterException;

class FollowCheckTask extends ContextAsyncTask
{
	/**
	 * Shared with the fragment: this task reads and writes its friendship, followState and
	 * canSendDirectMessage fields and gets the MainActivity from it.
	 */
	final UserFragment profileFragment;
	/**
	 * Set by checkFollow on failure and shown as a dialog by onFollowChecked; null means no error
	 * was caught.
	 */
	private Exception exception = null;
	private Context context = null;
	/**
	 * Root of the profile layout; the "follows you" label is looked up in it and it is handed to
	 * updateFollowButtons.
	 */
	private android.view.View view = null;

	@Override
	protected Object doInBackground(Object[] params)
	{
		return checkFollow((java.lang.Void[])params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// The result comes from checkFollow, and every path there returns true or false.
		onFollowChecked((java.lang.Boolean)result);
	}

	/**
	 * InnerClass コンストラクタ.
	 */
	public FollowCheckTask(UserFragment fragment, Context context, View view)
	{
		this.profileFragment = fragment;
		this.context = context;
		this.view = view;
	}

	@Override
	protected void onPreExecute()
	{
		// The context must be an Activity, or this cast throws ClassCastException.
		TweetHelper.setProgressBarVisible((Activity)this.context, true);
	}

	/**
	 * フォロー状態をチェックする.
	 *
	 * @param params the params
	 * @return true if the friendship is available
	 */
	protected Boolean checkFollow(Void... params)
	{
		// A friendship from an earlier run skips the fetch and counts as success.
		if(profileFragment.friendship != null)
			return true;

		try
		{
			MainActivity activity = profileFragment.getMainActivity();

			// No activity means failure without an exception, so onFollowChecked sets NotWorked
			// but shows no dialog.
			if (activity == null)
				return false;

			UserProfile user = activity
					.getCurrentUser();

			// The source is the logged-in account's id and the target is the current user's id;
			// storing the result on the fragment lets later checks reuse it.
			profileFragment.friendship = FriendshipCache.fetchFriendship(activity,
					TimelineUtils.getConfig(activity).getTwitter().getId(),
					user.getId());
		}
		catch (java.lang.IllegalStateException exx)
		{
			// The exception is kept for the UI-thread dialog, and false leads to the NotWorked
			// state.
			exception = exx;
			exx.printStackTrace();
			return false;
		}
		catch (TwitterException exx)
		{
			exception = exx;
			exx.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * フォロー状態チェックが成功したら、UIを更新する。
	 *
	 * @param result true if the friendship was obtained
	 */
	protected void onFollowChecked(Boolean result)
	{
		// The bar is hidden first, so it goes away on every path, including failure.
		TweetHelper.setProgressBarVisible((Activity)this.context, false);

		if (exception != null)
		{
			DialogHelper.showErrorFor(context, exception, null);
		}

		// On failure the friendship-derived fields keep their old values; only followState
		// changes.
		if(!result)
		{
			profileFragment.followState = FollowState.NotWorked;
			profileFragment.updateFollowButtons(view);
			return;
		}

		// friendship コンテントを解釈する

		final TextView ftv = (TextView)view.findViewById(ViewIds.followsYouTextView);

		// The label is only ever made visible here; when the user does not follow back, its
		// visibility stays as it was.
		if (profileFragment.friendship.isSourceFollowedByTarget())
		{
			ftv.setText(ResourceIds.twitter_follows_you);
			ftv.setVisibility(android.view.View.VISIBLE);
		}

		// Direct messages are allowed by the same test as the label: the profile user must follow
		// the account.
		profileFragment.canSendDirectMessage = profileFragment.friendship.isSourceFollowedByTarget();

		profileFragment.followState =
				(profileFragment.friendship.isSourceFollowingTarget() ? FollowState.Following : FollowState.NotFollowing);

		// Errors while updating the buttons are printed and swallowed, so a view problem cannot
		// break onPostExecute.
		try
		{
			profileFragment.updateFollowButtons(view);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
