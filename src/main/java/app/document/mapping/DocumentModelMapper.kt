/*
 * Turns a loaded SurveyDocument into DocumentReportData, a map of renderable sections keyed by
 * section key. buildDocument first checks that the document can be submitted and has locale, time
 * zone and currency, and returns null when any is missing. It then calls one builder per section
 * in a fixed order. All builders draw orderWeight from one shared IdSequence, so the call order
 * sets each section's weight. The builders throw IllegalStateException when a row document, the
 * client or the contract element is not in the expected state, and a cast throws when a repeat or
 * form element is missing or has another type.
 */
package app.document.mapping

import app.common.CurrencyFormatter
import app.common.DateUtils
import app.documents.SurveyDocument
import app.documents.types.ElementDefinitionInstance
import app.element.FormElement
import app.element.RepeatElement
import app.format.DocumentTypeLabels
import app.format.PaymentMethodLabels
import app.instance.view.InstanceViewProvider
import app.model.invoice.InvoiceInfoBusinessData
import app.model.invoice.InvoiceInfoClientData
import com.allator.probuild.library.common.data.database.teams.documents.reports.sections.InvoiceInfoMetadataData
import app.model.invoice.InvoiceInfoProjectData
import com.allator.probuild.library.common.data.database.teams.documents.reports.sections.InvoiceInfoSectionData
import com.allator.probuild.library.common.data.database.teams.documents.reports.sections.ParagraphSectionData
import app.model.invoice.RepeatItemHeaderSectionData
import app.model.invoice.RepeatItemSectionData
import app.model.invoice.RepeatItemSummaryPaymentSectionData
import app.model.invoice.RepeatItemSummarySectionData
import app.model.invoice.RepeatPhotoSectionData
import app.model.invoice.SignatureSectionData
import app.payment.PaymentMethod
import app.payment.PaymentStatus
import app.reports.DocumentReportData
import app.reports.SectionData
import app.contract.LocalizedStrings
import app.contract.StringFormatter
import invoice.sections.InvoiceSection

/** Maps a loaded document model into report data. */
class DocumentModelMapper : InstanceViewProvider {

    /**
     * The model must be a SurveyDocument; any other type throws ClassCastException.
     */
    override fun map(model: Any): DocumentReportData? = buildDocument(model as SurveyDocument)

