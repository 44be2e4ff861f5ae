/*
 * Serializable saved state of one document element: validation flag, optional answer and keyed
 * rows.
 */
package com.allator.probuild.library.documents.data.state

import kotlinx.serialization.Serializable

/**
 * Only validationChecked lacks a default, so decoding requires it.
 */
@Serializable
data class ElementState(
    val validationChecked: Boolean,
    val answer: AnswerState? = null,
    val rows: Map<String, RowState>? = null
)
