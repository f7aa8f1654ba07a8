/*
 * Holds shared date-format patterns, static checks on how far apart two epoch-millisecond times
 * are, and a singleton that keeps a Context given through init. isAtLeastOneDayApart compares a
 * raw gap, isDayDifferenceAtLeast counts calendar days by day of year, and isElapsedAtLeast
 * compares the current time against an interval in milliseconds. The formats are public static
 * instances shared by every caller, so a change to one affects them all.
 */
package app.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils {
	private static DateTimeUtils instance = new DateTimeUtils();

	public static DateFormat yearFormat = new SimpleDateFormat("yyyy");
	public static DateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM");
	public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static DateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
	public static DateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
	public static DateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmm");
	public static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static DateFormat slashDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	public static DateFormat slashDateTimeSecondFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	public static DateFormat shortTimeFormat = new SimpleDateFormat("HH:mm");
	public static DateFormat timeSecondFormat = new SimpleDateFormat("HH:mm:ss");

	private Context context;

	private DateTimeUtils() {
	}

	public static DateTimeUtils getInstance() {
		return instance;
	}

	public static boolean isAtLeastOneDayApart(long lastSyncLocationTime, long lastSyncCoordianteTime) {
		// Works in whole seconds: the gap is divided by 1000 with integer truncation before it is
		// compared with 86,400, and the absolute value makes argument order irrelevant; e.g. a gap
		// of 86,399,999 ms gives 86,399 and returns false.
		return Math.abs(lastSyncLocationTime - lastSyncCoordianteTime) / 1000 >= (24 * 60 * 60);
	}

	/**
	 * @param daysDifference days difference
	 */
	public static boolean isDayDifferenceAtLeast(long previousTime, int daysDifference) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		Calendar previousCalendar = Calendar.getInstance();
		previousCalendar.setTimeInMillis(previousTime);

		// Compares the day of year, adding the days of each year from previousTime's year up to
		// this year. A previousTime later in the same year than today gives a negative difference.
		int days = calendar.get(Calendar.DAY_OF_YEAR) - previousCalendar.get(Calendar.DAY_OF_YEAR);
		Calendar yearCalendar = (Calendar) previousCalendar.clone();
		// Each pass adds the length of yearCalendar's year (365 or 366) and moves it on one year;
		// e.g. previous day 365 of a 365-day year and today day 2 gives 2 - 365 = -363, plus 365 =
		// 2 days.
		while (yearCalendar.get(Calendar.YEAR) < calendar.get(Calendar.YEAR)) {
			days += yearCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
			yearCalendar.add(Calendar.YEAR, 1);
		}
		if (days >= daysDifference) {
			return true;
		}
		return false;
	}

	public static boolean isElapsedAtLeast(long previousTime, long interval) {
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(new Date());
		long now = calendar.getTimeInMillis();
		// A previousTime in the future gives a negative gap, so this returns false for any
		// non-negative interval.
		if (now - previousTime >= interval) {
			return true;
		}
		return false;
	}

	/**
	 * Only stores the Context; no method of this class reads it.
	 */
	public void init(Context context) {
		this.context = context;
	}
}
