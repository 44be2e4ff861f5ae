/*
 * Describes one user within one team: team and user keys and names, secret data and a logo URL.
 */
package com.allator.probuild.library.auth.data.response

import kotlinx.serialization.Serializable

/**
 * Only secret has a default, so it alone may be left out when decoding; teamName and secret both
 * accept null.
 */
@Serializable
data class AuthTeam(
    val teamKey: String,
    val teamName: String?,

    val userKey: String,
    val userName: String,

    val secret: AuthUserSecret? = null,
    val teamAESSecretDecrypted: String,

    val teamLogoURL: String
)
