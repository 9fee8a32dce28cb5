/*
 * Stores an array of SavedPosition records through insertTweetLists on a background thread.
 * storeUsers makes that one call and keeps any exception. onStoreUsersDone shows it as an error
 * dialog on the UI thread.
 */
package net.galnoren.android.tweecha.core.storage;

import android.content.Context;
import android.os.AsyncTask;

import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.util.DialogHelper;

public class StoreUsersTask extends AsyncTask
{
	private Exception exception;
	private Context context;
	private SavedPosition[] users;

	@Override
	protected Object doInBackground(Object[] params)
	{
		return storeUsers((java.lang.Void[])params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onStoreUsersDone((Boolean)result);
	}

	public StoreUsersTask(Context context, SavedPosition[] entries)
	{
		this.context = context;
		// The constructor's entries argument becomes users, the array passed to insertTweetLists.
		users = entries;
	}

	@Override
	protected void onPreExecute()
	{
	}

	protected Boolean storeUsers(Void... params)
	{
		try
		{
			TweechaDatabase.getInstance(context).insertTweetLists(users);
		}
		catch (Exception exx)
		{
			// Any exception is kept for onStoreUsersDone, and false is returned.
			exception = exx;
			exx.printStackTrace();
			return false;
		}

		return true;
	}

	protected void onStoreUsersDone(Boolean result)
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
