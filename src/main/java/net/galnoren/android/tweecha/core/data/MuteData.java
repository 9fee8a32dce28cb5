/*
 * Serializable mute rule that pairs a category with the text to mute and an enabled flag, keyed by
 * category and text. The static mute helpers build a rule and ask the user to confirm it in a
 * dialog. Only on the positive button do they write it through the SQLite helper, redraw the list
 * and show a toast. Each per-category helper turns its input into a stored text and a display text
 * before calling the main mute method.
 */
package net.galnoren.android.tweecha.core.data;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.galnoren.android.tweecha.core.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.util.DialogUtils;

public class MuteData implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum MuteCategory {
        /**
         * Categories are stored by their name(), so renaming a constant changes both the stored
         * category and the key built from it.
         */
        user, app, text, retwees
    }

    private String _key = "";
    private Date _modifiedAt = null;
    private String _category;
    private String _text;
    /**
     * This is a boxed Boolean, so the no-argument constructor leaves it null rather than false.
     */
    private Boolean _isEnabled;

    public MuteData() {
    }
    public MuteData(String category, String text, Boolean isEnabled) {

        _category = category;
        _text = text;
        _isEnabled = isEnabled;

        _modifiedAt = new Date();
        // Example: category "user" with text "abc" gives "user:abc".
        _key = _category + ":" + _text;
    }

    public void setKey(String key) {
        _key = key;
    }

    public void setModifiedAt(Date modifiedAt) {
        _modifiedAt = modifiedAt;
    }

    public void setCategory(String category) {
        _category = category;
    }

    public void setText(String text) {
        _text = text;
    }

    public void setEnabled(Boolean isEnabled) {
        _isEnabled = isEnabled;
    }

    public String getKey() {
        return _key;
    }

    public Date getModifiedAt() {
        return _modifiedAt;
    }

    public String getCategory() {
        return _category;
    }

    public String getText() {
        return _text;
    }

    public Boolean isEnabled() {
        return _isEnabled;
    }

    public static void mute(final Context context, final ListView listView, int confResId,
            int infoResId, MuteCategory muteCategory, String text, String displayText) {

        // The rule is built before the dialog opens, so its timestamp is when the dialog was
        // shown, not when the user confirmed.
        final MuteData muteData = new MuteData(muteCategory.name(), text, true);

        // confResId is formatted with displayText as its argument, and infoResId is formatted the
        // same way for the toast.
        DialogUtils.showConfirm(context, context.getString(confResId, displayText),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The dialog is dismissed for any button, but only BUTTON_POSITIVE saves
                        // the rule.
                        dialog.dismiss();
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            TweechaSQLiteOpenHelper.getInstance(context)
                                    .insertOrReplaceMute(muteData);
                            // After the write, invalidateViews makes the list redraw its visible
                            // rows.
                            listView.invalidateViews();
                            DialogUtils.showInfoToast(context, context.getString(infoResId, displayText));
                        }
                    }
                });
    }
    public static void mute(Context context, ListView listView, int confResId,
            int infoResId, MuteCategory muteCategory, String text) {
        mute(context, listView, confResId, infoResId, muteCategory, text, text);
    }

    public static void muteUser(Context context, ListView listView, int confResId,
            int infoResId, String screenName) {

        // The bare screen name is stored, while the dialog and toast show it with the mark added
        // by getScreenNameWithMark.
        mute(context, listView, confResId, infoResId, MuteData.MuteCategory.user, screenName,
                TwitterUtils.getScreenNameWithMark(screenName));
    }
    public static void muteApp(Context context, ListView listView, int confResId,
            int infoResId, String appName) {

        mute(context, listView, confResId, infoResId, MuteData.MuteCategory.app, appName);
    }
    public static void muteText(Context context, ListView listView, int confResId,
            int infoResId, String text) {

        mute(context, listView, confResId, infoResId, MuteData.MuteCategory.text, text);
    }
    public static void muteHashtag(Context context, ListView listView, int confResId,
            int infoResId, String hashtag) {

        // ": " 以降をハッシュタグとして取り出す
        String [] parts = hashtag.split(": ");
        // The argument must contain ": ", or parts has one element and parts[1] throws. Example:
        // "x: #abc" gives "#abc", which is then muted in the text category.
        String hashtagOnly = parts[1];

        muteText(context, listView, confResId, infoResId, hashtagOnly);
    }
    public static void muteRetweets(Context context, ListView listView, int confResId,
            int infoResId, String sourceTitle) {

        final List<String> screenNameList = TwitterUtils.matchScreenName(sourceTitle);
        // Only the first matched screen name is used. When nothing matches, no dialog is shown and
        // nothing is saved.
        if (screenNameList != null && screenNameList.size() != 0) {
            final String screenName = screenNameList.get(0);
            // The name is stored without its mark, while the dialog shows it as matched.
            mute(context, listView, confResId, infoResId,
                    MuteData.MuteCategory.retwees, TwitterUtils.getScreenNameWithoutMark(screenName), screenName);
        }
    }
}