    /** Maps the document into report data, or `null` when it is not loaded or lacks formatting settings. */
    fun buildDocument(model: SurveyDocument): DocumentReportData? {
        // Returns null before reading any settings when canSubmit() is false.
        if (!model.canSubmit()) return null

        // A missing locale, time zone or currency returns null, so no report is produced without
        // all three formatting settings. dateFormat holds the currency.
        val locale = model.teamLocale ?: return null
        val zone = model.teamTimeZone ?: return null
        val dateFormat = model.teamCurrency ?: return null
        val strings = LocalizedStrings.fromLocale(locale)
        // One IdSequence is created for each call and shared by every builder, so weights restart
        // at 1 for each report and never repeat within it.
        val idSequence = IdSequence()

        // Only the invoice info section, titled with the localized document title, is rendered here.
        if (model.isDefinitionMissing()) {
            // Because the sequence is fresh here, this lone section always gets orderWeight 1.
            val invoiceSection = InvoiceSection.INVOICE_INFO
            val fallbackDocumentTitle = strings.documentTypeLabel()
            val sections = mapOf(
                invoiceSection.label to SectionData(
                    orderWeight = idSequence.nextId(),
                    key = invoiceSection.label,
                    type = invoiceSection.label,
                    pageBreakBefore = false,
                    info = InvoiceInfoSectionData(
                        name = fallbackDocumentTitle,
                    ),
                )
            )
            return DocumentReportData(
                name = fallbackDocumentTitle,
                sections = sections,
            )
        }

        // Throws if an item row is not loaded before a priced row is found. The result controls
        // whether rows show rate and quantity.
        val hasPricedRows = hasPricedRows(model)
        // True only when the hide-subtotal question is explicitly checked.
        val hideSubtotalColumn = !isQuestionUnchecked(model)

        // The builders run in this order, and each takes the next id. With two item rows and one
        // photo, the weights are info 1, header 2, rows 3 and 4, summary 5, photo 6, note 7,
        // contract 8 and signature 9. The time zone goes into buildInvoiceInfo's dateFormat
        // parameter, which is used for date formatting.
        val invoiceInfo = buildInvoiceInfo(model, idSequence, locale, zone)
        val repeatItemHeader = buildRepeatItemHeader(
            hasPricedRows = hasPricedRows,
            hideSubtotalColumn = hideSubtotalColumn,
            idSequence = idSequence,
        )
        val repeatItems = buildRepeatItems(
            model = model,
            hasPricedRows = hasPricedRows,
            hideSubtotalColumn = hideSubtotalColumn,
            idSequence = idSequence,
            locale = locale,
            dateFormat = dateFormat
        )
        val repeatItemSummary = buildRepeatItemSummary(
            model = model,
            idSequence = idSequence,
            locale = locale,
            zone = zone,
            dateFormat = dateFormat,
            strings = strings
        )
        val repeatItemPhotos = buildRepeatPhotos(
            model = model,
            idSequence = idSequence,
        )

        val noteParagraph = buildNoteParagraph(model, idSequence)
        val contractParagraph = buildContractParagraph(model, idSequence)
        val signature = buildSignature(model, idSequence, locale, zone)

        // The list order matches the call order. Only the signature can be left out, when its
        // builder returns null.
        val sections = buildList {
            add(invoiceInfo)
            add(repeatItemHeader)
            addAll(repeatItems)
            add(repeatItemSummary)
            addAll(repeatItemPhotos)
            add(noteParagraph)
            add(contractParagraph)
            signature?.let { add(it) }
        }

        // error() throws IllegalStateException when documentType is null.
        val documentTitle = (model.documentType ?: error("documentType was unexpectedly null"))
            .let { DocumentTypeLabels.typeLabelFor(it, locale) }

        // associateBy keeps insertion order, and for a duplicate key it keeps the last section.
        return DocumentReportData(
            name = documentTitle,
            sections = sections.associateBy { it.key },
        )
    }

    /**
     * Walks the item rows in order and returns true at the first row whose quantity has a number,
     * so later rows are not checked. With no rows it returns false. The cast throws if the element
     * is absent or is not a RepeatElement.
     */
    private fun hasPricedRows(model: SurveyDocument): Boolean {
        val repeat = model.getElement(ElementDefinitionInstance.invoiceItemsRepeat.elementKey) as RepeatElement
        repeat.rows.forEach { (rowKey, _) ->
            val row = repeat.getRowDocument(rowKey)
            // An unloaded row throws instead of being skipped, so a partly loaded document
            // produces no report.
            if (row == null || !row.canSubmit()) {
                error("Document reported as loaded but row document not loaded: $rowKey.")
            }
            if (row.getQuestionElement(ElementDefinitionInstance.itemQuantity.elementKey)
                    ?.numberValue != null
            ) return true
        }
        return false
    }

    /**
     * Only an explicit true counts as checked, so a null flag counts as unchecked. The cast
     * throws if the element is absent or is not a FormElement.
     */
    private fun isQuestionUnchecked(model: SurveyDocument): Boolean =
        (model.getElement(ElementDefinitionInstance.hideSubtotalColumn.elementKey) as FormElement)
            .flagValue != true

