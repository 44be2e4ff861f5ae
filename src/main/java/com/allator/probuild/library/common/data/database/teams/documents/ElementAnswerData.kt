/*
 * Serializable answer for one element; the value and the String-keyed map of repeat rows both
 * default to null when missing from input.
 */
package com.allator.probuild.library.common.data.database.teams.documents

import app.answers.ElementAnswerValueData
import kotlinx.serialization.Serializable

@Serializable
data class ElementAnswerData(
    val answer: ElementAnswerValueData? = null,
    val rows: Map<String, ElementAnswerRepeatRowData>? = null,
)
