/*
 * Models a response's ok flag; error and message default to null when absent.
 */
package com.allator.probuild.library.common.data.response

import kotlinx.serialization.Serializable

@Serializable
data class ErrorResponse (
    val ok: Boolean,
    val error: String? = null,
    val message: String? = null
)
