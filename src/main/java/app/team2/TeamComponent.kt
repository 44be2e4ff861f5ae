/*
 * Builds and holds one team's services from a DependencyProvider, each wrapping one of its APIs.
 * Every service is a lazy property, so nothing is created until it is read, and each is built at
 * most once per component. Kotlin's default lazy is synchronized, so concurrent first reads still
 * yield one instance. Services reuse shared clientStore, eventHub and documentRegistry instances,
 * and reading one service may create those first. The constructor's lifecycle and teamKey are
 * passed to every service that takes them.
 */
package app.team2

import app.analytics.AnalyticsTracker
import app.attributes.MapAttributeStore
import app.attributes.Store
import app.auth.AuthTokenProvider
import app.auth.LifecycleAuthObserver
import app.welvanex.TeamInfoModel
import app.connectivity.ConnectivityMonitor
import app.country.PhoneNumberFacade
import app.crypto.AesCrypto
import app.crypto.AesSecretProvider
import app.crypto.RsaCryptoClient
import app.data.DataStore
import app.data.FirestoreRepository
import app.di.DependencyProvider
import app.environment.EnvironmentConfig
import app.files.FileSyncRepository
import app.lifecycle.Lifecycle
import app.locale.LocaleSource
import app.locale.LocaleSyncer
import app.observers.ReactiveKeyValueStore
import app.saved.SavedStateRegistry
import app.team.resource.TeamResourceManager
import timezone.sync.PlatformTimeZoneSync
import timezone.sync.TeamTimeZoneSync

/**
 * Team-scoped component; each service is created lazily on first access.
 */
abstract class TeamComponent(
    private val teamKey: String,
    private val dependencyProvider: DependencyProvider,
    private val lifecycle: Lifecycle,
    private val store: Store?,
) {
    val documentRegistry by lazy {
        // Created once on first read. When store is null, a fresh MapAttributeStore backs it, so
        // listSync and teamDataCoordinator still get a registry.
        SavedStateRegistry(store ?: MapAttributeStore())
    }

    val clientStore by lazy {
        // One DataStore per component goes to listSync, syncCoordinator, documentCache,
        // teamDataCoordinator and the subclass's teamSettings, so they all work over the same
        // instance.
        DataStore(dataApi = dependencyProvider.dataApi)
    }

    val fileSyncRepository by lazy {
        // This refers to aesSecretProvider, which is declared below. That works only because both are
        // lazy and resolve on first access, not at construction.
        FileSyncRepository(
            lifecycle = lifecycle,
            dataApi = dependencyProvider.dataApi,
            fileApi = dependencyProvider.fileApi,
            aesSecretStorage = aesSecretProvider,
        )
    }

    /**
     * There is one AesSecretProvider per component, shared by fileSyncRepository and eventHub.
     */
    val aesSecretProvider by lazy {
        AesSecretProvider(teamKey = teamKey, aesSecretStorageApi = dependencyProvider.aesSecretStorageApi)
    }

    val listSync by lazy {
        // First read also creates clientStore, documentRegistry and fileSyncRepository if none was
        // read before, and through fileSyncRepository it also creates aesSecretProvider.
        TeamResourceManager(
            lifecycle = lifecycle,
            collectionStore = clientStore,
            fileStorage = fileSyncRepository,
            savedState = documentRegistry,
            teamKey = teamKey
        )
    }

    val teamStore by lazy {
        PhoneNumberFacade(phoneNumbersApi = dependencyProvider.phoneNumbersApi)
    }

    val environmentConfig by lazy {
        EnvironmentConfig(environmentApi = dependencyProvider.environmentApi)
    }

    val eventHub by lazy {
        // Reading eventHub creates aesSecretProvider first if needed. The same AesCrypto then
        // serves syncCoordinator, documentCache, teamDataCoordinator and teamSettings, so all of
        // them draw on one AesSecretProvider.
        AesCrypto(aesCryptoApi = dependencyProvider.aesCryptoApi, aesSecretStorage = aesSecretProvider)
    }

    val legacyAuth by lazy {
        LifecycleAuthObserver(legacyAuthApi = dependencyProvider.legacyAuthApi)
    }

    val rsaCryptoClient by lazy {
        RsaCryptoClient(rsaCryptoApi = dependencyProvider.rsaCryptoApi)
    }

    val accountService by lazy {
        AnalyticsTracker(analyticsApi = dependencyProvider.analyticsApi)
    }

    val firestoreRepository by lazy {
        FirestoreRepository(firestoreApi = dependencyProvider.firestoreApi)
    }

    val authTokenProvider by lazy {
        AuthTokenProvider(firebaseAuthApi = dependencyProvider.firebaseAuthApi)
    }

    /**
     * First access also creates clientStore and eventHub, and through eventHub, aesSecretProvider.
     */
    val syncCoordinator by lazy {
        LocaleSyncer(
            teamKey = teamKey,
            collectionStore = clientStore,
            aesCrypto = eventHub,
            platformLocaleApi = dependencyProvider.platformLocaleApi,
            lifecycle = lifecycle,
        )
    }

    /**
     * This wraps the same platformLocaleApi that syncCoordinator uses.
     */
    val localeSource by lazy {
        LocaleSource(
            localizationApi = dependencyProvider.platformLocaleApi,
            lifecycle = lifecycle
        )
    }

    /**
     * First access creates clientStore and eventHub, like syncCoordinator. It shares timeZoneApi
     * with platformTimeZoneSync.
     */
    val documentCache by lazy {
        TeamTimeZoneSync(
            teamKey = teamKey,
            collectionStore = clientStore,
            aesCrypto = eventHub,
            platformTimeZoneApi = dependencyProvider.platformTimeZoneApi,
            lifecycle = lifecycle,
        )
    }

    val platformTimeZoneSync by lazy {
        PlatformTimeZoneSync(platformTimeZoneApi = dependencyProvider.platformTimeZoneApi, lifecycle = lifecycle)
    }

    val reactiveKeyValueStore by lazy {
        ReactiveKeyValueStore(keyValueStorageApi = dependencyProvider.keyValueStorageApi, lifecycle = lifecycle)
    }

    val teamDataCoordinator by lazy {
        // Shares clientStore, eventHub and documentRegistry with the services above rather than
        // building its own. Its first read can create all three, plus aesSecretProvider.
        TeamInfoModel(
            lifecycle = lifecycle,
            aesCrypto = eventHub,
            collectionStore = clientStore,
            savedState = documentRegistry,
            teamKey = teamKey
        )
    }

    val connectivityMonitor by lazy {
        ConnectivityMonitor(connectivityApi = dependencyProvider.connectivityApi, lifecycle = lifecycle)
    }
}
