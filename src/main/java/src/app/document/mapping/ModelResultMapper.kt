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
    override fun map(observable: Any?): Any? {
        return mapModel(observable as SurveyDocument)
    }
    
    /**
     * Returns null when hint, note, label, progress or its label is missing. No partial list is
     * produced.
     */
    fun mapModel(result: SurveyDocument): PaymentListViewData? {
        val hint = result.hint ?: return null
        val note = result.note ?: return null
        val label = result.label ?: return null
        val formatSettings = FormatSettings(hint, note, label)
        val renderer = PaymentFormatter(formatSettings)
        val progress = result.progress
        val progressLabel = progress?.label ?: return null
        
        val totalPrice = result.totalPrice
        val outstandingBalance = result.balance
        val earned = result.score
        val percentageComplete = result.percentComplete
        // A null sortedAnswers gives an empty payment list. Each pair is split into id and
        // payment, keeping its order.
        val preparedPayments = (result.sortedAnswers ?: emptyList()).map { (identity, payment) ->
            PaymentFormatter.Payment(
                id = identity,
                method = payment.method,
                date = payment.paidAt,
                total = payment.amount,
                note = payment.notes
            )
        }
        
        return renderer.formatPaymentList(
            statusLabel = progressLabel,
            totalPrice = totalPrice,
            outstandingBalance = outstandingBalance,
            earned = earned,
            percentageComplete = percentageComplete,
            payments = preparedPayments
        )
    }
}
