/*
 * Serializable form of one report section, with a weight for ordering, a key, a type string, a
 * page-break flag and six optional payload fields. Nothing here limits how many payloads are set.
 */
package com.allator.probuild.library.common.data.database.teams.documents.reports

import com.allator.probuild.library.common.data.database.teams.documents.reports.sections.InvoiceInfoSectionData
import com.allator.probuild.library.common.data.database.teams.documents.reports.sections.ParagraphSectionData
import com.allator.probuild.library.common.data.database.teams.documents.reports.sections.RepeatItemSectionData
import com.allator.probuild.library.common.data.database.teams.documents.reports.sections.RepeatItemSummarySectionData
import com.allator.probuild.library.common.data.database.teams.documents.reports.sections.RepeatPhotoSectionData
import com.allator.probuild.library.common.data.database.teams.documents.reports.sections.SignatureSectionData
import kotlinx.serialization.Serializable

@Serializable
data class SectionData(
    val orderWeight : Long,

    val key: String,
    val type: String,

    val pageBreakBefore: Boolean,

    val info: InvoiceInfoSectionData? = null,
    val paragraph: ParagraphSectionData? = null,
    val repeatItem: RepeatItemSectionData? = null,
    val repeatItemSummary: RepeatItemSummarySectionData? = null,
    val repeatPhoto: RepeatPhotoSectionData? = null,
    val signature: SignatureSectionData? = null

)
