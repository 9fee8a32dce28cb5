/*
 * Turns twitter4j statuses, users and direct messages, plus "read more" placeholders, into one
 * flat TweetData record that the app lists, caches and renders. The constructors first set the
 * type and copy user fields through setUser. They then copy tweet fields through setStatus, which
 * builds an HTML body with getHtmlText and collects link targets into the record's URL list. For a
 * retweet, setStatus stores the retweeted tweet in TweetDataCache and keeps only its key. Each
 * record is identified by an "account:tag:id" key derived from its type, and the Spanned body,
 * status URL and linked name are computed on first request and then reused.
 */
package net.galnoren.android.tweecha.data;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.tweecha.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.TwitterCursor;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.util.DateUtils;
import net.galnoren.util.StringUtils;

import twitter4j.DirectMessage;
import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.URLEntity;
import twitter4j.User;
import twitter4j.UserMentionEntity;

public class TweetData {

	/**
	 * Anchor template: the first argument is the href and the second the visible text, so
	 * formatting it with "u" and "t" gives <a href="u">t</a>.
	 */
	public static final String FORMAT_LINK = "<a href=\"%1$s\">%2$s</a>";

	public static final long RANDOM_ID = 1000000000;

	// Twitterデータ種別
	public enum TweetDataType {
		/**
		 * Each type carries a fixed int so it can be stored as a number and restored through
		 * valueOf(int).
		 */
		ReadMore (0),
		Status (1),
		User (2),
		DirectMessage (3),
		Tweet (4);

		private int _value;

		TweetDataType(int value) {
			this._value = value;
		}

		public int getValue() {
			return _value;
		}

		/**
		 * Linear search over the constants: 3 returns DirectMessage, while an int that matches
		 * none, such as 9, returns null rather than throwing. This overloads the enum's built-in
		 * valueOf(String).
		 */
		public static TweetDataType valueOf(int value) {
			TweetDataType ret = null;

			for (TweetDataType e : TweetDataType.values()) {
				if (e.getValue() == value) {
					ret = e;
					break;
				}
			}

			return ret;
		}
	}

	// Twitterデータタグ
	public static final class TweetDataTag {
		/**
		 * These tags form the middle part of keys built by getKey; the instance getKey uses
		 * READ_MORE, STATUS, USER, DIRECT_MESSAGE and TWEET.
		 */
		public static final String READ_MORE = "read_more";
		public static final String SPACER = "spacer";
		public static final String STATUS = "status";
		public static final String USER = "user";
		public static final String SEARCH = "search";
		public static final String DIRECT_MESSAGE = "message";
		public static final String TWEET = "tweet";
	}

	// Twitter id(単一)
	public static final class TweetDataIds {

		private String _screenName = null;
		private String _name = null;
		private String _title = null;
		private List<String> _itemIds = null;

		public String getScreenName() {
			return this._screenName;
		}
		public String getName() {
			return this._name;
		}
		public String getTitle() {
			return this._title;
		}
		public List<String> getItemIds() {
			return this._itemIds;
		}

		/**
		 * A null or empty title falls back to the name, and a null id list becomes a new empty
		 * list, so getItemIds never returns null.
		 */
		public TweetDataIds(String screenName, String name, String title, List<String> itemIds) {
			super();

			this._screenName = screenName;
			this._name = name;
			this._title = StringUtils.isNullOrEmpty(title) ? name : title;
			this._itemIds = itemIds == null ? new ArrayList<String>() : itemIds;
		}

		public TweetDataIds(String screenName, String name, String title) {
			this(screenName, name, title, null);
		}

		/**
		 * Joins screen name and name with a colon; String.valueOf and StringBuilder.append both
		 * write a null as the text "null", so a missing screen name yields for example "null:list"
		 * rather than an exception.
		 */
		public String getKey() {
			return new StringBuilder(String.valueOf(this._screenName)).append(":")
					.append(this._name).toString();
		}
	}

	// ********************************************************************************

	private String _account = "";		// アカウント名

	/**
	 * Stays null after the no-argument constructor until setType is called; getKey and getStausUrl
	 * switch on it and throw NullPointerException while it is null.
	 */
	private TweetDataType _type = null;		// Tweet Data Type

	// ********************************************************************************

	private long _originalId = 0;		// ツイートID

	// User

	private long _userId = 0;		// ユーザID
	private String _screenName = "";		// スクリーン名
	private String _name = "";		// 名前

