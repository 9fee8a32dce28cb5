/*
 * Converts strings to and from arrays of Unicode code points, so substrings are cut by code point
 * rather than by UTF-16 char and surrogate pairs stay whole.
 */
package net.galnoren.text;

public class CodePointUtils {
  public static int[] toCodePoints(String src) {
    int[] dst = new int[src.codePointCount(0, src.length())];
    for (int i = 0, j = 0; i < src.length(); ++j) {
      int codePoint = src.codePointAt(i);
      dst[j] = codePoint;
      // Advance one or two chars, so a surrogate pair fills a single slot.
      i += Character.charCount(codePoint);
    }
    return dst;
  }

  public static String fromCodePoints(int[] codePoints) {
    return new String(codePoints, 0, codePoints.length);
  }

  public static String substring(String s, int from, int to) {
    int[] codePoints = toCodePoints(s);
    if (codePoints.length < to) {
      to = codePoints.length;
    }

    int to_i = to - from;
    String text = "";
    if (0 < to_i) {
      int[] codePoints_i = new int[to_i];
      for (int i = from, j = 0; i < to; ++i, ++j) {
        codePoints_i[j] = codePoints[i];
      }
      text = CodePointUtils.fromCodePoints(codePoints_i);
    }
    return text;
  }

  /**
   * Passing the char length relies on the clamp in substring: "hi😀" has 4 chars but 3 code points,
   * so from 1 the end clamps to 3 and the result is "i😀".
   */
  public static String substring(String s, int from) {
    return substring(s, from, s.length());
  }
}
