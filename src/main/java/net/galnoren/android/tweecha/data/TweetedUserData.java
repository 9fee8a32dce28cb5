/*
 * Serializable record of a user's key, screen name, display name, modification time and enabled
 * flag, read and written only through plain getters and setters.
 */
package net.galnoren.android.tweecha.data;

import java.io.Serializable;
import java.util.Date;

public class TweetedUserData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults make a record from the no-argument constructor return empty strings, not null, for
	 * key and names, and a null modification time.
	 */
	private String _key = "";
	private Date _modifiedAt = null;
	private String _screenName = "";
	private String _name = "";
	private boolean _isEnabled = false;

	public TweetedUserData() {

	}

	/**
	 * Stores the numeric key as its decimal string and stamps the current time; the enabled flag
	 * stays false.
	 */
	public TweetedUserData(long key, String screenName, String name){
		_screenName = screenName;
		_name = name;
		_modifiedAt = new Date();
		_key = Long.toString(key);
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
		_name  = value;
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
