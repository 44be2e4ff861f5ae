/*
 * Pairs a date with whether it falls today and this year.
 */
package app.lazylist.state

import java.util.Date

data class DayChangeState(
    val isToday: Boolean,
    val isInCurrentYear: Boolean,
    val date: Date,
)
