/*
 * Snapshots a twitter4j User into plain fields, together with the account name and id it was
 * loaded for and the profile picture as PNG bytes. Values come in through copyFromUser, which the
 * User constructor and initialize both call, or one by one through the setters; nothing here
 * refreshes them afterwards. The description is stored both raw and with links, and
 * getDescriptionSpanned turns the linked copy into styled text. createWidget builds the
 * TwitterAccount detail from the stored account name and id.
 */
package net.galnoren.android.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;

import java.io.Serializable;
import java.util.Date;

import net.galnoren.android.media.ImageUtils;
import twitter4j.User;

public class UserProfile implements Serializable {

	private String screenName = "";

	/**
	 * Holds when this snapshot was made, not when the user joined: both User constructors and
	 * initialize set it to the current time. getCreatedAt, getDate, setCreatedAt and setDate all
	 * share this one field.
	 */
	private Date createdDate = null;
	private String accountName = "";
	private String accountId = "";

	private long id = 0;
	private String displayScreenName = "";
	private String name = "";
	private String description = "";
	private String descriptionHtml = "";
	private String location = "";
	/**
	 * Unlike the string fields above, which start empty, the URL fields start null until
	 * copyFromUser fills them.
	 */
	private String url = null;
	public String miniProfileImageUrl = null;
	public String profileImageUrl = null;
	public String biggerProfileImageUrl = null;
	public String originalProfileImageUrl = null;
	private String bannerUrl = null;
	/**
	 * Starts as an empty array; initialize replaces it with the PNG encoding of the given bitmap.
	 */
	private byte[] imageBytes = new byte[0];

	private int statusesCount = 0;
	private int friendsCount = 0;
	private int followersCount = 0;
	private int favouritesCount = 0;
	private int listedCount = 0;
	private boolean verified = false;

	/**
	 * This is a Boolean object, so setProtected can store null and isProtected then returns null.
	 * verified, by contrast, is a primitive that isVerified boxes.
	 */
	private Boolean protectedAccount = false;

	public TwitterAccount detail = null;

	/**
	 * Leaves every field at its default, so the profile can be filled through the setters.
	 */
	public UserProfile() {
		super();
	}

	public UserProfile(String accountName, String accountId, User user, Bitmap bitmap) {
		super();
		initialize(accountName, accountId, user, bitmap);
	}

	/**
	 * Account name and id stay empty here, so a later createWidget gets empty strings for both.
	 */
	public UserProfile(User user) {
		super();
		this.createdDate = new Date();
		copyFromUser(user);
	}

	public String getScreenName() {
		return screenName;
	}

	public Date getCreatedAt() {
		return createdDate;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getAccountId() {
		return accountId;
	}

	public Date getDate() {
		return createdDate;
	}

	public long getId() {
		return id;
	}

	public String getDisplayScreenName() {
		return displayScreenName;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getDescriptionHtml() {
		return descriptionHtml;
	}

	public String getLocation() {
		return location;
	}

	public String getUrl() {
		return url;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public byte[] getImageBytes() {
		return imageBytes;
	}

	public int getStatusesCount() {
		return statusesCount;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public int getFavouritesCount() {
		return favouritesCount;
	}

	public int getListedCount() {
		return listedCount;
	}

	public Boolean isVerified() {
		return verified;
	}

	public Boolean isProtected() {
		return protectedAccount;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdDate = createdAt;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setDate(Date date) {
		this.createdDate = date;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setDisplayScreenName(String displayScreenName) {
		this.displayScreenName = displayScreenName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDescriptionHtml(String descriptionHtml) {
		this.descriptionHtml = descriptionHtml;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}

	public void setStatusesCount(int statusesCount) {
		this.statusesCount = statusesCount;
	}

	public void setFriendsCount(int friendsCount) {
		this.friendsCount = friendsCount;
	}

	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}

	public void setFavouritesCount(int favouritesCount) {
		this.favouritesCount = favouritesCount;
	}

	public void setListedCount(int listedCount) {
		this.listedCount = listedCount;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public void setProtected(Boolean protectedAccount) {
		this.protectedAccount = protectedAccount;
	}

	/**
	 * The order of steps here is not binding, since copyFromUser writes none of the four fields
	 * set first. Calling this again replaces the timestamp and the image as well.
	 */
	public void initialize(String accountName, String accountId, User user, Bitmap bitmap) {
		this.createdDate = new Date();
		this.accountName = accountName;
		this.accountId = accountId;
		this.imageBytes = ImageUtils.toPngBytes(bitmap);

		copyFromUser(user);
	}

	public void createWidget(Context context, String consumerKey, String consumerSecret) {
		this.detail = new TwitterAccount(context, consumerKey, consumerSecret, accountName, accountId);
	}

	/**
	 * screenName and displayScreenName both take the user's screen name, so they match until a
	 * setter changes one. descriptionHtml is derived from the raw description and the
	 * description's URL entities, so it goes stale if setDescription is called alone.
	 */
	private void copyFromUser(User user) {
		this.screenName = user.getScreenName();
		this.id = user.getId();
		this.displayScreenName = user.getScreenName();
		this.name = user.getName();
		this.description = user.getDescription();
		this.descriptionHtml = TweetData.linkifyUrls(this.description, user.getDescriptionURLEntities());
		this.location = user.getLocation();
		this.url = user.getURLEntity().getExpandedURL();
		this.originalProfileImageUrl = user.getOriginalProfileImageURL();
		this.miniProfileImageUrl = user.getMiniProfileImageURL();
		this.profileImageUrl = user.getProfileImageURL();
		this.biggerProfileImageUrl = user.getBiggerProfileImageURL();
		this.bannerUrl = user.getProfileBannerURL();
		this.statusesCount = user.getStatusesCount();
		this.friendsCount = user.getFriendsCount();
		this.followersCount = user.getFollowersCount();
		this.favouritesCount = user.getFavouritesCount();
		this.listedCount = user.getListedCount();
		this.verified = user.isVerified();
		this.protectedAccount = user.isProtected();
	}

	/**
	 * Parses descriptionHtml anew on every call, so a change made through setDescriptionHtml shows
	 * up in the next result.
	 */
	public Spanned getDescriptionSpanned() {
		return Html.fromHtml(descriptionHtml);
	}
}
