/*
 * Holds a team's settings as a serializable record in which every field has a default, so input
 * that leaves out any field still decodes.
 */
package com.allator.probuild.library.common.data.database.teams.info

import kotlinx.serialization.Serializable

/**
 * Missing keys decode to null, except address and payroll, which default to empty nested records
 * rather than null.
 */
@Serializable
data class TeamInfoData(
    val industryKey: String? = null,
    val name: String? = null,
    val email: String? = null,
    val locale: String? = null,
    val phoneNumber: String? = null,
    val timezone: String? = null,
    val currency: String? = null,
    val passwordRequired: Boolean? = null,
    val address: TeamInfoAddressData? = TeamInfoAddressData(),
    val payroll: TeamInfoPayrollData? = TeamInfoPayrollData(),
    val access: Map<String, Map<String, Boolean>>? = null,
    val deletedAt: String? = null,
)
