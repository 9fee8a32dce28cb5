/*
 * Callback for clicks on a timeline's read-more row.
 */
package net.galnoren.android.tweecha.core.action;

import android.view.View;

public interface ReadMoreListener {
    public void onReadMore(View view, int position, long id);
}
