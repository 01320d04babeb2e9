/*
 * Formats millisecond timestamps and durations into display strings for the UI. It covers fixed
 * date patterns, relative "ago" text, month/day and 12-hour labels built from string resources,
 * date ranges, and media clock times. Most methods build a Calendar or Date from the timestamp and
 * pass it to one of the shared static SimpleDateFormat fields, or to a pattern-keyed cache that
 * getCachedFormat fills on demand. Apart from httpDateFormat, the formats use the default locale,
 * and all of them use the default time zone, so one timestamp can print differently on devices set
 * to different zones. formatMediaDuration reuses a shared StringBuilder and Formatter across
 * calls.
 */
package com.teltano.loochadroid.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateUtil {

	private static SimpleDateFormat monthDayHourMinuteFormat = new SimpleDateFormat("HH:mm MM-dd");
	private static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
	private static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
	/**
	 * Maps a pattern string to its formatter; getCachedFormat creates each entry on first use and
	 * keeps it for the life of the process.
	 */
	private static Map<String, SimpleDateFormat> formatCache = new HashMap<String, SimpleDateFormat>();

	private static Calendar calendar = Calendar.getInstance();

	private static StringBuilder formatBuilder;
	private static Formatter formatter;

	/**
	 * Returns today's date as yyyy-MM-dd in the default time zone; isToday compares against this
	 * string.
	 */
	public static String getCurrentDate(){
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		return f.format(calendar.getTime());
	}

	/**
	 * Produces the same shape as monthDayTimeFormat, but goes through the pattern cache.
	 */
	public static String formatMonthDayTime(long timeStamp){
		return formatWithPattern(timeStamp, "MM-dd HH:mm");
	}

	/**
	 * formatWithPattern and formatWithPatternCached both take their formatter from the cache, so
	 * the first call with a new pattern creates it and later calls reuse it.
	 */
	public static String formatWithPattern(long timeStamp, String pattern){
		SimpleDateFormat format = getCachedFormat(pattern);
		return format.format(new Date(timeStamp));
	}

	public static String formatWithPatternCached(long timeStamp, String pattern){
		SimpleDateFormat format = getCachedFormat(pattern);
		return format.format(new Date(timeStamp));
	}
	
	public static String formatMonthDayHourMinute(long timeStamp){
		Date date = new Date(timeStamp);
		return monthDayHourMinuteFormat.format(date);
	}

	/**
	 * A timestamp in the same calendar year as now gives "MM-dd HH:mm"; any other year, past or
	 * future, gives "yyyy-MM-dd".
	 */
	public static String formatDateSmart(long timeStamp){
		long curTime = System.currentTimeMillis();
		int diffday =(int)((curTime - timeStamp) / DateUtils.DAY_IN_MILLIS);
		if (!isDifferentYear(timeStamp, curTime)) {
			return monthDayTimeFormat.format(new Date(timeStamp));
		} else {
			return dateFormat.format(new Date(timeStamp));
		}
	}

	public static String formatTimeAgo(Context context,long timeStamp){
		return formatTimeAgoSpaced(context, timeStamp, true);
	}

	/**
	 * Picks the largest whole unit of elapsed time: 3 days 5 hours ago gives diffday 3 and "3 天前"
	 * (with a space when space is true). More than 7 whole days falls back to an absolute date,
	 * while exactly 7 still prints as days. Future timestamps make every diff negative and reach
	 * the final "刚刚" branch, as do gaps under one second.
	 */
	public static String formatTimeAgoSpaced(Context context,long timeStamp, boolean space) {
		long curTime = System.currentTimeMillis();
		int diffday =(int)((curTime - timeStamp) / DateUtils.DAY_IN_MILLIS);
		int diffhour =(int)((curTime - timeStamp) / DateUtils.HOUR_IN_MILLIS);
		int diffmin =(int)((curTime - timeStamp) / DateUtils.MINUTE_IN_MILLIS);
		int diffsec =(int)((curTime - timeStamp) / DateUtils.SECOND_IN_MILLIS);
		// The separator goes only between the number and the unit suffix, never in the
		// absolute-date or "刚刚" results.
		String separator = space ? " " : "";
		if (diffday > 0) {
			if (diffday > 7) {// 超过七天展示具体日期
				// The year check reads a fresh current time rather than reusing curTime.
				if (isDifferentYear(timeStamp, System.currentTimeMillis())) {
					return dateFormat.format(new Date(timeStamp));
				} else {
					return monthDayTimeFormat.format(new Date(timeStamp));
				}
			} else {
				return diffday + separator + "天前";
			}
		} else if (diffhour > 0) {
			return diffhour + separator + "小时前";
		} else if (diffmin > 0) {
			return diffmin + separator + "分钟前";
		} else if (diffsec > 0) {
			return diffsec + separator + "秒前";
		} else {
			return "刚刚";
		}
	}
	
	/**
	 * Compares calendar years in the default time zone, so two timestamps minutes apart on either
	 * side of the new year count as different years.
	 */
	public static boolean isDifferentYear(long timeStamp, long anotherTimeStamp) {
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(timeStamp);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(anotherTimeStamp);
		return calendar1.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR);
	}

	/**
	 * A time of -1 means "use now". If a resource lookup throws, the exception is printed and both
	 * views get empty text; each view is skipped on its own when it is null.
	 */
	public static void setMonthDayText(Context context, long time, TextView tvMonth, TextView tvDay) {
		String month = "";
		String day = "";
		try {
			Calendar calendar = Calendar.getInstance();
			if (time != -1) {
				calendar.setTimeInMillis(time);
			}
			// Calendar.MONTH is zero-based, hence the +1 (MONTH 0 shows as 1).
			month = context.getString(R.string.month_format, String.valueOf(calendar.get(Calendar.MONTH) + 1));
			day = context.getString(R.string.day_format, String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (tvMonth != null) {
			tvMonth.setText(month);
		}
		if (tvDay != null) {
			tvDay.setText(day);
		}
	}

	/**
	 * Uses the same -1 and exception handling as setMonthDayText and returns the month and day
	 * strings joined, or "" if the lookup fails.
	 */
	public static String getMonthDayString(Context context, long time) {
		String month = "";
		String day = "";
		try {
			Calendar calendar = Calendar.getInstance();
			if (time != -1) {
				calendar.setTimeInMillis(time);
			}
			month = context.getString(R.string.month_format, String.valueOf(calendar.get(Calendar.MONTH) + 1));
			day = context.getString(R.string.day_format, String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return month + day ;
	}

	/**
	 * Builds a 12-hour label. Hours 13–23 drop 12 and use pm_hour_format; hours 0–12 keep their
	 * value and use am_hour_format, so 12:05 goes through the am resource and 00:05 shows "0:05".
	 * Returns "" if a lookup throws.
	 */
	public static String formatTime12Hour(Context context, long time) {
		String hms = "";
		try {
			Calendar calendar = Calendar.getInstance();
			if (time != -1) {
				calendar.setTimeInMillis(time);
			}
			String isPm;
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			if (calendar.get(Calendar.HOUR_OF_DAY) > 12) {
				isPm = String.valueOf(hour - 12);
			} else {
				isPm = String.valueOf(hour);
			}
			String minute = String.valueOf(calendar.get(Calendar.MINUTE));
			// Pads single-digit minutes, so 7 becomes "07".
			if (calendar.get(Calendar.MINUTE) < 10) {
				minute = "0" + calendar.get(Calendar.MINUTE);
			}
			if (minute.equals("0")) {
				minute = "00";
			}
			hms = hour > 12 ? context.getString(R.string.pm_hour_format, isPm + ":" + minute) : context.getString(R.string.am_hour_format, isPm + ":" + minute);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hms;
	}

	public static String formatDateOnly(long millSec) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millSec);
		return formatCalendar(calendar, dateFormat);
	}

	public static String formatDateTime(long millSec) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millSec);
		return formatCalendar(calendar, dateTimeFormat);
	}

	private static String formatCalendar(Calendar calendar, SimpleDateFormat format) {
		return format.format(calendar.getTime());
	}

	/**
	 * Creates one formatter per distinct pattern string the first time that pattern is asked for;
	 * repeated patterns get the same instance.
	 */
	private static SimpleDateFormat getCachedFormat(String format) {
		SimpleDateFormat cached = formatCache.get(format);
		if (cached == null) {
			cached = new SimpleDateFormat(format);
			formatCache.put(format, cached);
		}
		return cached;
	}

	/**
	 * Splits the milliseconds into whole hours, remaining minutes and remaining seconds. For
	 * example, 3,725,000 ms gives 1 h, 2 min, 5 s and prints "1 " + hours label + "2 " + minutes
	 * label, dropping the seconds. Seconds appear only when both hours and minutes are zero.
	 */
	public static String formatDuration(Context context,long milliseconds){
		int hour = (int) (milliseconds / (1000 * 60 * 60));
		int minute = (int)((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
		int sec = (int) (((milliseconds % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
		String duration = "";
		// 根据时间计算时分秒，可以根据你自己的需求定义
		if (hour > 0){
			duration += hour + " ";
			duration += context.getString(R.string.time_hours);
			duration += minute + " ";
			duration += context.getString(R.string.time_minutes);
		} else if (minute > 0){
			duration += minute + " ";
			duration += context.getString(R.string.time_minutes);
		} else {
			duration += sec + " ";
			duration += context.getString(R.string.time_seconds);
		}
		return duration;
	}

	/**
	 * Uses the same split, always as zero-padded "HH:mm:ss": 3,725,000 ms gives "01:02:05". Hours
	 * of 100 or more keep all their digits.
	 */
	public static String formatHhMmSs(long milliseconds){
		int hour = (int) (milliseconds / (1000 * 60 * 60));
		int minute = (int)((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
		int sec = (int)(((milliseconds % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
		StringBuffer duration = new StringBuffer();
		// 根据时间计算时分秒，可以根据你自己的需求定义
		duration.append(padTwoDigits(hour)).append(":");
		duration.append(padTwoDigits(minute)).append(":");
		duration.append(padTwoDigits(sec));
		return duration.toString();
	}

	/**
	 * Values below 10 get a leading zero (5 becomes "05"); other values print as they are.
	 */
	public static String padTwoDigits(int value){
		return String.valueOf(value < 10 ? "0" + value : value);
	}

	/**
	 * 转换成本地化时间：
	 * 小时/分/秒 按需进行填充补零操作。
	 */
	public static String formatDurationLocalized(long milliseconds){
        // Uses the application context, so callers pass no Context. Hours appear only when
        // nonzero, padded; minutes are padded only after an hour. Seconds are padded only when
        // minutes are nonzero: 187,000 ms gives minutes "3" and seconds "07", while 7,000 ms gives
        // seconds "7".
        Context context  = LoochaApplication.getInstance();
		int hour = (int) (milliseconds / (1000 * 60 * 60));
		int minute = (int)((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
		int sec = (int)(((milliseconds % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
		StringBuffer duration = new StringBuffer();
		// 根据时间计算时分秒，可以根据你自己的需求定义
		if(hour > 0){
			duration.append(context.getString(R.string.format_duration_hour, padTwoDigits(hour)));
		}
		if(minute > 0){
			if(hour > 0){
				duration.append(context.getString(R.string.format_duration_minute, padTwoDigits(minute)));
			} else {
				duration.append(context.getString(R.string.format_duration_minute, String.valueOf(minute)));
			}
			duration.append(context.getString(R.string.format_duration_second, padTwoDigits(sec)));
		} else {
			duration.append(context.getString(R.string.format_duration_second, String.valueOf(sec)));
		}
		return duration.toString();
	}

	/**
	 * 格式化 yyyy-MM-dd 或 MM-dd HH:mm
	 */
	public static String formatDateAdaptive(long timeStamp) {
		// The current year must be read before setTimeInMillis replaces the calendar's time.
		// Earlier years print "yyyy-MM-dd"; the current year and any later year print "MM-dd
		// HH:mm".
		Calendar calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		calendar.setTimeInMillis(timeStamp);
		int targetYear = calendar.get(Calendar.YEAR);
		Date targetDate = new Date(timeStamp);
		if (targetYear < currentYear) {
			return dateFormat.format(targetDate);
		} else {
			return monthDayTimeFormat.format(targetDate);
		}
	}

	/**
	 * True when the timestamp falls on the current local calendar day, found by comparing
	 * yyyy-MM-dd strings.
	 */
	public static boolean isToday(long timeStamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStamp);
		SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd");
		String formatTime = formatDay.format(calendar.getTime());
		String currentTime = getCurrentDate();
		return TextUtils.equals(formatTime,currentTime);
	}

	/**
	 * Takes epoch milliseconds as a decimal string. An empty string or "0" gives 0, and
	 * non-numeric text makes Long.parseLong throw NumberFormatException. The age is elapsed time
	 * divided by a 365-day year, truncated toward zero.
	 */
	public static int getAgeInYears(String birthday) {
		if(TextUtils.isEmpty(birthday) || TextUtils.equals(birthday,"0")) return 0;
		long time = Long.parseLong(birthday);
		Date birthdayDate = new Date(time);
		Date now = new Date();
		long msec = now.getTime() - birthdayDate.getTime();
		// The 365L makes the product a long; as an int expression, 1000*60*60*24*365 would
		// overflow.
		long years = msec/(1000*60*60*24*365L);
		return (int) years;
	}

	/**
	 * Tests for the same local calendar day by comparing formatDayKey strings.
	 */
	public static boolean isSameDay(long firstTimeStamp,long secondTimeStamp){
		String firstTimeDay = formatDayKey(firstTimeStamp);
		String secondTimeDay = formatDayKey(secondTimeStamp);
		return firstTimeDay.equals(secondTimeDay);
	}

	public static String formatDayKey(long timeStamp){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStamp);
		SimpleDateFormat dayFormat = getCachedFormat("yyyy-MM-dd");
		return dayFormat.format(calendar.getTime());
	}

	public static String formatYear(long timestamp){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		SimpleDateFormat yearFormat = getCachedFormat("yyyy");
		return yearFormat.format(calendar.getTime());
	}

	/**
	 * Different days give "start -- end", each "MM-dd" prefixed with "yyyy-" only when its year is
	 * not the current year. The same day gives one date followed by "HH:mm-HH:mm", such as "MM-dd
	 * 09:00-10:30" within the current year.
	 */
	public static String formatDateRange(long startTime,long endTime){
		String startYear = formatYear(startTime);
		String endYear = formatYear(endTime);
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat currentYearFormat = getCachedFormat("yyyy");
		String currentYear = currentYearFormat.format(calendar.getTime());
		StringBuilder dateRange = new StringBuilder();
		if(!isSameDay(startTime,endTime)){
			if(TextUtils.equals(currentYear, startYear)) {
				dateRange.append(monthDayFormat.format(new Date(startTime)));
			} else {
				dateRange.append(startYear).append("-").append(monthDayFormat.format(new Date(startTime)));
			}
			dateRange.append(" -- ");
			if(TextUtils.equals(currentYear, endYear)){
				dateRange.append(monthDayFormat.format(new Date(endTime)));
			}else {
				dateRange.append(endYear).append("-").append(monthDayFormat.format(new Date(endTime)));
			}
		} else {
			if(TextUtils.equals(currentYear, startYear)) {
				dateRange.append(monthDayFormat.format(new Date(startTime)));
			} else {
				dateRange.append(startYear).append("-").append(monthDayFormat.format(new Date(startTime)));
			}
			// format receives the long boxed as a Long; DateFormat.format(Object) treats a Number
			// as epoch milliseconds.
			dateRange.append(" ").append(hourMinuteFormat.format(startTime)).append("-").append(hourMinuteFormat.format(endTime));
		}
		return dateRange.toString();
	}

	/**
	 * Counts calendar years only, so a timestamp from the last day of last year gives 1. Zero or
	 * negative input returns -1.
	 */
	public static int getYearsSince(long timestamp) {
		if (timestamp <= 0) return -1;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(System.currentTimeMillis());
		int year = calendar.get(Calendar.YEAR);
		return calendar2.get(Calendar.YEAR) - year;
	}

	/**
	 * Works like formatDuration but with no spaces, and uses the time_minute resource for minutes.
	 */
	public static String formatDurationShort(Context context, long milliseconds){
		int hour = (int) (milliseconds / (1000 * 60 * 60));
		int minute = (int)((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
		int sec = (int) (((milliseconds % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
		String duration = "";
		// 根据时间计算时分秒，可以根据你自己的需求定义
		if (hour > 0){
			duration = duration + hour;
			duration = duration + context.getString(R.string.time_hours);
			duration = duration + minute;
			duration = duration + context.getString(R.string.time_minute);
		} else if (minute > 0){
			duration = duration + minute;
			duration = duration + context.getString(R.string.time_minute);
		} else {
			duration = duration + sec;
			duration = duration + context.getString(R.string.time_seconds);
		}
		return duration;
	}
	
	private static final SimpleDateFormat chineseMonthDayFormat = new SimpleDateFormat("MM月dd日");

	/**
	 * format media duration as mm:ss or h:mm:ss, seconds rounded up
	 */
	public static String formatMediaDuration(long time) {
		// Rounds partial seconds up: 61,500 ms becomes 62 s and prints "01:02", and 3,725,000 ms
		// becomes 3725 s and prints "1:02:05". Hours are not zero-padded, and minutes wrap at 60
		// once hours are shown.
		int totalSeconds = (int) Math.ceil(time * 1.0 / 1000);

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		if (formatBuilder == null) {
			formatBuilder = new StringBuilder();
		}
		if (formatter == null) {
			formatter = new Formatter(formatBuilder, Locale.getDefault());
		}

		// The Formatter appends into formatBuilder, so clearing it first keeps the previous call's
		// text out of the result.
		formatBuilder.setLength(0);
		if (hours > 0) {
			return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return formatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * Locale.ENGLISH keeps weekday and month names in English whatever the device locale.
	 */
	private static SimpleDateFormat httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z",Locale.ENGLISH);

	/**
	 * Gives the same output as formatDateOnly but builds a new formatter on each call.
	 */
	public static String formatDateString(long timeStamp){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStamp);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

}
