/*
 * Keeps a key-sorted, observable snapshot of a post's attachments and turns it into a grouped
 * result of photos, files and documents for the presenter. Attachment data flows from the post's
 * result into a ModelListBinder, whose per-attachment handlers are read back through
 * getSortedItems. A new post result, a binder change or a changed download state each lead to
 * publish. Download actions gather the file futures of selected handlers into a PendingDownloads
 * state, which publish reports as progress until the awaits finish or are cancelled.
 */
package app.posts

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.SyncStore
import app.device.files.InputFile
import app.document3.DocumentRepository
import app.files.FileReference
import app.files.FileSummary
import app.files.FileSyncRepository
import app.files.LiveFileStorage
import app.lifecycle.Lifecycle
import app.locale.LocaleSyncer
import app.model2.ImageMetadata
import app.model2.PostAttachmentData
import app.model2.PostAttachmentFileMetadata
import app.modellist.ModelListBinder
import app.observable.ObservableValue
import app.observe.Observable
import app.observe.Observer
import app.observers.ReactiveKeyValueStore
import app.posts.session.PostSession
import app.roles.PermissionsManager
import app.saved.SavedStateRegistry
import app.user.AppUser
import java.util.concurrent.CancellationException
import kotlin.comparisons.compareValues
import kotlinx.coroutines.Deferred
import timezone.sync.TeamTimeZoneSync