	// Status

	private String _text = "";		// 本文
	/**
	 * Holds an HTML string, not a Spannable: the status body with links inserted by getHtmlText,
	 * or the converted text of a direct message. getSpannedText and getDisplayText both read it.
	 */
	private String _spannableText = "";		// Spannable本文
	/**
	 * Space-separated marked screen names of the author and every mentioned user, built by the
	 * static getReplyText.
	 */
	private String _replyText = "";		// リプライ本文
	private Date _createdAt = null;		// 作成日
	private String _source = "";		// 元

	private String _imageUrl = null;		// 画像

	// InReplyTo

	private String _inReplyToScreenName = "";		// in Reply To スクリーン名
	private long _inReplyToStatusId = 0;		// メッセージID
	private long _inReplyToUserId = 0;		// ユーザID

	// RetweetedStatus

	private String _retweetedStatusDataKey = "";		// リツイート元ツイートデータキー
	private long _retweetCount = 0;
	private long _favoriteCount = 0;

	// Direct Message

	private String _senderScreenName = "";		// 送信者スクリーン名

	// Option
	private boolean _isVerified = false;		// 認証済み
	private Boolean _isProtected = false;		// プロテクト済み
	private Boolean _isFavorited = false;		// お気に入り済み
	/**
	 * New records start out marked as recent; only setRecently changes this.
	 */
	private Boolean _isRecently = true;		// 新着

	/**
	 * Link targets gathered by getHtmlText while building the body; setStatus appends to this list
	 * without clearing it, so a second setStatus call adds the same URLs again.
	 */
	private List<String> _expandedUrls = new ArrayList<String>();

	private TwitterCursor _twitterCursor = new TwitterCursor();		// Cursor

	/**
	 * Lazy caches filled by getSpannedText, getStausUrl and getStatusLinkedText; nothing in this
	 * class clears them, so setter calls made after they are filled are not reflected.
	 */
	private Spanned _spannedText = null;		// Spanned本文
	private String _statusUrl = null;
	private Spanned _statusLinkedText = null;

	public TweetData() {}

	public TweetData(String account, String readMore) {
		this._account = account;

		this._type = TweetDataType.ReadMore;

		// A placeholder has no tweet id, so a random id in the range 0 to 999,999,999 gives it a
		// key of its own; two placeholders may still draw the same id.
		this._originalId = (long)(Math.random() * 1000000000);

		// The label goes only into the plain text; the HTML body stays empty, so getSpannedText
		// yields empty text for a placeholder.
		this._text = readMore;

		this._twitterCursor = new TwitterCursor();
	}

	public TweetData(String account, DirectMessage directMessage) {
		this._account = account;

		this._type = TweetDataType.DirectMessage;

		// The sender supplies the user fields; the body is only converted with StringUtils.toHtml,
		// with no entity links and no URL collection, and the recipient's screen name goes into
		// the in-reply-to field.
		this.setUser(directMessage.getSender());

		this._originalId = directMessage.getId();
		this._text = directMessage.getText();
		this._spannableText = StringUtils.toHtml(this._text);
		this._replyText = "";
		this._createdAt = directMessage.getCreatedAt();
		this._source = "";

		this._senderScreenName = directMessage.getSenderScreenName();
		this._inReplyToScreenName = directMessage.getRecipientScreenName();
	}

	public TweetData(String account, Status status) {
		this._account = account;

		this._type = TweetDataType.Status;

		// setUser must run first: setStatus builds the reply text from _screenName, which would
		// otherwise still be empty.
		this.setUser(status.getUser());
		this.setStatus(account, status, true);

		this._originalId = status.getId();
	}

	public TweetData(String account, User user) {
		this._account = account;

		this._type = TweetDataType.User;

		this.setUser(user);
		// Passing false keeps the user's latest status from registering a retweeted tweet in the
		// cache; if getStatus returns null, setStatus leaves the tweet fields untouched.
		this.setStatus(account, user.getStatus(), false);

		this._originalId = user.getId();
	}

	/**
	 * @return the _account
	 */
	public String getAccount() {
		return _account;
	}

	/**
	 * @return the _type
	 */
	public TweetDataType getType() {
		return _type;
	}

