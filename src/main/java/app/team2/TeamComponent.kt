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
    /**
     * With no store passed, a fresh MapAttributeStore is used, and lazy keeps that single instance
     * for the component's lifetime.
     */
    val documentRegistry by lazy {
        SavedStateRegistry(store ?: MapAttributeStore())
    }

    val clientStore by lazy {
        DataStore(data = dependencyProvider.dataApi)
    }

    val teamSyncer by lazy {
        // This refers to teamRepository, which is declared below. That works only because both are
        // lazy and resolve on first access, not at construction.
        FileSyncRepository(
            lifecycle = lifecycle,
            dataCachingSyncable = dependencyProvider.dataApi,
            fileDownloadPrepare = dependencyProvider.fileApi,
            secretStorage = teamRepository,
        )
    }

    /**
     * There is one AesSecretProvider per component, shared by teamSyncer and eventHub.
     */
    val teamRepository by lazy {
        AesSecretProvider(teamKey = teamKey, storage = dependencyProvider.storageApi)
    }

    val listSync by lazy {
        TeamResourceManager(
            lifecycle = lifecycle,
            dataBinding = clientStore,
            file = teamSyncer,
            savedStateRegistry = documentRegistry,
            teamKey = teamKey
        )
    }

    val teamStore by lazy {
        PhoneNumberFacade(phoneNumbersApi = dependencyProvider.phoneNumbersApi)
    }

    val rowStore by lazy {
        EnvironmentConfig(api = dependencyProvider.environmentApi)
    }

    val eventHub by lazy {
        AesCrypto(cryptoApi = dependencyProvider.cryptoApi, secretProvider = teamRepository)
    }

    val clientService by lazy {
        LifecycleAuthObserver(authService = dependencyProvider.legacyAuthApi)
    }

    val userSettings by lazy {
        RsaCryptoClient(cryptoApi = dependencyProvider.rsaApi)
    }

    val accountService by lazy {
        AnalyticsTracker(analyticsClient = dependencyProvider.analyticsApi)
    }

    val navigator by lazy {
        FirestoreRepository(dataCalls = dependencyProvider.firestoreApi)
    }

    val userService by lazy {
        AuthTokenProvider(api = dependencyProvider.firebaseAuthApi)
    }

    /**
     * First access also creates clientStore and eventHub, and through eventHub, teamRepository.
     */
    val syncCoordinator by lazy {
        LocaleSyncer(
            teamKey = teamKey,
            crashLogger = clientStore,
            team = eventHub,
            localization = dependencyProvider.localeSource,
            lifecycle = lifecycle,
        )
    }

    /**
     * This wraps the same localeSource that syncCoordinator uses.
     */
    val syncScheduler by lazy {
        LocaleSource(
            localizationApi = dependencyProvider.localeSource,
            lifecycle = lifecycle
        )
    }

    /**
     * First access creates clientStore and eventHub, like syncCoordinator. It shares timeZoneApi
     * with sessionCache.
     */
    val documentCache by lazy {
        TeamTimeZoneSync(
            teamKey = teamKey,
            crashLogger = clientStore,
            team = eventHub,
            platform = dependencyProvider.timeZoneApi,
            lifecycle = lifecycle,
        )
    }

    val sessionCache by lazy {
        PlatformTimeZoneSync(platform = dependencyProvider.timeZoneApi, lifecycle = lifecycle)
    }

    val teamSession by lazy {
        ReactiveKeyValueStore(storageApi = dependencyProvider.storage, lifecycle = lifecycle)
    }

    /**
     * This shares documentRegistry and clientStore with listSync, so both work on the same
     * instances.
     */
    val teamDataCoordinator by lazy {
        TeamInfoModel(
            lifecycle = lifecycle,
            team = eventHub,
            dataBinding = clientStore,
            documentRegistry = documentRegistry,
            teamKey = teamKey
        )
    }

    val fileStore by lazy {
        ConnectivityMonitor(api = dependencyProvider.connectivityApi, lifecycle = lifecycle)
    }
}
