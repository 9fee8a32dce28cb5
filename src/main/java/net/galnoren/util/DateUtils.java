package net.galnoren.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日付ユーティリティ
 *
 */
public final class DateUtils {
	/**
	 * 日付形式
	 */
	public static final String YYYY_MM_DD_HH_MM_SS_SSS = "yyyy-MM-dd HH:mm:ss.SSS";
	/**
	 * Derived values: LONG_DAY = 1000 * 60 * 60 * 24 = 86,400,000 milliseconds.
	 */
	public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	/**
	 * 秒数
	 */
	public static final long LONG_SECOND = 1000;
	/**
	 * 分数
	 */
	public static final long LONG_MINUTE = LONG_SECOND * 60;
	/**
	 * 時数
	 */
	public static final long LONG_HOUR = LONG_MINUTE * 60;
	/**
	 * 日数
	 */
	public static final long LONG_DAY = LONG_HOUR * 24;

	/**
	 * コンストラクタ
	 */
	private DateUtils() {

	}

	/**
	 * 日付を文字列にフォーマット
	 *
	 * @param format
	 * @param date
	 * @return
	 */
	public static String formatDate(String format, Date date) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe and
		// must not be shared.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	/**
	 * 日付を文字列にフォーマット yyyy-MM-dd HH:mm:ss.SSS
	 *
	 * @param date
	 * @return
	 */
	public static String formatDateToDateDateMilisec(Date date) {
		// A null date gives an empty string instead of throwing.
		return date == null ? "" : formatDate(YYYY_MM_DD_HH_MM_SS_SSS, date);
	}

	/**
	 * 日付を文字列にフォーマット yyyy-MM-dd HH:mm:ss
	 *
	 * @param date
	 * @return
	 */
	public static String formatDateToDateDateTime(Date date) {
		return date == null ? "" : formatDate(YYYY_MM_DD_HH_MM_SS, date);
	}

	/**
	 * 文字列から日付にパース
	 *
	 * @param format
	 * @param dateString
	 * @return
	 */
	public static Date parse(String format, String dateString) {
		Date d = null;

		// A null, empty or unparseable string returns null. The parse error is only printed, so
		// callers must check for null.
		if (!StringUtils.isNullOrEmpty(dateString)) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				d = sdf.parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return d;
	}

	/**
	 * 文字列から日付にパース yyyy-MM-dd HH:mm:ss.SSS
	 *
	 * @param dateString
	 * @return
	 */
	public static Date parseFromDateTimeMilisec(String dateString) {
		return parse(YYYY_MM_DD_HH_MM_SS_SSS, dateString);
	}

	/**
	 * 文字列から日付にパース yyyy-MM-dd HH:mm:ss
	 *
	 * @param dateString
	 * @return
	 */
	public static Date parseFromDateTime(String dateString) {
		return parse(YYYY_MM_DD_HH_MM_SS, dateString);
	}

	/**
	 * 日付の加算
	 * @param calendarField
	 * @param amount
	 * @param date
	 * @return
	 */
	public static Date getAddedDate(int calendarField, int amount, Date date) {
		Calendar cal = Calendar.getInstance();
		// A null date means the amount is added to the current time.
		if (date != null) {
			cal.setTime(date);
		}
		cal.add(calendarField, amount);
		return cal.getTime();
	}

	/**
	 * 現在日時への加算
	 * @param calendarField
	 * @param amount
	 * @return
	 */
	public static Date getAddedDate(int calendarField, int amount) {
		return getAddedDate(calendarField, amount, null);
	}

	/**
	 * 日付の加算
	 *
	 * @param date
	 * @param addYears
	 * @param addMonths
	 * @param addDays
	 * @param addHours
	 * @param addMinutes
	 * @param addSeconds
	 */
	public static Date getAddedDate(Date date, int addYears, int addMonths,
			int addDays, int addHours, int addMinutes, int addSeconds) {
		Calendar cal = Calendar.getInstance();
		if (date != null) {
			cal.setTime(date);
		}
		// 年数の加算
		if (addYears != 0) {
			cal.add(Calendar.YEAR, addYears);
		}
		// 月数の加算
		if (addMonths != 0) {
			cal.add(Calendar.MONTH, addMonths);
		}
		// 日数の加算
		if (addDays != 0) {
			cal.add(Calendar.DAY_OF_MONTH, addDays);
		}
		// 時数の加算
		if (addHours != 0) {
			cal.add(Calendar.HOUR, addHours);
		}
		// 分数の加算
		if (addMinutes != 0) {
			cal.add(Calendar.MINUTE, addMinutes);
		}
		// 秒数の加算
		if (addSeconds != 0) {
			cal.add(Calendar.SECOND, addSeconds);
		}
		return cal.getTime();
	}

	/**
	 * 日付の加算
	 *
	 * @param date
	 * @param addYears
	 * @param addMonths
	 * @param addDays
	 */
	public static Date getAddedDate(Date date, int addYears, int addMonths,
			int addDays) {
		return getAddedDate(date, addYears, addMonths, addDays, 0, 0, 0);
	}

	/**
	 * 指定された日付と現在の日付を比較
	 *
	 * @param date
	 * @return
	 */
	public static int compareTo(Date date) {
		// A null date returns -1, so isFuture reports false for it.
		int i = -1;

		if (date != null) {
			i = date.compareTo(new Date());
		}

		return i;
	}

	/**
	 * 指定された日付に指定量を加算した日時と現在の日時を比較<br>
	 *
	 * @param date
	 * @param addField
	 * @param amount
	 * @return
	 * @see Calendar#add(int, int)
	 */
	public static int compareTo(Date date, int addField, int amount) {
		int i = -1;

		if (date != null) {
			// The current time is taken before the amount is added to the base. The result's sign
			// follows the millisecond comparison.
			Calendar thisDate = Calendar.getInstance();
			Calendar base = Calendar.getInstance();
			base.setTime(date);
			base.add(addField, amount);
			i = base.compareTo(thisDate);
		}

		return i;
	}

	/**
	 * 指定された日付が現在の日付より未来なのかをチェック
	 *
	 * @param date
	 * @return
	 */
	public static boolean isFuture(Date date) {
		return compareTo(date) > 0;
	}

	/**
	 * 指定された日付に指定量を加算した日時が現在より未来なのかを判定
	 *
	 * @param date
	 * @param addField
	 * @param amount
	 * @return
	 * @see Calendar#add(int, int)
	 */
	public static boolean isFuture(Date date, int addField, int amount) {
		return compareTo(date, addField, amount) > 0;
	}
}
