/*
 * Holds one document section as a serializable record: a key, a type string, a page-break flag and
 * six optional payloads. Nothing here ties the type to which payload is set.
 */
package com.allator.probuild.library.documents.data.view

import com.allator.probuild.library.documents.data.view.sections.InvoiceInfoSectionViewData
import com.allator.probuild.library.documents.data.view.sections.ParagraphSectionViewData
import com.allator.probuild.library.documents.data.view.sections.RepeatItemSectionViewData
import com.allator.probuild.library.documents.data.view.sections.RepeatItemSummarySectionViewData
import com.allator.probuild.library.documents.data.view.sections.RepeatPhotoSectionViewData
import com.allator.probuild.library.documents.data.view.sections.SignatureSectionViewData
import kotlinx.serialization.Serializable

/**
 * Decoding fails without key, type or pageBreakBefore, while absent payloads default to null.
 */
@Serializable
data class SectionViewData(
    val key: String,
    val type: String,
    val pageBreakBefore: Boolean,
    val info: InvoiceInfoSectionViewData? = null,
    val paragraph: ParagraphSectionViewData? = null,
    val repeatItem: RepeatItemSectionViewData? = null,
    val repeatItemSummary: RepeatItemSummarySectionViewData? = null,
    val repeatPhoto: RepeatPhotoSectionViewData? = null,
    val signature: SignatureSectionViewData? = null,
){
    /**
     * Empty, but lets extension members be called as SectionViewData.name.
     */
    companion object
}
