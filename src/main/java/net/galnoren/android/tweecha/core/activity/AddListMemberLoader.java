/*
 * Performs one add-member call on a loader thread and returns it as a TaskResult tagged
 * "add_member". The constructor reads both ids from the Bundle, and loadInBackground hands off to
 * addMember. The result carries both ids back in its extras, so the receiver can tell which pair
 * was attempted whether or not the call failed.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.model.TaskResult;

/**
 * Adds the user "member_id" to the list "list_id" (lists/members/create). A failure is returned
 * in the result's error, not thrown.
 */
public class AddListMemberLoader extends AsyncTaskLoader {
    private final long listId;
    private final long memberId;

    public AddListMemberLoader(Context context, Bundle args) {
        super(context);
        // Bundle.getLong gives 0 for a missing key, so an absent id is sent as 0 instead of
        // failing here.
        this.listId = args.getLong("list_id");
        this.memberId = args.getLong("member_id");
    }

    @Override
    public Object loadInBackground() {
        return addMember();
    }

    public TaskResult addMember() {
        TaskResult result = new TaskResult("add_member", null);
        result.extras.putLong("list_id", listId);
        result.extras.putLong("member_id", memberId);
        try {
            // Any exception from the config lookup or the request ends up in result.error. The
            // extras are set before the call, so a failed result still names the list and the
            // member.
            TimelineUtils.getConfig(getContext()).getTwitter().createUserListMember(listId, memberId);
        } catch (Exception e) {
            result.error = e;
        }
        return result;
    }
}
