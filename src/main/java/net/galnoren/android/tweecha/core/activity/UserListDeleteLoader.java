/*
 * Removes a list on a loader thread. When the signed-in account owns the list it is deleted;
 * otherwise only the account's subscription to it is removed. The outcome is a TaskResult tagged
 * "list_delete", with any failure in its error field.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.model.TaskResult;
import net.galnoren.android.model.TwitterList;

import twitter4j.TwitterException;

/**
 * ユーザ・リスト削除用ローダー
 *
 */
public class UserListDeleteLoader extends AsyncTaskLoader {

	private final TwitterList userList;

	@Override
	public Object loadInBackground() {
		final TaskResult result = deleteUserList();
		return result;
	}

	public UserListDeleteLoader(final Context context, final Bundle extras) {
		super(context);
		// The list to remove is read from the "user_list" serializable extra.
		userList = (TwitterList) extras.getSerializable("user_list");
	}

	//
	// ユーザ・リストの削除を行います
	//
	public TaskResult deleteUserList() {

		final TaskResult result = new TaskResult("list_delete", null);

		// A failure to read the account ends the task before any list call is made.
		long id = 0;
		try {
			id = TimelineUtils.getAccount(getContext()).getId();
		} catch (final Exception e) {
			result.error = e;
			return result;
		}
		if (id == userList.ownerId) {
			try {
				TimelineUtils.getConfig(getContext()).getTwitter().destroyUserList(userList.ownerId, userList.slug);
			} catch (final TwitterException e) {
				result.error = e;
				return result;
			}

		} else {
			try {
				TimelineUtils.getConfig(getContext()).getTwitter().destroyUserListSubscription(userList.ownerId, userList.slug);
			} catch (final TwitterException e) {
				result.error = e;
				return result;
			}
		}

		// The list goes back in extras only on success, so the receiver can tell which list to
		// drop; every error path returns before this line.
		result.extras.putSerializable("user_list", userList);

		return result;

	}

}
