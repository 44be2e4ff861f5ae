/*
 * Implements SettingsStore with reads and writes that run in coroutines on the main dispatcher.
 * Three reserved keys are answered from the current user's session rather than from storage. Any
 * other key is streamed from the preferences DataStore until the caller invokes the returned
 * function, which cancels the job.
 */
package com.allator.probuild.app.common.model.api

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.prefs.SettingsStore
import app.prefs.ValueListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.database.UserSessionManager

class DataStoreKeyValueApi(
    private val context: Context,
    private val users: UserSessionManager
) : SettingsStore() {
    override fun observeValue(
        key: String,
        observer: ValueListener
    ): () -> Unit {
        // The job is tied to no lifecycle scope, so the returned function is the only way a
        // streaming collection stops.
        val job = GlobalScope.launch(Dispatchers.Main) {
            when (key) {
                // Each reserved key delivers one value, and then the job completes.
                SettingsStore.tertiaryKey -> {
                    observer.onValue(users.currentUser.secureInfo.serverToken)
                }
                SettingsStore.primaryKey -> {
                    observer.onValue(users.currentUser.deviceKey)
                }
                SettingsStore.secondaryKey -> {
                    observer.onValue(users.currentUser.globalUserKey)
                }
                else -> {
                    // Any other key is read from the preferences store and reported on every change
                    val dataStoreKey = stringPreferencesKey(key)
                    context.keyValueDataStore().data
                        .map { it[dataStoreKey] }
                        .collect { observer.onValue(it) }
                }
            }
        }
        return {
            job.cancel()
        }
    }

    override fun saveValue(
        key: String,
        value: String,
        completion: () -> Unit
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            val dataStoreKey = stringPreferencesKey(key)
            context.keyValueDataStore().edit {
                it[dataStoreKey] = value
            }
            // Runs only after edit has finished writing, on the main dispatcher; if edit throws,
            // completion is not called.
            completion()
        }
    }
}
