/*
 * Ties selected TwitterErrorCode values to a dialog level, a localized message resource and an
 * English fallback text. ErrorDialogBuilder uses a match found here ahead of every text-based
 * check. Each current entry uses DialogType.Infomation.
 */
package net.galnoren.android.tweecha.core.action;

import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.util.DialogType;

public enum TwitterErrorMapping {

    dm_already_sent(
            TwitterErrorCode.dm_already_sent,
            DialogType.Infomation,
            ResourceIds.error_dm_already_sent,
            "There was an error sending your message: Whoops! You already said that."),

    user_has_been_suspended(
            TwitterErrorCode.user_has_been_suspended,
            DialogType.Infomation,
            ResourceIds.twitter_error_user_has_been_suspended,
            "User has been suspended."),

    your_account_is_suspended(
            TwitterErrorCode.your_account_is_suspended,
            DialogType.Infomation,
            ResourceIds.twitter_error_your_account_is_suspended,
            "Your account is suspended and is not permitted to acces this feature."),

    you_have_been_blocked(
            TwitterErrorCode.you_have_been_blocked,
            DialogType.Infomation,
            ResourceIds.twitter_error_you_have_been_blocked,
            "You have been blocked from following this account at the request of the user."),

    missing_or_invalid_parameter(
            TwitterErrorCode.missing_or_invalid_parameter,
            DialogType.Infomation,
            ResourceIds.twitter_error_missing_or_invalid_url_parameter,
            "Missing or invalid url parameter."),

    could_not_authenticate_you(
            TwitterErrorCode.could_not_authenticate_you,
            DialogType.Infomation,
            ResourceIds.twitter_error_could_not_authenticate_you,
            "Could not authenticate you."),

    already_retweeted(TwitterErrorCode.already_retweeted,
            DialogType.Infomation,
            ResourceIds.twitter_error_already_retweeted,
            "You have already retweeted this tweet."),

    /**
     * The lone semicolon ends the constant list; a new mapping goes before it.
     */
    ;

    public final TwitterErrorCode twitterError;
    public final DialogType level;
    public final int messageResId;
    public final String fallbackMessage;

    TwitterErrorMapping(TwitterErrorCode twitterError, DialogType level, int messageResId, String fallbackMessage) {
        this.twitterError = twitterError;
        this.level = level;
        this.messageResId = messageResId;
        this.fallbackMessage = fallbackMessage;
    }

    /**
     * Scans the entries in declaration order and returns the first whose code matches. Codes
     * without an entry, such as 139 (already_favorited) or 226, return null, so callers must check
     * the result before using it.
     */
    public static TwitterErrorMapping fromCode(int code) {
        for (TwitterErrorMapping value : values()) {
            if (value.twitterError.code == code) {
                return value;
            }
        }
        return null;
    }
}
