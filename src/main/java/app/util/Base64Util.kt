package app.util

import java.util.Calendar
import java.util.Date

/**
 * Calendar helper that DateComparator reads dates through: a Calendar in the default time zone
 * set to the given date.
 */
object Base64Util {
    fun toCalendar(date: Date): Calendar =
        Calendar.getInstance().apply { time = date }
}
