package app.common

import duration.Duration
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object DateUtils {

    /**
     * The pattern writes a literal 'Z', so parsing and formatting must both happen in UTC for that
     * suffix to be true.
     */
    private val isoFormat: SimpleDateFormat get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        // Without this, parse and format would use the device zone, and "...T08:30:00.000Z" would
        // be read as local time.
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Parses a UTC ISO date string (e.g. "2026-01-15T08:30:00.000Z") and format
     * the UTC string as a localized date string respecting the given [timeZone] id.
     * Formatted as: Saturday, January 3, 2026
     */
    fun formatDateFull(isoDate: String, locale: String, timeZone: String): String {
        return formatDateStyled(
            DateFormat.FULL, isoDate, locale, timeZone
        )
    }

    /**
     * Parses a UTC ISO date string (e.g. "2026-01-15T08:30:00.000Z") and format
     * the UTC string as a localized date string respecting the given [timeZone].
     * Formatted as: Sat, Jan 3, 2026
     */
    fun formatDateWeekday(isoDate: String, locale: String, timeZone: String): String {
        val date = parseIso(isoDate)
        // The field order is fixed by the pattern for every locale. Only the day and month names
        // are localized.
        val sdf = SimpleDateFormat("EEE, MMM d, yyyy", LocaleParser.parse(locale))
        sdf.timeZone = TimeZone.getTimeZone(timeZone)
        return sdf.format(date)
    }

    /**
     * Parses a UTC ISO date string (e.g. "2026-01-15T08:30:00.000Z") and format
     * the UTC string as a localized date string respecting the given [timeZone].
     * * Formatted as: January 3, 2026
     */
    fun formatDateLong(isoDate: String, locale: String, timeZone: String): String {
        return formatDateStyled(
            DateFormat.LONG, isoDate, locale, timeZone
        )
    }

    /**
     * Parses a UTC ISO date string (e.g. "2026-01-15T08:30:00.000Z") and format
     * the UTC string as a localized date string respecting the given [timeZone].
     * * Formatted as: Jan 3, 2026
     */
    fun formatDateMedium(isoDate: String, locale: String, timeZone: String): String {
        return formatDateStyled(
            DateFormat.MEDIUM, isoDate, locale, timeZone
        )
    }

    /**
     * Parses a UTC ISO date string (e.g. "2026-01-15T08:30:00.000Z") and format
     * the UTC string as a localized date string respecting the given [timeZone].
     * * Formatted as: 1/3/26
     */
    fun formatDateShort(isoDate: String, locale: String, timeZone: String): String {
        return formatDateStyled(
            DateFormat.SHORT, isoDate, locale, timeZone
        )
    }

    /**
     * Shared by the FULL, LONG, MEDIUM and SHORT variants. [style] is one of the DateFormat style
     * constants.
     */
    private fun formatDateStyled(style: Int, isoDate: String, locale: String, tz: String): String {
        val dateFormat = DateFormat.getDateInstance(
            style, LocaleParser.parse(locale)
        )
        // TimeZone.getTimeZone falls back to GMT for an unknown id and does not throw.
        dateFormat.timeZone = TimeZone.getTimeZone(tz)
        return dateFormat.format(parseIso(isoDate))
    }

    /**
     * Parses a UTC ISO date string (e.g. "2026-01-15T08:30:00.000Z") and format
     * the UTC string as a localized time string respecting the given [timeZone].
     * * Formatted as: 3:15 PM
     */
    fun formatTime(isoDate: String, locale: String, timeZone: String): String {
        val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, LocaleParser.parse(locale))
        timeFormat.timeZone = TimeZone.getTimeZone(timeZone)
        return timeFormat.format(parseIso(isoDate))
    }

    /**
     * Adds days to an ISO UTC date string using the specified timezone.
     * Returns the new ISO UTC date string.
     */
    fun addDays(isoDate: String, days: Int, timeZone: String): String {
        // Days are added on the local calendar of [timeZone], so the wall-clock time is kept
        // across DST. One day over a spring-forward change is 23 elapsed hours.
        val cal = Calendar.getInstance().apply {
            this.timeZone = TimeZone.getTimeZone(timeZone)
            time = parseIso(isoDate)
            add(Calendar.DAY_OF_YEAR, days)
        }
        // The result is converted back to UTC for output.
        return isoFormat.format(cal.time)
    }

    private fun parseIso(isoDate: String): Date {
        // Lenient parsing rolls out-of-range fields over, so "2026-02-30..." becomes March 2.
        // Unreadable text throws ParseException.
        return checkNotNull(isoFormat.parse(isoDate)) { "$isoDate is an invalid date"
        }
    }

    /**
     * Returns the 0-based month index (0 for January, 11 for December) for a UTC ISO date string in a specific timezone.
     */
    fun getMonth(isoDate: String, timeZone: String): Int {
        val date = parseIso(isoDate)
        // The zone decides the month. "2026-01-01T02:00:00.000Z" in America/New_York gives 11,
        // because it is still December 31 there.
        return Calendar.getInstance().apply {
            this.timeZone = TimeZone.getTimeZone(timeZone)
            time = date
        }.get(Calendar.MONTH)
    }

    /**
     * Returns the year for a UTC ISO date string in a specific timezone.
     */
    fun getYear(isoDate: String, timeZone: String): Int {
        val date = parseIso(isoDate)
        // As with getMonth, "2026-01-01T02:00:00.000Z" in America/New_York gives 2025.
        return Calendar.getInstance().apply {
            this.timeZone = TimeZone.getTimeZone(timeZone)
            time = date
        }.get(Calendar.YEAR)
    }

    fun durationBetween(fromIsoDate: String, toIsoDate: String): Duration {
        val fromTime = parseIso(fromIsoDate).time
        val toTime = parseIso(toIsoDate).time
        // Elapsed milliseconds. The value is negative when [toIsoDate] is earlier.
        return Duration(toTime - fromTime)
    }

    fun daysBetween(fromIsoDate: String, toIsoDate: String): Int {
        val fromTime = parseIso(fromIsoDate).time
        val toTime = parseIso(toIsoDate).time

        val diff = toTime - fromTime

        // Truncates toward zero and ignores zones and DST. For example, 36 hours gives 1 and -36
        // hours gives -1.
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()
    }

    fun currentTimeMillis(): Long {
        // Milliseconds since the epoch, the same as System.currentTimeMillis().
        return Date().getTime()
    }

    /**
     * Returns the current time as a UTC ISO 8601 string.
     */
    fun nowIso(): String {
        return isoFormat.format(Date())
    }

    /**
     * Returns the number of days in a specific month.
     */
    fun daysInMonth(year: Int, month: Int): Int {
        // Uses the device zone and [month] is 0-based. Day 1 is set so that today's day of month
        // cannot push the month on, as day 31 would push February into March. Year 2024 with month
        // 1 gives 29.
        val cal = Calendar.getInstance().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month)
            set(Calendar.DAY_OF_MONTH, 1)
        }
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /**
     * Returns the UTC ISO string representing the start of the day (00:00:00.000) for a UTC ISO date string in a specific timezone.
     */
    fun startOfDayIso(isoDate: String, timeZone: String): String {
        // Local midnight in [timeZone], returned as UTC. In Asia/Tokyo, "2026-01-15T20:00:00.000Z"
        // is January 16 locally, so the result is "2026-01-15T15:00:00.000Z".
        val date = parseIso(isoDate)
        val cal = Calendar.getInstance().apply {
            this.timeZone = TimeZone.getTimeZone(timeZone)
            time = date
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return isoFormat.format(cal.time)
    }

    /**
     * Returns the UTC ISO string representing the end of the day (23:59:59.999) for a UTC ISO date string in a specific timezone.
     */
    fun toEndOfDay(isoDate: String, timeZone: String): String {
        // The same local-day rule applies, but the time is set to 23:59:59.999 local instead of
        // midnight.
        val date = parseIso(isoDate)
        val cal = Calendar.getInstance().apply {
            this.timeZone = TimeZone.getTimeZone(timeZone)
            time = date
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
            set(Calendar.MILLISECOND, 999)
        }
        return isoFormat.format(cal.time)
    }

    /**
     * Returns the UTC ISO string representing the end (23:59:59.999) of the given day in a specific timezone.
     * The month is 0-based, as in [Calendar.MONTH].
     */
    fun toEndOfDayIso(year: Int, month: Int, day: Int, timeZone: String): String {
        // The calendar starts at now, but every time field is then set. Out-of-range values roll
        // over, so day 32 of month 0 gives February 1.
        val cal = Calendar.getInstance().apply {
            this.timeZone = TimeZone.getTimeZone(timeZone)
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month)
            set(Calendar.DAY_OF_MONTH, day)
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
            set(Calendar.MILLISECOND, 999)
        }
        return isoFormat.format(cal.time)
    }
}
