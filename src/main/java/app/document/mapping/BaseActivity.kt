/*
 * Builds the preview's view data from already formatted report data, one section at a time. build
 * orders the sections and hands each to section, which fills only the parts the section's data
 * carries and leaves the others null. Column headers, summary labels and signature texts come from
 * LocalizedStrings. Logo, photo and signature URLs go through PathResolver.loadFile, which
 * supplies each file's device path and whether it is on the device.
 */
package app.document.mapping

import app.contract.LocalizedStrings
import app.contract.StringFormatter
import app.document.sections.ParagraphSectionViewData
import app.document.sections.RepeatItemHeaderSectionViewData
import app.document.sections.RepeatItemSectionViewData
import app.document.sections.RepeatItemSummarySectionViewData
import app.document.sections.RepeatPhotoSectionViewData
import app.document.sections.SignatureSectionViewData
import app.document.sections.SummaryDueViewData
import app.document.sections.SummaryPaymentViewData
import app.document.sections.SummaryTotalViewData
import app.files.data.PathResolver
import app.reports.DocumentReportData
import app.reports.SectionData
import app.viewdata2.DocumentReportViewData
import app.viewdata2.SectionViewData
import com.allator.probuild.library.documents.data.view.sections.InvoiceInfoBusinessViewData
import com.allator.probuild.library.documents.data.view.sections.InvoiceInfoClientViewData
import com.allator.probuild.library.documents.data.view.sections.InvoiceInfoMetadataViewData
import com.allator.probuild.library.documents.data.view.sections.InvoiceInfoSectionViewData

/**
 * The preview's report builder (DocumentActionsMapper names it so): turns a document's report data
 * (DocumentModelMapper's, already formatted) into the view data that the preview's web page
 * renders, sections in their order, with the locale's labels and each file's place on the device.
 */
class BaseActivity(
    private val strings: LocalizedStrings,
    private val reportData: DocumentReportData,
    private val files: PathResolver,
) {
    /**
     * Sections come out in ascending orderWeight: weights 2, 0, 1 give the order 0, 1, 2. sortedBy
     * is stable, so sections with equal weights keep the map's iteration order. A null filename is
     * passed through unchanged.
     */
    fun build(filename: String?): DocumentReportViewData = DocumentReportViewData(
        filename = filename,
        name = reportData.name,
        sections = reportData.sections.values.sortedBy { it.orderWeight }.map { section(it) },
    )

    /**
     * Each optional part of the data maps only when present, so a section normally fills one view
     * part. The client's phone is the mobile number, or the home number when mobile is null.
     */
    private fun section(data: SectionData) = SectionViewData(
        key = data.key,
        type = data.type,
        pageBreakBefore = data.pageBreakBefore,
        info = data.info?.let { info ->
            InvoiceInfoSectionViewData(
                name = info.name,
                logoUrl = info.logoUrl,
                logoOnDevice = info.logoUrl?.let { files.loadFile(it)?.isOnDevice } == true,
                client = info.client?.let { InvoiceInfoClientViewData(it.name, it.address, it.mobile ?: it.home) },
                metadata = info.metadata?.let { InvoiceInfoMetadataViewData(it.invoiceName, it.invoiceNumber, it.invoiceDate) },
                business = info.business?.let {
                    // Null parts are skipped when the second address line is joined: city "A", no
                    // province and postal code "B" give "A, B". With all three null the empty join
                    // becomes null.
                    InvoiceInfoBusinessViewData(
                        name = it.name,
                        addressLine1 = it.address,
                        addressLine2 = listOfNotNull(it.city, it.province, it.postalCode).joinToString(", ").ifEmpty { null },
                        email = it.email,
                        phoneNumber = it.phoneNumber,
                    )
                },
            )
        },
        paragraph = data.paragraph?.let { ParagraphSectionViewData(it.paragraphTitle, it.paragraphText) },
        // Quantity and rate columns show only with priced rows; the subtotal column unless hidden.
        repeatItemHeader = data.repeatItemHeader?.let {
            // A null hasPricedRows counts as unpriced.
            val priced = it.hasPricedRows == true
            // The subtotal label also needs priced rows, so an unpriced header has no subtotal
            // label even when hideSubtotalColumn is false or null.
            RepeatItemHeaderSectionViewData(
                nameLabel = strings.itemNameHeader(),
                quantityLabel = if (priced) strings.quantityHeader() else null,
                rateLabel = if (priced) strings.rateHeader() else null,
                subtotalLabel = if (priced && it.hideSubtotalColumn != true) strings.subtotalHeader() else null,
            )
        },
        repeatItem = data.repeatItem?.let {
            // A null name becomes an empty string. Quantity and rate share the showRateAndQuantity
            // flag, and subtotal has its own flag. A null flag hides the value like false.
            RepeatItemSectionViewData(
                name = it.name ?: "",
                description = it.description,
                quantity = if (it.showRateAndQuantity == true) it.quantity else null,
                rate = if (it.showRateAndQuantity == true) it.rate else null,
                subtotal = if (it.showSubtotal == true) it.subtotal else null,
            )
        },
        repeatItemSummary = data.repeatItemSummary?.let {
            // Subtotal and tax fall back to empty strings, while discount and total stay nullable.
            // Payments are sorted by paidAt ascending, and a null payments map stays null.
            RepeatItemSummarySectionViewData(
                summaryTotal = SummaryTotalViewData(
                    subtotalLabel = strings.subtotalHeader(),
                    subtotalValue = it.subtotal ?: "",
                    discountLabel = strings.discountTitle(),
                    discountValue = it.discount,
                    taxLabel = strings.taxHeader(),
                    taxValue = it.tax ?: "",
                    totalLabel = strings.totalHeader(),
                    totalValue = it.total,
                ),
                payments = it.payments?.values?.sortedBy { payment -> payment.paidAt }?.map { payment -> SummaryPaymentViewData(payment.label, payment.value) },
                summaryDue = if (it.amountDue != null || it.fullyPaidText != null) {
                    // The due line exists when either amountDue or fullyPaidText is set; otherwise
                    // summaryDue is null.
                    SummaryDueViewData(strings.amountDueHeader(), it.amountDue, it.fullyPaidText, null)
                } else null,
            )
        },
        repeatPhoto = data.repeatPhoto?.let {
            // loadFile runs only for a non-null URL. onDevice is false when the URL is missing,
            // the file is not resolved or it is not on the device.
            val file = it.photoUrl?.let { url -> files.loadFile(url) }
            RepeatPhotoSectionViewData(it.photoUrl, file?.devicePath, file?.isOnDevice == true, it.photoDescription)
        },
        signature = data.signature?.let {
            val file = it.signatureUrl?.let { url -> files.loadFile(url) }
            // The disclaimer and alt text are always set, even without a signature URL. The
            // signed-on text is formatted only when signedOnDate is present.
            SignatureSectionViewData(
                signatureDisclaimer = strings.signatureDisclaimer(),
                signatureUrl = it.signatureUrl,
                signatureDevicePath = file?.devicePath,
                signatureAltDescription = strings.signatureAltText(),
                signatureOnDevice = file?.isOnDevice == true,
                signatureName = it.signatureName,
                signatureSignedOnDescription = it.signedOnDate?.let { date -> StringFormatter.format(strings.signedOnFormat(), date) },
            )
        },
    )
}
