/*
 * Holds one serializable photo entry with a nullable URL and description, each defaulting to null
 * when absent.
 */
package com.allator.probuild.library.common.data.database.teams.documents.reports.sections

import kotlinx.serialization.Serializable

@Serializable
data class RepeatPhotoSectionData(
    val photoUrl:String? = null,
    val photoDescription:String? = null)
