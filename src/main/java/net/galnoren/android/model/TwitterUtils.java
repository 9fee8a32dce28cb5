/*
 * Static helpers for tweet text and Twitter addresses. They add and strip @ marks, pull hashtags
 * and mentions out of text, split off reply prefixes and RT/QT suffixes for TweetText, shorten
 * long statuses, format relative times and build web and intent URLs. Methods that target the
 * official app first call isTwitterAppInstalled, which returns the answer of
 * AppUtils.checkPackageOrPrompt. When that is false they return without starting anything, or
 * return null in createProfileIntent.
 */
package net.galnoren.android.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galnoren.android.util.AppUtils;
import net.galnoren.text.DateUtils;
import net.galnoren.text.StringUtils;

public final class TwitterUtils
{
    /**
     * truncateStatusText searches the built status for this marker to find where the continuation
     * part starts.
     */
    private static final String CONTINUED_MARK = " (cont)";

    /**
     * Starting character budget for truncateReplyText.
     */
    private static final int STATUS_TEXT_LENGTH = 140;

    public static String prependAt(String screenName)
    {
        return "@" + screenName;
    }

    public static String prependFullwidthAt(String screenName)
    {
        // Uses U+FF20, the fullwidth commercial at, instead of the ASCII @.
        return "\uff20" + screenName;
    }

    public static String stripAt(String screenName)
    {
        // Removes at most one ASCII @ and then at most one fullwidth @, so "@＠name" loses both
        // while "@@name" keeps one.
        if (screenName.startsWith("@"))
        {
            screenName = screenName.substring(1);
        }
        if (screenName.startsWith("\uff20"))
        {
            screenName = screenName.substring(1);
        }
        return screenName;
    }

    public static List extractHashtags(String text)
    {
        List tags;
        tags = new ArrayList();
        text = text.replace("\u3000", " ");
        Matcher matcher;
        // Tags keep their #, keep duplicates in text order and run to the next whitespace, so
        // "#tag," includes the comma.
        matcher = Pattern.compile("#[\\S]+", Pattern.CASE_INSENSITIVE).matcher(text);
        while (matcher.find())
        {
            tags.add(matcher.group());
        }

        return tags;
    }

    public static Set extractMentions(String text)
    {
        Set names;
        names = new HashSet();
        text = text.replace("\u3000", " ");
        Matcher matcher;
        // Only ASCII letters, digits and _ count, so "@foo-bar" gives foo. Names are stored
        // without the @ in a set, which collapses repeats.
        matcher = Pattern.compile("@[a-zA-Z0-9_]+", Pattern.CASE_INSENSITIVE).matcher(text);
        while (matcher.find())
        {
            names.add(matcher.group().substring(1));
        }
        return names;
    }

    public static String buildStatusText(String screenName, String text, long id, String url)
    {
        // Posts the full text through TwitlongerHelper and returns the content of the result.
        return com.teamboid.twitterapi.utilities.TwitlongerHelper.create("YOUR_APP_ID", "YOUR_API_KEY", screenName)
                .post(text, id, url).getContent();
    }

    public static String truncateStatusText(String screenName, String text, long id, String url, int length)
    {
        String status;
        // indexOf returns -1 if the built status lacks CONTINUED_MARK, and substring(-1) then
        // throws StringIndexOutOfBoundsException.
        status = buildStatusText(screenName, text, id, url);
        // The original text is shortened and followed by the continuation part of the built status.
        return StringUtils.truncate(text, length - 3, status.substring(status.indexOf(CONTINUED_MARK)));
    }

    public static String truncateReplyText(String screenName, String text, long id, String url, String attachment)
    {
        // With an attachment, length is 140 - 23 = 117, and truncateStatusText then truncates to
        // 117 - 3 = 114.
        final int urlLength = 23;

        int length = STATUS_TEXT_LENGTH;
        // Reserve room for a link when an attachment is given.
        if (!StringUtils.isEmpty(attachment))
        {
            length -= urlLength;
        }
        return truncateStatusText(screenName, text, id, url, length);
    }

