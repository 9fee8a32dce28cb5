/*
 * Static helpers that build Twitter web and intent URLs and launch them through Android intents.
 * They also parse screen names, hashtags, status IDs and reply or quote parts out of tweet text,
 * format relative timestamps, and post overlong text through TwitLonger. Every official-app
 * launcher first calls checkInstalledTwitterOfficialApp and does nothing when it returns false.
 * The URL builders share TWITTER_PROTOCOL and URL_TWITTER_NONE_PROTOCOL, so changing either
 * changes every generated link.
 */
package net.galnoren.android.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.teamboid.twitterapi.utilities.TwitlongerHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galnoren.android.util.AndroidUtils;
import net.galnoren.util.DateUtils;
import net.galnoren.util.StringUtils;

public final class TwitterUtils {
    private TwitterUtils() {
        // コンストラクタプライベート化
    }

    public static final String TWITTER_PROTOCOL = "https://";

    // {TWITTER_PROTOCOL}${URL_TWITTER_NONE_PROTOCOL} の形式
    public static final String URL_TWITTER_NONE_PROTOCOL = "twitter.com/";

    public static final String URL_TWITTER = TWITTER_PROTOCOL + URL_TWITTER_NONE_PROTOCOL;

    // URL_PROTOCOL_USER と URL_PROTOCOL_HASHTAGだけはプロトコル付き
    public static final String URL_PROTOCOL_USER = "user://";
    public static final String URL_PROTOCOL_HASHTAG = "hashtag://";
    public static final String URL_PREFIX_TWITTER_USER = URL_TWITTER;
    public static final String URL_PREFIX_TWITTER_SEARCH_HASHTAG =
            URL_TWITTER + "search?q=";

    public static final String URL_TWITTER_STATUS_JAPANESE = "http://status.twitter.jp/";
    public static final String URL_TWITTER_STATUS = "http://status.twitter.com/";

    public static final String SCREEN_NAME_MARK = "@";
    public static final String SCREEN_NAME_MARK_WIDE = "＠";

    // アプリ関連
    public static final String PACKAGE_TWITTER_ANDROID = "com.twitter.android";

    // Twitter仕様関連
    public static final long DONT_MOVE = -999;

    public static final int MAX_TWEET_LENGTH = 140;
    public static final int MAX_LOOKUP_USERS = 100;
    public static final int DEFAULT_GET_COUNT = 20;
    public static final int SHORTENED_URL_LENGTH = 22;

    public static final int MEDIA_TWITTER_LENGTH = 23;

    public static final String IMG_URL_TWITPIC = "http://twitpic.com/xxxxxx";
    public static final String IMG_URL_TWITTER = "http://t.co/xxxxxxxxx";

    public static final String FORMAT_REPLY = "%s ";
    public static final String FORMAT_QT = " %s @%s: %s";

    public static String getScreenNameWithMark(String screenName) {
        return SCREEN_NAME_MARK + screenName;
    }

    public static String getScreenNameWithMarkWide(String screenName) {
        return SCREEN_NAME_MARK_WIDE + screenName;
    }

    public static String getScreenNameWithoutMark(String screenName) {
        if (screenName.startsWith(SCREEN_NAME_MARK)) {
            screenName = screenName.substring(1);
        }
        if (screenName.startsWith(SCREEN_NAME_MARK_WIDE)) {
            screenName = screenName.substring(1);
        }
        return screenName;
    }

    public static List<String> findHashtags(String text) {
        List<String> result = new ArrayList<String>();
        // Turning the full-width space into an ASCII one makes \S stop there; otherwise a tag
        // would swallow the following word. Tags keep their # and their order, duplicates are
        // kept, and "#a#b" is one match because # is non-space.
        text = text.replace("　", " ");
        Pattern p = Pattern.compile("#[\\S]+", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);
        while (m.find()) {
            result.add(m.group());
        }
        return result;
    }

    public static Set<String> findScreenNames(String text) {
        Set<String> result = new HashSet<String>();
        text = text.replace("　", " ");
        // Only ASCII letters, digits and underscore count, so "@foo-bar" yields "foo"; the mark is
        // dropped and the Set collapses repeats.
        Pattern p = Pattern.compile("@[a-zA-Z0-9_]+", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);
        while (m.find()) {
            result.add(m.group().substring(1));
        }
        return result;
    }

