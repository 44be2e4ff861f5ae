package payperiod

import org.junit.Assert.assertEquals
import org.junit.Test
import teams.info.TeamInfoPayrollData

class PayPeriodCalculatorTest {
    private fun period(payroll: TeamInfoPayrollData, now: String, offset: Int = 0) =
        PayPeriodCalculator("UTC", payroll).currentPeriod(offset, now)

    @Test
    fun eachPeriodTypeGivesThePeriodTheDateFallsIn() {
        // Seven-day periods counted from the last close (Jan 4): Jan 14 falls in Jan 12 to Jan 18.
        val fixed = TeamInfoPayrollData(
            periodType = "fixedLength",
            periodFrequency = 7,
            lastPeriodClosedAt = "2026-01-04T12:00:00.000Z"
        )
        assertEquals(
            ViewStateValue("2026-01-12T00:00:00.000Z", "2026-01-18T23:59:59.999Z"),
            period(fixed, "2026-01-14T10:00:00.000Z")
        )
        assertEquals(
            ViewStateValue("2026-01-05T00:00:00.000Z", "2026-01-11T23:59:59.999Z"),
            period(fixed, "2026-01-14T10:00:00.000Z", offset = -1)
        )

        // Monthly, ending on the 15th: March 20 is past this month's end, so March 16 to April 15.
        val monthly = TeamInfoPayrollData(periodType = "monthly", monthlyEndDay = 15)
        assertEquals(
            ViewStateValue("2026-03-16T00:00:00.000Z", "2026-04-15T23:59:59.999Z"),
            period(monthly, "2026-03-20T08:00:00.000Z")
        )

        // Twice a month, ending on the 15th and the 31st (clamped to February's 28th).
        val twice = TeamInfoPayrollData(
            periodType = "twiceAMonth",
            twiceAMonthEndDay1 = 15,
            twiceAMonthEndDay2 = 31
        )
        assertEquals(
            ViewStateValue("2026-02-01T00:00:00.000Z", "2026-02-15T23:59:59.999Z"),
            period(twice, "2026-02-10T08:00:00.000Z")
        )
        assertEquals(
            ViewStateValue("2026-02-16T00:00:00.000Z", "2026-02-28T23:59:59.999Z"),
            period(twice, "2026-02-20T08:00:00.000Z")
        )

        // An unknown type identifier falls back to fixed-length periods.
        assertEquals(PayPeriodType.FIXED_LENGTH, PayPeriodType.fromIdentifier("fixedLength"))
        assertEquals(null, PayPeriodType.fromIdentifier("weekly"))
        assertEquals(
            period(fixed, "2026-01-14T10:00:00.000Z"),
            period(fixed.copy(periodType = "weekly"), "2026-01-14T10:00:00.000Z")
        )
    }
}