class AttachmentsController(
    private val appUser: AppUser,
    lifecycle: Lifecycle,
    dataApi: SyncStore,
    aesCrypto: AesCrypto,
    fileStorage: FileSyncRepository,
    keyValueStorage: ReactiveKeyValueStore,
    private val analytics: AnalyticsTracker,
    savedState: SavedStateRegistry,
    permissions: PermissionsManager,
    locale: LocaleSyncer,
    timeZone: TeamTimeZoneSync,
    private val collectionStore: DataStore,
    documentPersistence: DocumentRepository,
    private val liveFileStorage: LiveFileStorage,
    private val post: PostViewModel2,
    private val projectKey: String,
    private val postKey: String,
    isNew: Boolean,
) : Observable
{
    // Holds the last grouped result; it stays null until publish first succeeds, which is what
    // hasResult checks.
    internal val presenter = ObservableValue<PostAttachmentsResult>(null)

    // Registered on the binder in init, so any change to the handler models rebuilds the result.
    private val storeObserver = object : Observer { override fun onChanged() { publish() } }
    // Non-null only while applyAction is awaiting, or until clearDownloads runs; publish turns it
    // into the progress part of the result.
    private var state: PendingDownloads? = null

    // The binder maps source attachment data to handler models, using a PostSession built for this
    // project, post and team.
    private val store = ModelListBinder(lifecycle,
        PostSession(projectKey, postKey, liveFileStorage, dataApi, aesCrypto, fileStorage, 
            keyValueStorage, analytics, savedState, permissions,
            locale, timeZone, collectionStore, documentPersistence, appUser.teamKey, isNew))

    init {
        // Each new post result replaces the binder's source map with the post's attachments, then
        // republishes.
        post.result.observe {
            store.sourceModels = it.attachments as Map<String, Any>?
            publish()
        }
        store.observe(storeObserver)
        // Publishes once at construction, so a result appears at once if the post and every item
        // already have results.
        this.publish()
    }

    // The key returned by the post is what saveFile uses to address the stored file.
    private fun sendItem(attachment: PostAttachmentData): String {
        return post.addAttachment(attachment)
    }

    private fun countDownloads(): Int? {
        return state?.downloads?.size
    }

    // Only handlers whose keys are in the pending downloads count, and document and LiveValueEntry
    // handlers give no summary. Each summary scores 1.0 if complete, its progress if uploading or
    // downloading (0.0 when progress is null), else 0.0, and the scores are averaged. Example:
    // complete, downloading at 0.4 and idle give (1.0 + 0.4 + 0) / 3 ≈ 0.47.
    private fun averageProgress(): Double? {
        val state = state ?: return null
        val downloads = getSortedItems().filter { it.key in state.downloads }
        val progresses = downloads.mapNotNull {
            when (it) {
                is PostAttachmentDocumentViewModel -> null
                is PostAttachmentLiveViewModel -> it.fileSummary
                is LiveValueEntry -> null
                is AttachmentViewModel -> it.attachmentDetails
            }
        }
        // With no summary among the pending handlers this yields null, which publish reports as
        // 0.0.
        if (progresses.isEmpty()) {
            return null
        } else {
            return progresses.sumOf { it ->
                when {
                    it.isComplete() -> 1.0
                    it.isUploading || it.isDownloading -> it.progress ?: 0.0
                    else -> 0.0
                }
            } / progresses.size
        }
    }

    // Returns bytes done: a 1000-byte upload at progress 0.25 gives 250.0, and a file that is not
    // uploading counts its full size. A null size gives null, so the file drops out of the
    // weighted total.
    private fun progressOf(summary: FileSummary): Double? {
        val size = summary.sizeInBytes?.toLong() ?: return null
        return if (summary.isUploading) {
            summary.progress?.times(size) ?: 0.0
        } else {
            size.toDouble()
        }
    }

    private fun setState(newState: PendingDownloads?) {
        // Data-class equality skips needless republishing, for example clearDownloads when no
        // state exists.
        if (state == newState) {
            return
        }
        state = newState
        publish()
    }

    private fun publish() {
        // Nothing is published until the post itself has a result.
        if (!post.hasResult()) return

        val items = getSortedItems()

        // Publish only once every attachment is ready.
        if (!items.all { it.hasResult() }) {
            return
        }

        // Entries are grouped by handler type in key order; an entry whose value is still null is
        // skipped.
        val photos = mutableListOf<PostAttachmentPhotoResult>()
        val files = mutableListOf<PostAttachmentFileResult>()
        val documents = mutableListOf<PostAttachmentDocumentResult>()
        for (entry in items) {
            when (entry) {
                is PostAttachmentDocumentViewModel -> entry.state.value?.let {
                    documents.add(it)
                }
                is PostAttachmentLiveViewModel -> entry.state.value?.let {
                    files.add(it)
                }
                is AttachmentViewModel -> entry.result.value?.let {
                   photos.add(it)
                }
                is LiveValueEntry -> {}
            }
        }

        // The progress part exists only while a PendingDownloads state is set, with 0.0 and 0 as
        // fallbacks.
        presenter.setValue(PostAttachmentsResult(
            photos,
            files,
            documents,
            state?.let { PostAttachmentsDownloadingActionProgress(it.action, averageProgress() ?: 0.0, countDownloads() ?: 0) }
        ))
    }

    override fun observe(observer: Observer): () -> Unit {
        // Observers are told only of presenter changes, not of every binder change.
        return presenter.observe {
            observer.onChanged()
        }
    }

    // Adds a document attachment with the fixed name "Document"; the returned key is not used.
    fun addDocument(documentKey: String) {
        val attachment = PostAttachmentData(
            type = PostAttachmentData.DOCUMENT_TYPE,
            documentKey = documentKey,
            documentName = "Document"
        )
        sendItem(attachment)
    }

    // Path of the awaited file, plus the name and extension taken from the handler; both are null
    // for AttachmentViewModel items.
    data class DownloadFile(val path: String, val filename: String?, val extension: String?)

    sealed class DownloadResult {
        data object Cancelled : DownloadResult()
        class Completed(val files: List<DownloadFile>) : DownloadResult()
    }

    // Downloads are keyed by attachment key, which averageProgress uses to pick the matching
    // handlers.
    data class PendingDownloads(val downloads: Map<String, PendingDownload>, val action: AttachmentAction)
    data class PendingDownload(val filename: String?, val extension: String?, val download: Deferred<FileSummary>)

    // Image content types are looked up with fetchStoredFile. A non-null result makes a photo
    // attachment with its width and height; otherwise, even for images, a file attachment with
    // name and size is made. The attachment is added first so its key can address the storage
    // reference, and the save is queued after.
    suspend fun saveFile(file: InputFile) {
        val metadata = if (file.contentType?.startsWith("image/") == true) {
            liveFileStorage.fetchStoredFile(file.devicePath)
        } else {
            null
        }

        val key = sendItem(
            if (metadata != null) {
                PostAttachmentData(
                    type = PostAttachmentData.PHOTO_TYPE,
                    imageMetadata = ImageMetadata(metadata.width, metadata.height)
                )
            } else {
                PostAttachmentData(
                    type = PostAttachmentData.FILE_TYPE,
                    fileMetadata = PostAttachmentFileMetadata(file.filename, file.sizeInBytes.toLong()),
                )
            }
        )

        val reference = FileReference.PostAttachments(appUser.teamKey, projectKey, postKey, key)
        liveFileStorage.queueSaveFile(file.devicePath, file.filename, file.sizeInBytes.toLong(), file.contentType, reference)
    }

    // Cancels each pending deferred, then clears the state, which republishes only if a state
    // existed.
    fun clearDownloads() {
        state?.downloads?.let { downloads ->
            for (it in downloads) {
                it.value.download.cancel()
            }
        }
        setState(null)
    }

    // The filter picks handlers. Only live and photo handlers with a file source give a download,
    // and handlers without one are left out.
    suspend fun applyAction(action: AttachmentAction, filter: (PostHandler) -> Boolean): DownloadResult {
        val downloads = getSortedItems()
            .filter(filter)
            .mapNotNull {
                when (it) {
                    is PostAttachmentDocumentViewModel -> null
                    is PostAttachmentLiveViewModel -> it.fileSource?.let { download ->
                        it.key to PendingDownload(it.fileName, it.fileExtension, download)
                    }
                    is LiveValueEntry -> null
                    is AttachmentViewModel -> it.getFile()?.let { download ->
                        it.key to PendingDownload(null, null, download)
                    }
                }
            }.toMap()

        // Setting the state before awaiting lets publish report progress while the awaits run.
        setState(PendingDownloads(downloads, action))

        // A cancelled await becomes DownloadResult.Cancelled instead of propagating, and the state
        // reset in finally runs whether the downloads complete, are cancelled or fail.
        val result = try {
            // Awaits run one after another in key order, so the files come back in that order too.
            val files = downloads.map {
                val output = it.value.download.await()
                DownloadFile(output.path, it.value.filename, it.value.extension)
            }

            // An event is tracked only after every await has returned.
            when (action) {
                AttachmentAction.ALL_ATTACHMENTS_EMAIL -> analytics.trackEvent(AnalyticsEvent.POST_EMAIL_SENT)
                AttachmentAction.PHOTOS_SHARE -> analytics.trackEvent(AnalyticsEvent.POST_PHOTOS_SHARED)
                AttachmentAction.FILES_SHARE -> analytics.trackEvent(AnalyticsEvent.POST_FILES_SHARED)
                AttachmentAction.FILE_SHARE -> analytics.trackEvent(AnalyticsEvent.POST_FILE_SHARED)
                AttachmentAction.FILE_OPEN -> analytics.trackEvent(AnalyticsEvent.POST_FILE_OPENED)
                AttachmentAction.FILE_SAVE_COPY -> analytics.trackEvent(AnalyticsEvent.POST_FILE_COPY_DOWNLOADED)
            }

            DownloadResult.Completed(files)
        } catch (e: CancellationException) {
            DownloadResult.Cancelled
        } finally {
            setState(null)
        }

        return result
    }

    // Live handlers get setSaved(true) and photo handlers get setUploading(true); documents,
    // LiveValueEntry items and unknown keys are left alone.
    fun cancelAttachment(attachmentKey: String) {
        val attachment = getSortedItems().firstOrNull { it.key == attachmentKey }
        when (attachment) {
            is PostAttachmentDocumentViewModel -> {}
            is PostAttachmentLiveViewModel -> attachment.setSaved(true)
            is LiveValueEntry -> {}
            is AttachmentViewModel -> attachment.setUploading(true)
            else -> {}
        }
    }

    class AttachmentKeyComparator : Comparator<PostHandler> {
        override fun compare(first: PostHandler, second: PostHandler): Int {
            return compareValues(first.key, second.key)
        }
    }

    // Every binder model is cast to PostHandler and sorted by key, so publishing, downloads and
    // progress all see the same order.
    fun getSortedItems(): List<PostHandler> {
        return store.currentModels
            .values
            .map { it as PostHandler }
            .sortedWith(AttachmentKeyComparator())
            .toList()
    }

    // Keeps live and photo handlers whose data has no generation; documents and LiveValueEntry
    // items never appear.
    fun getUnuploaded(): List<PostHandler> {
        return getSortedItems().mapNotNull {
            when (it) {
                is PostAttachmentDocumentViewModel -> null
                is PostAttachmentLiveViewModel -> if (it.data.generation != null) null else it
                is LiveValueEntry -> null
                is AttachmentViewModel -> if (it.data.generation != null) null else it
            }
        }
    }

    // From those, keeps only handlers whose summary is uploading; a null summary drops the item.
    fun getReadyItems(): List<PostHandler> {
        return getUnuploaded().mapNotNull {
            when (it) {
                is PostAttachmentDocumentViewModel -> null
                is PostAttachmentLiveViewModel -> it.fileSummary?.let { summary -> if (summary.isUploading) it else null }
                is LiveValueEntry -> null
                is AttachmentViewModel -> it.attachmentDetails?.let { summary -> if (summary.isUploading) it else null }
            }
        }
    }

    // Weights by bytes across all live and photo summaries, pending or not. Example: 1000 bytes
    // uploading at 0.5 and 3000 bytes not uploading give (500 + 3000) / 4000 = 0.875.
    fun getWeightedProgress(): Double? {
        val downloads = getSortedItems().mapNotNull {
            when (it) {
                is PostAttachmentDocumentViewModel -> null
                is PostAttachmentLiveViewModel -> it.fileSummary
                is LiveValueEntry -> null
                is AttachmentViewModel -> it.attachmentDetails
            }
        }

        val totalSize = downloads.mapNotNull { it.sizeInBytes?.toLong() }.sum()
        val totalProgress = downloads.mapNotNull(::progressOf).sum()

        // With no known sizes, or sizes that add up to zero, there is no ratio to give.
        if (totalSize == 0L) {
            return null
        }

        return totalProgress / totalSize
    }

    override fun hasResult(): Boolean {
        return presenter.value != null
    }

    // Removes the attachment from the post; for photo and file types the local stored file is
    // deleted first.
    fun openAttachment(attachmentKey: String) {
        val type = getSortedItems().firstOrNull { it.key == attachmentKey }?.data?.type
        if (type != PostAttachmentData.PHOTO_TYPE && type != PostAttachmentData.FILE_TYPE) {
            post.removeAttachment(attachmentKey)
            return
        }
        val reference = FileReference.PostAttachments(appUser.teamKey, projectKey, postKey, attachmentKey)
        liveFileStorage.deleteLocalFile(reference)
        post.removeAttachment(attachmentKey)
    }

    // Commits pending file operations only when every attachment has fetched its data.
    suspend fun finishIfAllDone(): Boolean {
        // Items are fetched one at a time in key order, and the first false stops the loop before
        // later items are fetched.
        for (item in getSortedItems()) {
            if (!item.fetchData()) {
                return false
            }
        }
        // The result is whatever the commit of the pending file operations reports.
        return liveFileStorage.commitPendingOperations()
    }
}
