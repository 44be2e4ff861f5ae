/*
 * Serializable repeat-row entry with a required Long orderWeight and a documentKey that defaults
 * to null.
 */
package com.allator.probuild.library.common.data.database.teams.documents

import kotlinx.serialization.Serializable

@Serializable
data class ElementAnswerRepeatRowData(
    val orderWeight: Long,
    val documentKey: String? = null,
)
