/*
 * Turns a Throwable into a user-facing dialog: create runs buildMessage, which picks a DialogType
 * and localized text, then hands both to DialogHelper.showDialog. For a TwitterException the
 * choice goes in a fixed order: a mapped error code first, then the exception's own message when
 * the API error message is empty, then substring tests on the API message, then two specific
 * codes, then a generic wrapper. Any other throwable keeps the level given to the constructor and
 * takes its text from DialogHelper.buildErrorMessage. The options store supplies extra values such
 * as screen_name, action and addition.
 */
package net.galnoren.android.tweecha.core.action;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Locale;

import twitter4j.TwitterException;

import net.galnoren.ValueStore;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.android.util.DialogType;
import net.galnoren.android.util.MessageLevel;
import net.galnoren.text.StringUtils;

/**
 *  Twitterエラーをスマートに処理するダイアログビルダー
 *
 */
public class ErrorDialogBuilder {

    private Context context = null;
    /**
     * Once this is Toast, setLevel refuses every later change.
     */
    private DialogType level = DialogType.Error;
    /**
     * Read only for non-Twitter errors, where it goes to DialogHelper.buildErrorMessage.
     */
    private MessageLevel type = MessageLevel.Error;
    private Throwable throwable = null;
    private ValueStore options = null;
    private String message = "";

    public ErrorDialogBuilder(Context context, DialogType level, MessageLevel type, Throwable throwable,
            ValueStore options) {
        this.context = context;
        this.level = level;
        this.type = type;
        this.throwable = throwable;
        // A null options argument becomes an empty ValueStore, so every later getValue call can
        // run without a null check.
        this.options = options == null ? new ValueStore() : options;
    }

    /**
     * Toast is sticky: if the current level is Toast, the new level is ignored. For example, a
     * builder constructed with Toast stays Toast even when a rate-limit error asks for Alert,
     * though the message text still changes.
     */
    public void setLevel(DialogType level) {
        if (DialogType.Toast == this.level) {
            return;
        }
        this.level = level;
    }

