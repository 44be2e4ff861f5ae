/*
 * Turns the payment editor's raw state into one PaymentEditViewData with every text localized. The
 * constructor fixes a strings table for settings.locale. build then maps the flags and values onto
 * labels, buttons, dialogs and fields, formatting money with settings.currency and dates with
 * settings.timeZone. Apart from that table it keeps no state, so each build depends only on its
 * arguments.
 */
package app.document.edit

import app.common.CurrencyFormatter
import app.common.DateUtils
import app.contract.LocalizedStrings
import app.core.FormatSettings
import app.format.PaymentMethodLabels
import app.model3.DateSelectionViewData
import app.model3.DialogViewData
import app.model3.LabeledValueViewData
import app.model3.ListSelectionItemViewData
import app.model3.ListSelectionViewData
import app.model3.TextFieldViewData
import app.payment.PaymentMethod
import app.viewdata2.PaymentEditViewData
import java.math.BigDecimal

/**
 * Builds the payment editor's view data (ConfirmationModelMapper) in the locale, currency and time
 * zone of the given settings.
 */
class ConfirmationService(
    private val settings: FormatSettings,
) {
    /**
     * Resolved once at construction from settings.locale and reused by every build.
     */
    private val strings = LocalizedStrings.fromLocale(settings.locale)

    /**
     * amountText is the invoice's outstanding balance, parsedAmount the amount entered (null while
     * it is empty or no number); saving needs an amount and no save or delete under way. The amount
     * is shown in plain digits, never in exponent form, so 10000000 stays "10000000".
     */
    fun build(
        isNew: Boolean,
        hasPendingChanges: Boolean,
        isLoading: Boolean,
        isDeleting: Boolean,
        isConfirming: Boolean,
        amountText: Double?,
        parsedAmount: Double?,
        selectedMethodLabel: String?,
        paidAtIso: String?,
        notes: String?,
    ): PaymentEditViewData {
        // Resolved once and used twice: for the method row's text and to mark the matching entry
        // in the selection list.
        val selectedMethod = PaymentMethod.fromLabel(selectedMethodLabel)
        // isNew picks the title and gives a null delete label for a new payment.
        // shouldConfirmDiscard simply mirrors hasPendingChanges. The delete dialog exists only
        // while isConfirming is true. A null amountText is formatted as zero. The amount keeps
        // Double's decimal part, so 3.0 shows as "3.0", and an empty field shows the required
        // error. A null paidAtIso shows the fallback text and passes null as the raw date.
        return PaymentEditViewData(
            title = if (isNew) strings.recordPaymentButton() else strings.editPaymentTitle(),
            saveButtonText = strings.paymentSaveButton(),
            isSaveButtonEnabled = parsedAmount != null && !isLoading && !isDeleting,
            deleteButtonText = if (isNew) null else strings.deleteLabel(),
            isSaveInProgress = isLoading,
            isDeleteInProgress = isDeleting,
            shouldConfirmDiscard = hasPendingChanges,
            discardConfirmationDialog = DialogViewData(
                strings.paymentDiscardTitle(), strings.paymentDiscardMessage(), strings.cancelButtonText(),
                strings.paymentDiscardButton(), true,
            ),
            deleteConfirmationDialog = if (isConfirming) DialogViewData(
                strings.paymentDeleteTitle(), strings.paymentDeleteMessage(), strings.cancelButtonText(),
                strings.deleteLabel(), true,
            ) else null,
            outstandingAmount = CurrencyFormatter.formatCurrency(amountText ?: 0.0, settings.locale, settings.currency),
            outstandingLabel = strings.outstandingSubtitle(),
            amount = TextFieldViewData(
                label = strings.paymentAmountLabel(),
                text = parsedAmount?.let { BigDecimal.valueOf(it).toPlainString() } ?: "",
                error = if (parsedAmount == null) strings.paymentAmountRequired() else null,
            ),
            method = LabeledValueViewData(strings.paymentMethodTitle(), PaymentMethodLabels.paymentMethodLabel(selectedMethod, strings)),
            methodSelectionList = ListSelectionViewData(
                title = strings.paymentMethodTitle(),
                description = null,
                items = PaymentMethod.entries.map {
                    // Each payment method becomes one entry keyed by its label. Only the entry
                    // equal to the resolved method is marked selected, and the last flag is false
                    // for every entry.
                    ListSelectionItemViewData(it.label, PaymentMethodLabels.paymentMethodLabel(it, strings), null, it == selectedMethod, false)
                },
            ),
            paidAt = DateSelectionViewData(
                strings.paymentPaidAtLabel(),
                paidAtIso?.let { DateUtils.formatDateWeekday(it, settings.locale, settings.timeZone) } ?: strings.fallbackText(),
                paidAtIso,
            ),
            notes = TextFieldViewData(label = strings.paymentNotesLabel(), text = notes ?: "", error = null, multiline = true),
        )
    }
}
