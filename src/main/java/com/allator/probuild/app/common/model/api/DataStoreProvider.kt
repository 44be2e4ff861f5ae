/*
 * Exposes one preferences DataStore, created lazily by the delegate under the name
 * key_value_storage_api, through a public Context extension.
 */
package com.allator.probuild.app.common.model.api

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.dataStore: DataStore<Preferences> by preferencesDataStore("key_value_storage_api")
fun Context.keyValueDataStore() = dataStore
