/*
 * Hands back the encoded AES team secret of the user linked to a team key, synchronously through
 * completion.
 */
package com.allator.probuild.app.common.model.api

import app.crypto.AesSecretStorageApi
import app.database.UserSessionManager

class TeamSecretProvider(private val users: UserSessionManager) : AesSecretStorageApi() {
    override fun fetchTeamSecret(teamKey: String, completion: (String) -> Unit) {
        // Throws IllegalStateException when no user matches, and a null-pointer exception when
        // that user has no secret.
        val aesSecret = (users.findUserByTeam(teamKey)
            ?: error("No user found for teamKey = $teamKey")).encodedAesTeamSecret!!

        completion(aesSecret)
    }
}
