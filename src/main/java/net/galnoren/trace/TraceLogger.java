/*
 * Writes timed trace lines marking where a begin, end or step happened; subclasses supply the
 * output through emit. Timing lives in shared static fields: a begin that asks for it resets
 * startTime, and every formatted line moves lastTime. Each line therefore reports seconds since
 * the start and since the previous line, across all instances and threads. Nothing is written
 * unless enabled is set, and detail and step lines also need stepEnabled.
 */
package net.galnoren.trace;

import java.util.Locale;

public abstract class TraceLogger {
  public static long startTime = System.nanoTime();
  public static long lastTime = startTime;
  public static boolean detailed = false;;
  public static boolean enabled = false;
  public static boolean stepEnabled = false;

  protected TraceLogger() {
  }

  public static String formatEntry(long threadId, StackTraceElement element) {
    return String.format(
        Locale.getDefault(),
        "[%2d] %s.%s(%s:%d)",
        threadId,
        element.getClassName(),
        element.getMethodName(),
        element.getFileName(),
        element.getLineNumber());
  }

  public static String callerLocation(int stackCount, String message) {
    Thread thread = Thread.currentThread();
    // The caller's count is offset past the frames of getStackTrace and this method, so stackCount
    // 0 selects the method that called callerLocation and each increment goes one frame further
    // out.
    StackTraceElement element = thread.getStackTrace()[stackCount + 2];
    String at = formatEntry(thread.getId(), element);
    return (message != null) ? at + " " + message : at;
  }

  public static String formatTiming(String prefix, String message, boolean isStartTime) {
    final long time = System.nanoTime();
    double elapsedFromStart = 0.0;
    double elapsedFromLast = 0.0;

    if (isStartTime) {
      // A reset line reports 0.000 for both intervals.
      startTime = time;
    } else {
      // Nanoseconds to seconds, so 1,500,000,000 ns prints as 1.500.
      elapsedFromStart = ((double) time - startTime) / (1000 * 1000 * 1000.0);
      elapsedFromLast = ((double) time - lastTime) / (1000 * 1000 * 1000.0);
    }
    // lastTime moves on every call, reset or not, so the next line's second column measures from
    // here.
    lastTime = time;

    // The columns are seconds since start, seconds since the last line, the prefix, then the
    // caller location with its message.
    return String.format(Locale.getDefault(), "%3.3f|%3.3f|%s| %s", elapsedFromStart, elapsedFromLast, prefix, message);
  }

  protected void write(String s) {
    emit(s);
  }

  /**
   * write only ever calls this one-argument form.
   */
  protected abstract void emit(String message);
  protected abstract void emit(String prefix, String formatted);

  public void begin(int stackCount, String message, boolean setStartTime) {
    if (enabled) {
      String surround = " " + (message == null ? "----------------------------------------" : message + " ----------------------------------------");
      // From begin(), stackCount 1 becomes index 5 in callerLocation: getStackTrace,
      // callerLocation, begin(int, ...), begin(), the code that called begin(), then the frame
      // above it. end and the detail and step methods use the same arithmetic. A null message
      // prints only the dash rule.
      write(formatTiming("BEGIN", callerLocation(stackCount + 2, surround), setStartTime));
    }
  }

  public void begin(boolean setStartTime) {
    begin(1, null, setStartTime);
  }

  public void begin() {
    begin(1, null, false);
  }

  public void end(int stackCount, String message) {
    if (enabled) {
      String surround = " " + (message == null ? "----------------------------------------" : message + " ----------------------------------------");
      write(formatTiming("END  ", callerLocation(stackCount + 2, surround), false));
    }
  }

  public void end() {
    end(1, null);
  }

  public void beginDetail(int stackCount, String message) {
    // Detail and step lines need both flags and never reset startTime.
    if (enabled && stepEnabled) {
      write(formatTiming("BEGIN", callerLocation(stackCount + 2, message), false));
    }
  }

  public void beginDetail() {
    beginDetail(1, null);
  }

  public void step(int stackCount, String message) {
    if (enabled && stepEnabled) {
      write(formatTiming("STEP ", callerLocation(stackCount + 2, message), false));
    }
  }

  public void step(String message) {
    step(1, message);
  }

  public void endDetail(int stackCount, String message) {
    if (enabled && stepEnabled) {
      write(formatTiming("END  ", callerLocation(stackCount + 2, message), false));
    }
  }

  public void endDetail() {
    endDetail(1, null);
  }
}
