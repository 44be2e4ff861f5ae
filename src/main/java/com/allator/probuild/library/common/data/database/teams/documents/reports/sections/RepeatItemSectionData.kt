/*
 * Holds one repeated item row for serialization, with quantity, rate and subtotal kept as nullable
 * strings rather than numbers.
 */
package com.allator.probuild.library.common.data.database.teams.documents.reports.sections

import kotlinx.serialization.Serializable

@Serializable
data class RepeatItemSectionData(
    val name: String? = null,
    val description: String? = null,
    val quantity: String? = null,
    val rate: String? = null,
    val subtotal: String? = null
)
