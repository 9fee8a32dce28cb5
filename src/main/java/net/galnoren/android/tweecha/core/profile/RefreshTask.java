/*
 * Reloads the profile's user in the background while a refresh icon spins, then rebinds the
 * profile screen. onPreExecute marks the view busy through its tag, starts an endless rotation and
 * resets the follower request count to unknown. reauthenticate reloads the signed-in account or
 * refetches the shown user and stores the result on MainActivity. onRefreshDone and onCancelled
 * both end in stopRefreshing, which stops the animation and clears the tag. The context must be
 * the MainActivity, because reauthenticate casts it.
 */
package net.galnoren.android.tweecha.core.profile;

import android.content.Context;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.IOException;
import java.net.URISyntaxException;

import net.galnoren.android.model.UserProfile;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.OAuthActivity;
import net.galnoren.android.tweecha.core.cache.UserCache;
import net.galnoren.android.util.DialogHelper;

import twitter4j.TwitterException;

class RefreshTask extends ContextAsyncTask
{
	final UserFragment profileFragment;
	/**
	 * Set by reauthenticate on failure; onRefreshDone shows it in an error dialog.
	 */
	private Exception exception = null;
	private Context context = null;
	private android.view.View view = null;
	/**
	 * Kept so stopRefreshing can stop the animation that onPreExecute started; a null
	 * refreshAnimation means nothing is running.
	 */
	private ImageView refreshImage = null;
	private RotateAnimation refreshAnimation = null;

	@Override
	protected Object doInBackground(Object[] params)
	{
		return reauthenticate((Void[])params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onRefreshDone((Boolean)result);
	}

	/**
	 * InnerClass コンストラクタ.
	 */
	public RefreshTask(UserFragment fragment, Context context, View view)
	{
		this.profileFragment = fragment;
		this.context = context;
		this.view = view;
	}

	@Override
	protected void onPreExecute()
	{
		// With a null view, no animation or tag is set, and stopRefreshing then has nothing to
		// undo.
		if(view != null)
		{
			// A non-null tag marks the view as busy until stopRefreshing sets it back to null.
			view.setTag("processing...");

			// アニメーション設定
			refreshImage = (ImageView)view.findViewById(ViewIds.refreshImageView);
			// The pivot is the image centre in pixels, so a 48x48 image turns about (24, 24);
			// before layout, width and height are 0 and it turns about its corner.
			refreshAnimation = new RotateAnimation(0.0f, +360.0f, (refreshImage.getWidth() / 2), (refreshImage.getHeight() / 2));
			refreshAnimation.setDuration(800); // アニメーション時間（ミリ秒）
			refreshAnimation.setRepeatCount(RotateAnimation.INFINITE); // -1:無限、0:1回、1:2回、2:3回
			// The repeat never ends on its own, so only stopRefreshing stops it.
			refreshImage.startAnimation(refreshAnimation);

			// Null stands for an unknown count, which matches the "(?)" text set next.
			profileFragment.incomingRequestCount = null;
			((android.widget.TextView)view.findViewById(ViewIds.followerRequestsCountText)).setText("(?)");
		}
	}

	/**
	 * 再度アカウント状態に認証する.
	 *
	 * @param params the params
	 * @return true if the user was reloaded
	 */
	protected Boolean reauthenticate(Void... params)
	{
		try
		{
			// keeps the checked catches below valid
			if (false) {
				throw new ClassNotFoundException();
			}
			// On the default screen the signed-in account is reloaded from MainActivity's account
			// name and id; otherwise the shown user is fetched again by screen name.
			UserProfile user =
					(profileFragment.getMainActivity().isDefaultScreen())
					? OAuthActivity.loadAccount(context, false, null, ( (MainActivity)context).getAccount().getAccountName(), ( (MainActivity)context).getAccount().getAccountId())
							: UserCache.fetchUser(context, profileFragment.getUser().getScreenName());

					// This replaces the activity's current user, the value FollowCheckTask reads
					// for its friendship lookup.
					profileFragment.getMainActivity()
					.setCurrentUser(user);
		}
		catch (TwitterException exx)
		{
			// Each failure keeps the exception for the dialog and returns false, so the profile is
			// not rebound.
			exception = exx;
			exx.printStackTrace();
			return false;
		}
		catch (IOException exx)
		{
			exception = exx;
			exx.printStackTrace();
			return false;
		}
		catch (URISyntaxException exx)
		{
			exception = exx;
			exx.printStackTrace();
			return false;
		}
		catch (ClassNotFoundException exx)
		{
			exception = exx;
			exx.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	protected void onCancelled()
	{
		// When the task is cancelled, AsyncTask skips onPostExecute, so the spinner has to be
		// stopped here.
		super.onCancelled();

		// リフレッシュ表示を解除する
		stopRefreshing();
	}

	/**
	 * 画面表示を更新する。
	 *
	 * @param result true if the user was reloaded
	 */
	protected void onRefreshDone(Boolean result)
	{
		try
		{
			if (exception != null)
			{
				TweetHelper.createErrorDialog(context, exception, null);
			}

			// The rebind uses the fragment's current root view rather than the view stored in this
			// task; after a failure the old profile stays on screen.
			if (result)
			{
				// 画面情報をリフレッシュする
				profileFragment.bindProfile(profileFragment.getView());
			}
		}
		finally
		{
			// The finally block stops the spinner even if the dialog or bindProfile throws.
			stopRefreshing();
		}
	}

	protected void stopRefreshing()
	{
		// After the first call refreshAnimation is null, so repeat calls from cancel and
		// completion are harmless.
		if(refreshAnimation != null)
		{
			refreshImage.clearAnimation();
			refreshAnimation.cancel();
			refreshAnimation = null;
		}
		// Failures while clearing the tag are logged with a fixed error code and shown in a dialog
		// instead of being thrown.
		try
		{
			if(view != null)
				view.setTag(null);
		}
		catch (Exception exx)
		{

			net.galnoren.android.log.Logger.error("tweecha", "ERR-RefreshTask-002: " + exx.getMessage());

			DialogHelper.showErrorDialogFor(context, exx, null);
		}
	}

}
