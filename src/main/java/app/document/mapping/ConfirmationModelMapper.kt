package app.document.mapping

import app.core.FormatSettings
import app.document.edit.ConfirmationService
import app.instance.view.BillingClient
import app.payment.PaymentEditor
import app.viewdata2.PaymentEditViewData

/** Maps editor state into the renderable payment confirmation model. */
class ConfirmationModelMapper : BillingClient {

    /** The screen hands over its model, the payment editor; any other type throws ClassCastException. */
    override fun map(model: Any): PaymentEditViewData? = toConfirmation(model as PaymentEditor)

    /** Maps the editor model into the renderable payment confirmation model. */
    fun toConfirmation(model: PaymentEditor): PaymentEditViewData? {
        // If the currency, time zone or locale is missing there is nothing to render, so the
        // result is null.
        val currency = model.teamCurrency ?: return null
        val timeZone = model.platformTimeZone ?: return null
        val locale = model.teamLocale ?: return null
        val dateSettings = FormatSettings(currency, timeZone, locale)
        // A new service is built per call from this editor's settings.
        val service = ConfirmationService(dateSettings)
        val isNew = model.isNew
        val hasPendingChanges = model.hasPendingChanges
        val isLoading = model.isLoading
        val isDeleting = model.isDeleting
        // Confirming is true only in the CONFIRMING state.
        val isConfirming = model.paymentState == PaymentEditor.PaymentState.CONFIRMING
        val amountText = model.getDocumentBalance()
        val parsedAmount = model.amount
        val selectedMethod = model.method
        return service.build(
            isNew = isNew,
            hasPendingChanges = hasPendingChanges,
            isLoading = isLoading,
            isDeleting = isDeleting,
            isConfirming = isConfirming,
            amountText = amountText,
            parsedAmount = parsedAmount,
            selectedMethodLabel = selectedMethod?.label,
            paidAtIso = model.paidAt,
            notes = model.notes,
        )
    }
}
