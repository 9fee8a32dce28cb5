/*
 * Runnable that calls resizeHeaderImage on the profile editor when a handler or view runs it.
 */
package net.galnoren.android.tweecha.core.activity;

class ProfileUpdateRunnable implements Runnable {

  final EditProfileActivity activity;

  ProfileUpdateRunnable(EditProfileActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.resizeHeaderImage();
  }

}
