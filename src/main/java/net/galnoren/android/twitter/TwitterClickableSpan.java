/*
 * ClickableSpan that passes a tap on to a callback. The callback gets the context and string fixed
 * at construction; the tapped view itself is not passed on.
 */
package net.galnoren.android.twitter;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Twitterタイムライン上でのクリック処理を行うクラス
 */
class TwitterClickableSpan extends ClickableSpan {
    private Context _context;
    private TwitterClickableSpanCallback _callback;
    private String _text;

    /**
     * @param context コンテキスト
     * @param callback コールバック関数
     * @param text クリック時にコールバックへ渡す文字列
     */
    public TwitterClickableSpan(Context context, TwitterClickableSpanCallback callback, String text) {
        _context = context;
        _callback = callback;
        _text = text;
    }

    @Override
    public void onClick(View view) {
        // The callback is called without a null check, so it must be set.
        _callback.callback(_context, _text);
    }
}
