/*
 * Serializable holder for a tweet author's user id (kept as a string key), screen name, display
 * name, last-modified time and enabled flag, read and written through plain getters and setters.
 */
package net.galnoren.android.tweecha.core.data;

import java.io.Serializable;
import java.util.Date;

/**
 * ツイートに含まれるユーザーデータクラス
 */
public class TweetedUserData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * This form leaves key, screen name and name as empty strings, the modified time null and
	 * enabled false.
	 */
	public TweetedUserData() {}

	/**
	 * コンストラクタ
	 * @param key ユーザーID
	 * @param screenName ツイートのユーザーのスクリーン名
	 * @param name ツイートのユーザー名
	 */
	public TweetedUserData(long key, String screenName, String name) {
		this._screenName = screenName;
		this._name = name;
		// The modified time is set to the moment of construction.
		this._modifiedAt = new Date();

		// The numeric id becomes the string key; for example, 12345 becomes "12345".
		this._key = Long.toString(key);
	}

	public void setKey(String key) {
		_key = key;
	}

	public void setModifiedAt(Date modifiedAt) {
		_modifiedAt = modifiedAt;
	}

	public void setScreenName(String screenName) {
		_screenName = screenName;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setEnabled(boolean isEnabled) {
		_isEnabled = isEnabled;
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

	/**
	 * 保存用主キーのユーザーID文字列
	 */
	private String _key = "";

	/**
	 * 最終更新日時
	 */
	private Date _modifiedAt = null;

	/**
	 * スクリーン名
	 */
	private String _screenName = "";

	/**
	 * ユーザー名
	 */
	private String _name = "";

	private boolean _isEnabled = false;
}
