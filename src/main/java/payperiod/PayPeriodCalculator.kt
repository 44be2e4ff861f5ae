/*
 * Computes the start and end timestamps of a team's pay period relative to a given moment, in the
 * team's time zone. currentPeriod resolves the scheme from the payroll data and sends the work to
 * one of three builders. The monthly and twice-a-month builders get their boundaries from dateAt,
 * which clamps a configured day to the target month's length, while the fixed-length builder
 * counts whole periods from the last closed date. Starts are taken at start of day and ends at end
 * of day.
 */
package payperiod

import app.common.DateUtils
import teams.info.LengthDefaults
import teams.info.TeamInfoPayrollData
import kotlin.math.ceil
import kotlin.math.min

class PayPeriodCalculator(
    private val timeZone: String,
    private val teamInfoPayrollData: TeamInfoPayrollData
) {

    /**
     * Returns the pay period offset whole periods away from the one containing nowAsIso. 0 is the
     * current period and negative values are earlier ones. An unknown or missing type identifier
     * falls back to LengthDefaults.INSTANCE.defaultLengthType.
     */
    fun currentPeriod(offset: Int, nowAsIso: String): ViewStateValue {
        val periodType = PayPeriodType.fromIdentifier(teamInfoPayrollData.periodType)
            ?: LengthDefaults.INSTANCE.defaultLengthType
        // Moving now to end of day makes any time on a boundary day equal that day's end, so it
        // counts as inside the period ending that day.
        val date = DateUtils.toEndOfDay(nowAsIso, timeZone)
        return when (periodType) {
            PayPeriodType.FIXED_LENGTH -> fixedLengthPeriod(offset, date)
            PayPeriodType.MONTHLY -> monthlyPeriod(offset, date)
            PayPeriodType.TWICE_A_MONTH -> twiceAMonthPeriod(offset, date)
        }
    }

    private fun fixedLengthPeriod(offset: Int, date: String): ViewStateValue {
        // Missing payroll data falls back to a built-in anchor timestamp and a seven-day length.
        val closedAt = teamInfoPayrollData.lastPeriodClosedAt ?: "2020-06-19T09:00:00.000Z"
        val periodLength = teamInfoPayrollData.periodFrequency ?: 7
        val lastClosedAt =
            DateUtils.toEndOfDay(isoDate = closedAt, timeZone = timeZone)
        val daysApart = DateUtils.daysBetween(
            fromIsoDate = lastClosedAt,
            toIsoDate = date
        )

        // The count of whole periods from the anchor is rounded up so today lands inside one. With
        // length 7, 10 days apart gives 2, so the end is the anchor plus 14 days; 14 days apart
        // also gives 2, making today the last day; 0 days gives 0, so the period ends on the
        // anchor day.
        val number = ceil(daysApart / periodLength.toDouble()).toInt()
        val endAt = DateUtils.addDays(
            isoDate = lastClosedAt,
            days = number * periodLength + (offset * periodLength),
            timeZone = timeZone
        )

        // Stepping back length minus one days keeps both ends inclusive: an end on day 14 with
        // length 7 gives a start on day 8.
        val startAt = DateUtils.addDays(
            isoDate = endAt,
            days = 1 - periodLength,
            timeZone = timeZone
        )

        return ViewStateValue(
            start = DateUtils.startOfDayIso(startAt, timeZone),
            end = endAt
        )
    }

    private fun monthlyPeriod(offset: Int, date: String): ViewStateValue {
        val year = DateUtils.getYear(isoDate = date, timeZone = timeZone)
        val month = DateUtils.getMonth(isoDate = date, timeZone = timeZone)
        val days = DateUtils.daysInMonth(year = year, month = month)
        // A missing end day defaults to 31, which min and dateAt clamp to each month's length,
        // giving month-end periods.
        val payDay = teamInfoPayrollData.monthlyEndDay ?: 31

        val endDate =
            DateUtils.toEndOfDayIso(
                year = year,
                month = month,
                day = min(payDay, days),
                timeZone = timeZone
            )

        // The ISO strings are compared lexicographically, which follows time order only while both
        // share one format and offset. Past this month's end day, the current period ends next
        // month: with end day 15 and now on the 20th, offset 0 becomes monthsToAdd 1, running from
        // the 16th to the 15th of next month.
        return if (date > endDate) {
            periodBounds(
                year = year,
                month = month,
                monthsToAdd = offset + 1,
                dayOfMonth = payDay
            )
        } else {
            periodBounds(
                year = year,
                month = month,
                monthsToAdd = offset,
                dayOfMonth = payDay
            )
        }
    }

    private fun twiceAMonthPeriod(offset: Int, date: String): ViewStateValue {
        val firstDay = teamInfoPayrollData.twiceAMonthEndDay1 ?: 15
        val endDay = teamInfoPayrollData.twiceAMonthEndDay2 ?: 31

        val year = DateUtils.getYear(isoDate = date, timeZone = timeZone)
        val month = DateUtils.getMonth(isoDate = date, timeZone = timeZone)
        val daysInMonth = DateUtils.daysInMonth(year = year, month = month)

        val firstHalfEnd = DateUtils.toEndOfDayIso(
            year = year, month = month, day = min(daysInMonth, firstDay), timeZone = timeZone
        )
        val secondHalfEnd = DateUtils.toEndOfDayIso(
            year = year, month = month, day = min(daysInMonth, endDay), timeZone = timeZone
        )

        // Each period starts the day after the previous end day; the two end days alternate with the offset's parity.
        return when {
            // Here offset 0 runs from the day after the previous month's second end day to this
            // month's first, since floorDiv(-1, 2) is -1. Kotlin's % gives -1 for negative odd
            // numbers, which still fails the == 0 test, so offset -1 runs from after the previous
            // month's first end day to its second.
            date <= firstHalfEnd -> {
                ViewStateValue(
                    start = dayAfter(
                        year = year,
                        month = month,
                        monthsToAdd = Math.floorDiv(offset - 1, 2),
                        dayOfMonth = if (offset % 2 == 0) {
                            endDay
                        } else {
                            firstDay
                        }
                    ),
                    end = dateAt(
                        year = year,
                        month = month,
                        monthsToAdd = Math.floorDiv(offset, 2),
                        dayOfMonth = if (offset % 2 == 0) {
                            firstDay
                        } else {
                            endDay
                        }
                    )
                )
            }
            // Between the two end days, offset 0 runs from the day after this month's first end
            // day to its second; offset 1 ends on next month's first end day, since floorDiv(2, 2)
            // is 1.
            date <= secondHalfEnd -> {
                ViewStateValue(
                    start = dayAfter(
                        year = year,
                        month = month,
                        monthsToAdd = Math.floorDiv(offset, 2),
                        dayOfMonth = if (offset % 2 == 0) {
                            firstDay
                        } else {
                            endDay
                        }
                    ),
                    end = dateAt(
                        year = year,
                        month = month,
                        monthsToAdd = Math.floorDiv(offset + 1, 2),
                        dayOfMonth = if (offset % 2 == 0) {
                            endDay
                        } else {
                            firstDay
                        }
                    )
                )
            }
            else -> {
                // Reached only when the second end day falls before the month's last day, e.g. end
                // days 10 and 25 with now on the 28th: offset 0 gives monthsToAdd 0, so the period
                // runs from the 26th to the 10th of next month.
                val monthsToAdd = Math.floorDiv(offset - 1, 2) + 1
                ViewStateValue(
                    start = dayAfter(
                        year = year,
                        month = month,
                        monthsToAdd = monthsToAdd,
                        dayOfMonth = if (offset % 2 == 0) {
                            endDay
                        } else {
                            firstDay
                        }
                    ),
                    end = dateAt(
                        year = year,
                        month = month,
                        monthsToAdd = Math.floorDiv(offset, 2) + 1,
                        dayOfMonth = if (offset % 2 == 0) {
                            firstDay
                        } else {
                            endDay
                        }
                    )
                )
            }
        }
    }

    private fun periodBounds(
        year: Int,
        month: Int,
        monthsToAdd: Int,
        dayOfMonth: Int
    ): ViewStateValue {
        val startAt = periodStart(year, month, monthsToAdd, dayOfMonth)
        val endAt = dateAt(year, month, monthsToAdd, dayOfMonth)
        return ViewStateValue(startAt, endAt)
    }

    // Start of the day following the given date.
    private fun dayAfter(year: Int, month: Int, monthsToAdd: Int, dayOfMonth: Int): String {
        val dateIso = dateAt(year, month, monthsToAdd, dayOfMonth)
        return DateUtils.startOfDayIso(
            DateUtils.addDays(isoDate = dateIso, days = 1, timeZone = timeZone),
            timeZone
        )
    }

    /**
     * Equals dayAfter taken one month earlier, e.g. pay day 31 with a March end starts the day
     * after February's clamped last day, the first of March.
     */
    private fun periodStart(year: Int, month: Int, monthsToAdd: Int, dayOfMonth: Int): String {
        val dateIso = dateAt(year, month, monthsToAdd - 1, dayOfMonth)
        return DateUtils.startOfDayIso(
            DateUtils.addDays(isoDate = dateIso, days = 1, timeZone = timeZone),
            timeZone
        )
    }

    /**
     * monthsToAdd is split into whole years and leftover months, so 14 adds one year and two
     * months; the day is clamped to the target month's length, so day 31 in a 30-day month becomes
     * the 30th.
     */
    private fun dateAt(year: Int, month: Int, monthsToAdd: Int, dayOfMonth: Int): String {
        val newYear = year + (monthsToAdd / 12)
        val newMonth = month + (monthsToAdd % 12)
        return DateUtils.toEndOfDayIso(
            year = newYear,
            month = newMonth,
            day = min(
                dayOfMonth,
                DateUtils.daysInMonth(year = newYear, month = newMonth)
            ),
            timeZone = timeZone
        )
    }
}
