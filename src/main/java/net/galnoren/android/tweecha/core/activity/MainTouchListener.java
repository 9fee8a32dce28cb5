/*
 * When the finger lifts from the touched view, refreshes the current main list if it is already at
 * the top and otherwise scrolls it to the top. Returning false leaves the event to the view's own
 * handling.
 */
package net.galnoren.android.tweecha.core.activity;

import android.view.MotionEvent;
import android.view.View;

class MainTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    MainTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (activity.isListAtTop()) {
                    activity.refreshCurrent(true, true);
                } else {
                    activity.scrollListToTop();
                }
                break;
        }

        return false;
    }
}
