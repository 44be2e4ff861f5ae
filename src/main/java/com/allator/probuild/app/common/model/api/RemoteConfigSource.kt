/*
 * Reads string values from Firebase Remote Config and fetches and activates newer values on
 * request.
 */
package com.allator.probuild.app.common.model.api

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.remoteconfig.RemoteConfigBase

class RemoteConfigSource : RemoteConfigBase() {
    override fun getRemoteString(key: String): String {
        return FirebaseRemoteConfig.getInstance().getString(key)
    }

    /**
     * Completion runs later from the task listeners: true on success, false on any failure.
     */
    override fun fetchRemoteConfig(completion: (Boolean) -> Unit) {
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
            .addOnSuccessListener {
                completion(true)
            }.addOnFailureListener {
                completion(false)
            }
    }
}
