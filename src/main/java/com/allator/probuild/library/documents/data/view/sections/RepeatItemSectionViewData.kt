/*
 * Holds an item's name, description, quantity, rate and subtotal, all as nullable strings.
 */
package com.allator.probuild.library.documents.data.view.sections

import kotlinx.serialization.Serializable

@Serializable
data class RepeatItemSectionViewData(
    val name: String?,
    val description: String?,
    val quantity: String?,
    val rate: String?,
    val subtotal: String?
)