    /**
     * Builds the header section. It covers client, project, document number and date, business
     * details and logo, and its date parameter receives the team time zone.
     */
    private fun buildInvoiceInfo(
        model: SurveyDocument,
        idSequence: IdSequence,
        locale: String,
        dateFormat: String,
    ): SectionData {
        // Fails unless the client element is present and its isPathMissing is true.
        val client = model.getClientElement()
            ?: error("Document reported as loaded but client not loaded.")
        check(client.isPathMissing) { "Document reported as loaded but client not loaded." }
        // When validationState is null, every client field is null, but the section is still
        // built.
        val savedClient = client.validationState
        val clientInfo = InvoiceInfoClientData(
            name = savedClient?.name,
            address = savedClient?.location?.address,
            mobile = savedClient?.mobilePhone,
            home = savedClient?.homePhone,
            email = savedClient?.email,
        )
        // The project name is kept only when the include-project-name flag is true. A null flag or
        // a missing element counts as false.
        val projectName = model.documentInfo.projectSource?.activeDescription
            ?.takeIf {
                (model.getQuestionElement(ElementDefinitionInstance.includeProjectName.elementKey))?.flagValue
                    ?: false
            }
        val invoiceInfo = InvoiceInfoProjectData(projectName)

        // The document number is formatted as a whole number. The date text is formatted with the
        // locale and the time zone.
        val totalAmountElement = model.getDocumentNumberElement()
        val invoiceDateElement = model.getHeaderElement()
        val documentType = model.documentType ?: error("documentType was unexpectedly null")
        val metadata = InvoiceInfoMetadataData(
            invoiceName = DocumentTypeLabels.typeLabelFor(documentType, locale),
            invoiceNumber = totalAmountElement?.numberValue?.let { CurrencyFormatter.formatWholeNumber(it.toDouble()) },
            invoiceDate = invoiceDateElement?.textValue?.let { DateUtils.formatDateShort(it, locale, dateFormat) },
        )
        val encryptedDataHolder = model.documentInfo.teamInfoStore
        // With no teamInfoStore, every business field is null.
        val businessDetails = encryptedDataHolder?.store
        val business = InvoiceInfoBusinessData(
            name = businessDetails?.name3,
            address = businessDetails?.address2,
            city = businessDetails?.city2,
            province = businessDetails?.province2,
            postalCode = businessDetails?.postalCode2,
            phoneNumber = businessDetails?.phoneNumber2,
            email = businessDetails?.trimmedEmail,
            extraDetails = businessDetails?.extraDetails2,
        )
        val logo = model.documentInfo.logoStore
        // If the logo entry has a file name, its path is used whether or not the file is complete.
        // Otherwise the path is used only when the file summary is complete.
        val logoPath = logo?.logoEntry?.filename?.let { logo.fileSummary?.path }
            ?: logo?.fileSummary?.takeIf { it.isComplete() }?.path
        val section = SectionData(
            orderWeight = idSequence.nextId(),
            key = InvoiceSection.INVOICE_INFO.label,
            type = InvoiceSection.INVOICE_INFO.label,
            pageBreakBefore = false,
            info = InvoiceInfoSectionData(
                name = DocumentTypeLabels.typeLabelFor(documentType, locale),
                logoUrl = logoPath,
                client = clientInfo,
                project = invoiceInfo,
                metadata = metadata,
                business = business,
            ),
        )
        return section
    }

    /**
     * The note section is always emitted. Its text is null when the notes element is absent or has
     * no text, and it never has a title.
     */
    private fun buildNoteParagraph(
        model: SurveyDocument,
        idSequence: IdSequence,
    ): SectionData {
        val note = model.getQuestionElement(ElementDefinitionInstance.invoiceNotes.elementKey)
        val section = InvoiceSection.NOTE_PARAGRAPH
        return SectionData(
            orderWeight = idSequence.nextId(),
            key = section.label,
            type = section.label,
            pageBreakBefore = false,
            paragraph = ParagraphSectionData(
                paragraphTitle = null,
                paragraphText = note?.textValue,
            ),
        )
    }

    private fun buildContractParagraph(
        model: SurveyDocument,
        idSequence: IdSequence,
    ): SectionData {
        val contract = model.getQuestionElement(ElementDefinitionInstance.invoiceContract.elementKey)
        // A null contract fails this check. After the check, contract is known to be non-null, so
        // nameState can be read directly below.
        check(contract?.isNameMissing == true) { "Document reported as loaded but contract not loaded." }
        // The contract is the only section built here with a page break before it.
        return SectionData(
            orderWeight = idSequence.nextId(),
            key = InvoiceSection.CONTRACT_PARAGRAPH.label,
            type = InvoiceSection.CONTRACT_PARAGRAPH.label,
            pageBreakBefore = true,
            paragraph = ParagraphSectionData(
                paragraphTitle = contract.nameState?.name,
                paragraphText = contract.nameState?.text,
            ),
        )
    }

