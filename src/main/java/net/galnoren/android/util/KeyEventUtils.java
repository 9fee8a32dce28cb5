/*
 * Reports true only for a Back key press-down, so a key handler can consume it; releases and other
 * keys give false.
 */
package net.galnoren.android.util;

import android.view.KeyEvent;

public class KeyEventUtils {
    /** Backキーの入力を捨てる */
    public static boolean disableBack(KeyEvent event) {
        return ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (KeyEvent.KEYCODE_BACK == event.getKeyCode()));
    }
}
