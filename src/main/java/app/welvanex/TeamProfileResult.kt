/*
 * Holds one immutable snapshot of a team profile form: nullable text fields, search queries beside
 * the identifiers they select, pay period settings, email signature subjects and bodies, a default
 * tax rate, a logo summary, picker and delete states, and flags for focus, edits and save or
 * delete progress. As a data class it compares by value, and a changed state is made with copy
 * rather than by mutation.
 */
package app.welvanex

import app.files.FileSummaryResult
import payperiod.PayPeriodType
import payperiod.ViewStateValue

/**
 * Every property is a val, so any change needs a new instance, and most fields are nullable, so
 * readers must handle null for each one.
 */
data class TeamProfileResult(
    val focusOnEmail: Boolean,
    val name: String?,
    val email: String?,
    val isEmailValid: Boolean,
    val timeZoneSearchQuery: String?,
    val timeZoneIdentifier: String?,
    val localeSearchQuery: String?,
    val localeIdentifier: String?,
    val currencySearchQuery: String?,
    val currencyIdentifier: String?,
    val phoneNumber: String?,
    val extraDetails: String?,
    val address: String?,
    val city: String?,
    val postalCode: String?,
    val province: String?,
    val payPeriodType: PayPeriodType?,
    val payPeriodFrequency: Int?,
    val payPeriodLastClosedAt: String?,
    val monthlyEndDay: Int?,
    val twiceAMonthEndDay1: Int?,
    val twiceAMonthEndDay2: Int?,
    val emailSignatureBeingEdited: WelvaNexViewModel.DocumentType?,
    val estimateEmailSignatureSubject: String?,
    val estimateEmailSignatureBody: String?,
    val invoiceEmailSignatureSubject: String?,
    val invoiceEmailSignatureBody: String?,
    val defaultTaxRate: Double?,
    val logoFileSummary: FileSummaryResult?,
    val currentPayPeriod: ViewStateValue?,
    val isModified: Boolean,
    val isEditable: Boolean,
    val isSaveInProgress: Boolean,
    val isDeleteInProgress: Boolean,
    val selectPayrollScheduleState: WelvaNexViewModel.PickerState?,
    val selectPayrollMonthlyEndDay: WelvaNexViewModel.PickerState?,
    val selectPayrollTwiceAMonthEndDay1: WelvaNexViewModel.PickerState?,
    val selectPayrollTwiceAMonthEndDay2: WelvaNexViewModel.PickerState?,
    val selectLocaleState: WelvaNexViewModel.PickerState?,
    val selectCurrencyState: WelvaNexViewModel.PickerState?,
    val selectTimeZoneState: WelvaNexViewModel.PickerState?,
    val isSelectingEmailSignature: Boolean,
    val deleteState: WelvaNexViewModel.DeleteState?
)
