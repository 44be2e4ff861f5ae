package app.form

import app.welvanex.WelvaNexViewModel.DocumentType
import app.welvanex.BusinessViewState
import app.welvanex.DocumentPlaceholder
import app.instance.view.CachedViewProvider
import app.model3.TextFieldViewData
import app.observable.ObservableValue
import app.teamprofile.viewdata.EmailSignatureEditViewData
import app.teamprofile.viewdata.EmailSignaturePlaceholdersViewData
import localize.LocalizedState
import app.contract.LocalizedStrings

/**
 * Type alias for [CachedViewProvider] with [LocalizedState] and [BusinessViewState] as inputs and
 * the document summary ViewData as output.
 */
internal typealias DocumentSummaryBuilder =
    CachedViewProvider<LocalizedState, BusinessViewState, EmailSignatureEditViewData?>

/**
 * Builds a summary view data for a specific document type's email signature.
 *
 * This builder takes localized state and business view state as inputs and produces
 * a view data containing the document title, subject, body, placeholders, and action buttons.
 *
 * @param localizedContextResult Observable that provides localized strings state.
 */
internal class DocumentSummaryBuilderImpl(
    localizedContextResult: ObservableValue<LocalizedState>,
) : DocumentSummaryBuilder(localizedContextResult) {
    /**
     * Returns the stored email body for [documentType], or the localized default body.
     */
    private fun resolveNumberLabel(
        viewData: BusinessViewState,
        locale: LocalizedStrings,
        documentType: DocumentType,
    ): String =
        when (documentType) {
            // A stored body wins even when it is an empty string, because `?:` falls back to the
            // localized default only on null. Keep this fallback identical to the one in
            // DocumentSectionsBuilderImpl. Otherwise the list preview and the edit form would show
            // different text.
            DocumentType.ESTIMATE -> viewData.estimateEmailSignatureBody ?: locale.defaultEstimateBody()
            DocumentType.INVOICE -> viewData.invoiceEmailSignatureBody ?: locale.defaultInvoiceBody()
        }

    /**
     * Maps a [DocumentType] to the localized description of its document number placeholder.
     */
    private fun resolveTypeLabel(
        locale: LocalizedStrings,
        documentType: DocumentType,
    ): String =
        when (documentType) {
            // Only the document-number placeholder has a description that varies by document type.
            // The other placeholders use one description for both types.
            DocumentType.ESTIMATE -> locale.estimateNumberPlaceholderDescription()
            DocumentType.INVOICE -> locale.invoiceNumberPlaceholderDescription()
        }

    /**
     * Returns the stored email subject for [documentType], or the localized default subject.
     */
    private fun resolveDateLabel(
        viewData: BusinessViewState,
        locale: LocalizedStrings,
        documentType: DocumentType,
    ): String =
        when (documentType) {
            // The subject follows the same rule as the body. A stored value, even an empty one,
            // wins, and only null falls back to the localized default.
            DocumentType.ESTIMATE -> viewData.estimateEmailSignatureSubject ?: locale.defaultEstimateSubject()
            DocumentType.INVOICE -> viewData.invoiceEmailSignatureSubject ?: locale.defaultInvoiceSubject()
        }

    /**
     * Maps a [DocumentType] to its localized title from the locale.
     */
    private fun resolveTitle(
        locale: LocalizedStrings,
        documentType: DocumentType,
    ): String =
        when (documentType) {
            // This `when` is used as an expression with no `else`, so it must cover every
            // DocumentType. Adding a type forces a new branch here.
            DocumentType.ESTIMATE -> locale.estimateEmailSignatureTitle()
            DocumentType.INVOICE -> locale.invoiceEmailSignatureTitle()
        }

    /**
     * Creates the document summary view data from the localized context and current business view state.
     *
     * Constructs the subject and body text fields with [TextFieldViewData], along with
     * the list of available placeholders and action button labels.
     *
     * @param context The localized state containing translation strings.
     * @param result The current business view state with document type information.
     * @return The built [EmailSignatureEditViewData], or null if no email signature is being edited.
     */
    override fun createView(
        context: LocalizedState,
        result: BusinessViewState,
    ): EmailSignatureEditViewData? {
        // Null tells the caller that no signature is being edited. No view data is built in that
        // case.
        val docType = result.emailSignatureBeingEdited ?: return null

        // The subject and body fields hold the raw template with its placeholder tokens
        // unreplaced, so the user edits the tokens themselves. The placeholder list is shown in
        // the order built below.
        return EmailSignatureEditViewData(
            title = resolveTitle(context.locale, docType),
            subject =
                TextFieldViewData(
                    label = context.locale.emailSubjectLabel(),
                    text =
                        resolveDateLabel(
                            viewData = result,
                            locale = context.locale,
                            documentType = docType,
                        ),
                    error = null,
                ),
            body =
                TextFieldViewData(
                    label = context.locale.emailBodyLabel(),
                    text =
                        resolveNumberLabel(
                            viewData = result,
                            locale = context.locale,
                            documentType = docType,
                        ),
                    error = null,
                ),
            placeholders =
                listOf(
                    EmailSignaturePlaceholdersViewData(
                        symbol = DocumentPlaceholder.BUSINESS_NAME.placeholder,
                        display = context.locale.businessNamePlaceholderDescription(),
                    ),
                    EmailSignaturePlaceholdersViewData(
                        symbol = DocumentPlaceholder.CLIENT_NAME.placeholder,
                        display = context.locale.clientNamePlaceholderDescription(),
                    ),
                    EmailSignaturePlaceholdersViewData(
                        symbol = DocumentPlaceholder.CLIENT_ADDRESS.placeholder,
                        display = context.locale.clientAddressPlaceholderDescription(),
                    ),
                    EmailSignaturePlaceholdersViewData(
                        symbol = DocumentPlaceholder.DOCUMENT_NUMBER.placeholder,
                        display =
                            resolveTypeLabel(
                                locale = context.locale,
                                documentType = docType,
                            ),
                    ),
                    EmailSignaturePlaceholdersViewData(
                        symbol = DocumentPlaceholder.AMOUNT_DUE.placeholder,
                        display = context.locale.amountDuePlaceholderDescription(),
                    ),
                ),
            addPlaceholderButtonText = context.locale.addPlaceholderButtonText(),
            placeholderListViewText = context.locale.placeholderListViewText(),
        )
    }
}