    /**
     * Builds one payment line per entry from getSortedPayments, keyed by the payment key. buildMap
     * keeps the order in which entries were added. A null list gives an empty map.
     */
    private fun buildLineItemMap(
        model: SurveyDocument,
        locale: String,
        dateFormat: String,
        zone: String,
        strings: LocalizedStrings,
    ): Map<String, RepeatItemSummaryPaymentSectionData> {
        val entries = model.getSortedPayments() ?: return emptyMap()

        return buildMap {
            for ((key, payment) in entries) {
                // A null paidAt becomes an empty date string, so the label still formats with a
                // blank date.
                val formattedDate = payment.paidAt?.let { DateUtils.formatDateShort(it, locale, dateFormat) }.orEmpty()
                val method = PaymentMethod.fromLabel(payment.method)
                put(
                    key,
                    RepeatItemSummaryPaymentSectionData(
                        label = StringFormatter.format(
                            strings.paymentLineFormat(),
                            formattedDate,
                            PaymentMethodLabels.paymentMethodLabel(method, strings),
                        ),
                        value = CurrencyFormatter.formatCurrency(
                            number = payment.amount ?: 0.0,
                            locale = locale,
                            currency = zone,
                        ),
                        paidAt = payment.paidAt.orEmpty(),
                    ),
                )
            }
        }
    }

    /**
     * Carries only the two column flags. The rows use the same values, so the header and the rows
     * agree.
     */
    private fun buildRepeatItemHeader(
        hasPricedRows: Boolean,
        hideSubtotalColumn: Boolean,
        idSequence: IdSequence,
    ): SectionData {
        val section = InvoiceSection.REPEAT_ITEM_HEADER
        return SectionData(
            orderWeight = idSequence.nextId(),
            key = section.label,
            type = section.label,
            pageBreakBefore = false,
            repeatItemHeader = RepeatItemHeaderSectionData(
                hasPricedRows = hasPricedRows,
                hideSubtotalColumn = hideSubtotalColumn,
            ),
        )
    }

    private fun buildRepeatItems(
        model: SurveyDocument,
        hasPricedRows: Boolean,
        hideSubtotalColumn: Boolean,
        idSequence: IdSequence,
        locale: String,
        dateFormat: String,
    ): List<SectionData> {
        val items = mutableListOf<SectionData>()
        // The cast throws if the items repeat element is absent or is not a RepeatElement.
        val repeat = model.getElement(ElementDefinitionInstance.invoiceItemsRepeat.elementKey) as RepeatElement

        repeat.rows.forEach { (rowKey, _) ->

            val rowDocument = repeat.getRowDocument(rowKey)
            // Same load check as hasPricedRows. Any unloaded row aborts the whole report.
            if (rowDocument == null || !rowDocument.canSubmit()) {
                error("Document reported as loaded but row document not loaded: $rowKey.")
            }

            val numberFormatter = CurrencyFormatter

            val itemName = rowDocument.getQuestionElement(ElementDefinitionInstance.itemName.elementKey)
            val itemDescription = rowDocument.getQuestionElement(ElementDefinitionInstance.itemDescription.elementKey)
            val itemQuantity = rowDocument.getQuestionElement(ElementDefinitionInstance.itemQuantity.elementKey)
            val itemRateWithMarkup =
                rowDocument.getQuestionElement(ElementDefinitionInstance.itemRateWithMarkup.elementKey)
            val itemSubtotalWithMarkup =
                rowDocument.getQuestionElement(ElementDefinitionInstance.itemSubtotalWithMarkup.elementKey)

            // Quantity and rate are null when the row has no number. The subtotal below falls back
            // to 0, so it is always a formatted string.
            val quantityStr = itemQuantity?.numberValue?.let { numberFormatter.formatWholeNumber(it.toDouble()) }
            val itemRateStr = itemRateWithMarkup?.numberValue?.let {
                numberFormatter.formatCurrency(it.toDouble(), locale, dateFormat)
            }
            val itemTotalStr = numberFormatter.formatCurrency(
                itemSubtotalWithMarkup?.numberValue ?: 0,
                locale,
                dateFormat
            )

            val section = InvoiceSection.REPEAT_ITEM
            val value = RepeatItemSectionData(
                name = itemName?.textValue,
                description = itemDescription?.textValue,
                quantity = quantityStr,
                rate = itemRateStr,
                subtotal = itemTotalStr,
                showRateAndQuantity = hasPricedRows,
                // The row says whether its subtotal shows, the header whether the column hides.
                showSubtotal = !hideSubtotalColumn,
            )
            // Each row gets a key of the form label_rowKey, which keeps rows apart in the keyed
            // map. Its weight follows the header's.
            items += SectionData(
                orderWeight = idSequence.nextId(),
                key = "${section.label}_${rowKey}",
                type = section.label,
                pageBreakBefore = false,
                repeatItem = value,
            )
        }
        return items
    }

