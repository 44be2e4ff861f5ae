/*
 * Holds a user's device details, each optional, for kotlinx.serialization encoding and decoding.
 */
package com.allator.probuild.library.common.data.database.teams.usersPublic

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when any field is absent.
 */
@Serializable
data class UserDeviceData (
    val model: String? = null,
    val os: String? = null,
    val osVersion: String? = null,
    val appVersion: String? = null
)
