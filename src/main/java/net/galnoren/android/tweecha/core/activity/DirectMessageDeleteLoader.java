/*
 * Deletes one direct message on a loader thread and returns a TaskResult tagged "delete_dm". The
 * message id is parsed from the "status_key" string in the loader arguments.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.model.TaskResult;
import net.galnoren.android.model.TweetData;

/**
 * ダイレクトメッセージ削除用ローダー
 *
 */
public class DirectMessageDeleteLoader extends AsyncTaskLoader {

	private final Bundle args;

	@Override
	public Object loadInBackground() {
		final TaskResult result = deleteDirectMessage();
		return result;
	}

	public DirectMessageDeleteLoader(final Context context, final Bundle args) {
		super(context);
		this.args = args;
	}

	//
	// ステータス文字列を指定して、ダイレクトメッセージの削除を行います
	//
	public TaskResult deleteDirectMessage() {

		// The arguments bundle is attached as extras so the receiver can tell which message was
		// meant. Any exception, including a failure to parse the key, lands in result.error
		// instead of propagating.
		final TaskResult result = new TaskResult("delete_dm", null);
		result.extras = args;

		try {
			final long id = TweetData.parseKeyId(args.getString("status_key"));
			TimelineUtils.getConfig(getContext()).getTwitter().destroyDirectMessage(id);
		} catch (final Exception e) {
			result.error = e;
			return result;
		}

		return result;

	}

}
