/*
 * Holds the serializable subtotal, tax and total for repeated items, each an optional string.
 */
package com.allator.probuild.library.common.data.database.teams.documents.reports.sections

import kotlinx.serialization.Serializable

@Serializable
data class RepeatItemSummarySectionData(
    val subtotal: String? = null,
    val tax: String? = null,
    val total: String? = null
)