    /**
     * Builds the totals block, with subtotal, discount, tax, total, payments, amount due and a
     * fully paid note. It takes its weight after the last item row.
     */
    private fun buildRepeatItemSummary(
        model: SurveyDocument,
        idSequence: IdSequence,
        locale: String,
        dateFormat: String,
        zone: String,
        strings: LocalizedStrings
    ): SectionData {

        val numberFormatter = CurrencyFormatter

        val subTotal =
            model.getQuestionElement(ElementDefinitionInstance.summaryItemSubtotalWithMarkup.elementKey)
        val totalDiscount = model.getQuestionElement(ElementDefinitionInstance.summaryDiscountTotal.elementKey)
        val totalTax = model.getQuestionElement(ElementDefinitionInstance.summaryTaxSubtotal.elementKey)

        val subTotalStr = subTotal?.numberValue?.let {
            numberFormatter.formatCurrency(it.toDouble(), locale, dateFormat)
        }
        // A zero discount becomes null, so it is not shown, while zero tax and subtotal are still
        // formatted.
        val totalDiscountStr = totalDiscount?.numberValue?.toDouble()?.takeIf { it != 0.0 }?.let {
            numberFormatter.formatCurrency(it, locale, dateFormat)
        }
        val totalTaxStr = totalTax?.numberValue?.let {
            numberFormatter.formatCurrency(it.toDouble(), locale, dateFormat)
        }

        // Total and balance come from the model's getTotal and getBalance. Each is null when the
        // model returns null.
        val totalScore = model.getTotal()?.let { numberFormatter.formatCurrency(it.toDouble(), locale, dateFormat) }
        val totalBalance = model.getBalance()?.let { numberFormatter.formatCurrency(it.toDouble(), locale, dateFormat) }

        val section = InvoiceSection.REPEAT_ITEM_SUMMARY
        val summary = RepeatItemSummarySectionData(
            subtotal = subTotalStr,
            discount = totalDiscountStr,
            tax = totalTaxStr,
            total = totalScore,
            payments = buildLineItemMap(
                model = model,
                locale = locale,
                zone,
                dateFormat,
                strings = strings,
            ),
            amountDue = totalBalance,
            fullyPaidText = if (model.getPaymentSummary() == PaymentStatus.PAID) strings.fullyPaidText() else null,
        )
        return SectionData(
            orderWeight = idSequence.nextId(),
            key = section.label,
            type = section.label,
            pageBreakBefore = false,
            repeatItemSummary = summary,
        )
    }

