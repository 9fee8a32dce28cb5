/*
 * Actions whose intent action string is the jp.r246.twicca. prefix plus the constant's name, built
 * by toActionName.
 */
package net.galnoren.android.model;

public enum TwiccaAction
{
    ACTION_SHOW_TWEET,
    ACTION_EDIT_TWEET,
    ACTION_SHOW_USER,
    ACTION_UPLOAD,
    ACTION_PLUGIN_SETTINGS;

    public static String toActionName(TwiccaAction action)
    {
        return "jp.r246.twicca." + action.name();
    }
}
