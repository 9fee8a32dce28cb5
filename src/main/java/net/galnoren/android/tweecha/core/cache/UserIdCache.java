/*
 * Caches UserProfile objects by numeric id in a static map with no storage layer. getUserById only
 * reads memory, and getOrFetchUserById calls the Twitter API on a miss and stores the result.
 */
package net.galnoren.android.tweecha.core.cache;

import android.content.Context;

import java.util.HashMap;

import net.galnoren.android.model.UserProfile;
import net.galnoren.android.tweecha.core.action.TimelineUtils;

import twitter4j.TwitterException;

public final class UserIdCache {

    private static HashMap usersById = new HashMap();

    public static UserProfile getUserById(Context c, long id) {
        // The long id is autoboxed to a Long, matching the Long keys that putUserById stores.
        return (UserProfile) usersById.get(id);
    }

    public static UserProfile getOrFetchUserById(Context c, long id) throws TwitterException {
        UserProfile res = getUserById(c, id);
        return res == null ? fetchUserById(c, id) : res;
    }

    public static UserProfile fetchUserById(Context c, long id) throws TwitterException {
        putUserById(id, requestUserById(c, id));
        return getUserById(c, id);
    }

    public static UserProfile requestUserById(Context c, long id) throws TwitterException {
        return new UserProfile(TimelineUtils.getConfig(c).getTwitter().showUser(id));
    }

    public static void putUserById(long id, UserProfile user) {
        usersById.put(id, user);
    }

}
