/*
 * Serializable mute rule with a type name, a value to match and a Boolean enabled flag, plus
 * static helpers that ask before adding a rule. Each helper builds an enabled Mute from a MuteType
 * and a value and opens a confirmation dialog. The dialog's listener stores the rule and refreshes
 * the list. The name shown in messages can differ from the stored value.
 */
package net.galnoren.android.tweecha.core.model;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.galnoren.android.model.TwitterUtils;
import net.galnoren.android.util.DialogHelper;

public class Mute implements Serializable {

    private String key = "";
    private Date date = null;
    /**
     * Name, value and enabled start null, so a Mute from the no-argument constructor returns null
     * from those getters.
     */
    private String name = null;
    private String value = null;
    private Boolean enabled = null;

    public Mute() {
    }

    public Mute(String name, String value, Boolean enabled) {
        this.name = name;
        this.value = value;
        this.enabled = enabled;

        this.date = new Date();
        this.key = this.name + ":" + value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getKey() {
        return key;
    }

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public static void showAddDialog(Context c, ListView view, int mainMsg, int statusMsg, MuteType muteType, String value, String name) {
        Mute item = new Mute(muteType.name(), value, true);
        DialogInterface.OnClickListener l = new MuteDialogListener(c, item, view, statusMsg, name);
        // mainMsg is a string resource formatted with the display name; statusMsg goes to the
        // listener for the toast after confirmation.
        DialogHelper.showConfirm(c, c.getString(mainMsg, name), l);
    }

    public static void showAddDialog(Context c, ListView view, int mainMsg, int statusMsg, MuteType muteType, String screenName) {
        showAddDialog(c, view, mainMsg, statusMsg, muteType, screenName, screenName);
    }

    public static void showAddUserDialog(Context c, ListView view, int mainMsg, int statusMsg, String screenName) {
        // The bare screen name is stored, while the prompt and toast use
        // TwitterUtils.prependAt(screenName).
        showAddDialog(c, view, mainMsg, statusMsg, MuteType.user, screenName, TwitterUtils.prependAt(screenName));
    }

    public static void showAddAppDialog(Context c, ListView view, int mainMsg, int statusMsg, String appName) {
        showAddDialog(c, view, mainMsg, statusMsg, MuteType.app, appName);
    }

    public static void showAddTextDialog(Context c, ListView view, int mainMsg, int statusMsg, String text) {
        showAddDialog(c, view, mainMsg, statusMsg, MuteType.text, text);
    }

    public static void showAddTextFromLabel(Context c, ListView view, int mainMsg, int statusMsg, String text) {
        // Keeps the part after the first ": ", so "Text: hello" gives "hello". Text without ": "
        // throws ArrayIndexOutOfBoundsException.
        String str = text.split(": ")[1];
        showAddTextDialog(c, view, mainMsg, statusMsg, str);
    }

    public static void showAddRetweetDialog(Context c, ListView view, int mainMsg, int statusMsg, String text) {
        List users = TwitterUtils.findMentions(text);

        // No mention found means no dialog is shown.
        if (users == null || users.size() == 0) {
            return;
        }

        String user = (String) users.get(0);

        // Only the first mention is used: stored through stripAt, shown as found.
        showAddDialog(c, view, mainMsg, statusMsg, MuteType.retwees, TwitterUtils.stripAt(user), user);
    }

}
