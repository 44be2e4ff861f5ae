package payperiod

/**
 * The payroll schedules that the business profile offers: each is a pay period type and, for a
 * fixed length, its length in days (the frequency that PayPeriodCalculator reads).
 */
enum class PayrollScheduleId(val identifier: String, val payPeriodType: PayPeriodType, val frequency: Int?) {
    WEEKLY("weekly", PayPeriodType.FIXED_LENGTH, 7),
    BI_WEEKLY("biWeekly", PayPeriodType.FIXED_LENGTH, 14),
    EVERY_FOUR_WEEKS("everyFourWeeks", PayPeriodType.FIXED_LENGTH, 28),
    TWICE_A_MONTH("twiceAMonth", PayPeriodType.TWICE_A_MONTH, null),
    MONTHLY("monthly", PayPeriodType.MONTHLY, null);

    companion object {
        fun parse(identifier: String?): PayrollScheduleId? = values().find { it.identifier == identifier }

        /** A fixed length matches by its days; the other types by the type alone. */
        fun fromPayPeriod(payPeriodType: String?, frequency: Int?): PayrollScheduleId? {
            val type = PayPeriodType.fromIdentifier(payPeriodType) ?: return null
            return values().find {
                it.payPeriodType == type && (type != PayPeriodType.FIXED_LENGTH || it.frequency == frequency)
            }
        }
    }
}
