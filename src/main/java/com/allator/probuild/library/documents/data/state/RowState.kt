/*
 * Serializable row holding an order weight, default zero, and an optional document key.
 */
package com.allator.probuild.library.documents.data.state

import kotlinx.serialization.Serializable

@Serializable
data class RowState constructor(
    val orderWeight: Long = 0L,
    val documentKey: String? = null,
)
