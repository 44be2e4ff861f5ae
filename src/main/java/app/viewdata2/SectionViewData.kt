/*
 * Describes one section of a document view as a serializable record: a key, a type string, a
 * page-break flag, and one nullable payload slot for each section kind, so a section's contents
 * travel with it when it is encoded or decoded.
 */
package app.viewdata2

import com.allator.probuild.library.documents.data.view.sections.InvoiceInfoSectionViewData
import app.document.sections.ParagraphSectionViewData
import app.document.sections.RepeatDescriptionSectionViewData
import app.document.sections.RepeatItemHeaderSectionViewData
import app.document.sections.RepeatItemSectionViewData
import app.document.sections.RepeatItemSummarySectionViewData
import app.document.sections.RepeatPhotoSectionViewData
import app.document.sections.SignatureSectionViewData
import kotlinx.serialization.Serializable

/**
 * Decoding requires key, type and pageBreakBefore but lets any payload field be absent, leaving it
 * null; both description slots share one type.
 */
@Serializable
data class SectionViewData (
        val key: String,
        val type: String,
        val pageBreakBefore: Boolean,
        val info: InvoiceInfoSectionViewData? = null,
        val paragraph: ParagraphSectionViewData? = null,
        val repeatItemHeader: RepeatItemHeaderSectionViewData? = null,
        val repeatItem: RepeatItemSectionViewData? = null,
        val repeatItemDescription: RepeatDescriptionSectionViewData? = null,
        val repeatItemSummary: RepeatItemSummarySectionViewData? = null,
        val repeatPhoto: RepeatPhotoSectionViewData? = null,
        val repeatPhotoDescription: RepeatDescriptionSectionViewData? = null,
        val signature: SignatureSectionViewData? = null
)
