/*
 * Inserts an array of tweets into TweechaDatabase on a background thread. storeEntries makes that
 * one insertTweets call and keeps any exception. onStoreEntriesDone shows that exception as an
 * error dialog on the UI thread.
 */
package net.galnoren.android.tweecha.core.storage;

import android.content.Context;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.util.DialogHelper;

public class StoreEntriesTask extends ContextAsyncTask
{
	private Exception exception;
	private Context context;
	/**
	 * The tweets to insert; the array is handed to insertTweets as is.
	 */
	private TweetData[] entries;

	@Override
	protected Object doInBackground(Object[] params)
	{
		return storeEntries((java.lang.Void[])params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onStoreEntriesDone((Boolean)result);
	}

	public StoreEntriesTask(Context context, TweetData[] entries)
	{
		this.context = context;
		this.entries = entries;
	}

	@Override
	protected void onPreExecute()
	{
	}

	protected Boolean storeEntries(Void... params)
	{
		try
		{
			TweechaDatabase.getInstance(context).insertTweets(entries);
		}
		catch (Exception exx)
		{
			// Any exception is kept for onStoreEntriesDone, and false is returned.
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
