/*
 * Holds one Twitter account as a serializable record: access tokens, profile fields copied from a
 * twitter4j User, follower-style counts, icon bytes and an optional TwitterInfo. Objects are
 * filled either from a User through the constructors and update, which all copy the profile
 * through setUser, or field by field with the setters. update replaces tokens, icon and profile
 * together and stamps the modification time. setTwitterInfo reads the token fields as they are at
 * call time, so tokens must be set before it is called.
 */
package net.galnoren.android.twitter;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Date;

import net.galnoren.android.graphics.ImageUtils;

import twitter4j.User;

public class AccountData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * setUser sets this key to the screen name.
	 */
	private String _key = "";

	/**
	 * getLoggedInAt and setLoggedInAt read and write this same field, so login time and
	 * modification time are one value.
	 */
	private Date _modifiedAt = null;

	/** The Twitter access token. */
	private String _accessToken = "";

	/** The Twitter access token secret. */
	private String _accessTokenSecret = "";

	/** The user id. */
	private long _userId = 0;

	/** The screen name. */
	private String _screenName = "";

	/** The twitter name. */
	private String _name = "";

	/** The twitter description. */
	private String _description = "";

	/** The twitter location. */
	private String _location = "";

	/**
	 * setUser fills this with the expanded URL from the user's URL entity.
	 */
	private String _website = null;

	/** The twitter profile image. */
	public String _profileUrlMini = null;
	public String _profileUrlNormal = null;
	public String _profileUrlBigger = null;
	public String _profileUrlOriginal = null;

	private String _headerImageUrl = null;

	/**
	 * The icon is kept as bytes rather than as a Bitmap, which is not Serializable. It starts as
	 * an empty array, so it is not null until a setter stores null.
	 */
	private byte[] _icon = new byte[0];

	private int _statusesCount = 0;
	private int _friendsCount = 0;
	private int _followersCount = 0;
	private int _favoritesCount = 0;
	private int _listedCount = 0;

	private boolean _isVerified = false;
	/**
	 * This field is boxed, unlike _isVerified, so setProtected can store null, and isProtected
	 * then returns null.
	 */
	private Boolean _isProtected = false;

	/**
	 * Stays null until one of the setTwitterInfo methods runs.
	 */
	public TwitterInfo _twitterInfo = null;

	/**
	 * Leaves every field at its default: empty strings, zero id and counts, null dates, URLs and
	 * TwitterInfo, and an empty icon.
	 */
	public AccountData() {
	}

	/**
	 * アカウントデータを初期化します。
	 * 
	 * @param accessToken
	 * @param accessTokenSecret
	 * @param user
	 * @param icon
	 */
	public AccountData(String accessToken, String accessTokenSecret, User user, Bitmap icon) {
		// Sets the modification time, tokens and icon, then copies the profile from the user.
		update(accessToken, accessTokenSecret, user, icon);
	}

	/**
	 * アカウントデータを初期化します。
	 * 
	 * @param user
	 */
	public AccountData(User user) {
		// Tokens stay empty and the icon stays an empty array; only the profile and the time are
		// set.
		_modifiedAt = new Date();
		setUser(user);
	}

	public String getKey() {
		return _key;
	}

	public Date getModifiedAt() {
		return _modifiedAt;
	}

	public String getAccessToken() {
		return _accessToken;
	}

	public String getAccessTokenSecret() {
		return _accessTokenSecret;
	}

	public Date getLoggedInAt() {
		return _modifiedAt;
	}

	public long getUserId() {
		return _userId;
	}

	public String getScreenName() {
		return _screenName;
	}
	
	public String getName() {
		return _name;
	}

	public String getDescription() {
		return _description;
	}

	public String getLocation() {
		return _location;
	}

	public String getWebsite() {
		return _website;
	}

	public String getHeaderImageUrl() {
		return _headerImageUrl;
	}

	/**
	 * Returns the stored array itself, so a caller that changes it changes this object.
	 */
	public byte[] getIcon() {
		return _icon;
	}

	public int getStatusesCount() {
		return _statusesCount;
	}

	public int getFriendsCount() {
		return _friendsCount;
	}

	public int getFollowersCount() {
		return _followersCount;
	}

	public int getFavoritesCount() {
		return _favoritesCount;
	}

	public int getListedCount() {
		return _listedCount;
	}

	/**
	 * Autoboxed from a primitive, so it is never null, unlike isProtected.
	 */
	public Boolean isVerified() {
		return _isVerified;
	}

	public Boolean isProtected() {
		return _isProtected;
	}

	public void setKey(String v) {
		_key = v;
	}

	public void setModifiedAt(Date v) {
		_modifiedAt = v;
	}

	public void setAccessToken(String v) {
		_accessToken = v;
	}

	public void setAccessTokenSecret(String v) {
		_accessTokenSecret = v;
	}

	public void setLoggedInAt(Date v) {
		_modifiedAt = v;
	}

	public void setUserId(long v) {
		_userId = v;
	}

	public void setScreenName(String v) {
		_screenName = v;
	}

	public void setName(String v) {
		_name = v;
	}

	public void setDescription(String v) {
		_description = v;
	}

	public void setLocation(String v) {
		_location = v;
	}

	public void setWebsite(String v) {
		_website = v;
	}

	public void setHeaderImageUrl(String v) {
		_headerImageUrl = v;
	}

	public void setIcon(byte[] v) {
		_icon = v;
	}

	public void setStatusesCount(int v) {
		_statusesCount = v;
	}

	public void setFriendsCount(int v) {
		_friendsCount = v;
	}

	public void setFollowersCount(int v) {
		_followersCount = v;
	}

	public void setFavoritesCount(int v) {
		_favoritesCount = v;
	}

	public void setListedCount(int v) {
		_listedCount = v;
	}

	public void setVerified(boolean v) {
		_isVerified = v;
	}

	public void setProtected(Boolean v) {
		_isProtected = v;
	}

	/**
	 * Overwrites every token, the icon and all profile fields. The icon goes through
	 * ImageUtils.toByteArray before it is stored.
	 */
	public void update(String accessToken, String accessTokenSecret, User user, Bitmap icon) {
		_modifiedAt = new Date();

		_accessToken = accessToken;
		_accessTokenSecret = accessTokenSecret;
		_icon = ImageUtils.toByteArray(icon);

		setUser(user);
	}

	/**
	 * Uses the current _accessToken and _accessTokenSecret, so a TwitterInfo built before the
	 * tokens are set carries empty strings.
	 */
	public void setTwitterInfo(Context context, String consumerKey, String consumerSecret) {
		_twitterInfo = new TwitterInfo(context, consumerKey, consumerSecret, _accessToken, _accessTokenSecret);
	}

	/**
	 * The tokens are stored first because the three-argument overload reads them from the fields.
	 */
	public void setTwitterInfo(Context context, String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret) {
		_accessToken = accessToken;
		_accessTokenSecret = accessTokenSecret;
		setTwitterInfo(context, consumerKey, consumerSecret);
	}

	/**
	 * Copies every profile field from the user and sets the key to the screen name. The four image
	 * URL sizes and the banner URL are stored as the User returns them.
	 */
	private void setUser(User user) {
		_key = user.getScreenName();
		_userId = user.getId();
		_screenName = user.getScreenName();
		_name = user.getName();
		_description = user.getDescription();
		_location = user.getLocation();
		_website = user.getURLEntity().getExpandedURL();
		_profileUrlOriginal = user.getOriginalProfileImageURL();
		_profileUrlMini = user.getMiniProfileImageURL();
		_profileUrlNormal = user.getProfileImageURL();
		_profileUrlBigger = user.getBiggerProfileImageURL();
		_headerImageUrl = user.getProfileBannerURL();
		_statusesCount = user.getStatusesCount();
		_friendsCount = user.getFriendsCount();
		_followersCount = user.getFollowersCount();
		_favoritesCount = user.getFavouritesCount();
		_listedCount = user.getListedCount();
		_isVerified = user.isVerified();
		_isProtected = user.isProtected();
	}

}
