package app.timesheet.periods

import com.allator.probuild.app.data.team.Payroll
import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/** The pay periods that the Timesheets tab and the timesheet lists are built from (PayrollPeriods' schedule). */
class PayrollScheduleTest {
    private val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }

    private fun range(period: Period) = iso.format(period.start) + " " + iso.format(period.end)

    private fun current(now: String, payroll: Payroll.() -> Unit) =
        PayrollSchedule("UTC", iso.parse(now), Payroll().apply(payroll)).createCurrentPeriod()

    @Test
    fun eachTypeGivesThePeriodOfTheDateAndItsNeighbours() {
        // Seven days counted from the last close (Jan 4): Jan 14 falls in Jan 12 to 18.
        val fixed = current("2026-01-14T10:00:00.000Z") {
            periodType = "fixedLength"; periodFrequency = 7; lastPeriodClosedAt = "2026-01-04T12:00:00.000Z"
        }
        assertEquals("2026-01-12T00:00:00.000Z 2026-01-18T23:59:59.999Z", range(fixed))
        assertEquals("2026-01-05T00:00:00.000Z 2026-01-11T23:59:59.999Z", range(fixed.previous()))
        assertEquals("2026-01-19T00:00:00.000Z 2026-01-25T23:59:59.999Z", range(fixed.next()))

        // Monthly, ending on the 15th: March 20 is past this month's end.
        val monthly = current("2026-03-20T08:00:00.000Z") { periodType = "monthly"; monthlyEndDay = 15 }
        assertEquals("2026-03-16T00:00:00.000Z 2026-04-15T23:59:59.999Z", range(monthly))
        assertEquals("2026-02-16T00:00:00.000Z 2026-03-15T23:59:59.999Z", range(monthly.previous()))

        // Twice a month on the 15th and the 31st, which February clamps to its 28th.
        val twice = current("2026-02-20T08:00:00.000Z") { periodType = "twiceAMonth"; twiceAMonthEndDay1 = 15; twiceAMonthEndDay2 = 31 }
        assertEquals("2026-02-16T00:00:00.000Z 2026-02-28T23:59:59.999Z", range(twice))
        assertEquals("2026-02-01T00:00:00.000Z 2026-02-15T23:59:59.999Z", range(twice.previous()))
        assertEquals("2026-03-01T00:00:00.000Z 2026-03-15T23:59:59.999Z", range(twice.next()))
    }

    @Test
    fun unsetDaysFallBackToTheMonthsEndAndOneDayPeriods() {
        // No end day: the month's last day.
        assertEquals("2026-02-01T00:00:00.000Z 2026-02-28T23:59:59.999Z",
            range(current("2026-02-10T08:00:00.000Z") { periodType = "monthly" }))
        // No frequency: periods of one day.
        assertEquals("2026-01-14T00:00:00.000Z 2026-01-14T23:59:59.999Z",
            range(current("2026-01-14T10:00:00.000Z") { periodType = "fixedLength"; lastPeriodClosedAt = "2026-01-04T12:00:00.000Z" }))
    }
}
