/*
 * Turns a twitter4j Status, User or DirectMessage, a notification, or a "read more" message into
 * one display record for a timeline row. The constructors call applyUser and then applyStatus.
 * applyStatus runs linkifyText, which goes through linkifyEntities: mentions and hashtags are
 * marked by position, the text is converted to HTML, and media links, URLs, mentions and hashtags
 * are replaced with anchors. Along the way it appends to the record's mediaUrls, mediaTypes and
 * expandedUrls lists. Row keys take the form "account:kind:id[:offset]" and are built and parsed
 * by the static key helpers. The label and Spanned views are built lazily and cached in fields.
 */
package net.galnoren.android.model;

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

import net.galnoren.android.log.Logger;
import net.galnoren.android.media.MediaType;
import net.galnoren.text.DateUtils;
import net.galnoren.text.StringUtils;
import twitter4j.DirectMessage;
import twitter4j.EntitySupport;
import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.URLEntity;
import twitter4j.User;
import twitter4j.UserList;
import twitter4j.UserMentionEntity;

public class TweetData {
  /**
   * Starts true. Only the no-argument constructor sets it to false.
   */
  public boolean active = true;  // このアイテムが有効かどうか
  /**
   * toKey appends this value as a fourth key field, but only when it is positive.
   */
  public long positionIndex = 0;  // このアイテムの位置
  public long cursor = 0;  // 取得時のカーソル

  private String accountKey = "";  // このツイートに対するアカウントのキー
  private TweetKind kind = null;  // ツイートの種類
  public NotificationType notificationType = NotificationType.undefined;  // 通知タイプ (notification)
  private long tweetId = 0;  // ツイートID
  private long userId = 0;  // ユーザID
  private String screenName = "";  // スクリーン名
  private String name = ""; // ユーザ名
  private String text = "";  // テキスト
  private String htmlText = "";  // テキスト
  private String extendedHtml = "";  // 延長テキスト
  private String mentions = "";  // 返信先
  private Date createdAt = null;  // 作られた日時
  private String source = "";  // ツイートしたクライアント
  public String miniProfileImageUrl = null;  // プロフィール画像 (Mini)
  public String profileImageUrl = null;  // プロフィール画像
  public String biggerProfileImageUrl = null;  // プロフィール画像 (Bigger)
  public String originalProfileImageUrl = null;  // プロフィール画像 (Original)
  private String inReplyToScreenName = "";  // 返信先スクリーン名
  public long inReplyToStatusId = 0;  // 返信先ツイートID
  public long inReplyToUserId = 0;  // 返信先ユーザID
  private String contextName = "";  // このツイートが含まれるリスト

  private long retweetCount = 0;  // このツイートのRT数
  private long favoriteCount = 0;  // このツイートのお気に入り数
  private String senderScreenName = "";

  private boolean verified = false;
  private Boolean protectedUser = false;
  private Boolean favorited = false;
  private Boolean shown = true;
  /**
   * These three lists are filled as a side effect of linkifyText. They are appended to and never
   * cleared here. mediaUrls and mediaTypes grow together, so one index refers to the same
   * attachment in both.
   */
  public List mediaUrls = new ArrayList();  // 添付画像のURL一覧
  public List mediaTypes = new ArrayList();  // 添付画像の種類
  public List expandedUrls = new ArrayList();  // 展開されたURLの一覧
  private TimelineFilter extra = new TimelineFilter();  // フィルタ情報

  private Spanned spannedText = null;  // temp
  private Spanned spannedExtended = null;  // temp
  private String label = null;  // 表示用ラベル
  private Spanned spannedLabel = null;  // temp

  /**
   * When non-empty, getImageCount counts this list instead of mediaUrls.
   */
  public List items = null;  // 連続したツイート情報

  public boolean flagged = false;  // 操作済みフラグ

  public TweetData() {
    active = false;
  }

  public TweetData(Context context, String accountKey, Status status, String contextName) {
    this.accountKey = accountKey;
    this.kind = TweetKind.status;

    // applyUser has to run first. applyStatus passes this.screenName to buildMentions, and
    // applyUser is what sets it.
    applyUser(status.getUser());
    applyStatus(context, accountKey, status, contextName);

    // tweetId is assigned after applyStatus, so it always comes from the status itself.
    this.tweetId = status.getId();
  }

