/*
 * Carries the PDF filename, sender and recipient addresses, subject and message for composing an
 * email; only the two addresses may be null.
 */
package com.allator.probuild.library.documents.data.view.info

import kotlinx.serialization.Serializable

@Serializable
data class EmailComposeViewData(
    val reportPdfFilename : String,
    val fromEmailAddress : String?,
    val toEmailAddress : String?,
    val subject : String,
    val message : String,
)
