/*
 * Query markers, each carrying its literal query text in value.
 */
package net.galnoren.twitter;

public enum TextMarker {
  Question("?"),
  Positive(":)"),
  Negative(":("),
  FilterLinks("filter:links"),
  FilterImages("filter:images");

  public final String value;
  private TextMarker(String value) {
    this.value = value;
  }
}