    private void buildMessage() {
        if (throwable instanceof TwitterException) {
            TwitterException te = (TwitterException) throwable;
            // asString lets the contains() checks below run on a missing error message.
            String errorMessage = StringUtils.asString(te.getErrorMessage());
            // A code found in TwitterErrorMapping wins over every text test below; fromCode
            // returns null for codes without an entry, so code 226 falls through to the later code
            // checks.
            TwitterErrorMapping error = TwitterErrorMapping.fromCode(te.getErrorCode());
            if (null != error) {
                setLevelAndMessage(error.level, context.getString(error.messageResId));
            } else if (StringUtils.isEmpty(errorMessage)) {
                // With no API error message, the exception's own message is tested instead; the
                // first phrase that matches decides.
                String message = te.getMessage();
                if (StringUtils.isEmpty(message)) {
                    setLevelAndMessage(DialogType.Infomation, context.getString(ResourceIds.error_connection_failed));
                } else if (message.contains("No authentication challenges found")) {
                    setLevelAndMessage(DialogType.Infomation, context.getString(ResourceIds.error_no_authentication_challenges_found));
                } else if (message.contains("authentication challenge is null")) {
                    setLevelAndMessage(DialogType.Infomation, context.getString(ResourceIds.error_no_authentication_challenges_found));
                } else if (message.contains("failed to connect")) {
                    setLevelAndMessage(DialogType.Infomation, context.getString(ResourceIds.error_connection_failed));
                }  else if (message.contains("Unable to resolve")) {
                    setLevelAndMessage(DialogType.Infomation, context.getString(ResourceIds.error_connection_failed));

                } else if (message.contains("Not authorized")) {
                    setLevelAndMessage(
                            DialogType.Toast,
                            context.getString(ResourceIds.error_tweets_are_protected, options.getValue("screen_name", "???")));

                } else if (message.contains("Socket is closed")) {
                    setLevelAndMessage(DialogType.Infomation, context.getString(ResourceIds.error_socket_is_closed));

                } else if (message.toLowerCase(Locale.ENGLISH).contains("broken pipe")) {
                    // Only this phrase is matched case-insensitively; lower-casing with
                    // Locale.ENGLISH keeps the result independent of the device locale.
                    setLevelAndMessage(DialogType.Infomation, context.getString(ResourceIds.error_broken_pipe));

                } else if (message.contains("but it has been refused")) {
                    // The action option separates a refused retweet, shown as a toast saying it
                    // was already tweeted, from other refused actions.
                    if (options.getValue("action", "").equals("retweet")) {
                        setLevelAndMessage(DialogType.Toast, context.getString(ResourceIds.error_already_tweeted));
                    } else {
                        setLevelAndMessage(DialogType.Infomation, context.getString(ResourceIds.error_not_allowed));
                    }

                } else {
                    setLevelAndMessage(DialogType.Infomation, context.getString(ResourceIds.error_from_twitter, message));
                }
            } else if (errorMessage.contains("Could not find status")) {
                setLevelAndMessage(
                        DialogType.Toast,
                        context.getString(ResourceIds.error_could_not_find_status));

            } else if (errorMessage.contains("This account is currently suspended")) {
                setLevelAndMessage(
                        DialogType.Infomation,
                        context.getString(ResourceIds.error_account_is_suspended));

            } else if (errorMessage.contains("that page does not exist")) {
                setLevelAndMessage(
                        DialogType.Infomation,
                        context.getString(ResourceIds.error_page_not_exist));

            } else if (errorMessage.contains("not authorized to see this status")) {
                // With no screen_name option, a general message is shown; with one, a toast names
                // the protected account.
                String screenName = options.getValue("screen_name", null);
                if (StringUtils.isEmpty(screenName)) {
                    setLevelAndMessage(
                            DialogType.Infomation,
                            context.getString(ResourceIds.error_not_authorized_to_see_this_status));

                } else {
                    setLevelAndMessage(
                            DialogType.Toast,
                            context.getString(ResourceIds.error_account_is_protected, screenName));

                }
            } else if (errorMessage.contains("Not authorized")) {
                // A message containing the lowercase "not authorized to see this status" is caught
                // by the earlier branch and never reaches this one.
                setLevelAndMessage(
                        DialogType.Toast,
                        context.getString(ResourceIds.error_tweets_are_protected, options.getValue("screen_name", "???")));

            } else if (errorMessage.contains("Status is a duplicate")) {
                setLevelAndMessage(
                        DialogType.Toast,
                        context.getString(ResourceIds.error_already_tweeted));

            } else if (errorMessage.contains("Rate limit exceeded")) {
                // Rate limit exceeded

                setLevelAndMessage(
                        DialogType.Alert,
                        context.getString(ResourceIds.error_rate_limit_exceeded));

            } else if (errorMessage.contains("Connection reset by peer")) {
                // Connection reset by peer

                setLevelAndMessage(
                        DialogType.Alert,
                        context.getString(ResourceIds.error_connection_reset_by_peer));

            } else if (TwitterErrorCode.it_might_be_automated.code == te.getErrorCode()) {
                // These code checks run only after every text test has failed. Both wrap the API
                // message in please_check_the_latest_information inside error_from_twitter.
                setLevelAndMessage(
                        DialogType.Alert,
                        context.getString(ResourceIds.error_from_twitter,
                                context.getString(ResourceIds.please_check_the_latest_information, errorMessage)));

            } else if (TwitterErrorCode.application_cannot_perform_write_actions.code == te.getErrorCode()) {
                setLevelAndMessage(
                        DialogType.Alert,
                        context.getString(ResourceIds.error_from_twitter,
                                context.getString(ResourceIds.please_check_the_latest_information, errorMessage)));
            } else {
                // Twitter特有の状態

                setLevelAndMessage(
                        DialogType.Alert,
                        context.getString(ResourceIds.error_from_twitter, errorMessage));
            }
        } else {
            // TwitterException以外

            message = DialogHelper.buildErrorMessage(context, this.type, throwable, options.getValue("addition", null));
        }
    }

    /**
     * Text set here is overwritten by create, because buildMessage assigns a message on every
     * path. The level change follows the Toast rule of setLevel.
     */
    public void setLevelAndMessage(DialogType level, String message) {
        setLevel(level);
        this.message = message;
    }

    /**
     * Each call rebuilds the message from the throwable, then shows the dialog and returns it cast
     * to AlertDialog.
     */
    public AlertDialog create() {
        buildMessage();
        return (AlertDialog) DialogHelper.showDialog(this.level, context, this.message, null);
    }
}
