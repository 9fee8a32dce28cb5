/*
 * Wraps a piece of clickable text so that a tap passes the stored context and clicked string to a
 * callback, which decides what the click does.
 */
package net.galnoren.android.tweecha.core.util;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import net.galnoren.android.twitter.TwitterClickableSpanCallback;

class TwitterClickableSpan extends ClickableSpan {
	private Context _context;
	private TwitterClickableSpanCallback _callback;
	private String _text;

	public TwitterClickableSpan(Context context, TwitterClickableSpanCallback callback, String clickString) {
		_context = context;
		_callback = callback;
		_text = clickString;
	}

	@Override
	public void onClick(View widget) {
		_callback.callback(_context, _text);
	}
}
