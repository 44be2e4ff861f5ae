/*
 * Declares, as read-only properties, the platform services a component graph is built from, one
 * per API. Implementations supply each of them. Only syncStore has a default, and that default
 * returns dataApi, so both names reach the same store.
 */
package app.di

import app.analytics.AnalyticsApi
import app.auth.TokenProvider
import app.crypto.AesCryptoApi
import app.crypto.AesSecretStorageApi
import app.crypto.RsaCryptoApi
import app.data.FirestoreApi
import app.data.SyncStore
import app.environment.EnvironmentApi
import app.files.FileApi
import app.network.ConnectivityApi
import app.phone.BasePhoneFormatter
import app.platform.PlatformLocaleApi
import app.platform.PlatformTimeZoneApi
import app.prefs.SettingsStore
import app.remoteconfig.RemoteConfigBase
import app.session.SessionStateSource

/**
 * The platform implementations that the feature components are built from (ApiContainer holds
 * them). syncStore is the data store under the name most components take it by.
 */
interface DependencyProvider {
    val aesCryptoApi: AesCryptoApi
    val dataApi: SyncStore
    val fileApi: FileApi
    val platformLocaleApi: PlatformLocaleApi
    val platformTimeZoneApi: PlatformTimeZoneApi
    val analyticsApi: AnalyticsApi
    val keyValueStorageApi: SettingsStore
    val rsaCryptoApi: RsaCryptoApi
    val firestoreApi: FirestoreApi
    val firebaseAuthApi: TokenProvider
    val aesSecretStorageApi: AesSecretStorageApi
    val remoteConfigApi: RemoteConfigBase
    val phoneNumbersApi: BasePhoneFormatter
    val environmentApi: EnvironmentApi
    val legacyAuthApi: SessionStateSource
    val connectivityApi: ConnectivityApi

    /**
     * The getter reads dataApi on each access and keeps no field of its own; an implementation may
     * still override it with a different store.
     */
    val syncStore: SyncStore
        get() = dataApi
}
