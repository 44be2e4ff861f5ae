/*
 * Serializable subject and body pair, each nullable and defaulting to null.
 */
package com.allator.probuild.library.common.data.database.teams.info

import kotlinx.serialization.Serializable

@Serializable
data class EmailSignatureItemData(
    val subject: String? = null,
    val body: String? = null
)
