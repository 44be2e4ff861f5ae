/*
 * A sealed base for per-attachment view models of a post, keyed by the attachment key, exposing
 * mutable attachment data and a suspending fetchData. The Factory's create looks at data.type and
 * builds the matching model: photo, document, file, or a LiveValueEntry for any other type. Most
 * parameters of create serve only the document branch. The photo and file branches need only keys,
 * the data and liveFileStorage.
 */
package app.posts

import app.analytics.AnalyticsTracker
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.SyncStore
import app.document3.DocumentRepository
import app.files.FileSyncRepository
import app.files.LiveFileStorage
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
    abstract var data: PostAttachmentData
    /**
     * Loads the attachment's content; each subclass defines what its Boolean result means.
     */
    abstract suspend fun fetchData(): Boolean

    companion object Factory {
        /**
         * Internal, so callers outside the module cannot build handlers directly. Each branch
         * passes attachmentKey as the new model's key.
         */
        internal fun create(
            projectKey: String, postKey: String, attachmentKey: String, liveFileStorage: LiveFileStorage,
            dataApi: SyncStore, aesCrypto: AesCrypto, fileStorage: FileSyncRepository,
            keyValueStorage: ReactiveKeyValueStore, analytics: AnalyticsTracker,
            savedState: SavedStateRegistry, permissions: PermissionsManager,
            locale: LocaleSyncer, timeZone: TeamTimeZoneSync, data: PostAttachmentData,
            lifecycle: Lifecycle, collectionStore: DataStore,
            documentPersistence: DocumentRepository, teamKey: String, disableCollisionManager: Boolean
        ) = data.let { aData ->
            when (aData.type) {
                // Photo and file models receive postKey. The document model does not; it gets the
                // data, persistence and locale services instead.
                PostAttachmentData.PHOTO_TYPE -> AttachmentViewModel(
                    teamKey, projectKey, postKey, attachmentKey, aData, liveFileStorage
                )
                PostAttachmentData.DOCUMENT_TYPE -> PostAttachmentDocumentViewModel(
                    attachmentKey, aData, lifecycle, dataApi, collectionStore,
                    aesCrypto, fileStorage, keyValueStorage, analytics, savedState,
                    documentPersistence, permissions, locale, timeZone,
                    teamKey, projectKey, disableCollisionManager
                )
                PostAttachmentData.FILE_TYPE -> PostAttachmentLiveViewModel(
                    teamKey, projectKey, postKey, attachmentKey, aData, liveFileStorage
                )
                else -> LiveValueEntry(attachmentKey, aData)
            }
        }
    }
}