  public TweetData(Context context, String accountKey, User user) {
    this.accountKey = accountKey;
    this.kind = TweetKind.user;

    applyUser(user);
    // user.getStatus() may be null, and applyStatus then does nothing. The row's tweetId is the
    // user's id, so user rows are keyed by user id.
    applyStatus(context, accountKey, user.getStatus(), null);

    this.tweetId = user.getId();
  }

  public TweetData(Context context, NotificationType type, String accountKey, User user, Status status, UserList userList) {
    this.accountKey = accountKey;
    this.kind = TweetKind.notification;
    this.notificationType = type;

    applyUser(user);
    applyStatus(context, accountKey, status, null);
    this.createdAt = new Date();
    // The notification's id is its creation time in milliseconds, not the id of the related
    // status.
    this.tweetId = this.createdAt.getTime();

    // Only list notifications replace the text, using the list name. userList is dereferenced only
    // in that case, so other types may pass null. Other types keep the status text, or "" when the
    // status is null.
    switch(this.notificationType) {
    case list:
      this.text = userList.getName();
      break;
    }
  }

  public TweetData(String accountKey, String message) {
    this.accountKey = accountKey;
    this.kind = TweetKind.read_more;

    // Gives a read_more row a random id in [0, 1000000000), so its key differs from other rows.
    this.tweetId = (long)(Math.random() * 1000000000);
    this.text = message;
    this.extra = new TimelineFilter();
  }

  public TweetData(String accountKey, DirectMessage dm) {
    this.accountKey = accountKey;
    this.kind = TweetKind.message;

    applyUser(dm.getSender());

    this.tweetId = dm.getId();
    this.text = dm.getText();
    // htmlText is built from the first 200 characters. Entities that end past the cut are dropped
    // by the range check in linkifyEntities.
    // With a longer text the lists are filled from the full text only, so each entity is listed once.
    boolean extended = 200 < text.length();
    this.htmlText = linkifyText(truncateText(this.text), extended ? new ArrayList() : mediaUrls, extended ? new ArrayList() : mediaTypes, extended ? new ArrayList() : expandedUrls, dm);
    this.extendedHtml = extended ? linkifyText(this.text, mediaUrls, mediaTypes, expandedUrls, dm) : "";
    this.mentions = "";
    this.createdAt = dm.getCreatedAt();
    this.source = "";

    this.senderScreenName = dm.getSenderScreenName();
    // For a message, the "in reply to" fields hold the recipient.
    this.inReplyToScreenName = dm.getRecipientScreenName();
    this.inReplyToUserId = dm.getRecipientId();
  }

  public String getAccountKey() { return accountKey; }
  public TweetKind getKind() { return kind; };
  public long getTweetId() { return tweetId; }
  public long getUserId() { return userId; }
  public String getScreenName() { return screenName; }
  public String getName() { return name; }
  public String getText() { return text; }
  public String getHtmlText() { return htmlText; }
  public String getExtendedHtml() { return extendedHtml; }
  public String getMentions() { return mentions; }
  public Date getCreatedAt() { return createdAt; }
  public String getSource() { return source; }
  /**
   * A null value is returned as "".
   */
  public String getInReplyToScreenName() { return (inReplyToScreenName != null) ? inReplyToScreenName : ""; }
  public long getInReplyToStatusId() { return inReplyToStatusId; }
  public long getInReplyToUserId() { return inReplyToUserId; }
  public String getContextName() { return contextName; }
  public long getRetweetCount() { return retweetCount; }
  public long getFavoriteCount() { return favoriteCount; }
  public String getSenderScreenName() { return senderScreenName; }
  public Boolean getVerified() { return verified; }
  public Boolean getProtectedUser() { return protectedUser; }
  public Boolean getFavorited() { return favorited; }
  public Boolean getShown() { return shown; }
  public List getExpandedUrls() { return expandedUrls; }
  public TimelineFilter getExtra() { return extra; }

  public Boolean hasContextName() { return !StringUtils.isEmpty(this.contextName); }

