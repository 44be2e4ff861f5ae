package app.form

import app.welvanex.WelvaNexViewModel.DocumentType
import app.welvanex.BusinessViewState
import app.documents.types.EstimateDocumentType
import app.documents.types.InvoiceDocumentType
import app.instance.view.CachedViewProvider
import app.observable.ObservableValue
import app.teamprofile.viewdata.EmailSignatureListItemViewData
import app.teamprofile.viewdata.EmailSignatureListViewData
import localize.LocalizedState
import app.contract.LocalizedStrings

/**
 * Type alias for [CachedViewProvider] with [LocalizedState] and [BusinessViewState] as inputs and
 * the email signature list ViewData as output.
 */
internal typealias DocumentSectionsBuilder =
    CachedViewProvider<LocalizedState, BusinessViewState, EmailSignatureListViewData>

/**
 * Builds a section-based summary view for all document email signatures.
 *
 * This builder aggregates email signature information from all document types
 * (estimates and invoices) and formats it as a list of sections.
 *
 * @param localizedContextResult Observable that provides localized string state updates.
 */
internal class DocumentSectionsBuilderImpl(
    localizedContextResult: ObservableValue<LocalizedState>,
) : DocumentSectionsBuilder(localizedContextResult) {
    /**
     * Represents the two sections of a document email signature that can be displayed.
     */
    private sealed class SectionKind {
        /** The subject section of the email signature. */
        data object Subject : SectionKind()

        /** The body section of the email signature. */
        data object Body : SectionKind()
    }

    /**
     * Builds the content for a specific section (subject or body) of a document's email signature.
     *
     * @param sectionKind The type of section (subject or body) to build.
     * @param documentType The type of document (estimate or invoice).
     * @param viewData The business view state containing email signature data.
     * @param locale The localized strings for labels and descriptions.
     * @return The formatted section string including label and filled template.
     */
    private fun buildSection(
        sectionKind: SectionKind,
        documentType: DocumentType,
        viewData: BusinessViewState,
        locale: LocalizedStrings,
    ): String {
        // The stored subject or body is used when it is non-null, and the localized default only
        // when it is null. This must match DocumentSummaryBuilderImpl, or the list would preview
        // text other than what the edit form opens with.
        val template =
            when (documentType) {
                DocumentType.ESTIMATE ->
                    when (sectionKind) {
                        SectionKind.Subject -> {
                            viewData.estimateEmailSignatureSubject ?: locale.defaultEstimateSubject()
                        }

                        SectionKind.Body -> {
                            viewData.estimateEmailSignatureBody ?: locale.defaultEstimateBody()
                        }
                    }

                DocumentType.INVOICE ->
                    when (sectionKind) {
                        SectionKind.Subject -> {
                            viewData.invoiceEmailSignatureSubject ?: locale.defaultInvoiceSubject()
                        }

                        SectionKind.Body -> {
                            viewData.invoiceEmailSignatureBody ?: locale.defaultInvoiceBody()
                        }
                    }
            }
        // The label is prefixed so the two parts of one entry stay distinguishable in the list.
        val sectionLabel =
            when (sectionKind) {
                SectionKind.Subject -> locale.emailSubjectLabel()
                SectionKind.Body -> locale.emailBodyLabel()
            }
        // A filler is built on each call with the current locale. Its output therefore follows the
        // locale passed in.
        val templateFiller = DocumentTemplateFiller(localizedStrings = locale)
        // The document type's display name fills the template's subject slot. The business name
        // comes from the view state.
        val documentTypeName =
            when (documentType) {
                DocumentType.ESTIMATE -> EstimateDocumentType.instance.info.type
                DocumentType.INVOICE -> InvoiceDocumentType.instance.info.type
            }

        // With a label of "Subject" and filled text "Invoice 12", the result is "Subject: Invoice
        // 12".
        return "$sectionLabel: " + templateFiller.fillTemplate(
            template = template,
            documentType = documentTypeName,
            businessName = viewData.name,
        )
    }

    /**
     * Maps a [DocumentType] to its localized title label.
     *
     * @param documentType The document type (estimate or invoice).
     * @param locale The localized strings for generating the label.
     * @return The localized title text for the document type.
     */
    private fun resolveEntryLabel(
        documentType: DocumentType,
        locale: LocalizedStrings,
    ): String =
        when (documentType) {
            DocumentType.ESTIMATE -> locale.estimateEmailSignatureTitle()
            DocumentType.INVOICE -> locale.invoiceEmailSignatureTitle()
        }

    /**
     * Creates the email signature list view data from the localized context and current business view state.
     *
     * Aggregates all document email signatures into a list of sections organized
     * by document type (estimate and invoice), each with subject and body parts.
     *
     * @param context The localized state containing translation strings.
     * @param result The current business view state with email signature information.
     * @return The built [EmailSignatureListViewData] containing all document sections.
     */
    override fun createView(
        context: LocalizedState,
        result: BusinessViewState,
    ): EmailSignatureListViewData {
        val listTitle =
            context.locale.emailSignatureTitle()

        // This list fixes which entries appear and in what order: estimate first, then invoice.
        val documentTypes = listOf(DocumentType.ESTIMATE, DocumentType.INVOICE)

        // The id is the enum constant's name, for example "ESTIMATE". part1 is always the subject
        // section and part2 is always the body section.
        val itemViewData =
            documentTypes.map { documentType ->
                EmailSignatureListItemViewData(
                    title = resolveEntryLabel(documentType = documentType, locale = context.locale),
                    emailSignatureType = documentType.name,
                    subjectPreview = buildSection(SectionKind.Subject, documentType, result, context.locale),
                    bodyPreview = buildSection(SectionKind.Body, documentType, result, context.locale),
                )
            }
        // The change button is shown unconditionally, whatever the view state holds.
        return EmailSignatureListViewData(
            isLoaded = true,
            title = listTitle,
            items = itemViewData,
        )
    }
}
