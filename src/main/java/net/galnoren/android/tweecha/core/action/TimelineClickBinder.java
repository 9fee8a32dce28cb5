/*
 * Holds what a timeline's item clicks need and installs the click handler on the ListView during
 * construction. The handler reads key, activity and the read-more listener from this object at
 * click time, so a listener set later with setListener still applies to later clicks.
 */
package net.galnoren.android.tweecha.core.action;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

public class TimelineClickBinder {

    ReadMoreListener readMoreListener;

    public final String key;
    public final Activity activity;
    public final View view;
    public final ListView listView;

    public TimelineClickBinder(String key, Activity activity, View view, ListView listView) {
        this.key = key;
        this.activity = activity;
        this.view = view;
        this.listView = listView;

        bindItemClick();
    }

    public void setListener(ReadMoreListener readMoreListener) {
        this.readMoreListener = readMoreListener;
    }

    public void bindItemClick() {
        listView.setOnItemClickListener(new TimelineItemClickListener(this));
    }
}
