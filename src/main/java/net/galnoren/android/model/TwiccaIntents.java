/*
 * Builds and starts intents that hand tweets, users, edits and media to plugin apps, using the
 * action, category and extra names from the enums. shareTweet, shareUser and openPluginSettings go
 * through a chooser with no title. editTweet, uploadMedia and interceptEditTweet use
 * startActivityForResult with the caller's request code and show errorMessage in an info dialog
 * when no app handles the intent. Numeric ids and times go out as strings via StringUtils.valueOf.
 */
package net.galnoren.android.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.StringUtils;

public final class TwiccaIntents
{
    public static void shareTweet(Context context, TweetData tweet)
    {
        Intent intent;
        intent = new Intent(TwiccaAction.toActionName(TwiccaAction.ACTION_SHOW_TWEET));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(TwiccaExtra.text.extraName, tweet.getText());
        // Ids and the timestamp are put as strings, not longs, so receivers have to read them as
        // string extras.
        intent.putExtra(TwiccaExtra.id.extraName, StringUtils.valueOf(tweet.getTweetId()));
        // created_at is the creation Date as epoch milliseconds from getTime().
        intent.putExtra(TwiccaExtra.created_at.extraName, StringUtils.valueOf(tweet.getCreatedAt().getTime()));
        intent.putExtra(TwiccaExtra.source.extraName, tweet.getSource());
        intent.putExtra(TwiccaExtra.in_reply_to_status_id.extraName, StringUtils.valueOf(tweet.getInReplyToStatusId()));
        intent.putExtra(TwiccaExtra.user_screen_name.extraName, tweet.getScreenName());
        intent.putExtra(TwiccaExtra.user_name.extraName, tweet.getName());
        intent.putExtra(TwiccaExtra.user_id.extraName, StringUtils.valueOf(tweet.getUserId()));
        // Four profile image sizes go out under separate keys, read straight from the tweet's
        // public fields.
        intent.putExtra(TwiccaExtra.user_profile_image_url.extraName, tweet.originalProfileImageUrl);
        intent.putExtra(TwiccaExtra.user_profile_image_url_mini.extraName, tweet.miniProfileImageUrl);
        intent.putExtra(TwiccaExtra.user_profile_image_url_normal.extraName, tweet.profileImageUrl);
        intent.putExtra(TwiccaExtra.user_profile_image_url_bigger.extraName, tweet.biggerProfileImageUrl);
        // createChooser lets the user pick among the matching plugins each time; the null argument
        // means no chooser title is set.
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void editTweet(Activity activity, int requestCode, String errorMessage, TweetEditData edit)
    {
        Intent intent;
        intent = new Intent(TwiccaAction.toActionName(TwiccaAction.ACTION_EDIT_TWEET));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(TwiccaExtra.text.extraName, edit.text);
        // Edit fields are passed in whatever types TweetEditData holds, without the string
        // conversion that shareTweet applies.
        intent.putExtra(TwiccaExtra.in_reply_to_status_id.extraName, edit.inReplyToStatusId);
        intent.putExtra(TwiccaExtra.prefix.extraName, edit.prefix);
        intent.putExtra(TwiccaExtra.suffix.extraName, edit.suffix);
        intent.putExtra(TwiccaExtra.user_input.extraName, edit.userInput);
        intent.putExtra(TwiccaExtra.cursor.extraName, edit.cursor);

        // When no activity handles the intent, startActivityForResult throws
        // ActivityNotFoundException; catching it shows errorMessage instead of crashing the
        // caller.
        try
        {
            activity.startActivityForResult(intent, requestCode);
        }
        catch (ActivityNotFoundException exception)
        {
            DialogHelper.showInfo(activity, errorMessage);
        }
    }

    public static void uploadMedia(Activity activity, int requestCode, String errorMessage, Uri uri,
            String supplement, String account, String attachTo)
    {
        Intent intent;
        intent = new Intent(TwiccaAction.toActionName(TwiccaAction.ACTION_UPLOAD));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Grants the receiving app read access to the content uri for this intent only.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setData(uri);
        intent.putExtra(TwiccaExtra.text.extraName, supplement);
        // The account's screen name goes under the namespaced key, not under user_screen_name.
        intent.putExtra(TwiccaExtra.twicca_user_screen_name.extraName, account);
        // attachTo travels under the in-reply-to key.
        intent.putExtra(TwiccaExtra.in_reply_to_status_id.extraName, attachTo);

        try
        {
            activity.startActivityForResult(intent, requestCode);
        }
        catch (ActivityNotFoundException exception)
        {
            DialogHelper.showInfo(activity, errorMessage);
        }
    }

    public static void shareUser(Context context, UserProfile user, UserProfile owner, boolean shareOwner)
    {
        Intent intent;
        intent = new Intent(TwiccaAction.toActionName(TwiccaAction.ACTION_SHOW_USER));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // shareOwner selects the OWNER or USER category, so a receiver filtering on one of them
        // matches only that kind of share.
        intent.addCategory(TwiccaCategory.toCategoryName(shareOwner ? TwiccaCategory.OWNER : TwiccaCategory.USER));
        // The user's screen name is the main text. The other user fields use plain string keys,
        // and the owner's fields repeat them with an owner_ prefix.
        intent.putExtra(TwiccaExtra.text.extraName, user.getScreenName());
        intent.putExtra("name", user.getName());
        intent.putExtra(TwiccaExtra.id.extraName, StringUtils.valueOf(user.getId()));
        intent.putExtra("location", user.getLocation());
        intent.putExtra("url", user.getUrl());
        intent.putExtra("description", user.getDescription());
        intent.putExtra(TwiccaExtra.user_profile_image_url.extraName, user.originalProfileImageUrl);
        intent.putExtra(TwiccaExtra.user_profile_image_url_mini.extraName, user.miniProfileImageUrl);
        intent.putExtra(TwiccaExtra.user_profile_image_url_normal.extraName, user.profileImageUrl);
        intent.putExtra(TwiccaExtra.user_profile_image_url_bigger.extraName, user.biggerProfileImageUrl);
        // owner is dereferenced whatever shareOwner is, so callers must always pass one.
        intent.putExtra("owner_screen_name", owner.getScreenName());
        intent.putExtra("owner_name", owner.getName());
        intent.putExtra("owner_id", StringUtils.valueOf(owner.getId()));
        intent.putExtra("owner_location", owner.getLocation());
        intent.putExtra("owner_url", owner.getUrl());
        intent.putExtra("owner_description", owner.getDescription());
        intent.putExtra("owner_profile_image_url", owner.originalProfileImageUrl);
        intent.putExtra("owner_profile_image_url_mini", owner.miniProfileImageUrl);
        intent.putExtra("owner_profile_image_url_normal", owner.profileImageUrl);
        intent.putExtra("owner_profile_image_url_bigger", owner.biggerProfileImageUrl);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void openPluginSettings(Context context)
    {
        Intent intent;
        intent = new Intent(TwiccaAction.toActionName(TwiccaAction.ACTION_PLUGIN_SETTINGS));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends only the action and default category, with no extras.
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void interceptEditTweet(Activity activity, int requestCode, String errorMessage, TweetEditData edit)
    {
        Intent intent;
        // Uses the intercept action with REPLACE as the category and puts the text under
        // replace_key. The prefix, suffix, user input and cursor of edit are not sent, unlike
        // editTweet.
        intent = new Intent(SimejiAction.ACTION_INTERCEPT.actionName);
        intent.addCategory(SimejiAction.REPLACE.actionName);
        intent.putExtra(SimejiExtra.replace_key.name(), edit.text);

        try
        {
            activity.startActivityForResult(intent, requestCode);
        }
        catch (ActivityNotFoundException exception)
        {
            DialogHelper.showInfo(activity, errorMessage);
        }
    }
}
