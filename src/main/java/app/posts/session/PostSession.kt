package app.posts.session

import app.analytics.AnalyticsTracker
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.SyncStore
import app.document3.DocumentRepository
import app.files.FileSyncRepository
import app.files.LiveFileStorage
import app.lifecycle.Lifecycle
import app.list2.CommentsFactory
import app.list2.ListItemSnapshot
import app.locale.LocaleSyncer
import app.model2.PostAttachmentData
import app.observe.Observable
import app.observers.ReactiveKeyValueStore
import app.posts.PostHandler
import app.roles.PermissionsManager
import app.saved.SavedStateRegistry
import timezone.sync.TeamTimeZoneSync

/**
 * Makes the model of each attachment of one post (key = attachment key, value = its
 * PostAttachmentData) through PostHandler's factory, and hands an existing model its new data.
 * withDocument is passed on to document attachments, which then open a session on their document.
 */
class PostSession(
    private val projectKey: String,
    private val postKey: String,
    private val liveFileStorage: LiveFileStorage,
    private val dataApi: SyncStore,
    private val aesCrypto: AesCrypto,
    private val fileStorage: FileSyncRepository,
    private val keyValueStorage: ReactiveKeyValueStore,
    private val analytics: AnalyticsTracker,
    private val savedState: SavedStateRegistry,
    private val permissions: PermissionsManager,
    private val locale: LocaleSyncer,
    private val timeZone: TeamTimeZoneSync,
    private val collectionStore: DataStore,
    private val documentPersistence: DocumentRepository,
    private val teamKey: String,
    private val withDocument: Boolean,
) : CommentsFactory {
    override fun creator(): (Lifecycle, ListItemSnapshot) -> Observable = { lifecycle, item ->
        PostHandler.create(
            projectKey, postKey, item.key, liveFileStorage, dataApi, aesCrypto, fileStorage,
            keyValueStorage, analytics, savedState, permissions, locale, timeZone,
            item.value as PostAttachmentData, lifecycle, collectionStore, documentPersistence,
            teamKey, withDocument
        )
    }

    override fun updater(): (Observable, ListItemSnapshot) -> Unit = { model, item ->
        (model as PostHandler).data = item.value as PostAttachmentData
    }
}
