package net.galnoren.android.tweecha.data;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Date;

import net.galnoren.android.graphics.ImageUtils;

import twitter4j.User;

/**
 * Serializable snapshot of one signed-in account. The icon is held as a byte[] because a Bitmap
 * field would not be serializable.
 */
public class AccountData implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stays "" until setUser or setKey runs. setUser sets it to the screen name, so the key
	 * follows any rename.
	 */
	private String _key = "";
	private Date _modifiedAt = null;		// 更新日時

	private String _accessToken = "";	// アクセストークン
	private String _accessTokenSecret = "";		// アクセストークンシークレット

	private long _userId = 0;		// ユーザID
	private String _screenName = "";		// スクリーン名
	private String _name = "";		// 名前
	private String _description = "";		// 説明文
	private String _location = "";		// 現在地
	/**
	 * Website and both image URLs default to null, unlike the other strings, which default to "".
	 * Callers must null-check these three.
	 */
	private String _website = null;		// ウェブサイトURL

	private String _iconUrl = null;		// アイコンURL
	private String _headerImageUrl = null;		// ヘッダ画像URL

	private byte[] _icon = new byte[0];		// アイコン

	private int _statusesCount = 0;		// 投稿数
	private int _friendsCount = 0;		// フォロー数
	private int _followersCount = 0;		// フォロワー数
	private int _favoritesCount = 0;		// お気に入り数
	private int _listedCount = 0;		// リスト数

	private boolean _isVerified = false;		// 認証済み
	/**
	 * A boxed Boolean, so setProtected(null) is accepted. Unboxing that null later throws
	 * NullPointerException.
	 */
	private Boolean _isProtected = false;		// プロテクト済み


	/**
	 * デフォルトコンストラクタ
	 */
	public AccountData() {}


	/**
	 * コンストラクタ
	 * @param accessToken
	 * @param accessTokenSecret
	 * @param user
	 * @param profileImage
	 */
	public AccountData(
			String accessToken, String accessTokenSecret,
			User user, Bitmap profileImage) {

		// The creation time also serves as the login time, because getLoggedInAt reads this same
		// field.
		this._modifiedAt = new Date();

		this._accessToken = accessToken;
		this._accessTokenSecret = accessTokenSecret;

		// Kept as bytes rather than a Bitmap; see the class comment.
		this._icon = ImageUtils.toByteArray(profileImage);

		this.setUser(user);
	}

	/**
	 * Leaves both tokens as "" and the icon as an empty array.
	 */
	public AccountData(User user) {
		this._modifiedAt = new Date();

		this.setUser(user);
	}

	/**
	 * @return the _key
	 */
	public String getKey() {
		return _key;
	}

	/**
	 * @return the _modifiedAt
	 */
	public Date getModifiedAt() {
		return _modifiedAt;
	}

	/**
	 * @return the _accessToken
	 */
	public String getAccessToken() {
		return _accessToken;
	}

	/**
	 * @return the _accessTokenSecret
	 */
	public String getAccessTokenSecret() {
		return _accessTokenSecret;
	}

	/**
	 * @return the _modifiedAt
	 */
	public Date getLoggedInAt() {
		// Shares _modifiedAt with getModifiedAt, so setLoggedInAt and setModifiedAt overwrite each
		// other.
		return _modifiedAt;
	}

	/**
	 * @return the _userId
	 */
	public long getUserId() {
		return _userId;
	}

	/**
	 * @return the _screenName
	 */
	public String getScreenName() {
		return _screenName;
	}

	/**
	 * @return the _name
	 */
	public String getName() {
		return _name;
	}

	/**
	 * @return the _description
	 */
	public String getDescription() {
		return _description;
	}

	/**
	 * @return the _location
	 */
	public String getLocation() {
		return _location;
	}

	/**
	 * @return the _website
	 */
	public String getWebsite() {
		return _website;
	}

	/**
	 * @return the _iconUrl
	 */
	public String getIconUrl() {
		return _iconUrl;
	}

	/**
	 * @return the _headerImageUrl
	 */
	public String getHeaderImageUrl() {
		return _headerImageUrl;
	}

	/**
	 * @return the _icon
	 */
	public byte[] getIcon() {
		return _icon;
	}

	/**
	 * @return the _statusesCount
	 */
	public int getStatusesCount() {
		return _statusesCount;
	}

	/**
	 * @return the _friendsCount
	 */
	public int getFriendsCount() {
		return _friendsCount;
	}

	/**
	 * @return the _followersCount
	 */
	public int getFollowersCount() {
		return _followersCount;
	}

	/**
	 * @return the _favoritesCount
	 */
	public int getFavoritesCount() {
		return _favoritesCount;
	}

	/**
	 * @return the _listedCount
	 */
	public int getListedCount() {
		return _listedCount;
	}

	/**
	 * @return the _isVerified
	 */
	public Boolean isVerified() {
		return _isVerified;
	}

	/**
	 * @return the _isProtected
	 */
	public Boolean isProtected() {
		return _isProtected;
	}

	/**
	 * @param value the key to set
	 */
	public void setKey(String value) {
		this._key = value;
	}

	/**
	 * @param value the modifiedAt to set
	 */
	public void setModifiedAt(Date value) {
		this._modifiedAt = value;
	}

	/**
	 * @param value the accessToken to set
	 */
	public void setAccessToken(String value) {
		this._accessToken = value;
	}

	/**
	 * @param value the accessTokenSecret to set
	 */
	public void setAccessTokenSecret(String value) {
		this._accessTokenSecret = value;
	}

	/**
	 * @param value the modifiedAt to set
	 */
	public void setLoggedInAt(Date value) {
		this._modifiedAt = value;
	}

	/**
	 * @param value the userId to set
	 */
	public void setUserId(long value) {
		this._userId = value;
	}

	/**
	 * @param value the screenName to set
	 */
	public void setScreenName(String value) {
		this._screenName = value;
	}

	/**
	 * @param value the name to set
	 */
	public void setName(String value) {
		this._name = value;
	}

	/**
	 * @param value the description to set
	 */
	public void setDescription(String value) {
		this._description = value;
	}

	/**
	 * @param value the location to set
	 */
	public void setLocation(String value) {
		this._location = value;
	}

	/**
	 * @param value the website to set
	 */
	public void setWebsite(String value) {
		this._website = value;
	}

	/**
	 * @param value the iconUrl to set
	 */
	public void setIconUrl(String value) {
		this._iconUrl = value;
	}

	/**
	 * @param value the headerImageUrl to set
	 */
	public void setHeaderImageUrl(String value) {
		this._headerImageUrl = value;
	}

	/**
	 * @param value the icon to set
	 */
	public void setIcon(byte[] value) {
		this._icon = value;
	}

	/**
	 * @param value the statusesCount to set
	 */
	public void setStatusesCount(int value) {
		this._statusesCount = value;
	}

	/**
	 * @param value the friendsCount to set
	 */
	public void setFriendsCount(int value) {
		this._friendsCount = value;
	}

	/**
	 * @param value the followersCount to set
	 */
	public void setFollowersCount(int value) {
		this._followersCount = value;
	}

	/**
	 * @param value the favoritesCount to set
	 */
	public void setFavoritesCount(int value) {
		this._favoritesCount = value;
	}

	/**
	 * @param value the listedCount to set
	 */
	public void setListedCount(int value) {
		this._listedCount = value;
	}

	/**
	 * @param value the isVerified to set
	 */
	public void setVerified(boolean value) {
		this._isVerified = value;
	}

	/**
	 * @param value the isProtected to set
	 */
	public void setProtected(Boolean value) {
		this._isProtected = value;
	}

	/**
	 * user must be non-null, and so must user.getURLEntity(); both are dereferenced without
	 * checks.
	 */
	private void setUser(User user) {

		// The key and the screen name start equal. Only setKey or setScreenName can make them
		// differ.
		this._key = user.getScreenName();
		this._userId = user.getId();

		this._screenName = user.getScreenName();
		this._name = user.getName();
		this._description = user.getDescription();
		this._location = user.getLocation();
		this._website = user.getURLEntity().getExpandedURL();

		this._iconUrl = user.getProfileImageURL();
		this._headerImageUrl = user.getProfileBannerURL();

		this._statusesCount = user.getStatusesCount();
		this._friendsCount = user.getFriendsCount();
		this._followersCount = user.getFollowersCount();
		this._favoritesCount = user.getFavouritesCount();
		this._listedCount = user.getListedCount();

		this._isVerified = user.isVerified();
		this._isProtected = user.isProtected();
	}
}
