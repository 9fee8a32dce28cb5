/*
 * Null lists and zero-size lists both count as empty.
 */
package net.galnoren.text;

import java.util.List;

public class ListUtils {
  public static boolean isNotEmpty(List list) {
    return (null != list) && (0 < list.size());
  }
}