    public static String formatRelativeTime(Context context, Date date, boolean includeBefore,
            int formatSecond, int formatMinute, int formatHour, int formatDate)
    {
        final long oneMinute = 60l * 1000l;
        final long oneHour = 60l * 60l * 1000l;
        final long oneDay = 24l * 60l * 60l * 1000l;
        String time;
        long span;
        Date now;
        now = new Date();
        // span is elapsed milliseconds; a future date gives a negative span, which lands in the
        // seconds branch.
        span = now.getTime() - date.getTime();
        // Picks the largest unit while span is below a day. For example, 150000 ms is under an
        // hour, so formatMinute gets 150000 / 60000 = 2 by integer division. Spans of a day or
        // more use the formatDate pattern only when includeBefore is set; otherwise the result is
        // empty.
        if (oneMinute > span)
        {
            time = context.getString(formatSecond, span / 1000l);
        }
        else if (oneHour > span)
        {
            time = context.getString(formatMinute, span / oneMinute);
        }
        else if (oneDay > span)
        {
            time = context.getString(formatHour, span / oneHour);
        }
        else if (includeBefore)
        {
            time = DateUtils.format2(context.getString(formatDate), date);
        }
        else
        {
            time = "";
        }
        return time;
    }

    public static void openFavstarUser(Context context, String user)
    {
        Uri uri;
        // Opens the user's recent page on an external site in whatever app handles the URL.
        uri = Uri.parse("http://favstar.fm/users/" + user + "/recent");
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    public static void openFavstarStatus(Context context, String user, long id)
    {
        Uri uri;
        uri = Uri.parse("http://favstar.fm/users/" + user + "/status/" + id);
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    public static String buildStatusUrl(boolean overrideMobile, boolean liked,
            String user, long id)
    {
        final String callAddress = "twitter.com/";

        StringBuilder address;
        address = new StringBuilder();
        address.append("https://");
        if (overrideMobile)
        {
            address.append("mobile.");
        }
        address.append(callAddress);
        address.append(user);
        if (0 < id)
        {
            address.append("/status/").append(id);
            if (liked)
            {
                address.append("/favorites");
            }
        }
        return address.toString();
    }

    public static String buildRetweetUrl(long id)
    {
        final String retweetIntentAddress = "https://twitter.com/intent/retweet";

        StringBuilder address;
        address = new StringBuilder();
        address.append(retweetIntentAddress);
        address.append("?tweet_id=").append(String.valueOf(id));
        return address.toString();
    }

    public static String buildFavoriteUrl(long id)
    {
        final String likeIntentAddress = "https://twitter.com/intent/favorite";

        StringBuilder address;
        address = new StringBuilder();
        address.append(likeIntentAddress);
        address.append("?tweet_id=").append(String.valueOf(id));
        return address.toString();
    }

    public static String buildTweetIntentUrl(String text, long replyToId)
    {
        final String tweetIntentAddress = "https://twitter.com/intent/tweet";
        final String replyToParameter = "?in_reply_to=";
        final String textParameter = "?text=";

        StringBuilder address;
        address = new StringBuilder();
        try
        {
            // Only in_reply_to is sent when text is empty and the reply id is positive; otherwise
            // only the encoded text is sent. Each branch adds its own ? parameter, so the two are
            // never combined.
            if (StringUtils.isEmpty(text) && 0 < replyToId)
            {
                address.append(tweetIntentAddress);
                address.append(replyToParameter).append(String.valueOf(replyToId));
            }
            else
            {
                // Java guarantees UTF-8 support, so the catch should not run; if it did, the
                // builder would still be empty and "" would be returned.
                String encoded = URLEncoder.encode(text, "UTF-8");
                address.append(tweetIntentAddress);
                address.append(textParameter).append(encoded);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return address.toString();
    }

    public static void openStatusUrl(boolean overrideMobile, boolean liked,
            Activity activity, String user, long id)
    {
        Uri uri;
        // No package is set, so any app that handles the URL may open it, unlike
        // openTwitterStatus.
        uri = Uri.parse(buildStatusUrl(overrideMobile, liked, user, id));
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    public static void openTwitterStatus(Activity activity, String user, long id)
    {
        final String packageName = "com.twitter.android";

        if (!isTwitterAppInstalled(activity))
        {
            return;
        }

        Uri uri;
        uri = Uri.parse(buildStatusUrl(false, false, user, id));
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW, uri);
        // setPackage limits the intent to the official app, which is why the install check comes
        // first.
        intent.setPackage(packageName);
        activity.startActivity(intent);
    }

    public static void openFavorite(Activity activity, long id)
    {
        final String packageName = "com.twitter.android";

        if (!isTwitterAppInstalled(activity))
        {
            return;
        }
        Uri uri;
        uri = Uri.parse(buildFavoriteUrl(id));
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(packageName);
        activity.startActivity(intent);
    }

    public static void openRetweet(Activity activity, long id)
    {
        final String packageName = "com.twitter.android";

        if (!isTwitterAppInstalled(activity))
        {
            return;
        }
        Uri uri;
        uri = Uri.parse(buildRetweetUrl(id));
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(packageName);
        activity.startActivity(intent);
    }

    public static void startTweetForResult(Activity activity, int requestCode, String text,
            long replyToId)
    {
        final String packageName = "com.twitter.android";

        if (!isTwitterAppInstalled(activity))
        {
            return;
        }
        Uri uri;
        uri = Uri.parse(buildTweetIntentUrl(text, replyToId));
        Intent intent;
        intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(packageName);
        // The result returns to the activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean isTwitterAppInstalled(Activity context)
    {
        final String packageName = "com.twitter.android";

        // Passes the package name and a string resource to AppUtils.checkPackageOrPrompt and
        // returns its answer.
        return AppUtils.checkPackageOrPrompt(context, packageName,
                context.getString(ResourceIds.twitter_official_app));
    }

    public static String buildProfileAddress(String user)
    {
        final String profileAddress = "twitter.com/";
        StringBuilder address;
        address = new StringBuilder();
        address.append(profileAddress);
        address.append(user);
        return address.toString();
    }

    public static String buildProfileUrl(String user)
    {
        StringBuilder url;
        url = new StringBuilder();
        url.append("https://");
        url.append(buildProfileAddress(user));
        return url.toString();
    }

    public static Intent createProfileIntent(Activity context, String user)
    {
        final String packageName = "com.twitter.android";

        if (!isTwitterAppInstalled(context))
        {
            // Callers must handle null; startProfileForResult skips the start in that case.
            return null;
        }

        Uri uri;
        Intent intent;
        uri = Uri.parse(buildProfileUrl(user));
        intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(packageName);
        return intent;
    }

    public static void startProfileForResult(Fragment fragment, int requestCode, String user)
    {
        Intent intent;
        intent = createProfileIntent(fragment.getActivity(), user);
        if (null != intent)
        {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    // Returns the leading "@name " mentions of the text.
    public static String stripReplyPrefix(String text)
    {
        // Each mention must be followed by exactly one space. For example, "@a @b hi" gives "@a @b
        // ", and text that does not start with @ gives "".
        return text.replaceAll("^((@[\\S]+ )*)((.|\\n)*)", "$1");
    }

    // Returns the trailing " RT @..." or " QT @..." part of the text.
    public static String extractRetweetSuffix(String text)
    {
        // The lazy head stops at the first " RT @" or " QT @", and $2 is that match through the
        // end, so "nice RT @a: x" gives " RT @a: x". The checks below turn a result of "null", a
        // lone newline or "null\n" into an empty suffix.
        text = text.replaceAll("^(.|\\n)*?( (RT|QT) @(.|\\n)*)*$", "$2");
        if (null == text || "null".equals(text))
        {
            text = "";
        }
        if ("\n".equals(text))
        {
            text = "";
        }
        if ("null\n".equals(text))
        {
            text = "";
        }
        return text;
    }

    public static List findMentions(String text)
    {
        // Unlike extractMentions, this pattern also allows hyphens.
        final String userPattern = "@[\\d\\w\\-]+";

        return StringUtils.findAll(text, userPattern, 0);
    }

    public static long parseStatusId(String... textList)
    {
        final String pathPattern = "twitter.com/[^/]+/status/([0-9]+)";

        for (String text : textList)
        {
            final Matcher matcher;
            matcher = Pattern.compile(pathPattern, Pattern.CASE_INSENSITIVE).matcher(text);
            if (matcher.find())
            {
                return Long.parseLong(matcher.group(1));
            }
        }
        return -1L;
    }

    public static String buildStatusPath(String user, long id)
    {
        StringBuilder address;
        address = new StringBuilder();
        // For example, ("a", 0) gives twitter.com/a, while ("a", 9) gives twitter.com/a/status/9.
        if (0 >= id)
        {
            address.append(buildProfileAddress(user));
        }
        else
        {
            address.append("twitter.com/");
            address.append(user);
            address.append("/status/");
            address.append(Long.toString(id));
        }
        return address.toString();
    }

    public static String buildStatusLink(String user, long id)
    {
        return "https://" + buildStatusPath(user, id);
    }

    public static String buildPhotoRetweetText(String user, long id)
    {
        StringBuilder text;
        text = new StringBuilder();
        text.append("-RT -/photo/ ");
        if (0 < id)
        {
            text.append(buildStatusLink(user, id));
        }
        else
        {
            text.append(buildProfileAddress(user));
        }
        return text.toString();
    }
}
