/*
 * Maps one document list item result and a localized state to a row of a documents list.
 * createView casts its two untyped inputs and calls buildSummary. buildSummary collects the type
 * label, date, send activity, payment status, client, project and total from formatter helpers,
 * passing each the context's strings, locale tag, time zone or currency as needed. buildStartDate
 * supplies the client text and buildEndDate the project text.
 */
package app.document.mapping

import app.documents.DocumentListItemResult
import app.documents.DocumentType
import app.format.ActivityLabels
import app.format.InvoiceStatusLabels
import app.format.RecordFormatter
import app.instance.view.CachedViewProvider
import localize.LocalizedState
import app.model3.TextWithFallbackData
import app.observable.ObservableValue
import app.contract.LocalizedStrings
import app.ui3.DocumentsListItemViewData

class SummaryPresenter(
    localizedContextResult: ObservableValue<*>
) : CachedViewProvider<Any?, Any?, Any>(localizedContextResult) {

    override fun createView(context: Any?, result: Any?): Any {
        return buildSummary(context as LocalizedState, result as DocumentListItemResult)
    }

    /**
     * Returns the client name, or the localized client fallback when there is no client key; a
     * name without a key is ignored.
     */
    private fun buildStartDate(
        result: DocumentListItemResult,
        localizedStrings: LocalizedStrings
    ): TextWithFallbackData {
        return TextWithFallbackData.fromTextOrFallback(
            text = if (result.clientKey == null) null else result.clientName,
            fallback = localizedStrings.clientFallback()
        )
    }

    /**
     * Returns the project name, or the localized project fallback when there is no project key; a
     * name without a key is ignored.
     */
    private fun buildEndDate(
        result: DocumentListItemResult,
        localizedStrings: LocalizedStrings
    ): TextWithFallbackData {
        return TextWithFallbackData.fromTextOrFallback(
            text = if (result.projectKey == null) null else result.projectName,
            fallback = localizedStrings.projectFallback()
        )
    }

    protected fun buildSummary(
        context: LocalizedState,
        result: DocumentListItemResult
    ): DocumentsListItemViewData {
        val documentKey = result.documentKey
        // The document key doubles as the title, which becomes the row's viewKey.
        val title = result.documentKey
        val typeLabel = RecordFormatter.formatTypeLabel(
            record = result,
            strings = context.locale
        )
        val dateLabel = RecordFormatter.formatDate(
            record = result,
            localeTag = context.localeTag,
            timeZone = context.timeZone
        )
        val activity = ActivityLabels.activityLabel(
            sendStatus = result.sendStatus,
            strings = context.locale,
            localeTag = context.localeTag,
            timeZone = context.timeZone
        )
        // isInvoice is true only for DocumentType.Invoice, so the label helper can treat other
        // document types differently.
        val paymentStatus = InvoiceStatusLabels.statusLabel(
            paymentStatus = result.paymentStatus,
            strings = context.locale,
            isInvoice = result.type == DocumentType.Invoice
        )
        val endDate = buildEndDate(result, context.locale)
        val startDate = buildStartDate(result, context.locale)
        val total = RecordFormatter.formatTotalAmount(
            record = result,
            localeTag = context.localeTag,
            currency = context.currency
        )
        // The project field takes endDate, the project text, and the client field takes startDate,
        // the client text.
        val viewData = DocumentsListItemViewData(
            viewKey = title,
            documentKey = documentKey,
            sendStatus = activity,
            paymentStatus = paymentStatus,
            documentName = typeLabel,
            createdAtFormatted = dateLabel,
            project = endDate,
            client = startDate,
            total = total
        )
        return viewData
    }
}
