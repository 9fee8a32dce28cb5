/*
 * Loads stored tweets that match a text and a set of names from TweechaDatabase on a background
 * thread and puts each one into ItemCache. loadStatuses fills the results list and walks it. Any
 * exception is kept and shown as an error dialog on the UI thread by onLoadStatusesDone.
 */
package net.galnoren.android.tweecha.core.storage;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.util.DialogHelper;

public class LoadStatusesTask extends AsyncTask
{
	private Exception exception;
	private String text = "";
	private String[] names = null;
	/**
	 * Passed to loadTweets as an output list, then walked to fill the item cache.
	 */
	private List results = new ArrayList();
	private Context context;

	@Override
	protected Object doInBackground(Object[] params)
	{
		return loadStatuses((java.lang.Void[])params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onLoadStatusesDone((Boolean)result);
	}

	public LoadStatusesTask(Context context, String text, String[] names)
	{
		this.context = context;
		this.text = text;
		this.names = names;
	}

	@Override
	protected void onPreExecute()
	{
	}

	protected Boolean loadStatuses(Void... params)
	{
		try
		{
			TweechaDatabase.getInstance(context).loadTweets(text, names, results, true);
			// Each element is cast to TweetData; a ClassCastException is caught below as a
			// failure, and items already cached stay cached.
			for (Object item : results)
				net.galnoren.android.tweecha.core.cache.ItemCache.putItem((TweetData)item);
		}
		catch (Exception exx)
		{
			// Any exception, from the query or from the cache loop, is kept for the dialog.
			exception = exx;
			exx.printStackTrace();
			return false;
		}

		return true;
	}

	protected void onLoadStatusesDone(Boolean result)
	{
		// Only an exception produces feedback; success shows nothing.
		if (exception != null)
		{
			DialogHelper.showErrorDialogFor(context, exception, null);
		}
		else if (!result)
		{
		}
	}
}
