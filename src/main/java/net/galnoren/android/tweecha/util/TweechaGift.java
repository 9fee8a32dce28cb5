/*
 * Builds, sends and checks gift messages. A gift is a reply tweet made of the recipient's marked
 * screen name, a language-dependent message, a hashtag and a language-dependent URL. send opens
 * TweetActivity with that text. validate runs a fixed sequence of checks on a received tweet, and
 * accept then stores a gift expiry date in preferences and hides ads. Language follows the app
 * preference, or the device language when that preference is "-".
 */
package net.galnoren.android.tweecha.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;

import net.galnoren.android.tweecha.activity.MainActivity;
import net.galnoren.android.tweecha.activity.TweetActivity;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.DateUtils;
import net.galnoren.util.StringUtils;

public final class TweechaGift {

    /** 日本語のメッセージ */
    public static final String MESSAGE_JA = "さんにtweechaギフトを贈りました。";

    /** 英語のメッセージ */
    public static final String MESSAGE_EN = "I have sent you a tweecha gift.";

    /** #tweecha_giftのハッシュタグ */
    public static final String HASHTAG_TWEECHA_GIFT = "#tweecha_gift";

    /** 日本語のギフトURL */
    public static final String URL_GIFT_JA = "http://acmeworks.example/tweecha-gift/";

    /** 英語のギフトURL */
    public static final String URL_GIFT_EN = "http://acmeworks.example/tweecha-gift_en/";

    /** コンストラクタ */
    private TweechaGift() {}

    /**
     * 言語設定を取得
     *
     * @param context
     * @return 言語設定
     */
    public static String getLanguage(final Context context) {
        String result = TweechaPreference.getLanguage(context);
        // "-" in the preference means follow the device language.
        if (StringUtils.equals("-", result)) {
            result = AndroidUtils.getLanguage();
        }
        return result;
    }

    /**
     * ギフトのURLを取得
     *
     * @param context
     * @return ギフトのURL
     */
    public static String getGiftUrl(final Context context) {
        // Only "ja" selects the Japanese URL; every other language gets the English one.
        return (StringUtils.equals("ja", TweechaGift.getLanguage(context)) ? URL_GIFT_JA : URL_GIFT_EN);
    }

