/*
 * Builds the service objects that the rest of the app reaches through a DependencyProvider: each
 * method constructs a new concrete instance and returns it under an interface or base type, taking
 * only what that constructor needs. The methods never call one another, so the caller must build
 * the inputs first. Several take the Application, UserSessionManager or AppSettings made by
 * AppModule, and provideFileApi also needs AppModule's FileStore and BareStorageManager.
 * provideApiGateway comes last: every other method except provideRemoteSyncService yields one of
 * its 18 arguments.
 */
package app.di

import android.app.Application
import app.analytics.AnalyticsApi
import app.di.DependencyProvider
import app.auth.TokenProvider
import app.context.ContextBase
import app.core.BaseModel
import app.crypto.AesCryptoApi
import app.crypto.AesSecretStorageApi
import app.crypto.RsaCryptoApi
import app.crypto.TeamCryptoBridge
import app.data.FirestoreApi
import app.data.SyncStore
import app.database.UserSessionManager
import app.devicestorage.FileStore
import app.documents.viewmodel.WebAssetHandler
import app.environment.EnvironmentApi
import app.files.FileApi
import app.injection.AppSettings
import app.network.ConnectivityApi
import app.phone.BasePhoneFormatter
import app.platform.PlatformLocaleApi
import app.platform.PlatformTimeZoneApi
import app.prefs.SettingsStore
import app.remoteconfig.RemoteConfigBase
import app.session.SessionStateSource
import com.allator.probuild.app.common.model.api.AnalyticsLogger
import com.allator.probuild.app.common.model.api.ApiContainer
import com.allator.probuild.app.common.model.api.ApiModel
import com.allator.probuild.app.common.model.api.AppContextBinder
import com.allator.probuild.app.common.model.api.AuthTokenProvider
import com.allator.probuild.app.common.model.api.ConnectivityMonitor
import com.allator.probuild.app.common.model.api.DataStoreKeyValueApi
import com.allator.probuild.app.common.model.api.DeviceKeyDecryptor
import com.allator.probuild.app.common.model.api.FirebaseDataApi
import com.allator.probuild.app.common.model.api.FirebaseEnvironment
import com.allator.probuild.app.common.model.api.LocaleObserver
import com.allator.probuild.app.common.model.api.MapTypeHolder
import com.allator.probuild.app.common.model.api.FileAttachment
import com.allator.probuild.app.common.model.api.PhoneNumberFormatter
import com.allator.probuild.app.common.model.api.RemoteConfigSource
import com.allator.probuild.app.common.model.api.TeamSecretProvider
import com.allator.probuild.app.common.model.api.TimeZoneObserver
import com.allator.probuild.app.common.model.api.AttachmentsController
import com.allator.probuild.barestorage.BareStorageManager

/**
 * Keeps no state, so each call returns a separate instance; if one instance must be shared, the
 * caller has to hold it and pass it on.
 */
class ApiModule {

    /**
     * Needs no constructor arguments, unlike the secret storage and RSA providers, which are built
     * over a UserSessionManager.
     */
    fun provideAesCryptoApi(): AesCryptoApi = TeamCryptoBridge()

    /**
     * Takes a UserSessionManager, as do the RSA, key-value storage and legacy-auth providers; in
     * the shown code that object comes from AppModule.provideUsers.
     */
    fun provideAesSecretStorageApi(users: UserSessionManager): AesSecretStorageApi = TeamSecretProvider(users)

    fun provideAnalyticsApi(application: Application): AnalyticsApi = AnalyticsLogger(application)

    /**
     * This BaseModel reaches ApiContainer as its last argument, appCheckApi.
     */
    fun provideAppCheckApi(): BaseModel = ApiModel()

    fun provideConnectivityApi(application: Application): ConnectivityApi = ConnectivityMonitor(application)

    /**
     * ApiContainer receives this SyncStore second, right after the AES API, though it is third in
     * provideApiGateway's parameter list.
     */
    fun provideDataApi(): SyncStore = FirebaseDataApi()

