/*
 * Holds a user's public record as a serializable data class whose every field is nullable and
 * defaults to null, so any subset may be present.
 */
package com.allator.probuild.library.common.data.database.teams.usersPublic

import app.teams.userpublic.UserPublicInfoData
import app.teams.userpublic.UserPublicPresenceData
import kotlinx.serialization.Serializable

/**
 * The kotlinx.serialization plugin generates the serializer, and fields missing from the input
 * decode to their null defaults.
 */
@Serializable
data class UserPublicData (
    val info : UserPublicInfoData? = null,
    val publicSecret : String? = null,
    val presence : UserPublicPresenceData? = null,
    val lastLoggedIn : Long? = null,
    val devices : Map<String, UserDeviceData>? = null,
    val roles : RolesData? = null,
    val deletedAt: String? = null,
    val owner : Boolean? = null,
    val passwordSetup : Boolean? = null,
    val showOnboarding : Boolean? = null,
    val activeTimesheets : Map<String, Boolean>? = null
)
