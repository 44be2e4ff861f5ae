package com.allator.probuild.library.common.data.database.teams.info

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so data missing any key still decodes, with absent settings read
 * as null.
 */
@Serializable
data class TeamInfoPayrollData(
    val periodType: String? = null,
    val monthlyEndDay: Int? = null,          // day of month period closes
    val twiceAMonthEndDay1: Int? = null,     // first close day of the two periods
    val twiceAMonthEndDay2: Int? = null,     // second close day of the two periods
    val periodFrequency: Int? = null,
    val lastPeriodClosedAt: String? = null,
    val timesheetDocumentDefinitionKey: String? = null
)
