package app.document.mapping

import app.core.FormatSettings
import app.document.edit.PaymentFormatter
import app.documents.SurveyDocument
import app.instance.view.BillingClient
import app.viewdata2.PaymentListViewData

/**
 * Maps a SurveyDocument to a payment list; map throws ClassCastException for any other type.
 */
class ModelResultMapper : BillingClient {
    override fun map(model: Any): Any? {
        return mapModel(model as SurveyDocument)
    }
    
    /**
     * Returns null when the team's currency, time zone or locale, or the payment status, is
     * missing. No partial list is produced.
     */
    fun mapModel(result: SurveyDocument): PaymentListViewData? {
        val hint = result.teamCurrency ?: return null
        val note = result.platformTimeZone ?: return null
        val label = result.teamLocale ?: return null
        val formatSettings = FormatSettings(hint, note, label)
        val renderer = PaymentFormatter(formatSettings)
        val progress = result.getPaymentSummary()
        val progressLabel = progress?.label ?: return null
        
        val totalPrice = result.getTotal()
        val outstandingBalance = result.getBalance()
        val earned = result.getPaidTotal()
        val percentageComplete = result.getPaidPercent()
        // A null list of payments gives an empty payment list. Each entry is split into key and
        // payment, keeping its order (newest first).
        val preparedPayments = (result.getSortedPayments() ?: emptyList()).map { (identity, payment) ->
            PaymentFormatter.Payment(
                paymentKey = identity,
                paymentMethodKey = payment.method,
                paidAt = payment.paidAt,
                amount = payment.amount,
                notes = payment.notes
            )
        }
        
        return renderer.formatPaymentList(
            paymentStatusKey = progressLabel,
            totalAmount = totalPrice,
            outstandingAmount = outstandingBalance,
            paidAmount = earned,
            paidPercent = percentageComplete,
            payments = preparedPayments
        )
    }
}
