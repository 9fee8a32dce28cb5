/*
 * Recomputes the profile editor's character count on every change to the watched text; the before
 * and after callbacks do nothing. The boolean that updateCountText returns is ignored here.
 */
package net.galnoren.android.tweecha.core.activity;

import android.text.Editable;
import android.text.TextWatcher;

class ProfileTextWatcher implements TextWatcher {

  final EditProfileActivity activity;

  ProfileTextWatcher(EditProfileActivity activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    activity.updateCountText(s);
  }

  @Override
  public void afterTextChanged(Editable s) {

  }

}
