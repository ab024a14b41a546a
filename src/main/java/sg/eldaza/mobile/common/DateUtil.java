package sg.eldaza.mobile.common;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing, formatting and arithmetic. Patterns are SimpleDateFormat patterns with English
 * month and day names, as the server sends them (e.g. "17-Jul-14 00:00").
 */
public class DateUtil {

	/**
	 * Used when convert is given an empty pattern.
	 */
	private static final String DEFAULT_FORMAT = "dd MMM yyyy";

	private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

	private static SimpleDateFormat getFormat(String format) {
		return new SimpleDateFormat(StringUtil.isNullOrEmpty(format) ? DEFAULT_FORMAT : format, Locale.ENGLISH);
	}

	/**
	 * Parses the text with the pattern; null when the text is null or does not match.
	 */
	public static Date convert(String date, String format) {
		try {
			return getFormat(format).parse(date);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Formats the date with the pattern; "" for a null date.
	 */
	public static String convert(Date date, String format) {
		if (date == null) {
			return "";
		}
		return getFormat(format).format(date);
	}

	private static Calendar toCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	private static Date add(Date date, int field, int amount) {
		Calendar calendar = toCalendar(date);
		calendar.add(field, amount);
		return calendar.getTime();
	}

	public static Date addHour(Date date, int hours) {
		return add(date, Calendar.HOUR_OF_DAY, hours);
	}

	public static Date addDay(Date date, int days) {
		return add(date, Calendar.DATE, days);
	}

	public static Date addMonth(Date date, int months) {
		return add(date, Calendar.MONTH, months);
	}

	public static boolean isSameDay(Date date1, Date date2) {
		Calendar c1 = toCalendar(date1);
		Calendar c2 = toCalendar(date2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isSameMonthYear(Date date1, Date date2) {
		Calendar c1 = toCalendar(date1);
		Calendar c2 = toCalendar(date2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
	}

	public static boolean isToday(Date date) {
		return isSameDay(date, new Date());
	}

	/**
	 * Today at 00:00:00.000.
	 */
	public static Date getSysdateWithoutTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Calendar days from start to end, ignoring the time of day: negative when end is earlier.
	 */
	public static int differenceInDays(Calendar start, Calendar end) {
		return (int) (localDay(end) - localDay(start));
	}

	private static long localDay(Calendar calendar) {
		long local = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
		return Math.floorDiv(local, MILLIS_PER_DAY);
	}

	public static Date getFirstDayOfTheMonth(Date date) {
		Calendar calendar = toCalendar(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}

	public static Date getLastDayOfTheMonth(Date date) {
		Calendar calendar = toCalendar(date);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return calendar.getTime();
	}

	/**
	 * A Calendar field of the date, e.g. Calendar.DATE.
	 */
	public static int getDateField(Date date, int field) {
		return toCalendar(date).get(field);
	}

	/**
	 * Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
	 */
	public static int getDayOfWeek(Date date) {
		return getDateField(date, Calendar.DAY_OF_WEEK);
	}

	public static int getYear(Date date) {
		return getDateField(date, Calendar.YEAR);
	}

	/**
	 * Zero-based, as Calendar.MONTH (January is 0).
	 */
	public static int getMonth(Date date) {
		return getDateField(date, Calendar.MONTH);
	}

	public static int getDay(Date date) {
		return getDateField(date, Calendar.DAY_OF_MONTH);
	}

	/**
	 * 0 to 23.
	 */
	public static int getHour(Date date) {
		return getDateField(date, Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(Date date) {
		return getDateField(date, Calendar.MINUTE);
	}

	/**
	 * The English month name for a zero-based month, e.g. 0 gives "January".
	 */
	public static String getMonthLongLabel(int month) {
		return new DateFormatSymbols(Locale.ENGLISH).getMonths()[month];
	}
}
