/*
 * Formats and parses dates with SimpleDateFormat patterns at second or millisecond precision, and
 * shifts or compares dates with Calendar in the default time zone. A null date formats to an empty
 * string, and empty or unparseable text parses to null. The arithmetic helpers start from the
 * current time when the date is null. The comparisons treat a null date as earlier than now.
 */
package net.galnoren.text;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
  public static String format2(String pattern, Date date) {
    return (new SimpleDateFormat(pattern)).format(date);
  }

  public static String formatMillis(Date date) {
    return (null == date) ? "" : format2("yyyy-MM-dd HH:mm:ss.SSS", date);
  }

  public static String formatSeconds(Date date) {
    return (null == date) ? "" : format2("yyyy-MM-dd HH:mm:ss", date);
  }

  public static Date parse2(String pattern, String datetime) {
    Date date = null;

    if (!StringUtils.isEmpty(datetime)) {
      try {
        date = (new SimpleDateFormat(pattern)).parse(datetime);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }

    return date;
  }

  public static Date parseMillis(String datetime) {
    return parse2("yyyy-MM-dd HH:mm:ss.SSS", datetime);
  }

  public static Date parseSeconds(String datetime) {
    return parse2("yyyy-MM-dd HH:mm:ss", datetime);
  }

  public static Date addField(int field, int amount, Date date) {
    Calendar calendar = Calendar.getInstance();
    // A null date leaves the calendar at the current time, which is how addField(field, amount)
    // offsets from now.
    if (null != date) {
      calendar.setTime(date);
    }
    calendar.add(field, amount);
    Date ret = calendar.getTime();
    return ret;
  }

  public static Date addField(int field, int amount) {
    return addField(field, amount, null);
  }

  public static Date addTime(Date date1, int year, int month, int day, int hour, int minute, int second) {
    Calendar calendar1 = Calendar.getInstance();
    if (null != date1) {
      calendar1.setTime(date1);
    }

    // Fields are added from largest to smallest, and the order matters at month ends: from Jan 30
    // in a non-leap year, one month then one day gives Feb 28 then Mar 1, while the reverse order
    // would give Feb 28.
    if (0 != year) {
      calendar1.add(Calendar.YEAR, year);
    }
    if (0 != month) {
      calendar1.add(Calendar.MONTH, month);
    }
    if (0 != day) {
      calendar1.add(Calendar.DATE, day);
    }

    if (0 != hour) {
      calendar1.add(Calendar.HOUR, hour);
    }
    if (0 != minute) {
      calendar1.add(Calendar.MINUTE, minute);
    }
    if (0 != second) {
      calendar1.add(Calendar.SECOND, second);
    }
    Date ret = calendar1.getTime();
    return ret;
  }

  public static Date addTime(Date date1, int year, int month, int day) {
    return addTime(date1, year, month, day, 0, 0, 0);
  }

  public static int compareToNow(Date date) {
    // Null counts as earlier than now, so isFuture(null) is false.
    if (null == date) return -1;

    Date date1 = new Date();
    return date.compareTo(date1);
  }

  public static int compareWithOffset(Date date, int field, int amount) {
    if (null == date) return -1;

    Calendar date1 = Calendar.getInstance();
    Calendar date2 = Calendar.getInstance();
    date2.setTime(date);
    date2.add(field, amount);
    // Positive when date plus the offset is later than now. For example, a date two hours ago with
    // HOUR and +3 lands one hour ahead, so isAfterOffset returns true.
    return date2.compareTo(date1);
  }

  public static boolean isFuture(Date date) {
    return 0 < compareToNow(date);
  }

  public static boolean isAfterOffset(Date date, int field, int amount) {
    return 0 < compareWithOffset(date, field, amount);
  }
}