    /**
     * ApiContainer takes its arguments by position in an order that differs from this parameter
     * list: rsaCryptoApi moves from second to eighth and firestoreApi from fourth to ninth, both
     * after keyValueStorageApi, while the other 16 keep their relative order, so a parameter added
     * or moved here must be placed to match ApiContainer's order.
     */
    fun provideApiGateway(
        aesCryptoApi: AesCryptoApi,
        rsaCryptoApi: RsaCryptoApi,
        dataApi: SyncStore,
        firestoreApi: FirestoreApi,
        fileApi: FileApi,
        platformLocaleApi: PlatformLocaleApi,
        platformTimeZoneApi: PlatformTimeZoneApi,
        analyticsApi: AnalyticsApi,
        keyValueStorageApi: SettingsStore,
        firebaseAuthApi: TokenProvider,
        aesSecretStorageApi: AesSecretStorageApi,
        remoteConfigApi: RemoteConfigBase,
        platformMetadataApi: ContextBase,
        phoneNumbersApi: BasePhoneFormatter,
        environmentApi: EnvironmentApi,
        legacyAuthApi: SessionStateSource,
        connectivityApi: ConnectivityApi,
        appCheckApi: BaseModel
    ): DependencyProvider = ApiContainer(
        aesCryptoApi,
        dataApi,
        fileApi,
        platformLocaleApi,
        platformTimeZoneApi,
        analyticsApi,
        keyValueStorageApi,
        rsaCryptoApi,
        firestoreApi,
        firebaseAuthApi,
        aesSecretStorageApi,
        remoteConfigApi,
        platformMetadataApi,
        phoneNumbersApi,
        environmentApi,
        legacyAuthApi,
        connectivityApi,
        appCheckApi,
    )

    /**
     * Reads its configuration from AppSettings, which AppModule.provideAppSettings builds from the
     * Application and the default shared preferences.
     */
    fun provideEnvironmentApi(appSettings: AppSettings): EnvironmentApi = FirebaseEnvironment(appSettings)

    /**
     * FileAttachment takes BareStorageManager first and FileStore second, the reverse of this
     * method's parameters.
     */
    fun provideFileApi(fileStore: FileStore, bareStorage: BareStorageManager): FileApi =
        FileAttachment(bareStorage, fileStore)

    /**
     * This method, provideFirestoreApi, providePlatformTimeZoneApi and provideRemoteConfigApi need
     * no inputs, so they can be called in any order.
     */
    fun provideFirebaseAuthApi(): TokenProvider = AuthTokenProvider()

    fun provideFirestoreApi(): FirestoreApi = MapTypeHolder()

    /**
     * The key-value store depends on both the Application and the session manager, so provideUsers
     * in AppModule must run first.
     */
    fun provideKeyValueStorageApi(application: Application, users: UserSessionManager): SettingsStore =
        DataStoreKeyValueApi(application, users)

    /**
     * Returns an AttachmentsController under the SessionStateSource type; it takes the same
     * session manager and settings objects that AppModule passes to the file store.
     */
    fun provideLegacyAuthApi(users: UserSessionManager, appSettings: AppSettings): SessionStateSource =
        AttachmentsController(users, appSettings)

    /**
     * The phone formatter, the locale observer and the platform metadata binder below each need
     * only the Application.
     */
    fun providePhoneNumbersApi(application: Application): BasePhoneFormatter = PhoneNumberFormatter(application)

    fun providePlatformLocaleApi(application: Application): PlatformLocaleApi = LocaleObserver(application)

    fun providePlatformMetadataApi(application: Application): ContextBase = AppContextBinder(application)

    fun providePlatformTimeZoneApi(): PlatformTimeZoneApi = TimeZoneObserver()

    fun provideRemoteConfigApi(): RemoteConfigBase = RemoteConfigSource()

    /**
     * RSA decryption is built over the session manager, like the AES secret storage above.
     */
    fun provideRsaCryptoApi(users: UserSessionManager): RsaCryptoApi = DeviceKeyDecryptor(users)

    /**
     * Takes the same BareStorageManager and UserSessionManager that the file store uses, but its
     * result is returned as the concrete WebAssetHandler and does not go into provideApiGateway.
     */
    fun provideRemoteSyncService(
        application: Application,
        bareStorage: BareStorageManager,
        users: UserSessionManager
    ): WebAssetHandler = WebAssetHandler(application, bareStorage, users)
}
