/*
 * Lists the kinds of timeline row, each with a fixed integer code, and maps a code back to its
 * kind.
 */
package net.galnoren.android.model;

public enum TweetKind {
  read_more(0),
  status(1),
  user(2),
  message(3),
  tweet(4),
  notification(5),
  spacer(999);

  private int code;

  TweetKind(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  public static TweetKind fromCode(int code) {
    for(TweetKind kind: TweetKind.values()) {
      if(kind.getCode() == code) {
        return kind;
      }
    }
    // Codes that match no kind, such as 6, give null, so callers must handle a null result.
    return null;
  }
}
