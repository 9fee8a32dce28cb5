/*
 * Treats a null array and a zero-length array alike as empty.
 */
package net.galnoren.text;

public class ArrayUtils {
  public static boolean isEmpty(Object[] a) {
    return null == a || 0 == a.length;
  }
}
