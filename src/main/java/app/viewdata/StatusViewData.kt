/*
 * Holds ready-to-show status values: names, paid, trial and pro plan flags, an optional end date
 * in two text forms, and remaining days.
 */
package app.viewdata

data class StatusViewData(
    val displayName: String,
    val displayState: String,
    val isPaid: Boolean,
    val isPaidExpired: Boolean,

    val isTrial: Boolean,
    val isTrialAvailable: Boolean,
    val isTrialExpired: Boolean,

    val isProMonthly: Boolean,
    val isProYearly: Boolean,

    val endDateIsoFormat: String?,
    val endDateLocalDayMediumFormat: String?,
    val daysRemaining: Int,
)
