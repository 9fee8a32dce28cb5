/*
 * Names the kinds of notification a TweetData can carry, and parses a stored name back into one of
 * them.
 */
package net.galnoren.android.model;

import net.galnoren.text.StringUtils;

public enum NotificationType {
  undefined,
  retweet,
  favorite,
  follow,
  list,
  quot;

  /**
   * An empty value maps to undefined, and so does an unknown name, because valueOf throws and the
   * catch maps that to undefined. valueOf is case-sensitive, so "Retweet" also gives undefined.
   */
  public static NotificationType parse(String value) {
    NotificationType type;
    if(StringUtils.isEmpty(value)) {
      type = undefined;
    }
    else {
      try {
        type = valueOf(value);
      }
      catch(Exception e) {
        type = undefined;
      }
    }
    return type;
  }
}