    /**
     * ギフトの説明を開く
     *
     * @param activity
     */
    public static void seeDetails(final Activity activity) {
        final Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(TweechaGift.getGiftUrl(activity)));
        activity.startActivity(browserIntent);
    }

    /**
     * ギフトのハッシュタグの含有
     *
     * @param text
     *            対象テキスト
     * @return 含有時にtrue
     */
    public static boolean containsHashtag(final String text) {
        // Plain substring checks, so text must not be null; the same holds for the next two
        // methods.
        return text.contains(HASHTAG_TWEECHA_GIFT);
    }

    /**
     * ギフトのURLの含有
     *
     * @param text
     *            対象テキスト
     * @return 含有時にtrue
     */
    public static boolean containsUrl(final String text) {
        // Either language's URL or message counts, so a gift written in one language is accepted
        // by a reader using the other.
        return text.contains(URL_GIFT_JA) || text.contains(URL_GIFT_EN);
    }

    /**
     * ギフトのメッセージの含有
     *
     * @param text
     *            対象テキスト
     * @return 含有時にtrue
     */
    public static boolean containsMessage(final String text) {
        return text.contains(MESSAGE_JA) || text.contains(MESSAGE_EN);
    }

    /**
     * ギフトのメッセージ検証
     *
     * @param text
     *            対象テキスト
     * @return ハッシュタグ、URL、メッセージが含まれている場合にtrue
     */
    public static boolean isMessageValid(final String text) {
        // All three parts must be present; any missing one makes validate reject the tweet.
        return TweechaGift.containsHashtag(text) && TweechaGift.containsUrl(text) && TweechaGift.containsMessage(text);
    }

    /**
     * 受け取る人を確認
     *
     * @param screenName
     *            自分のスクリーン名
     * @param text
     *            対象テキスト
     * @return 自分に対してのギフトの場合はTrue
     */
    public static boolean isForYou(final String screenName, final String text) {
        final String screenNameWithMark = TwitterUtils.getScreenNameWithMark(screenName);

        // Requires the marked name followed by exactly one space and then a message. This is the
        // layout send produces, so the name of someone else mentioned elsewhere in the tweet does
        // not match.
        return text.contains(screenNameWithMark + " " + MESSAGE_JA) || text.contains(screenNameWithMark + " " + MESSAGE_EN);
    }

    /**
     * ギフトのメッセージを取得
     *
     * @param context
     *            コンテキスト
     * @return ギフトのメッセージ
     */
    public static String getMessage(final Context context) {
        return (StringUtils.equals("ja", TweechaGift.getLanguage(context)) ? MESSAGE_JA : MESSAGE_EN);
    }

    /**
     * ギフトを取得
     *
     * @param context
     *            コンテキスト
     * @return ギフト
     */
    public static String getGiftText(final Context context) {
        // Parts are joined by single spaces in the order message, hashtag, URL; validate's checks
        // look for each of these parts in received text.
        return TweechaGift.getMessage(context) + " " + HASHTAG_TWEECHA_GIFT + " " + TweechaGift.getGiftUrl(context);
    }

    /**
     * ギフトを投稿画面に表示。request_codeは5。
     *
     * @param activity
     *            Activity
     * @param targetScreenName
     *            ギフトを送りたい人のスクリーン名
     */
    public static void send(final Activity activity, final String targetScreenName) {
        final String targetScreenNameWithMark = TwitterUtils.getScreenNameWithMark(targetScreenName);

        final Intent intent = new Intent(activity, TweetActivity.class);
        intent.putExtra(TweechaCore.INTENT_IN_REPLY_TO_SCREEN_NAME, targetScreenNameWithMark);
        // Tweet text is the marked target name, a space, then the gift text, which is the layout
        // isForYou expects on the receiving side.
        intent.putExtra(TweechaCore.INTENT_TWEET_TEXT, String.format("%s ", targetScreenNameWithMark) + TweechaGift.getGiftText(activity));
        // The result arrives in the calling activity's onActivityResult with request code 5.
        activity.startActivityForResult(intent, 5);
    }

    /**
     * ギフトを受け取れるか確認する
     *
     * @param context
     *            コンテキスト
     * @param screenName
     *            自分のスクリーン名
     * @param tweetData
     *            チェック対象のツイートデータ
     * @return ギフトを受け取るのに問題がない場合はtrue
     */
    public static boolean validate(final Context context, final String screenName, final TweetData tweetData) {
        boolean result = false;
        // A null client type means the tweet's source is not a recognised client, which is the
        // first rejection below.
        final TweechaPrimeUtils.ClientType clientType = TweechaPrimeUtils.ClientType.get(tweetData.getSource());

        // Checks run in order, and only the first failing one shows its dialog. The structure
        // check uses the spannable text, while the recipient check uses the plain text.
        if (clientType == null) {
            // tweechaであっているか？
            DialogUtils.showInfo(context, context.getString(R.string.info_this_does_not_seem_to_be_a_tweecha_gift_message_sent_from_tweecha_app));
        } else if (!TweechaGift.isMessageValid(tweetData.getSpannableText())) {
            // ハッシュタグ、URL、メッセージが含まれているかチェック
            DialogUtils.showInfo(context, context.getString(R.string.info_could_not_decipher_tweecha_gift_message));
        } else if (DateUtils.compareTo(tweetData.getCreatedAt(), 10, 24) < 0) {
            // 受け取る日時をチェック
            DialogUtils.showInfo(context, context.getString(R.string.info_tweecha_gift_is_not_valid_anymore));
        } else if (!TweechaGift.isForYou(screenName, tweetData.getText())) {
            // 自分に宛てたメッセージか
            DialogUtils.showInfo(context, context.getString(R.string.info_this_does_not_seem_to_be_a_tweecha_gift_addressed_to_you));
        } else if (StringUtils.equals(screenName, tweetData.getScreenName())) {
            // 送り主が自分になっていないか？
            DialogUtils.showInfo(context, context.getString(R.string.info_you_cannot_send_a_tweecha_gift_to_yourself));
        } else if (TweechaPrimeUtils.isPrimePlus(context)) {
            // PrimePlusを使っていないか？
            DialogUtils.showInfo(context, context.getString(R.string.info_thank_you_for_using_tweechaprimeplus));
        } else {
            // Reached only when every check passes; no dialog is shown in that case.
            result = true;
        }

        return result;
    }

    /**
     * ギフトを受け取る。
     *
     * @param activity
     *            Main Activity
     * @param screenName
     *            自分のスクリーン名
     * @param tweetData
     *            チェック対象のツイートデータ
     */
    public static void accept(final MainActivity activity, final String screenName, final TweetData tweetData) {
        if (TweechaGift.validate(activity, screenName, tweetData)) {
            // Non-null here because validate already rejected a null client type.
            final TweechaPrimeUtils.ClientType clientType = TweechaPrimeUtils.ClientType.get(tweetData.getSource());
            final Calendar giftDateTime = Calendar.getInstance();
            // Expiry is now plus the client type's _giftDays days. For example, a value of 7
            // stores a date one week from acceptance, replacing any earlier gift date.
            giftDateTime.add(Calendar.DAY_OF_MONTH, clientType._giftDays);
            TweechaPreference.setGiftDateTime(activity, giftDateTime.getTime());
            DialogUtils.showInfo(activity,
                    activity.getString(R.string.info_you_have_received_a_tweecha_gift, tweetData.getName(), clientType._giftDays));
            activity.hideAds();
        }
    }
}
