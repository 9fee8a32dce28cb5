/*
 * Intent action and category strings for handing tweet text to an external text-replacement app;
 * actionName holds the literal string each constant sends.
 */
package net.galnoren.android.model;

public enum SimejiAction
{
    ACTION_LAUNCH_MUSHROOM ("ACTION_LAUNCH_MUSHROOM"),
    ACTION_INTERCEPT("com.adamrocker.android.simeji.ACTION_INTERCEPT"),
    REPLACE("com.adamrocker.android.simeji.REPLACE");

    public final String actionName;

    private SimejiAction(String actionName)
    {
        this.actionName = actionName;
    }
}
