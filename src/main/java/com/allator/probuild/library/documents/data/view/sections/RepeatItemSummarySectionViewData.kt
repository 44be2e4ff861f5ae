/*
 * Holds subtotal, tax and total as nullable strings for kotlinx serialization.
 */
package com.allator.probuild.library.documents.data.view.sections

import kotlinx.serialization.Serializable

@Serializable
data class RepeatItemSummarySectionViewData(
    val subtotal: String?,
    val tax: String?,
    val total: String?
)
