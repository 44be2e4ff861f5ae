/*
 * Holds one serializable signature entry with a nullable URL and name, each defaulting to null
 * when absent.
 */
package com.allator.probuild.library.common.data.database.teams.documents.reports.sections

import kotlinx.serialization.Serializable

@Serializable
data class SignatureSectionData(
    val signatureUrl:String? = null,
    val signatureName:String? = null)