    public static String postToTwitLonger(String twitlongerUser,
            String longText, long inReplyToStatusId, String inReplyToUserName)
            throws Exception {
        // Posts the full text with its reply target through a TwitLonger client for twitlongerUser
        // and returns the content TwitLonger sends back; failures propagate as Exception.
        return TwitlongerHelper.create("YOUR_TWITLONGER_APP_NAME",
                "YOUR_TWITLONGER_API_KEY", twitlongerUser)
                .post(longText, inReplyToStatusId, inReplyToUserName)
                .getContent();
    }

    public static String getShortenTextWithTwitLonger(String twitlongerUser,
            String longText, long inReplyToStatusId, String inReplyToUserName,
            int maxTextLength) throws Exception {
        String postResult = postToTwitLonger(twitlongerUser, longText,
                inReplyToStatusId, inReplyToUserName);
        // Keeps the returned content from " (cont)" onward and lets StringUtils.shorten fit
        // longText into maxTextLength minus 3 with that tail. Content without " (cont)" makes
        // indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
        String cont = postResult.substring(postResult.indexOf(" (cont)"));
        return StringUtils.shorten(longText, maxTextLength - 3, cont);
    }

    public static String getShortenTextWithTwitLonger(String twitlongerUser,
            String longText, long inReplyToStatusId, String inReplyToUserName,
            String mediaFilePath) throws Exception {
        boolean hasMedia = !StringUtils.isNullOrEmpty(mediaFilePath);
        // With a media path the budget is 140 - 23 = 117, otherwise 140, so shorten receives 114
        // or 137.
        int maxTextLength = MAX_TWEET_LENGTH - (hasMedia ? MEDIA_TWITTER_LENGTH : 0);
        return getShortenTextWithTwitLonger(twitlongerUser, longText,
                inReplyToStatusId, inReplyToUserName, maxTextLength);
    }

    public static String getTwitterTimeStamp(Context context, Date date,
            boolean withDateTimeDiffString, int secondsAgoId, int minutesAgoId, int hoursAgoId,
            int dateTimeFormatId) {
        Date now = new Date();
        // This difference is in milliseconds; the thresholds below are one minute (60,000), one
        // hour (3,600,000) and one day (86,400,000).
        long secondDiff = (now.getTime() - date.getTime());

        // Integer division truncates: 90,000 ms gives 1 with minutesAgoId, and 7,200,000 gives 2
        // with hoursAgoId. From a day on, it formats the date with the pattern string
        // dateTimeFormatId, or returns "" when withDateTimeDiffString is false. A future date
        // gives a negative difference and lands in the seconds branch.
        String dateTimeDiff = (60000 > secondDiff) ?
                context.getString(secondsAgoId, (long) (secondDiff / 1000)) :
                (3600000 > secondDiff) ?
                        context.getString(minutesAgoId, (long) (secondDiff / 60000)) :
                        (86400000 > secondDiff) ?
                                context.getString(hoursAgoId,
                                        (long) (secondDiff / 3600000)) :
                                (withDateTimeDiffString ? DateUtils
                                        .formatDate(
                                                context.getString(dateTimeFormatId),
                                                date) : "");
        return dateTimeDiff;
    }

    public static void openFavstarRecent(Context context, String user) {
        Uri uri = Uri.parse("http://favstar.fm/users/" + user + "/recent");
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(i);
    }

    public static void openTweetOnFavstar(Context context, String user, long id) {
        Uri uri = Uri.parse("http://favstar.fm/users/" + user + "/status/" + id);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(i);
    }

    /**
     * An id of 0 or less gives the bare profile path. A positive id adds /status/id, and with
     * favorit also /favorites; mobile only inserts the "mobile." host prefix.
     */
    public static String getTweetUrl(boolean mobile, boolean favorit,
            String user, long id) {
        String url = TwitterUtils.TWITTER_PROTOCOL + (mobile ? "mobile." : "")
                + "twitter.com/" + user
                + ((0 < id) ? "/status/" + id + (favorit ? "/favorites" : "")
                        : "");

        return url;
    }

    public static String getRetweetUrl(long id) {
        return TwitterUtils.TWITTER_PROTOCOL + "twitter.com/intent/retweet?tweet_id="
                + String.valueOf(id);
    }

    public static String getFavoriteUrl(long id) {
        return TwitterUtils.TWITTER_PROTOCOL + "twitter.com/intent/favorite?tweet_id="
                + String.valueOf(id);
    }