	/**
	 * @return the _originalId
	 */
	public long getOriginalId() {
		return _originalId;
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
	 * @return the _text
	 */
	public String getText() {
		return _text;
	}

	/**
	 * @return the spannableText
	 */
	public String getSpannableText() {
		return _spannableText;
	}

	/**
	 * @return the _replyText
	 */
	public String getReplyText() {
		return _replyText;
	}

	/**
	 * @return the _createdAt
	 */
	public Date getCreatedAt() {
		return _createdAt;
	}

	/**
	 * @return the _source
	 */
	public String getSource() {
		return _source;
	}

	/**
	 * @return the _imageUrl
	 */
	public String getImageUrl() {
		return _imageUrl;
	}

	/**
	 * @return the _inReplyToScreenName, or empty if not set
	 */
	public String getInReplyToScreenName() {
		return (this._inReplyToScreenName != null) ? this._inReplyToScreenName  : "";
	}

	/**
	 * @return the _inReplyToStatusId
	 */
	public long getInReplyToStatusId() {
		return _inReplyToStatusId;
	}

	/**
	 * @return the _inReplyToUserId
	 */
	public long getInReplyToUserId() {
		return _inReplyToUserId;
	}

	/**
	 * @return the _retweetedStatusDataKey
	 */
	public String getRetweetedStatusDataKey() {
		return _retweetedStatusDataKey;
	}

	/**
	 * @return the _retweetCount
	 */
	public long getRetweetCount() {
		return _retweetCount;
	}

	/**
	 * @return the _favoriteCount
	 */
	public long getFavoriteCount() {
		return _favoriteCount;
	}

	/**
	 * @return the _senderScreenName
	 */
	public String getSenderScreenName() {
		return _senderScreenName;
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
	 * @return the _isFavorited
	 */
	public Boolean isFavorited() {
		return _isFavorited;
	}

	/**
	 * @return the isRecently
	 */
	public Boolean isRecently() {
		return _isRecently;
	}

	/**
	 * @return the _expandedUrls
	 */
	public List<String> getExpandedUrls() {
		return _expandedUrls;
	}

	/**
	 * @return the _twitterCursor
	 */
	public TwitterCursor getTwitterCursor() {
		return _twitterCursor;
	}

	/**
	 * @return whether a retweeted status key is set
	 */
	public Boolean hasRetweetedStatus() {
		// True once a non-empty key is held, either the key TweetDataCache.set returned in
		// setStatus or one set directly.
		return StringUtils.isNullOrEmpty(this._retweetedStatusDataKey) ? false : true;
	}


	/**
	 * @param account the account to set
	 */
	public void setAccount(String value) {
		this._account = value;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(TweetDataType value) {
		this._type = value;
	}

	/**
	 * @param originalId the originalId to set
	 */
	public void setOriginalId(long value) {
		this._originalId = value;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(long value) {
		this._userId = value;
	}

	/**
	 * @param screenName the screenName to set
	 */
	public void setScreenName(String value) {
		this._screenName = value;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String value) {
		this._name = value;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String value) {
		this._text = value;
	}

	/**
	 * @param spannableText the spannableText to set
	 */
	public void setSpannableText(String value) {
		this._spannableText = value;
	}

	/**
	 * @param replyText the replyText to set
	 */
	public void setReplyText(String value) {
		this._replyText = value;
	}

	/**
	 * @param createAt the createAt to set
	 */
	public void setCreateAt(Date value) {
		this._createdAt = value;
	}

	/**
	 * @param source the source to set
	 */
	public void setSource(String value) {
		this._source = value;
	}

	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String value) {
		this._imageUrl = value;
	}

	/**
	 * @param inReplyToScreenName the inReplyToScreenName to set
	 */
	public void setInReplyToScreenName(String value) {
		this._inReplyToScreenName = value;
	}

	/**
	 * @param inReplyToStatusId the inReplyToStatusId to set
	 */
	public void setInReplyToStatusId(long value) {
		this._inReplyToStatusId = value;
	}

	/**
	 * @param inReplyToUserId the inReplyToUserId to set
	 */
	public void setInReplyToUserId(long value) {
		this._inReplyToUserId = value;
	}

	/**
	 * @param value the retweetedStatusDataKey
	 */
	public void setRetweetedStatusDataKey(String value) {
		this._retweetedStatusDataKey = value;
	}

	/**
	 * @param value the _retweetCount
	 */
	public void setRetweetCount(long value) {
		this._retweetCount = value;
	}

	/**
	 * @param value the _favoriteCount
	 */
	public void setFavoriteCount(long value) {
		this._favoriteCount = value;
	}

	/**
	 * @param senderScreenName the senderScreenName to set
	 */
	public void setSenderScreenName(String value) {
		this._senderScreenName = value;
	}

	/**
	 * @param isVerified the isVerified to set
	 */
	public void setVerified(boolean value) {
		this._isVerified = value;
	}

	/**
	 * @param isProtected the isProtected to set
	 */
	public void setProtected(Boolean value) {
		this._isProtected = value;
	}

	/**
	 * @param isFavorited the isFavorited to set
	 */
	public void setFavorited(Boolean value) {
		this._isFavorited = value;
	}

	/**
	 * @param isRecently the isRecently to set
	 */
	public void setRecently(Boolean value) {
		this._isRecently = value;
	}

	/**
	 * @param expandedUrls the expandedUrls to set
	 */
	public void setExpandedUrls(List<String> value) {
		this._expandedUrls = value;
	}

	/**
	 * @param twitterCursor the twitterCursor to set
	 */
	public void setTwitterCursor(TwitterCursor value) {
		this._twitterCursor = value;
	}

	/**
	 * @param account
	 * @param tag
	 * @param originalId
	 * @return
	 *
	 * @memo account/tag/idでkeyを作成
	 *
	 */
	public static String getKey(String account, String tag, long originalId) {
		// Example: account "acct", tag "status" and id 42 give "acct:status:42"; getKeys and
		// getOriginalId below read keys of this shape.
		return new StringBuilder().append(account).append(":").append(tag)
				.append(":").append(Long.toString(originalId)).toString();
	}

	/**
	 * @param key
	 * @return keys
	 */
	public static String[] getKeys(String key) {

		// Splits on every colon, so an account or tag containing a colon shifts the parts and
		// index 2 no longer holds the id.
		return key.split(":");
	}

	/**
	 * @param key
	 * @return originalId
	 */
	public static Long getOriginalId(String key) {

		// Takes the third part; a key with fewer than three parts throws
		// ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException.
		return Long.valueOf(getKeys(key)[2]);
	}

	public String getKey() {

		String tag = "";

		switch (this._type) {
		case ReadMore:
			tag = TweetDataTag.READ_MORE;
			break;

		case Status:
			tag = TweetDataTag.STATUS;
			break;

		case User:
			tag = TweetDataTag.USER;
			break;

		case DirectMessage:
			tag = TweetDataTag.DIRECT_MESSAGE;
			break;

		case Tweet:
			tag = TweetDataTag.TWEET;
			break;

		default:
			tag = "";
			break;
		}

		// The tag comes from the type, so a Status and a User record with the same numeric id
		// under one account still get different keys, such as acct:status:5 and acct:user:5.
		return getKey(this._account, tag, this.getOriginalId());
	}

	public void setUser(User user) {

		// A null user leaves every user field as it was, so a fresh record keeps empty names and
		// user id 0.
		if (user != null) {

			this._userId = user.getId();

			this._screenName = user.getScreenName();
			this._name = user.getName();

			this._imageUrl = user.getProfileImageURL();

			this._isVerified = user.isVerified();
			this._isProtected = user.isProtected();
		}
	}

	public void setStatus(String account, Status status, Boolean isGetRetweetedStatus) {

		// A null status leaves all tweet fields untouched, such as when a user has no latest
		// status.
		if (status != null) {

			this._text = status.getText();
			// Builds the HTML body and, as a side effect, appends every linked media and URL
			// target to _expandedUrls.
			this._spannableText = TweetData.getHtmlText(this._text, this._expandedUrls, status);
			this._replyText = TweetData.getReplyText(this._screenName, status);
			this._createdAt = status.getCreatedAt();
			this._source = status.getSource();

			this._isFavorited = status.isFavorited();

			// In Reply To
			this._inReplyToScreenName = status.getInReplyToScreenName();
			this._inReplyToStatusId = status.getInReplyToStatusId();
			this._inReplyToUserId = status.getInReplyToUserId();

			// Retweet Count
			this._retweetCount = status.getRetweetCount();
			this._favoriteCount = status.getFavoriteCount();

			// Retweeted Status
			if (isGetRetweetedStatus && status.getRetweetedStatus() != null) {

				// The retweeted tweet becomes a separate record under the same account, built by
				// the Status constructor, which follows that tweet's own retweeted status in turn;
				// only the key returned by TweetDataCache.set is kept here.
				TweetData newTweetData = new TweetData(account, status.getRetweetedStatus());
				_retweetedStatusDataKey = TweetDataCache.set(newTweetData);
			}
		}
	}



	/**
	 * @return
	 *
	 * @memo カスタムGetter
	 *
	 */
	public String getScreenNameWithMark() {

		return TweechaUtils.getScreenNameWithMark(this._screenName);
	}

	/**
	 * @return
	 *
	 * @memo カスタムGetter
	 *
	 */
	public String getFormatedCreatedAt(String format) {

		// Returns an empty string instead of formatting when the creation date is missing, as for
		// read-more placeholders.
		return (this._createdAt == null) ? "" : DateUtils.formatDate(format, this._createdAt);
	}

	/**
	 * @param context
	 * @return
	 *
	 * @memo カスタムGetter (Twitterタイムスタンプを返す)
	 *
	 */
	public String getTimestamp(final Context context, boolean showsOver24Hours) {

		// Returns an empty string when the date is missing; otherwise the date, the over-24-hours
		// flag and the string resource ids for the second, minute and hour labels and the date
		// format go to TwitterUtils.getTwitterTimeStamp.
		return (this._createdAt == null) ? ""
				: TwitterUtils.getTwitterTimeStamp(context, this._createdAt, showsOver24Hours,
						R.string.label_second, R.string.label_minute, R.string.label_hour, R.string.format_date);
	}

	/**
	 * @param screenName
	 * @param status
	 * @return
	 *
	 * @memo リプライ本文を作成
	 *
	 */
	public static String getReplyText(String screenName, Status status) {

		ArrayList<String> users = new ArrayList<String>();

		// The author always comes first and mentions follow in entity order, each added once.
		// Example: author x with mentions of x, y and y gives the marked names of x and y, in that
		// order, joined by one space.
		users.add(TweechaUtils.getScreenNameWithMark(screenName));

		if (status != null) {

			UserMentionEntity[] mentions = status.getUserMentionEntities();

			for (UserMentionEntity mention : mentions) {

				// The duplicate check compares the marked strings with equals, so it is
				// case-sensitive.
				if (!users.contains(TweechaUtils.getScreenNameWithMark(mention.getScreenName()))) {
					users.add(TweechaUtils.getScreenNameWithMark(mention.getScreenName()));
				}
			}
		}

		return StringUtils.join(users.toArray(new String[]{}), " ");
	}

	/**
	 * @param ownerScreenName
	 * @return
	 *
	 * @memo リプライ本文からownerScreenNameを除いたものを返す
	 *
	 */
	public String getReplyText(String ownerScreenName) {

		// Removes " @owner" only where it ends the string or is followed by a space, so "@a @me
		// @b" with owner "me" becomes "@a @b" while "@men" is kept. The first name has no leading
		// space and is never removed, and Pattern.quote treats the owner name literally.
		return this._replyText.replaceAll(Pattern.quote(" @" + ownerScreenName) + "(?![^ ])", "");
	}

	/**
	 * @param status
	 * @return
	 *
	 * @memo textをHTMLに置換 (url, user, hashtag)
	 *
	 */
	public static String getHtmlText(String text, List<String> expandedUrls, Status status) {

		// Pulls the four entity arrays from the status and delegates, so a null status throws
		// NullPointerException.
		return TweetData.getHtmlText(text, expandedUrls, status.getMediaEntities(), status.getURLEntities(),
				status.getUserMentionEntities(), status.getHashtagEntities());
	}

  /**
   * @return
   *
   * @memo media, url, user, hashtagをHTMLに置換
   *
   */
  public static String getHtmlText(String text, List<String> expandedUrls,
      MediaEntity[] medias, URLEntity[] urls, UserMentionEntity[] users, HashtagEntity[] hashtags) {
    String urlPrefix = "https://twitter.com/";
    String searchPrefix = "https://twitter.com/#!/search/";

    // This conversion runs before any link is inserted, so the anchors added below are not passed
    // through it.
    String html = StringUtils.replaceToHtml(text);

    if (medias != null) {

      for (MediaEntity media : medias) {

        // The entity's short URL is compiled as a case-insensitive regular expression, and every
        // occurrence is replaced by a link to the full media URL showing the display URL;
        // quoteReplacement keeps any $ or backslash in the link literal.
        Pattern p = Pattern.compile(media.getURL().toString(), Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);

        if (m.find()) {

          String url = String.format(TweetData.FORMAT_LINK,
              media.getMediaURL().toString(),
              media.getDisplayURL());

          html = m.replaceAll(Matcher.quoteReplacement(url));
          expandedUrls.add(media.getMediaURL().toString());
        }
      }
    }

    if (urls != null) {

      for (URLEntity url : urls) {

        Pattern p = Pattern.compile(url.getURL().toString(), Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);

        // A URL entity is linked only when both its display and expanded forms exist; otherwise
        // the short URL stays as plain text and nothing is added to expandedUrls.
        if (m.find() && url.getDisplayURL() != null && url.getExpandedURL() != null) {

          String webUrl = String.format(TweetData.FORMAT_LINK,
              url.getExpandedURL().toString(),
              url.getDisplayURL());

          html = m.replaceAll(Matcher.quoteReplacement(webUrl));
          expandedUrls.add(url.getExpandedURL().toString());
        }
      }
    }

    if (users != null) {

      for (UserMentionEntity user : users) {

        // The lookahead stops a mention from matching the start of a longer name, so a mention of
        // ab does not touch a mention of abc; each match links to the user's page on twitter.com.
        Pattern p = Pattern.compile(TweechaUtils.getScreenNameWithMark(user.getScreenName()) + "(?![A-Za-z0-9_])", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);

        if (m.find()) {

          String u = String.format(TweetData.FORMAT_LINK,
              urlPrefix + user.getScreenName(), TweechaUtils.getScreenNameWithMark(user.getScreenName()));

          html = m.replaceAll(u);
        }
      }
    }

    if (hashtags != null) {

      for (HashtagEntity hashtag : hashtags) {

        // Only the first occurrence of each hashtag is replaced, with a link to the search page
        // whose query is the URL-encoded tag including its #, which encodes as %23.
        Pattern p = Pattern.compile("#" + hashtag.getText(), Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(html);

        if (m.find()) {

          try {
            String tag = String.format(TweetData.FORMAT_LINK,
                searchPrefix + URLEncoder.encode("#" + hashtag.getText(), "UTF-8"),
                "#" + hashtag.getText());

            html = m.replaceFirst(tag);

          } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this branch only logs; if it ran, the hashtag would
            // stay unlinked.
            LogUtilsAndroid.e("tweecha", "ERR-TweetData-001: " + e.toString());

            e.printStackTrace();
          }
        }
      }
    }

    return html;
  }

	/**
	 * @return
	 *
	 * @memo カスタムGetter
	 *
	 */
	public String getDisplayText() {

		// Derives display text from the stored HTML body on every call, without the caching that
		// getSpannedText uses.
		return StringUtils.toTextFromHtml(this._spannableText);
	}

	/**
	 * @return
	 *
	 * @memo カスタムGetter
	 *
	 */
	public Spanned getSpannedText() {

		// Html.fromHtml runs only once; later changes made through setSpannableText are not seen,
		// because the cached Spanned is returned.
		if (this._spannedText != null) return this._spannedText;

		this._spannedText = Html.fromHtml(this._spannableText);

		return this._spannedText;
	}

	public String getStausUrl() {

		if (this._statusUrl != null) return this._statusUrl;

		switch (this._type) {

		case User:
			this._statusUrl = String.format("https://twitter.com/%1$s", this._screenName);
			break;

		case DirectMessage:
			this._statusUrl = "";
			break;

		default:
			this._statusUrl = String.format("https://twitter.com/%1$s/status/%2$s", this._screenName, this._originalId);
			break;
		}

		return this._statusUrl;
	}

	public Spanned getStatusLinkedText(String screenNameWithMark) {

		// The first successful result is cached regardless of the argument, so later calls with a
		// different screen name still return the first text.
		if (this._statusLinkedText != null) return this._statusLinkedText;

		String url = this.getStausUrl();

		// A null or empty name returns null without caching, so a later call can still build the
		// text; the status URL computed just above is cached either way.
		if (StringUtils.isNullOrEmpty(screenNameWithMark)) return null;

		String html = "";

		switch (this._type) {

		case User:
			html = String.format(TweetData.FORMAT_LINK, url, screenNameWithMark);
			break;

		case DirectMessage:
			// Direct messages have no status URL, so the name is shown without a link.
			html = screenNameWithMark;
			break;

		default:
			html = String.format(TweetData.FORMAT_LINK, url, screenNameWithMark);
			break;
		}

		this._statusLinkedText = Html.fromHtml(html);

		return this._statusLinkedText;
	}
}
