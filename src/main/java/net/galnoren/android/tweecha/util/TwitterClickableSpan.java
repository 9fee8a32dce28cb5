/*
 * A ClickableSpan that, when tapped, passes its stored context and text to the callback; the view
 * that was clicked is ignored.
 */
package net.galnoren.android.tweecha.util;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import net.galnoren.android.twitter.TwitterClickableSpanCallback;

class TwitterClickableSpan extends ClickableSpan {

    public TwitterClickableSpan(Context context, TwitterClickableSpanCallback callback, String text) {
        super();
        _context = context;
        _callback = callback;
        _text = text;
    }

    private Context _context;
    private TwitterClickableSpanCallback _callback;
    private String _text;

    @Override
    public void onClick(View widget) {
        _callback.callback(_context, _text);
    }
}