  public void setAccountKey(String accountKey) {
    this.accountKey = accountKey;
  }

  public void setKind(TweetKind kind) {
    this.kind = kind;
  }

  public void setTweetId(long tweetId) {
    this.tweetId = tweetId;
  }

  public void setUserId(long userId) {
    this.userId = userId;
  }

  public void setScreenName(String screenName) {
    this.screenName = screenName;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setHtmlText(String htmlText) {
    this.htmlText = htmlText;
  }

  public void setExtendedHtml(String extendedHtml) {
    this.extendedHtml = extendedHtml;
  }

  public void setMentions(String mentions) {
    this.mentions = mentions;
  }

  public void setCreatedAt(Date createdAt) {
    this.createdAt = createdAt;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public void setInReplyToScreenName(String inReplyToScreenName) {
    this.inReplyToScreenName = inReplyToScreenName;
  }

  public void setInReplyToStatusId(long inReplyToStatusId) {
    this.inReplyToStatusId = inReplyToStatusId;
  }

  public void setInReplyToUserId(long inReplyToUserId) {
    this.inReplyToUserId = inReplyToUserId;
  }

  public void setContextName(String contextName) {
    this.contextName = contextName;
  }

  public void setRetweetCount(long retweetCount) {
    this.retweetCount = retweetCount;
  }

  public void setFavoriteCount(long favoriteCount) {
    this.favoriteCount = favoriteCount;
  }

  public void setSenderScreenName(String senderScreenName) {
    this.senderScreenName = senderScreenName;
  }

  public void setVerified(boolean verified) {
    this.verified = verified;
  }

  public void setProtectedUser(Boolean protectedUser) {
    this.protectedUser = protectedUser;
  }

  public void setFavorited(Boolean favorited) {
    this.favorited = favorited;
  }

  public void setShown(Boolean shown) {
    this.shown = shown;
  }

  public void setExpandedUrls(List expandedUrls) {
    this.expandedUrls = expandedUrls;
  }

  public void setExtra(TimelineFilter extra) {
    this.extra = extra;
  }

  /*
   * IDを作成する.
   *
   * 形式: アカウントキー:アイテムキー:ID[:オフセット]
   */
  public static String buildKey(String accountKey, String itemKey, long itemId, long offset) {
    // Example: ("acc", "status", 42, 3) gives "acc:status:42:3". An offset of 0 or less gives
    // "acc:status:42".
    String position = (0 < offset) ? ":" + Long.toString(offset) : "";
    return accountKey + ":" + itemKey + ":" + Long.toString(itemId) + position;
  }

  public static String buildKey(String accountKey, String itemKey, long itemId) {
    return buildKey(accountKey, itemKey, itemId, 0);
  }

  public static String[] splitKey(String itemKey) {
    // Fields are positional: 0 is the account, 1 is the kind and 2 is the id. An account key that
    // contained ':' would shift them.
    return itemKey.split(":");
  }

  /**
   * True when the key's second field names kind. The account key comes first, so a screen name
   * that contains a kind's name does not count.
   */
  public static boolean isKeyOfKind(String itemKey, TweetKind kind) {
    return kind.name().equals(splitKey(itemKey)[1]);
  }

  public static Long parseKeyId(String itemKey) {
    String[] parts = splitKey(itemKey);
    // Throws NumberFormatException when the third field is not a number, and
    // ArrayIndexOutOfBoundsException when there are fewer than three fields.
    return Long.valueOf(parts[2]);
  }

  public String toKey() {
    // kind must be set. The no-argument constructor leaves it null, and kind.name() would then
    // throw.
    return buildKey(accountKey, kind.name(), this.getTweetId(), positionIndex);
  }

  public static String truncateText(String text) {
    // This 200-character cap matches the length check in the message constructor.
    return StringUtils.truncate(text, 200, null);
  }

  public void applyUser(User user) {
    // A null user leaves every user field at its default.
    if(user != null) {
      this.userId = user.getId();
      this.screenName = user.getScreenName();
      this.name = user.getName();
      this.originalProfileImageUrl = user.getOriginalProfileImageURL();
      this.miniProfileImageUrl = user.getMiniProfileImageURL();
      this.profileImageUrl = user.getProfileImageURL();
      this.biggerProfileImageUrl = user.getBiggerProfileImageURL();
      this.verified = user.isVerified();
      this.protectedUser= user.isProtected();
    }
  }

  public void applyStatus(Context context, String accountKey, Status status, String contextName) {
    if(status != null) {
      this.text = status.getText();
      // This passes the instance lists, so each call to applyStatus appends more media and URL
      // entries.
      this.htmlText = linkifyText(this.text, mediaUrls, mediaTypes, expandedUrls, status);
      this.extendedHtml = "";
      // The result starts with this record's own screen name, followed by the status's mentions.
      this.mentions = buildMentions(screenName, status);
      this.createdAt = status.getCreatedAt();
      this.source = status.getSource();
      this.favorited = status.isFavorited();
      this.inReplyToScreenName = status.getInReplyToScreenName();
      this.inReplyToStatusId = status.getInReplyToStatusId();
      this.inReplyToUserId = status.getInReplyToUserId();
      this.retweetCount = status.getRetweetCount();
      this.favoriteCount = status.getFavoriteCount();

      // A null contextName keeps any earlier value.
      if(contextName != null) {
        this.contextName = contextName;
      }
    }
  }

  public String getUserLink() {
    return TwitterUtils.prependAt(this.screenName);
  }

  public String formatCreatedAt(String format) {
    return (this.createdAt == null) ? "" : DateUtils.format2(format, this.createdAt);
  }

  public String formatTime(Context context, boolean pretty, int secondsAgo, int minutesAgo, int hoursAgo, int daysAgo) {
    return (this.createdAt == null) ? "" : TwitterUtils.formatRelativeTime(context, this.createdAt, pretty, secondsAgo, minutesAgo, hoursAgo, daysAgo);
  }

  public static String buildMentions(String screenName, Status status) {
    ArrayList mentions = new ArrayList();
    // Duplicates are dropped by comparing the prepended forms, and the comparison is
    // case-sensitive. Example: screen name alice, with mentions bob, alice and bob, gives "@alice
    // @bob" joined by spaces.
    mentions.add(TwitterUtils.prependAt(screenName));
    if(status != null) {
      for(UserMentionEntity mention: status.getUserMentionEntities()) {
        if(!mentions.contains(TwitterUtils.prependAt(mention.getScreenName()))) {
          mentions.add(TwitterUtils.prependAt(mention.getScreenName()));
        }
      }
    }
    return StringUtils.join((String[])mentions.toArray(new String[0]), " ");
  }

  public String removeMention(String source) {
    // Only an entry preceded by a space and followed by a space or the end is removed, so the
    // first entry, which has no leading space, stays. Example: "@alice @bob @carol" with "bob"
    // gives "@alice @carol". Pattern.quote makes the name match literally.
    return this.mentions.replaceAll(" @" + Pattern.quote(source) + "(?= |$)", "");
  }

  public static String linkifyText(String text, List mediaUrls, List mediaTypes, List expandedUrls, EntitySupport entity) {
    return linkifyEntities(text, mediaUrls, mediaTypes, expandedUrls, entity.getMediaEntities(), entity.getExtendedMediaEntities(), entity.getURLEntities(), entity.getUserMentionEntities(), entity.getHashtagEntities());
  }

  public static String linkifyUrls(String text, URLEntity[] urlEntities) {
    // Links only URL entities. The three new lists collect anything linkifyEntities appends, and
    // they are discarded.
    return linkifyEntities(text, new ArrayList(), new ArrayList(), new ArrayList(), null, null, urlEntities, null, null);
  }

  /*
   * 表示用のリンクURLを取得します。(キャッシュあり)
   */
  public String getLabel() {
    // The result is computed once per instance and then reused.
    if(label != null) { return label; }

    switch(kind) {
    case user:
      label = TwitterUtils.buildProfileUrl(this.screenName);
      break;
    case message:
      label = "";
      break;
    default:
      label = TwitterUtils.buildStatusLink(this.screenName, this.tweetId);
      break;
    }

    return label;
  }

  public Spanned getSpannedLabel(String label) {
    if(spannedLabel != null) { return spannedLabel; }

    String link = getLabel();
    // An empty label returns null before anything is cached, so a later call with text can still
    // build the label.
    if(StringUtils.isEmpty(label)) { return null; }

    switch(kind) {
    case user:
      label = String.format("<a href=\"%1$s\">%2$s</a>", link, label);
      break;
    case message:
      break;
    default:
      label = String.format("<a href=\"%1$s\">%2$s</a>", link, label);
      break;
    }

    // Once cached, later calls return this value whatever label they pass. A message row keeps the
    // label as plain text with no anchor.
    spannedLabel = Html.fromHtml(label);
    return spannedLabel;
  }

  /*
   * ユーザー、ハッシュタグの各エンティティの終端にマーカーを挿入し、本文をHTMLに変換します。
   * メディアURLとURLエンティティをリンクに置き換え、メディアのURLと種類、展開されたURLを各リストに追加します。
   * 最後にマーカー付きのユーザー名、ハッシュタグをリンクに置き換えます。
   */
  public static String linkifyEntities(String text, List mediaUrls, List mediaTypes, List expandedUrls, MediaEntity[] mediaEntities, MediaEntity[] extendedMediaEntities, URLEntity[] urlEntities, UserMentionEntity[] userMentionEntities, HashtagEntity[] hashtagEntities) {
    List textEntities = new ArrayList();

    /*
     * メディア以外のエンティティを動的に作成し、それぞれのインデックスを組み込みます。
     */
    if(userMentionEntities != null) {
      // The scan runs backward, but that order does not matter because markEntities sorts the list
      // by start.
      for(int i = userMentionEntities.length - 1; i >= 0; i--) {
        UserMentionEntity entity = userMentionEntities[i];
        // Entities whose end lies beyond this text are dropped. This is what removes them for the
        // 200-character message preview.
        if(entity.getEnd() <= text.length()) { // 本文の範囲外のエンティティは除外
          textEntities.add(new TextEntity(EntityKind.User, entity.getStart(), entity.getEnd(), entity.getScreenName()));
        }
      }
    }
    if(hashtagEntities != null) {
      for(int i = hashtagEntities.length - 1; i >= 0; i--) {
        HashtagEntity entity = hashtagEntities[i];
        if(entity.getEnd() <= text.length()) { // 本文の範囲外のエンティティは除外
          textEntities.add(new TextEntity(EntityKind.HashTag, entity.getStart(), entity.getEnd(), entity.getText()));
        }
      }
    }

    /*
     * 本文を対象にエンティティマーカーを挿入し、HTMLに変換
     */
    text = StringUtils.toHtml(TextEntity.markEntities(text, textEntities));

    /*
     * 本文に含まれるメディアURLをリンクに置き換えます
     */
    if(mediaEntities != null) {
      for(MediaEntity entity: mediaEntities) {
        // The short URL is used as a case-insensitive regex. find runs once, so only its first
        // occurrence is linked to the media URL.
        Pattern p = Pattern.compile(entity.getURL().toString(), Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);
        if(m.find()) {
          text = StringUtils.replaceMatch(m, String.format("<a href=\"%1$s\">%2$s</a>", entity.getMediaURL().toString(), entity.getDisplayURL()));
        }
      }
    }

    /*
     * メディアのURLと種類を収集します。拡張メディアエンティティがあればそちらを優先します。
     */
    if(extendedMediaEntities != null && 0 < extendedMediaEntities.length) {
      for(MediaEntity entity: extendedMediaEntities) {
        /*
         * ツイート本文へのリンク埋め込みは行わず、リンク情報を保持する
         */
        mediaUrls.add(entity.getMediaURL().toString());
        mediaTypes.add(MediaType.parse(entity.getType()));
      }
    }
    else if(mediaEntities != null) {
      for(MediaEntity entity: mediaEntities) {
        /*
         * ツイート本文へのリンク埋め込みは行わず、リンク情報を保持する
         */
        mediaUrls.add(entity.getMediaURL().toString());
        mediaTypes.add(MediaType.parse(entity.getType()));
      }
    }

    /*
     * URLエンティティを表示用URLに置き換えます。（インデックス調整なし）
     */
    if(urlEntities != null) {
      for(URLEntity entity: urlEntities) {
        Pattern p = Pattern.compile(entity.getURL().toString(), Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);
        if(m.find()) {
          // The URL is linked and recorded only when both the display and the expanded forms
          // exist. Otherwise the short URL stays as plain text and is not added to expandedUrls.
          if(entity.getDisplayURL() != null && entity.getExpandedURL() != null) {
            text = StringUtils.replaceMatch(m, String.format("<a href=\"%1$s\">%2$s</a>", entity.getExpandedURL().toString(), entity.getDisplayURL()));
            expandedUrls.add(entity.getExpandedURL().toString());
          }
        }
      }
    }

    /*
     * エンティティマーカーをリンクテキストに置き換えます。
     */
    if(userMentionEntities != null) {
      for(UserMentionEntity entity: userMentionEntities) {
        Pattern p = Pattern.compile(TwitterUtils.prependAt(entity.getScreenName()) + "%END%", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);
        if(m.find()) {
          text = StringUtils.replaceMarkedMatch(m, String.format("<a href=\"%1$s\">%2$s</a>", "user://" + entity.getScreenName(), TwitterUtils.prependAt(entity.getScreenName())));
        }
      }

      for(UserMentionEntity entity: userMentionEntities) {
        Pattern p = Pattern.compile(TwitterUtils.prependFullwidthAt(entity.getScreenName()) + "%END%", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);
        if(m.find()) {
          text = StringUtils.replaceMarkedMatch(m, String.format("<a href=\"%1$s\">%2$s</a>", "user://" + entity.getScreenName(), TwitterUtils.prependFullwidthAt(entity.getScreenName())));
        }
      }
    }
    if(hashtagEntities != null) {
      for(HashtagEntity entity: hashtagEntities) {
        Pattern p = Pattern.compile("#" + entity.getText() + "%END%", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);
        if(m.find()) {
          try {
            // The query is URL-encoded, so "#tag" is sent as "%23tag" in the search link.
            text = StringUtils.replaceMarkedMatch(m, String.format("<a href=\"%1$s\">%2$s</a>", "https://twitter.com/search?q=" + URLEncoder.encode("#" + entity.getText(), "UTF-8"), "#" + entity.getText()));
          }
          catch(UnsupportedEncodingException e) {
            Logger.error("TweetData", "ERR-TweetData-001: " + e.toString());
            e.printStackTrace();
          }
        }
      }

      // Fullwidth hashtags get the same search link, which uses the ASCII '#' in the query, while
      // the fullwidth form is kept as the link text.
      for(HashtagEntity entity: hashtagEntities) {
        Pattern p = Pattern.compile("＃" + entity.getText() + "%END%", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);
        if(m.find()) {
          try {
            text = StringUtils.replaceMarkedMatch(m, String.format("<a href=\"%1$s\">%2$s</a>", "https://twitter.com/search?q=" + URLEncoder.encode("#" + entity.getText(), "UTF-8"), "＃" + entity.getText()));
          }
          catch(UnsupportedEncodingException e) {
            Logger.error("TweetData", "ERR-TweetData-001: " + e.toString());
            e.printStackTrace();
          }
        }
      }
    }

    return text;
  }

  public String getPlainText() {
    return StringUtils.toPlainText(htmlText);
  }

  public Spanned getSpannedText() {
    if(spannedText != null) { return spannedText; }

    spannedText = Html.fromHtml(htmlText);
    return spannedText;
  }

  public Spanned getSpannedExtended() {
    if(spannedExtended != null) { return spannedExtended; }
    // With no extended text, this falls back to the short text's Spanned and leaves
    // spannedExtended unset.
    if(StringUtils.isEmpty(extendedHtml)) { return getSpannedText(); }

    spannedExtended = Html.fromHtml(extendedHtml);
    return spannedExtended;
  }

  public int getImageCount() {
    // An empty items list counts as absent, so the count falls back to mediaUrls.
    return (items != null && 0 < items.size()) ? items.size() : mediaUrls.size();
  }
}
