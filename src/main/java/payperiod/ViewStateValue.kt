package payperiod

/**
 * One pay period as PayPeriodCalculator returns it: ISO UTC strings for the start of its first day
 * and the end of its last day, both in the team's time zone.
 */
data class ViewStateValue(val start: String, val end: String)
