/*
 * Serializable timesheet record; every field is a nullable String defaulting to null, so keys
 * missing from input decode as null.
 */
package com.allator.probuild.library.common.data.database.teams.timesheets

import kotlinx.serialization.Serializable

@Serializable
data class TimesheetData(
    val clockedInAt: String? = null,
    val clockedOutAt: String? = null,
    val createdAt: String? = null,
    val createdBy: String? = null,
    val deviceKey: String? = null,
    val projectKey: String? = null
) {
    /**
     * The empty companion object gives companion extension functions a receiver.
     */
    companion object
}
