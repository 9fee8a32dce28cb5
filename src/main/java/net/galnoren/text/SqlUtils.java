/*
 * Builds SQL text by joining values into a comma-separated list and by substituting placeholder
 * tokens in query templates.
 */
package net.galnoren.text;

public final class SqlUtils {
  public static String join(Object[] values, Boolean isEscape) {
    final StringBuilder sb = new StringBuilder();
    // With quoting, each value is wrapped in single quotes, so {a, O'Brien} becomes 'a',
    // 'O''Brien'.
    final String escape = isEscape ? "'" : "";
    for (int i = 0; i < values.length; i++) {
      final String value = values[i].toString();
      // quoted values get their single quotes doubled
      sb.append(", " + escape + (isEscape ? value.replace("'", "''") : value) + escape);
    }

    // remove first ", "
    return sb.toString().substring(2);
  }

  public static String join(String[] values) {
    return join(values, true);
  }

  public static String escapeWildcards(String s) {
    // Puts a literal $ before each % or _, so 50%_off becomes 50$%$_off. This matches the $ that
    // replaceEscapeChar inserts.
    return s.replaceAll("([%_])", "\\$$1");
  }

  public static String replaceTableName(String sql, String tableName) {
    return sql.replace("%TABLE_NAME%", tableName);
  }

  public static String replaceEscapeChar(String sql) {
    return sql.replace("%ESCAPE_CHAR%", "$");
  }

  public static String replaceLimit(String sql, int limit) {
    return sql.replace("%LIMIT%", String.valueOf(limit));
  }
}
