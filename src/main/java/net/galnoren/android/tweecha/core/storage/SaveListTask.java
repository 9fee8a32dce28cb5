/*
 * Prunes stored tweets for a query on a background thread, passing the items to keep to
 * deleteTweetsNotIn. saveList makes that one call and keeps any exception. onSaveListDone reports
 * the exception as an error dialog on the UI thread.
 */
package net.galnoren.android.tweecha.core.storage;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import net.galnoren.android.util.DialogHelper;

public class SaveListTask extends AsyncTask
{
	private Exception exception;
	private Context context;
	/**
	 * The query whose stored tweets are pruned.
	 */
	private String query;
	/**
	 * The items to keep; the list is handed to the database as is.
	 */
	private List items;

	@Override
	protected Object doInBackground(Object[] params)
	{
		return saveList((java.lang.Void[])params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onSaveListDone((Boolean)result);
	}

	public SaveListTask(Context context, String query, List items)
	{
		this.context = context;
		this.query = query;
		this.items = items;
	}

	@Override
	protected void onPreExecute()
	{
	}

	protected Boolean saveList(Void... params)
	{
		try
		{
			TweechaDatabase.getInstance(context).deleteTweetsNotIn(query, items);
		}
		catch (Exception exx)
		{
			// Any exception is kept for onSaveListDone, and false is returned.
			exception = exx;
			exx.printStackTrace();
			return false;
		}

		return true;
	}

	protected void onSaveListDone(Boolean result)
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
