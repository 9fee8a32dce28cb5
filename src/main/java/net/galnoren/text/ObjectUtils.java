/*
 * Returns the first non-null argument; all-null or no arguments throw IllegalArgumentException.
 */
package net.galnoren.text;

public final class ObjectUtils {
  public static Object firstNonNull(Object... values) {
    for (Object o : values) {
      if (null != o) {
        return o;
      }
    }
    throw new IllegalArgumentException("There is no valid value.");
  }
}
