package net.galnoren.android.text;

import android.net.Uri;
import android.widget.TextView;

public interface OnUrlClickListener {
	/**
	 * Callback method to be invoked when an URL in this view has been clicked.
	 *
	 * @param widget
	 *            The text view
	 * @param uri
	 *            The clicked URL
	 */
	public abstract boolean onUrlClick(TextView widget, Uri uri);
}
