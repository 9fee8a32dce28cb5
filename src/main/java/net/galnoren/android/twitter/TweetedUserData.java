/*
 * Serializable record of one user: a string key, a modification time, a screen name, a display
 * name and an enabled flag. Each field has a plain getter and setter.
 */
package net.galnoren.android.twitter;

import java.io.Serializable;
import java.util.Date;

/**
 * TWEET済みユーザ管理情報
 */
public class TweetedUserData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String _key;
    private Date _modifiedAt;
    private String _screenName;
    private String _name;
    private boolean _isEnabled;

    /**
     * A blank record has empty strings, a null time and the flag set to false.
     */
    public TweetedUserData() {
        _key = "";
        _modifiedAt = null;
        _screenName = "";
        _name = "";
        _isEnabled = false;
    }

    /**
     * The key is the user ID in decimal, so 12345 becomes "12345". The time is the moment of
     * construction, and the enabled flag keeps Java's default of false.
     */
    public TweetedUserData(long userId, String screenName, String name) {
        _screenName = screenName;
        _name = name;
        _modifiedAt = new Date();
        _key = Long.toString(userId);
    }

    public void setKey(String value) {
        _key = value;
    }

    public void setModifiedAt(Date value) {
        _modifiedAt = value;
    }

    public void setScreenName(String value) {
        _screenName = value;
    }

    public void setName(String value) {
        _name = value;
    }

    public void setEnabled(boolean value) {
        _isEnabled = value;
    }

    public String getKey() {
        return _key;
    }

    public Date getModifiedAt() {
        return _modifiedAt;
    }

    public String getScreenName() {
        return _screenName;
    }

    public String getName() {
        return _name;
    }

    public boolean isEnabled() {
        return _isEnabled;
    }
}
