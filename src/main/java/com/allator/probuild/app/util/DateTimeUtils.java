/*
 * Formats and parses dates for display and for ISO 8601 exchange, and builds calendars set to a
 * time zone or to a day's last millisecond. Display formats take their locale from the context
 * through LocaleUtil, while the ISO pattern is fixed to US locale and UTC so the text does not
 * vary by device. Each call builds a new SimpleDateFormat, so no formatter is shared between
 * threads.
 */
package com.allator.probuild.app.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DateTimeUtils {

	private static final Logger logger = LoggerFactory.getLogger(DateTimeUtils.class);

	public static DateFormat createFormat(Context context, String format) {
		return new SimpleDateFormat(format, LocaleUtil.getLocale(context));
	}

	public static String formatIso8601(Date date) {
		// The date is shifted to UTC before the literal Z is written, e.g.
		// 2015-01-08T16:00:00.000Z.
		final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat.format(date);
	}

	public static String formatShortDate(Context context, Date date) {
		// Jan 8, 2015
		final DateFormat dateFormat = createFormat(context, "MMM d, yyyy");
		return dateFormat.format(date);
	}

	public static String formatDayDate(Context context, Date date) {
		// Thu, Jan 8, 2015
		final DateFormat dateFormat = createFormat(context, "EEE, MMM d, yyyy");
		return dateFormat.format(date);
	}

	public static String formatDateTime(Context context, Date date) {
		// Aug 1, 2015 - 9:00 am
		final DateFormat dateFormat = createFormat(context, "MMM d, yyyy - h:mm aa");
		return dateFormat.format(date);
	}

	public static String formatMediumDate(Context context, Date date) {
		return DateFormat.getDateInstance(DateFormat.SHORT, LocaleUtil.getLocale(context)).format(date);
	}

	public static String formatMediumTime(Context context, Date date) {
		return DateFormat.getTimeInstance(DateFormat.SHORT, LocaleUtil.getLocale(context)).format(date);
	}

	public static String nowIso8601() {
		return formatIso8601(new Date());
	}

	public static String formatTime(Context context, Date date) {
		// ex) 4:00 PM
		final DateFormat dateFormat = createFormat(context, "h:mm aa");
		return dateFormat.format(date);

	}

	/**
	 * A null or unrecognised id leaves the calendar in the device default zone and logs the id. An
	 * explicit "GMT" id is still applied, because GMT is rejected only when it was not the id
	 * asked for.
	 */
	public static Calendar calendarForZone(String timezoneId, Date date) {
		final Calendar calendar = Calendar.getInstance();
		final TimeZone zone = timezoneId == null ? null : TimeZone.getTimeZone(timezoneId);
		// An unknown id comes back as GMT rather than null.
		if (zone == null || ("GMT".equals(zone.getID()) && !"GMT".equals(timezoneId))) {
			logger.error("Timezone not found on device: " + timezoneId);
		}
		else {
			calendar.setTimeZone(zone);
		}

		calendar.setTime(date);
		return calendar;
	}

	public static Calendar copyCalendar(Calendar calendar) {
		final Calendar copyCalendar = Calendar.getInstance();
		// Only the zone and the instant are copied; other settings, such as the first day of the
		// week, come from the new default instance.
		copyCalendar.setTimeZone(calendar.getTimeZone());
		copyCalendar.setTime(calendar.getTime());
		return copyCalendar;
	}

	public static Calendar endOfDayCalendar(final Calendar calendar) {
		final Calendar endOfDay = copyCalendar(calendar);
		// The fields are set in the copy's zone, so this is 23:59:59.999 local to that zone, and
		// the caller's calendar is not changed.
		endOfDay.set(Calendar.HOUR_OF_DAY, 23);
		endOfDay.set(Calendar.MINUTE, 59);
		endOfDay.set(Calendar.SECOND, 59);
		endOfDay.set(Calendar.MILLISECOND, 999);
		return endOfDay;
	}

	/**
	 * Compares the "MMM d, yyyy" strings of the date and of now, so any two instants on the same
	 * calendar day in the default zone match.
	 */
	public static boolean isSameDay(final Context context, final Date startDate) {
		final String firstFormattedDate = DateTimeUtils.formatShortDate(context, startDate);
		final String secondFormattedDate = DateTimeUtils.formatShortDate(context, new Date());
		return TextUtils.equals(firstFormattedDate, secondFormattedDate);
	}

	public static Date parseIso8601(String isoDate) throws ParseException {
		if (isoDate == null) {
			// A null input is reported as a ParseException at offset 0, so callers deal with only
			// one failure type.
			throw new ParseException("Date can't be null.", 0);
		}
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The pattern must match as written; for example 2015-01-08T16:00:00Z, which has no .SSS
		// part, fails at the missing '.'.
		return format.parse(isoDate);
	}

	/**
	 * Returns null both for null input and for malformed text, and logs the failure.
	 */
	public static Date parseIso8601OrNull(String isoDate) {
		try {
			return parseIso8601(isoDate);
		}
		catch (ParseException e) {
			logger.error("Failed to parse date: " + isoDate, e);
		}

		return null;
	}

	public static long diffIn(Date current, Date serverTime, TimeUnit timeUnit) {
		// The order of the arguments does not matter because the absolute value is taken. convert
		// truncates, so 90,000 ms in MINUTES gives 1.
		final long diff = serverTime.getTime() - current.getTime();
		return timeUnit.convert(Math.abs(diff), TimeUnit.MILLISECONDS);
	}

	public static Date dateFromMillis(long epochMillis) {
		// A negative value means no date and gives null; zero gives the epoch.
		if (epochMillis < 0) {
			return null;
		}
		else {
			return new Date(epochMillis);
		}
	}

	/**
	 * Works in the default zone, and a null date means today. The time is set to midnight, then
	 * one day is added and one millisecond is subtracted, which gives 23:59:59.999.
	 */
	public static Date endOfDayDate(final Date date) {
		final Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// move to next day
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		//move back a millisecond from the next day.
		calendar.add(Calendar.MILLISECOND, -1);

		return calendar.getTime();
	}

}
