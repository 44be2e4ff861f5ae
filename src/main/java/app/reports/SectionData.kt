/*
 * Describes one report section for kotlinx serialization: an ordering weight, key, type string and
 * page-break flag, plus nullable payload fields for info, paragraph, repeat-item header, item,
 * summary, photo and signature sections, each defaulting to null so encoded data may omit it.
 */
package app.reports

import com.allator.probuild.library.common.data.database.teams.documents.reports.sections.InvoiceInfoSectionData
import com.allator.probuild.library.common.data.database.teams.documents.reports.sections.ParagraphSectionData
import app.model.invoice.RepeatItemHeaderSectionData
import app.model.invoice.RepeatItemSectionData
import app.model.invoice.RepeatItemSummarySectionData
import app.model.invoice.RepeatPhotoSectionData
import app.model.invoice.SignatureSectionData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName fixes the serialized name to one outside this package, so renaming or moving this
 * class leaves that name unchanged.
 */
@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.documents.reports.SectionData")
data class SectionData(
    val orderWeight: Long,

    val key: String,
    val type: String,
    val pageBreakBefore: Boolean,

    val info: InvoiceInfoSectionData? = null,
    val paragraph: ParagraphSectionData? = null,

    val repeatItemHeader: RepeatItemHeaderSectionData? = null,
    val repeatItem: RepeatItemSectionData? = null,
    val repeatItemSummary: RepeatItemSummarySectionData? = null,
    val repeatPhoto: RepeatPhotoSectionData? = null,
    val signature: SignatureSectionData? = null,
)
