package app.posts

import app.analytics.AnalyticsTracker
import app.crypto.AesCrypto
import app.data.CollectionStore
import app.data.SyncStore
import app.document3.DocumentPersistence
import app.files.FileSyncRepository
import app.files.LiveFileQueue
import app.lifecycle.Lifecycle
import app.locale.LocaleSyncer
import app.model2.PostAttachmentData
import app.observe.Observable
import app.observers.ReactiveKeyValueStore
import app.roles.PermissionsManager
import app.saved.SavedStateRegistry
import timezone.sync.TeamTimeZoneSync

/**
 * Base class for view models of attachments to a post.
 */
sealed class PostHandler(val key: String) : Observable {
    abstract fun getData(): PostAttachmentData
    abstract suspend fun fetchData(): Any?
    abstract fun setData(data: PostAttachmentData)

    /**
     * Picks the handler subclass from the attachment's type string.
     */
    companion object Factory {
        internal fun create(
            projectKey: String, postKey: String, attachmentKey: String, liveFileStorage: LiveFileQueue,
            dataApi: SyncStore, aesCrypto: AesCrypto, fileStorage: FileSyncRepository,
            keyValueStorage: ReactiveKeyValueStore, analytics: AnalyticsTracker,
            savedState: SavedStateRegistry, permissions: PermissionsManager,
            locale: LocaleSyncer, timeZone: TeamTimeZoneSync, data: PostAttachmentData,
            lifecycle: Lifecycle, collectionStore: CollectionStore,
            documentPersistence: DocumentPersistence, teamKey: String, disableCollisionManager: Boolean
        ) = data.let { aData ->
            when (aData.type) {
                // Photo and file attachments take the same arguments and differ only in class.
                PostAttachmentData.getPhotoType() -> PhotoAttachment2(
                    teamKey, projectKey, postKey, attachmentKey, aData, liveFileStorage
                )
                // Document attachments get the full document stack and are keyed by attachment
                // only, without the post key.
                PostAttachmentData.getDocumentType() -> AttachmentDocumentViewModel(
                    attachmentKey, aData, lifecycle, dataApi, collectionStore,
                    aesCrypto, fileStorage, keyValueStorage, analytics, savedState,
                    documentPersistence, permissions, locale, timeZone,
                    teamKey, projectKey, disableCollisionManager
                )
                PostAttachmentData.getFileType() -> FileAttachment(
                    teamKey, projectKey, postKey, attachmentKey, aData, liveFileStorage
                )
                else -> LiveValueEntry(attachmentKey, aData)
            }
        }
    }
}
