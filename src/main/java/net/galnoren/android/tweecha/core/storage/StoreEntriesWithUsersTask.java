/*
 * Stores tweets together with SavedPosition records through one insertTweetsAndLists call on a
 * background thread. storeEntriesWithUsers keeps any exception. onStoreEntriesDone shows it as an
 * error dialog on the UI thread.
 */
package net.galnoren.android.tweecha.core.storage;

import android.content.Context;

import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.util.DialogHelper;

public class StoreEntriesWithUsersTask extends ContextAsyncTask
{
	private Exception exception;
	private Context context;
	private TweetData[] entries;
	/**
	 * SavedPosition records stored in the same database call as the tweets.
	 */
	private SavedPosition[] users;

	@Override
	protected Object doInBackground(Object[] params)
	{
		return storeEntriesWithUsers((java.lang.Void[])params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// The result goes to onStoreEntriesDone, which reports only the caught exception.
		onStoreEntriesDone((Boolean)result);
	}

	public StoreEntriesWithUsersTask(Context context, TweetData[] entries, SavedPosition[] users)
	{
		this.context = context;
		this.entries = entries;
		this.users = users;
	}

	@Override
	protected void onPreExecute()
	{
	}

	protected Boolean storeEntriesWithUsers(Void... params)
	{
		try
		{
			TweechaDatabase.getInstance(context).insertTweetsAndLists(entries, users);
		}
		catch (Exception exx)
		{
			// Any exception is kept for the dialog, and false is returned.
			exception = exx;
			exx.printStackTrace();
			return false;
		}

		return true;
	}

	protected void onStoreEntriesDone(Boolean result)
	{
		// Only a caught exception shows a dialog; success gives no feedback.
		if (exception != null)
		{
			DialogHelper.showErrorDialogFor(context, exception, null);
		}
		else if (!result)
		{
		}
	}

}
