/*
 * Gathers the app's platform services into one object that satisfies DependencyProvider. These
 * cover crypto, the sync and Firestore data stores, files, locale and time zone, analytics,
 * settings, auth, remote config, phone formatting, environment and connectivity.
 */
package com.allator.probuild.app.common.model.api

import app.analytics.AnalyticsApi
import app.core.BaseModel
import app.auth.TokenProvider
import app.network.ConnectivityApi
import app.crypto.AesCryptoApi
import app.crypto.AesSecretStorageApi
import app.crypto.RsaCryptoApi
import app.data.FirestoreApi
import app.data.SyncStore
import app.di.DependencyProvider
import app.environment.EnvironmentApi
import app.files.FileApi
import app.session.SessionStateSource
import app.platform.PlatformLocaleApi
import app.context.ContextBase
import app.phone.BasePhoneFormatter
import app.prefs.SettingsStore
import app.remoteconfig.RemoteConfigBase
import app.platform.PlatformTimeZoneApi

/**
 * Each override parameter is exposed through DependencyProvider exactly as passed in, with no
 * wrapping. platformMetadataApi and appCheckApi are not overrides, so they stay private fields
 * that DependencyProvider callers cannot reach.
 */
class ApiContainer(
    override val aesCryptoApi: AesCryptoApi,
    override val dataApi: SyncStore,
    override val fileApi: FileApi,
    override val platformLocaleApi: PlatformLocaleApi,
    override val platformTimeZoneApi: PlatformTimeZoneApi,
    override val analyticsApi: AnalyticsApi,
    override val keyValueStorageApi: SettingsStore,
    override val rsaCryptoApi: RsaCryptoApi,
    override val firestoreApi: FirestoreApi,
    override val firebaseAuthApi: TokenProvider,
    override val aesSecretStorageApi: AesSecretStorageApi,
    override val remoteConfigApi: RemoteConfigBase,
    private val platformMetadataApi: ContextBase,
    override val phoneNumbersApi: BasePhoneFormatter,
    override val environmentApi: EnvironmentApi,
    override val legacyAuthApi: SessionStateSource,
    override val connectivityApi: ConnectivityApi,
    private val appCheckApi: BaseModel,
): DependencyProvider
