/*
 * Builds the app's local storage, session, image-loading and startup objects, and these methods
 * form a chain the caller must follow. AppSettings and BareStorageManager come from the
 * Application alone; PathsStore feeds SyncManager, which joins UserRepository, AppSettings and
 * BareStorageManager to build UserSessionManager. FileStore, NotificationChannels and
 * PendingWorkflowManager then need that session manager. provideSyncEngine comes last, because it
 * takes the workflows, storage, database connection and notifications together. Like ApiModule,
 * the class keeps no state, so each call constructs a new instance.
 */
package app.di

import android.app.Application
import android.os.Build
import android.preference.PreferenceManager
import androidx.lifecycle.ProcessLifecycleOwner
import app.chat.data.NotificationChannels
import app.database.ConnectionManager
import app.database.PendingWorkflowManager
import app.database.SyncManager
import app.database.UserSessionManager
import app.devicestorage.DeviceFileStore
import app.devicestorage.FileImageFetcher
import app.devicestorage.FileStore
import app.injection.AppInitializer2
import app.injection.AppSettings
import app.messages.MessageDatabase
import app.messages.MessageStore
import app.model3.FileInfoViewData
import app.user.UserDatabase
import com.allator.probuild.app.userstore.UserRepository
import app.workflows.WorkflowDatabase
import app.workflows.WorkflowStore
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.SvgDecoder
import coil.request.CachePolicy
import com.allator.probuild.app.common.data.FileReference
import com.allator.probuild.barestorage.BareStorageManager
import pathdb.PathsDatabase
import pathdb.PathsStore

class AppModule {
    /**
     * The lifecycle passed in is ProcessLifecycleOwner.get(), which belongs to the whole app
     * process rather than to any one screen.
     */
    fun provideSyncEngine(
        users: UserSessionManager,
        workflows: PendingWorkflowManager,
        bareStorage: BareStorageManager,
        databaseConnection: ConnectionManager,
        notifications: NotificationChannels
    ): AppInitializer2 =
        AppInitializer2(ProcessLifecycleOwner.get(), users, workflows, bareStorage, databaseConnection, notifications)

    /**
     * The settings are given the app's default SharedPreferences file together with the
     * Application.
     */
    fun provideAppSettings(application: Application): AppSettings =
        AppSettings(application, PreferenceManager.getDefaultSharedPreferences(application))

    fun provideBareStorage(application: Application): BareStorageManager =
        BareStorageManager(application)

    /**
     * Builds an ImageEncoder with no dependencies.
     */
    fun provideDefaultHandler(): app.devicestorage.ImageEncoder =
        app.devicestorage.ImageEncoder()

    fun provideDatabaseConnection(application: Application): app.database.ConnectionManager =
        app.database.ConnectionManager(application)

    /**
     * Needs the session manager, so provideUsers must run first; provideImageLoader and
     * ApiModule.provideFileApi then take this FileStore.
     */
    fun provideFileStore(
        application: Application,
        appSettings: AppSettings,
        users: UserSessionManager,
        bareStorage: BareStorageManager
    ): FileStore =
        DeviceFileStore(application, appSettings, users, bareStorage)

    /**
     * A Coil loader with disk caching turned off and a crossfade as each image appears; its two
     * custom fetchers read files through the given FileStore.
     */
    fun provideImageLoader(
        application: Application,
        fileStore: FileStore
    ): ImageLoader = ImageLoader.Builder(application)
        .components(
            ComponentRegistry.Builder()
                .apply {
                    // Pick the animated image decoder based on the Android SDK version.
                    add(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ImageDecoderDecoder.Factory() else GifDecoder.Factory())
                    // Adds SVG decoding next to the bitmap and animated decoders.
                    add(SvgDecoder.Factory())
                    // Coil picks a fetcher factory by the class of the request data, so a request
                    // whose data is a FileReference is loaded by the storage fetcher.
                    add(FileImageFetcher.StorageFetcherFactory(application, fileStore), FileReference::class.java)
                    // Requests whose data is FileInfoViewData go to the content fetcher, which
                    // reads through the same FileStore.
                    add(FileImageFetcher.ContentFetcherFactory(application, fileStore), FileInfoViewData::class.java)
                }
                .build())
        .diskCachePolicy(CachePolicy.DISABLED)
        .crossfade(true)
        .build()

    /**
     * The return type is inferred as NotificationChannels; provideSyncEngine needs it.
     */
    fun provideNotifications(application: Application, users: UserSessionManager) = NotificationChannels(application, users)

    fun providePathStorage(application: Application): PathsStore = PathsDatabase(application)

    /**
     * Wraps the path store; provideUsers needs the result.
     */
    fun providePaths(pathStorage: PathsStore): SyncManager = SyncManager(pathStorage)

    fun provideCacheStorage(application: Application): MessageStore = MessageDatabase(application)

    fun provideUserStorage(application: Application): UserRepository = UserDatabase(application)

    /**
     * Can be built only after its four inputs exist, and the file store, notifications, workflows
     * and several ApiModule providers all depend on it.
     */
    fun provideUsers(appSettings: AppSettings, bareStorage: BareStorageManager, userStorage: UserRepository, paths: SyncManager): UserSessionManager =
        UserSessionManager(appSettings, bareStorage, userStorage, paths)

    fun provideWorkflowStorage(application: Application): WorkflowStore = WorkflowDatabase(application)

    /**
     * The return type is inferred as PendingWorkflowManager, which provideSyncEngine consumes.
     */
    fun provideWorkflows(users: UserSessionManager, bareStorage: BareStorageManager, workflowStorage: WorkflowStore) =
        PendingWorkflowManager(users, bareStorage, workflowStorage)
}
