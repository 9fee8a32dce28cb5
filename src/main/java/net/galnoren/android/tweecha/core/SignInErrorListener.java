/*
 * Dialog button listener for sign-in errors that keeps its owning client; its click does nothing
 * beyond the dialog closing.
 */
package net.galnoren.android.tweecha.core;

import android.content.DialogInterface;

class SignInErrorListener implements DialogInterface.OnClickListener {

    /** 所有者 */
    final SignInWebViewClient owner;
    
    SignInErrorListener(SignInWebViewClient owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // DO NOTHING
    }
    
}
