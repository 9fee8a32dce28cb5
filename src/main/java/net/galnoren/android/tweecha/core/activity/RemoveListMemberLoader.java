/*
 * Removes one user from a list in the background through the account's Twitter client. The user's
 * id is parsed from the item_key argument. The key is also put back into the result extras so the
 * caller can match the result to its row. Failures are not thrown but stored in the result's error
 * field.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.Context;
import android.os.Bundle;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.model.TaskResult;

/**
 * リストメンバの削除
 */
public class RemoveListMemberLoader extends android.support.v4.content.AsyncTaskLoader {
    private final Context context;
    private final long listOwnerId;
    private final long listId;
    private final String itemKey;

    public RemoveListMemberLoader(Context context, Bundle args) {
        super(context);
        this.context = context;
        this.listOwnerId = args.getLong("list_owner_id");
        this.listId = args.getLong("list_id");
        this.itemKey = args.getString("item_key");
    }

    @Override
    public Object loadInBackground() {
        return removeMember();
    }

    public TaskResult removeMember() {
        TaskResult result = new TaskResult("remove_member", null);
        result.extras.putString("item_key", itemKey);
        try {
            // Any exception from parsing the key or from the API call is caught below and returned
            // in result.error.
            Long userId = TweetData.parseKeyId(itemKey);
            TimelineUtils.getConfig(context).getTwitter()
                    .destroyUserListMember(listId, userId);
        } catch (Exception e) {
            result.error = e;
        }

        return result;
    }
}
