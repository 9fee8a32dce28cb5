/*
 * Builds, sends, recognises and redeems tweecha gift tweets. send opens TweetActivity with a reply
 * that starts with the receiver's marked screen name and continues with getGiftText, whose message
 * and URL follow the device language. containsHashtag, containsUrl, containsMessage and isForYou
 * then look for exactly these pieces in a received tweet. accept calls validate first, which shows
 * one info dialog for the first check that fails. Only when validate succeeds does accept store a
 * gift expiry date in TweechaPreference and hide ads in MainActivity.
 */
package net.galnoren.android.tweecha.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;

import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.TweetActivity;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.DateUtils;
import net.galnoren.util.StringUtils;

/**
 * TweechaGiftのためのユーティリティ
 */
public final class TweechaGift {
  private TweechaGift() {}

  public static final String HASHTAG_TWEECHA_GIFT = "#tweecha_gift";
  /**
   * Both language variants are matched when a tweet is read, whatever the device language, so a
   * gift written on a Japanese device is still recognised on an English one.
   */
  public static final String URL_GIFT_JA = "http://gift-info.example/tweecha-gift/";
  public static final String URL_GIFT_EN = "http://gift-info.example/tweecha-gift_en/";
  public static final String MESSAGE_JA = "さんにtweechaギフトを贈りました。";
  public static final String MESSAGE_EN = "I have sent you a tweecha gift.";

  public static String getGiftUrl(final Context context) {
    return TweechaPrimeUtils.isJapanese(context) ? URL_GIFT_JA : URL_GIFT_EN;
  }

  public static void seeDetails(final Activity activity) {
    final Intent intent =
        new Intent(Intent.ACTION_VIEW, Uri.parse(getGiftUrl(activity)));

    activity.startActivity(intent);
  }

  public static boolean containsHashtag(final String text) {
    return text.contains(HASHTAG_TWEECHA_GIFT);
  }

  public static boolean containsUrl(final String text) {
    return text.contains(URL_GIFT_JA) || text.contains(URL_GIFT_EN);
  }

  public static boolean containsMessage(final String text) {
    return text.contains(MESSAGE_JA) || text.contains(MESSAGE_EN);
  }

  /**
   * このツイートが tweecha gift に該当するツイート文面か判定する。
   * ただし送信者および受信者は考慮しない。
   */
  public static boolean isMessageValid(final String text) {
    // All three parts must appear somewhere in the text, in any order, and each may be in either
    // language, so a tweet with the Japanese message and the English URL still passes.
    return containsHashtag(text)
        && containsUrl(text)
        && containsMessage(text);
  }

  public static boolean isForYou(final String screenName, final String text) {
    final String screenNameWithMark = TwitterUtils.getScreenNameWithMark(screenName);

    // The marked screen name must be followed directly by one space and a message, which is the
    // layout send writes; a mention of the same user elsewhere in the text does not count.
    return text.contains(screenNameWithMark + " " + MESSAGE_JA)
        || text.contains(screenNameWithMark + " " + MESSAGE_EN);
  }

  public static String getMessage(final Context context) {
    return TweechaPrimeUtils.isJapanese(context) ? MESSAGE_JA : MESSAGE_EN;
  }

  public static String getGiftText(final Context context) {
    // On an English device this yields MESSAGE_EN, a space, the hashtag, a space and URL_GIFT_EN,
    // which is exactly what isMessageValid looks for.
    return getMessage(context) + " " + HASHTAG_TWEECHA_GIFT + " " + getGiftUrl(context);
  }

  /**
   * tweecha gift を送信する。<br/>
   * gift の文面を入力済みのツイート画面を開く。
   *
   * @param activity
   * @param screenName tweecha gift を送信する宛先のユーザー @screen_name
   */
  public static void send(final Activity activity, final String screenName) {
    final String screenNameWithMark = TwitterUtils.getScreenNameWithMark(screenName);
    final Intent intent = new Intent(activity, TweetActivity.class);

    intent.putExtra("in_reply_to_screen_name", screenNameWithMark);
    // The text is the marked name, a space, then the gift text, so the receiver's isForYou finds
    // the name, a space and the message next to each other.
    intent.putExtra(
        "tweet_texts",
        String.format("%s ", screenNameWithMark) + getGiftText(activity));

    // 5 is the request code that comes back to the activity's onActivityResult.
    activity.startActivityForResult(intent, 5);
  }

  /**
   * このツイートが自分宛 tweecha gift に該当するツイートか判定する。
   * 該当しない場合は理由を表示する。
   *
   * @param screenName 自分のスクリーン名
   */
  public static boolean validate(
      final Context context, final String screenName, final TweetData tweet) {
    // The checks run in a fixed order and stop at the first failure, so the user sees exactly one
    // reason; result becomes true only when every check passes.
    boolean result = false;
    final TweechaPrimeUtils.TweechaClientType clientType =
        TweechaPrimeUtils.TweechaClientType.get(tweet.getSource());

    // A null client type means the tweet's source matches no TweechaClientType, and accept relies
    // on this check to use the type without its own null test.
    if (null == clientType) {
      DialogUtils.showInfo(
          context,
          context.getString(R.string.info_this_does_not_seem_to_be_a_tweecha_gift_message_sent_from_tweecha_app));
    } else if (!isMessageValid(tweet.getSpannableText())) {
      DialogUtils.showInfo(
          context,
          context.getString(R.string.info_could_not_decipher_tweecha_gift_message));
    } else if (DateUtils.compareTo(tweet.getCreatedAt(), 10, 24) < 0) {
      DialogUtils.showInfo(
          context,
          context.getString(R.string.info_tweecha_gift_is_not_valid_anymore));
    } else if (!isForYou(screenName, tweet.getText())) {
      DialogUtils.showInfo(
          context,
          context.getString(R.string.info_this_does_not_seem_to_be_a_tweecha_gift_addressed_to_you));
    } else if (StringUtils.equals(screenName, tweet.getScreenName())) {
      DialogUtils.showInfo(
          context,
          context.getString(R.string.info_you_cannot_send_a_tweecha_gift_to_yourself));
    } else if (TweechaPrimeUtils.isPrimePlus(context)) {
      DialogUtils.showInfo(
          context,
          context.getString(R.string.info_thank_you_for_using_tweechaprimeplus));
    } else {
      result = true;
    }

    return result;
  }

  /**
   * tweecha gift を受け取る。
   *
   * @param activity
   * @param screenName tweecha gift を受け取るユーザー自身の @screen_name （通常は authorize 済みアカウント）
   * @param tweet tweecha gift が含まれた tweet
   */
  public static void accept(
      final MainActivity activity, final String screenName, final TweetData tweet) {
    if (!validate(activity, screenName, tweet)) {
      return;
    }

    // This is looked up again from the same source; validate has already refused a null type, so
    // it is non-null here.
    final TweechaPrimeUtils.TweechaClientType clientType =
        TweechaPrimeUtils.TweechaClientType.get(tweet.getSource());
    final Calendar calendar = Calendar.getInstance();

    // The expiry is the current time plus the client type's _giftDays; if _giftDays were 30,
    // accepting at noon today would store noon thirty days later.
    calendar.add(Calendar.DATE, clientType._giftDays);
    TweechaPreference.setGiftDateTime(activity, calendar.getTime());
    DialogUtils.showInfo(
        activity,
        activity.getString(
            R.string.info_you_have_received_a_tweecha_gift, tweet.getName(), clientType._giftDays));
    activity.hideAds();
  }
}