    /**
     * Emits one section per photo row, in row order, after the summary. With no rows it returns an
     * empty list and takes no ids.
     */
    private fun buildRepeatPhotos(
        model: SurveyDocument,
        idSequence: IdSequence,
    ): List<SectionData> {
        val photos = mutableListOf<SectionData>()

        // The cast throws if the photo repeat element is absent or is not a RepeatElement.
        val repeat = model.getElement(ElementDefinitionInstance.invoicePhotoRepeat.elementKey) as RepeatElement

        repeat.rows.forEachIndexed { index, row ->

            val rowKey = row.first
            val rowDocument = repeat.getRowDocument(rowKey)
            if (rowDocument == null || !rowDocument.canSubmit()) {
                error("Document reported as loaded but row document not loaded: $rowKey.")
            }

            val photoFile = rowDocument.getQuestionElement(ElementDefinitionInstance.photoFile.elementKey)
            val photoComment = rowDocument.getQuestionElement(ElementDefinitionInstance.photoComment.elementKey)

            // Only the last file in the photo question's list is used.
            val pendingFile = photoFile?.fileList?.lastOrNull()
            val pendingGeneration = pendingFile?.fileData?.generation
            // Because && binds tighter than ||, the path is kept when a generation exists (whatever
            // isComplete says), or when there is no generation and the file is complete. No file
            // summary means no image.
            val value = pendingFile?.fileSummary?.takeIf { pendingGeneration == null && it.isComplete() || pendingGeneration != null }?.path
            val comment = photoComment?.textValue

            val section = InvoiceSection.REPEAT_PHOTO
            photos += SectionData(
                orderWeight = idSequence.nextId(),
                key = "${section.label}_$rowKey",
                type = section.label,
                // Only the first photo forces a page break before it.
                pageBreakBefore = index == 0,
                repeatPhoto = RepeatPhotoSectionData(
                    photoUrl = value,
                    photoDescription = comment,
                ),
            )
        }
        return photos
    }

    /**
     * Returns null when the signature element is disabled. Otherwise it builds the signature
     * section, whose image and date appear only when a usable file exists.
     */
    private fun buildSignature(
        model: SurveyDocument,
        idSequence: IdSequence,
        locale: String,
        dateFormat: String,
    ): SectionData? {
        val client = model.getClientElement()
            ?: error("Document reported as loaded but client not loaded.")
        // Repeats the client check from buildInvoiceInfo, because the signer name comes from the
        // same client.
        check(client.isPathMissing) { "Document reported as loaded but client not loaded." }
        val signatureElement = model.getQuestionElement(ElementDefinitionInstance.signoffSignature.elementKey)
        // Only an explicit false hides the section. A missing element or a null isEnabled still
        // emits a section with null values. When it returns null here, no id is taken.
        if (signatureElement?.isEnabled == false) return null

        val signatureFile = signatureElement?.fileList?.lastOrNull()
        val pendingGeneration = signatureFile?.fileData?.generation
        // The image counts as present when a generation exists, or when the file summary is
        // complete.
        val hasImage = pendingGeneration != null || signatureFile?.fileSummary?.isComplete() == true
        val value = signatureFile?.fileSummary?.path?.takeIf { hasImage }
        // The path and the signed date are both gated on hasImage, so they are either both set or
        // both null.
        val approvedAt = signatureFile?.fileData?.createdAt?.takeIf { hasImage }
        val section = InvoiceSection.SIGNATURE
        return SectionData(
            orderWeight = idSequence.nextId(),
            key = section.label,
            type = section.label,
            pageBreakBefore = false,
            signature = SignatureSectionData(
                signatureUrl = value,
                signatureName = client.validationState?.name,
                signedOnDate = approvedAt?.let {
                    // The date parameter here holds the team time zone passed by buildDocument.
                    DateUtils.formatDateShort(it, locale, dateFormat)
                },
            ),
        )
    }

    /**
     * A counter that hands out ids, increasing from 1. It is not synchronized, so each instance
     * belongs to one buildDocument call.
     */
    private class IdSequence {
        private var value = 0L
        /**
         * The prefix increment returns the new value, so the first call gives 1 and the next gives
         * 2.
         */
        fun nextId(): Long = ++value
    }
}
