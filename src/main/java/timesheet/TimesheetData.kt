/*
 * Timesheet record serializable with kotlinx.serialization, made of six nullable strings; their
 * null defaults let absent keys decode as null.
 */
package timesheet

import kotlinx.serialization.Serializable

@Serializable
data class TimesheetData(
    val clockedInAt: String? = null,
    val clockedOutAt: String? = null,
    val createdAt: String? = null,
    val createdBy: String? = null,
    val deviceKey: String? = null,
    val projectKey: String? = null,
)