    public static String getPostTweetUrl(String text, long inReplyToStatusId) {
        String url = "";
        try {
            // The in_reply_to form is used only for null or empty text with a positive reply id.
            // Any text takes the text form, where inReplyToStatusId is ignored and null text is
            // encoded as empty. On UnsupportedEncodingException the result stays "".
            url = StringUtils.isNullOrEmpty(text) && 0 < inReplyToStatusId ?
                    TwitterUtils.TWITTER_PROTOCOL
                            + "twitter.com/intent/tweet?in_reply_to="
                            + String.valueOf(inReplyToStatusId)
                            : TwitterUtils.TWITTER_PROTOCOL
                                    + "twitter.com/intent/tweet?text=" +
                                    URLEncoder.encode(null == text ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static void openTweetOnUrlApp(boolean mobile, boolean favorite,
            Activity activity, String user, long id) {
        Uri uri = Uri.parse(getTweetUrl(mobile, favorite, user, id));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    public static void openTweetOnOfficialTwitterApp(Activity activity,
            String user, long id) {
        if (checkInstalledTwitterOfficialApp(activity)) {
            Uri uri = Uri.parse(getTweetUrl(false, false, user, id));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(PACKAGE_TWITTER_ANDROID);
            activity.startActivity(intent);
        }
    }

    public static void favoriteOnOfficialTwitterApp(Activity activity, long id) {
        if (checkInstalledTwitterOfficialApp(activity)) {
            Uri uri = Uri.parse(getFavoriteUrl(id));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(PACKAGE_TWITTER_ANDROID);
            activity.startActivity(intent);
        }
    }

    public static void retweetOnOfficialTwitterApp(Activity activity, long id) {
        if (checkInstalledTwitterOfficialApp(activity)) {
            Uri uri = Uri.parse(getRetweetUrl(id));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(PACKAGE_TWITTER_ANDROID);
            activity.startActivity(intent);
        }
    }

    public static void openPostTweetOnOfficialTwitterApp(Activity activity,
            int requestId, String text, long inReplyToStatusId) {
        if (checkInstalledTwitterOfficialApp(activity)) {
            Uri uri = Uri.parse(getPostTweetUrl(text, inReplyToStatusId));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(PACKAGE_TWITTER_ANDROID);
            activity.startActivityForResult(intent, requestId);
        }
    }

    public static boolean checkInstalledTwitterOfficialApp(Activity activity) {
        // Delegates to AndroidUtils.checkInstalled with the package and the localized name from
        // R.string.twitter_official_app; every official-app launcher here gates on this result.
        return AndroidUtils.checkInstalled(activity, PACKAGE_TWITTER_ANDROID,
                activity.getString(R.string.twitter_official_app));
    }

    public static String getUserUrlNoneProtocol(String user) {
        return URL_TWITTER_NONE_PROTOCOL + user;
    }

    public static String getUserUrl(String user) {
        return TWITTER_PROTOCOL + getUserUrlNoneProtocol(user);
    }

    public static Intent getIntentForOpenUserOnOfficialTwitterApp(
            Activity activity, String user) {
        // Stays null when the check fails, which both openUserOnOfficialTwitterApp overloads test
        // before launching.
        Intent intent = null;
        if (checkInstalledTwitterOfficialApp(activity)) {
            Uri uri = Uri.parse(TwitterUtils.getUserUrl(user));
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(PACKAGE_TWITTER_ANDROID);
        }
        return intent;
    }

    public static void openUserOnOfficialTwitterApp(Activity activity,
            int requestId, String user) {
        Intent intent = getIntentForOpenUserOnOfficialTwitterApp(activity, user);
        if (null != intent) {
            activity.startActivityForResult(intent, requestId);
        }
    }

    public static void openUserOnOfficialTwitterApp(Fragment fragment,
            int requestId, String user) {
        // The intent is resolved through the fragment's activity but started from the fragment, so
        // the result comes back to the fragment under requestId.
        Intent intent = getIntentForOpenUserOnOfficialTwitterApp(
                fragment.getActivity(), user);
        if (null != intent) {
            fragment.startActivityForResult(intent, requestId);
        }
    }

    /**
     * ツイート文をプレフィックス、ユーザー入力、サフィックスに分割
     */
    public static class TweetTextData {
        public String _prefix; // 冒頭のスクリーン名部分
        public String _userInput; // プレフィックスとサフィックス以外の部分
        public String _suffix; // 末尾の引用部分（" RT @..." や" QT @..."）

        public TweetTextData(String text) {
            // Prefix and suffix are taken independently from the whole text and can overlap: for
            // "@a RT @b" they are "@a " and " RT @b", 9 characters in an 8-character text.
            _prefix = getTweetPrifix(text);
            _suffix = getTweetSuffix(text);

            // Overlap leaves the user input empty instead of calling substring with an end before
            // its start. For "@a hi RT @b x" the parts are "@a ", "hi" and " RT @b x".
            if (text.length() < _prefix.length() + _suffix.length()) {
                _userInput = "";
            } else {
                _userInput = text.substring(_prefix.length(),
                        text.length() - _suffix.length());
            }
        }

        public String getText() {
            return _prefix + _userInput + _suffix;
        }
    }

    /**
     * ツイート文の先頭の@から始まり半角スペースで区切られたスクリーン名の部分を取り出す。
     * 
     * @param strTweet
     *            文字列
     * @return　先頭スクリーン名部分
     */
    public static String getTweetPrifix(String strTweet) {
        // Group 1 is a leading run of @-tokens, each followed by exactly one ASCII space, and the
        // rest of the pattern consumes all remaining text, so only that run survives. "@a @b hi"
        // gives "@a @b ", and "hi @a" gives "".
        String strTemp = "^((@[\\S]+ )*)((.|\\n)*)";
        return strTweet.replaceAll(strTemp, "$1");

    }

    /**
     * ツイート文の末尾の" RT @"または" QT @"から始まる引用部分を取り出す。
     * 
     * @param strTweet
     *            文字列
     * @return　引用部分
     */
    public static String getTweetSuffix(String strTweet) {
        // The lazy prefix leaves the earliest " RT @" or " QT @" to group 2, which runs to the
        // end: "x RT @a y QT @b" gives " RT @a y QT @b". Without a marker, group 2 captures
        // nothing.
        String strTemp = "^(.|\\n)*?( (RT|QT) @(.|\\n)*)*$";
        String result = strTweet.replaceAll(strTemp, "$2");
        // "null", a lone newline, and "null" followed by a newline are all normalized to an empty
        // suffix.
        if (result == null || "null".equals(result)) {
            result = "";
        }
        if ("\n".equals(result)) {
            result = "";
        }
        if ("null\n".equals(result)) {
            result = "";
        }
        return result;
    }

    /**
     * 文字列中の@で始まるスクリーン名を@付きのまま返す。
     */
    public static List<String> matchScreenName(String source) {
        // Unlike findScreenNames, this keeps the @ and also accepts hyphens, returning whole
        // matches (group 0) through StringUtils.match.
        String regexScreenname = "@[\\d\\w\\-]+";

        List<String> screenNames = StringUtils.match(source, regexScreenname, 0);
        return screenNames;
    }

    // ツイートURLからステータスIDを取得
    public static long matchStatusId(String... texts) {
        long value = -1;

        for (String text : texts) {
            // Flag 2 is Pattern.CASE_INSENSITIVE, and the dot in twitter.com is unescaped, so it
            // matches any character. The first text with a status link wins. The result stays -1
            // when none matches, and a digit run too large for long throws NumberFormatException.
            Pattern pattern = Pattern.compile("twitter.com/[^/]+/status/([0-9]+)", 2);
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                value = Long.parseLong(matcher.group(1));
                break;
            }
        }

        return value;
    }

    // ツイートのURLを取得 { "twitter.com/" から始まる文字列 }
    public static String getStatusUrlNoneProtocol(String screenName, long statusId) {
        // A status id of 0 or less falls back to the profile path, as in getTweetUrl.
        return 0 >= statusId ? getUserUrlNoneProtocol(screenName) : URL_TWITTER_NONE_PROTOCOL
                + screenName + "/status/" + Long.toString(statusId);
    }

    // ツイートのURLを取得 { TWITTER_PROTOCOL から始まる文字列 }
    public static String getStatusUrl(String screenName, long statusId) {
        return TWITTER_PROTOCOL + getStatusUrlNoneProtocol(screenName, statusId);
    }

    // リツイート無視検索用検索キーワード取得。
    public static String getQuoteTweetsSearchKeyword(String screenName, long statusId) {
        // Excludes "RT" and "/photo/" from results. It then targets the status URL with protocol
        // for a positive id, or the profile path without protocol otherwise.
        return "-RT" + " -/photo/ " + (0 < statusId ? getStatusUrl(screenName, statusId)
                : getUserUrlNoneProtocol(screenName));
    }

}
