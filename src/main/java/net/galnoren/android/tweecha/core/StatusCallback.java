/*
 * Callback whose one method receives a String; UserStreamManager stores an implementation.
 */
package net.galnoren.android.tweecha.core;

public interface StatusCallback {

    void onText(String string);

}
