/*
 * Caches UserProfile objects by the given user string, checking memory, then stored accounts in
 * the database, then the Twitter API by screen name. fetchUser always stores the API result and
 * reads it back through getUser, which then finds it in memory.
 */
package net.galnoren.android.tweecha.core.cache;

import android.content.Context;

import java.util.HashMap;

import net.galnoren.android.model.UserProfile;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;

import twitter4j.TwitterException;

public final class UserCache {

    private static HashMap users = new HashMap();

    public static UserProfile getUser(Context c, String user) {
        UserProfile res = (UserProfile) users.get(user);
        return res == null ? loadUser(c, user) : res;
    }

    public static UserProfile loadUser(Context c, String user) {
        // A database hit is copied into the map so later calls skip the query; a miss leaves the
        // map unchanged.
        UserProfile res = TweechaDatabase.getInstance(c).findAccount(user);
        if (res != null) {
            putUser(user, res);
        }
        return res;
    }

    public static UserProfile getOrFetchUser(Context c, String user) throws TwitterException {
        UserProfile res = getUser(c, user);
        return res == null ? fetchUser(c, user) : res;
    }

    public static UserProfile fetchUser(Context c, String user) throws TwitterException {
        putUser(user, requestUser(c, user));
        return getUser(c, user);
    }

    public static UserProfile requestUser(Context c, String user) throws TwitterException {
        return new UserProfile(TimelineUtils.getConfig(c).getTwitter().showUser(user));
    }

    public static void putUser(String user, UserProfile userData) {
        users.put(user, userData);
    }

}
