/*
 * Reduces a search query by lowercasing with the English locale, deleting the listed words, then
 * deleting every listed punctuation, whitespace and single character, and trimming.
 */
package net.galnoren.twitter;

import java.util.Locale;

public final class SearchTextNormalizer {
  public static String normalize(String q) {
    return q.toLowerCase(Locale.ENGLISH)
      .replaceAll("(\u5b9a\u671f|@null|@tos|\u5e83\u544a|\u89e3\u9664|\u524a\u9664|\u9664\u53bb|\u306f\u3044|\u6d88\u3059)", "")
      .replaceAll("[,.\u30fb\u3001\u3002\\s\u30fc\uff5e\uff01#\uff03!\u25cb_\uff3f?\uff1f\u3000\u306f\u306e\u3092\u3067\u304c\u3088\u3068]", "")
      .trim();
  }
}
