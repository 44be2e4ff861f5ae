/*
 * Supplies an optional backend host from AppSettings and the project id of the default
 * FirebaseApp, which is read lazily on first use.
 */
package com.allator.probuild.app.common.model.api

import app.environment.EnvironmentApi
import app.injection.AppSettings
import com.google.firebase.FirebaseApp

class FirebaseEnvironment(private val appSettings: AppSettings):
    EnvironmentApi() {

    private val projectId: Lazy<String> = lazy { readProjectId() }

    override fun getEmulatorHost(): String? {
        // The "serverLocal" setting points the backend calls at the local server that it names (as AppSettings.serverUrl).
        if (appSettings.isServerLocal) {
            return appSettings.serverUrl.substringAfter("://")
        }
        return if (appSettings.useEmulator()) {
            "10.0.2.2:8081"
        } else null
    }

    override val projectId2: String
        get() = projectId.value

    /**
     * Throws IllegalStateException when the options lack a projectId. lazy does not cache the
     * failure, so the next access retries.
     */
    private fun readProjectId(): String {
        val firebaseApp = FirebaseApp.getInstance()
        val projectId = firebaseApp.options.projectId
            ?: error("Failed to determine projectId")
        return projectId
    }
}
