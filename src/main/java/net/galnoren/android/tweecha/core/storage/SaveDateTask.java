/*
 * Deletes stored images older than a given date on a background thread. saveDate makes one
 * database call and keeps any exception. onSaveDateDone shows that exception as an error dialog on
 * the UI thread.
 */
package net.galnoren.android.tweecha.core.storage;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Date;

import net.galnoren.android.util.DialogHelper;

public class SaveDateTask extends AsyncTask
{
	private Exception exception;
	private Context context;
	/**
	 * The cutoff passed to deleteImagesOlderThan.
	 */
	private Date date;

	@Override
	protected Object doInBackground(Object[] params)
	{
		return saveDate((java.lang.Void[])params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onSaveDateDone((Boolean)result);
	}

	public SaveDateTask(Context context, Date date)
	{
		this.context = context;
		this.date = date;
	}

	@Override
	protected void onPreExecute()
	{
	}

	protected Boolean saveDate(Void... params)
	{
		try
		{
			TweechaDatabase.getInstance(context).deleteImagesOlderThan(date);
		}
		catch (Exception exx)
		{
			// Any exception is kept for onSaveDateDone, and false is returned.
			exception = exx;
			exx.printStackTrace();
			return false;
		}

		return true;
	}

	protected void onSaveDateDone(Boolean result)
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
