/*
 * Compares a stored date, or the current time if none was given, with a reference date. It matches
 * either by calendar year alone or by year, month and day, using calendars from
 * Base64Util.toCalendar.
 */
package app.data2

import app.util.Base64Util
import java.util.Calendar
import java.util.Date

class DateComparator(private val date: Date? = null) {

    fun isSameYear(referenceDate: Date) = Base64Util
        .toCalendar(getDateOrNow()).get(Calendar.YEAR) ==
        Base64Util
            .toCalendar(referenceDate).get(Calendar.YEAR)

    fun isSameDay(referenceDate: Date): Boolean {
        val today = Base64Util.toCalendar(getDateOrNow())
        val target = Base64Util.toCalendar(referenceDate)

        return today.get(Calendar.YEAR) == target.get(Calendar.YEAR) &&
            today.get(Calendar.MONTH) == target.get(Calendar.MONTH) &&
            today.get(Calendar.DAY_OF_MONTH) == target.get(Calendar.DAY_OF_MONTH)
    }

    /**
     * A fresh Date() is taken on every call, so a comparator built without a date always compares
     * against the current moment.
     */
    fun getDateOrNow() = date ?: Date()
}
