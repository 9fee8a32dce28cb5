/*
 * Builds, recognizes and redeems gift tweets. Sending works by opening TweetActivity with a reply
 * whose text is a mention, an edition-specific phrase, the #tweecha_gift tag and an
 * edition-specific URL. Receiving goes through acceptGift. It runs the canAcceptGift checks, then
 * stores a date some days ahead and hides ads. Recognition accepts both language variants of the
 * phrase and both URLs, so a gift sent from either edition matches.
 */
package net.galnoren.android.tweecha.core.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TwitterUtils;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.TweetActivity;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.DateUtils;
import net.galnoren.text.StringUtils;

/**
 * Gift utils
 */
public final class GiftUtils {

    /**
     * Prime users get the first URL and everyone else gets the _en URL. hasGiftUrl accepts either
     * one, so the receiver's edition does not have to match the sender's.
     */
    public static String getGiftUrl(Context context)
    {
        return EditionUtil.isPrimeUser(context)
                ? "http://appmaker.example/tweecha-gift/"
                : "http://appmaker.example/tweecha-gift_en/";
    }

    public static void openGiftPage(Activity activity)
    {
        // Hands the edition's gift URL to whichever app handles ACTION_VIEW for it.
        activity.startActivity(
                new Intent(
                        Intent.ACTION_VIEW
                        , Uri.parse(getGiftUrl(activity)))
        );
    }

    public static boolean hasGiftTag(String text)
    {
        // A plain case-sensitive substring test, so "#Tweecha_gift" does not count.
        return text.contains("#tweecha_gift");
    }

    public static boolean hasGiftUrl(String text)
    {
        return text.contains("http://appmaker.example/tweecha-gift/")
                || text.contains("http://appmaker.example/tweecha-gift_en/");
    }

    public static boolean hasGiftText(String text)
    {
        return text.contains("さんにtweechaギフトを贈りました。")
                || text.contains("I have sent you a tweecha gift.");
    }

    /**
     * All three markers must be present. For example, a tweet with the tag and URL but different
     * wording returns false.
     */
    public static boolean isGiftMessage(String text)
    {
        return hasGiftTag(text)
                && hasGiftUrl(text)
                && hasGiftText(text);
    }

    public static boolean isGiftFrom(String screenName, String text)
    {
        // Matches when the mention from TwitterUtils.prependAt is followed by one space and either
        // gift phrase, which is the layout replyWithGift produces.
        String mention = TwitterUtils.prependAt(screenName);
        return text.contains(mention + " さんにtweechaギフトを贈りました。")
                || text.contains(mention + " I have sent you a tweecha gift.");
    }

    public static String getGiftText(Context context)
    {
        return EditionUtil.isPrimeUser(context)
                ? "さんにtweechaギフトを贈りました。"
                : "I have sent you a tweecha gift.";
    }

    public static String buildGiftTweet(Context context)
    {
        return getGiftText(context) + " #tweecha_gift " + getGiftUrl(context);
    }

    public static void replyWithGift(Activity activity, String screenName) {
        String mention = TwitterUtils.prependAt(screenName);
        // Request code 5 identifies this result when TweetActivity returns. The text is the
        // mention, a space, then buildGiftTweet, which is exactly what isGiftFrom looks for on the
        // receiving side.
        Intent intent = new Intent(activity, TweetActivity.class);
        intent.putExtra("in_reply_to_screen_name", mention);
        intent.putExtra(
                "tweet_texts",
                String.format(
                        "%s ",
                        mention
                ) + buildGiftTweet(activity)
        );
        activity.startActivityForResult(intent, 5);
    }

    public static boolean canAcceptGift(
            Context context
            , String screenName
            , TweetData tweet
    ) {
        // The checks run in order, and the first one that fails shows its info dialog and leaves
        // the result false. So at most one dialog appears, and true is returned only when every
        // check passes.
        boolean canAccept = false;

        // An unknown source rejects the tweet here, and acceptGift relies on this check to call
        // Edition.fromName without a null test.
        if (null == Edition.fromName(tweet.getSource())) {
            DialogHelper.showInfo(context
                    , context.getString(ResourceIds.info_this_does_not_seem_to_be_a_tweecha_gift_message_sent_from_tweecha_app)
            );
        } else if (!GiftUtils.isGiftMessage(tweet.getHtmlText())) {
            DialogHelper.showInfo(context
                    , context.getString(ResourceIds.info_could_not_decipher_tweecha_gift_message)
            );
        } else if (0 > DateUtils.compareWithOffset(tweet.getCreatedAt(), 10, 24)) {
            DialogHelper.showInfo(context
                    , context.getString(ResourceIds.info_tweecha_gift_is_not_valid_anymore)
            );
        } else if (!GiftUtils.isGiftFrom(screenName, tweet.getText())) {
            DialogHelper.showInfo(context
                    , context.getString(ResourceIds.info_this_does_not_seem_to_be_a_tweecha_gift_addressed_to_you)
            );
        } else if (StringUtils.isEqual(screenName, tweet.getScreenName())) {
            DialogHelper.showInfo(context
                    , context.getString(ResourceIds.info_you_cannot_send_a_tweecha_gift_to_yourself)
            );
        } else if (EditionUtil.isPlusEdition(context)) {
            DialogHelper.showInfo(context
                    , context.getString(ResourceIds.info_thank_you_for_using_tweechaprimeplus)
            );
        } else {
            canAccept = true;
        }

        return canAccept;
    }

    public static void acceptGift(
            MainActivity activity
            , String screenName
            , TweetData tweet
    ) {

        if (GiftUtils.canAcceptGift(activity, screenName, tweet)) {

            // Cannot be null, because canAcceptGift already rejected sources with no matching
            // Edition.
            Edition edition = Edition.fromName(tweet.getSource());
            Calendar cal = Calendar.getInstance();
            // Adds edition.tier days to the current time. For example, tier 3 stores a date three
            // days from now.
            cal.add(Calendar.DATE, edition.tier);

            AppSettings.setGiftDatetime(activity
                    , cal.getTime()
            );

            DialogHelper.showInfo(activity
                    , activity.getString(
                            ResourceIds.info_you_have_received_a_tweecha_gift
                            , tweet.getName()
                            , edition.tier
                    )
            );

            // Runs only after the new gift date is saved, so the update sees it.
            activity.hideAdsAndUpdate();
        }
    }
}
