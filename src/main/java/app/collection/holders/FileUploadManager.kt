package app.collection.holders

import app.common.DateUtils
import app.data.DataStore
import app.files.FileObserver
import app.files.FileReference
import app.files.FileSummary
import app.files.LiveFileStorage
import app.files.answer.FileElementAnswerFileData
import app.files.data.FileDataWithSummary
import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import element.state.Acceptor
import element.state.Visitor
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Manages file uploads for an element editor.
 *
 * Tracks file entries from saved state, syncs with file summaries,
 * handles uploads/deletions/generation updates, and enforces maximum file counts.
 */
class FileUploadManager(
    private val lifecycle: Lifecycle,
    private val fileStorage: LiveFileStorage,
    private val collectionStore: DataStore,
    savedState: SavedStateRegistry,
    private val teamKey: String,
    private val eltaTecKey: String,
    private val elementKey: String,
    private val maxFiles: Int?
) : Acceptor, LifecycleObserver {
    /** Cancel function for the file summary listener. */
    private var pendingCancel: (() -> Unit)? = null

    /** Files stored in the collection; fallback for [currentFiles]. */
    private var collectionFiles: Map<String, FileElementAnswerFileData>? = null

    /** Listener notified on state changes. */
    var listener: Visitor? = null
        private set

    /** Observes file summaries. */
    private val summaryObserver: FileObserver = object : FileObserver {
        override fun onSummaryChanged(fileSummary: FileSummary) {
            // Identical summaries are ignored, so repeated callbacks neither re-run
            // uploadPendingFiles nor re-notify.
            if (summaries[fileSummary.path] != fileSummary) {
                summaries[fileSummary.path] = fileSummary
                onFileSummaryChanged(this@FileUploadManager)
                listener?.visit(this@FileUploadManager)
            }
        }
    }

    /** Cached file summaries. */
    private val summaries = mutableMapOf<String, FileSummary>()

    /**
     * Notifies on every saved-state change, including the writes made through storeFiles.
     */
    private val stateCache = SavedStateDelegates(
        savedState = savedState,
        reference = ResourceKey.ElementKey(teamKey, eltaTecKey, elementKey),
        notifyChange = { notifyListener(this) }
    )

    /** Saved local file entries. */
    private val filesState = stateCache.serializedWithFallback(
        serializer = MapSerializer(String.serializer(), FileElementAnswerFileData.serializer()),
        notSetFallback = { getStoredFiles(this) }
    )
    private var savedFiles: Map<String, FileElementAnswerFileData>? by filesState
    var currentFiles: Map<String, FileElementAnswerFileData>
        get() = savedFiles ?: emptyMap()
        private set(value) { savedFiles = value }

    init {
        lifecycle.addObserver(this)
    }

    private fun buildFileKey(fileId: String): String {
        return FileReference.EltaTecElementAnswer(
            teamKey = teamKey,
            eltaTecKey = eltaTecKey,
            elementKey = elementKey,
            fileKey = fileId
        ).path
    }

    private fun storeFiles(files: Map<String, FileElementAnswerFileData>) {
        this.currentFiles = files
    }

    private fun updateFiles(files: Map<String, FileElementAnswerFileData>) {
        // Captured before storeFiles overwrites it, so refreshSummaries can drop keys that went
        // away.
        val oldFiles = this.currentFiles
        if (files == this.currentFiles) return
        storeFiles(files)
        // Returns early while summaries are missing and runs again from summaryObserver once each
        // one arrives.
        uploadPendingFiles()
        refreshSummaries(oldFiles.keys, files.keys)
    }

    /**
     * Refresh cancels and re-establishes the summary listener to point at a new list of file keys.
     */
    private fun refreshSummaries(oldKeys: Set<String>, newKeys: Set<String>) {
        // Unchanged key sets keep the existing listener.
        if (oldKeys == newKeys) return
        // Remove summaries not referenced anymore
        oldKeys.subtract(newKeys).forEach { summaries.remove(buildFileKey(it)) }
        // While inactive only pruning happens; onStart registers the listener later.
        if (!lifecycle.isEnabled) return

        // The previous listener is cancelled first, so at most one registration is held.
        pendingCancel?.invoke()
        pendingCancel = null

        val fileKeys = currentFiles.keys.map { buildFileKey(it) }
        // With no files, no listener is kept.
        if (fileKeys.isNotEmpty()) {
            pendingCancel = fileStorage.observeFiles(
                summaryObserver,
                fileKeys.map { FileReference.LegacyDocument(it) }
            )
        }
    }

    /**
     * Once every file has a summary, passes each file's stored generation to the file storage
     * where it differs from the summary and the file is not uploaded yet.
     */
    private fun uploadPendingFiles() {
        // Nothing is sent until every current file has a summary, since a missing summary would
        // look like a file not yet uploaded.
        if (!hasAllSummaries()) return
        currentFiles.forEach { (fileId, entry) ->
            val fileKey = buildFileKey(fileId)
            val generation = entry.generation
            val summary = summaries[fileKey]
            // Example: stored generation 3, summary generation 2, not uploaded sends 3. A null
            // stored generation, as new uploads have, is skipped.
            if (generation != null && generation != summary?.generation && (summary?.isComplete() != true)) {
                fileStorage.updateGeneration(FileReference.LegacyDocument(fileKey), generation)
            }
        }
    }

    /**
     * Removes files from the front of [currentFiles] until at most [maxFiles] remain.
     */
    private fun trimToMaxFiles() {
        val max = maxFiles ?: return
        // Each removal rewrites currentFiles. With maxFiles 2 and three entries, the first key in
        // iteration order is removed once.
        while (currentFiles.isNotEmpty() && currentFiles.size > max) {
            removeFile(currentFiles.keys.first())
        }
    }

    /**
     * File entries sorted by file id, each paired with its summary; files without a summary are skipped.
     */
    fun getFileEntries(): List<FileDataWithSummary> {
        // Sorting by file id keeps the order stable across rebuilt maps.
        return currentFiles.keys.sorted().mapNotNull { fileId ->
            val storedFileData = currentFiles[fileId]
            val fileKey = buildFileKey(fileId)
            val summary = summaries[fileKey]
            if (storedFileData != null && summary != null) {
                FileDataWithSummary(storedFileData, summary)
            } else null
        }
    }

    /**
     * Storage keys of all current files.
     */
    fun getFileKeys(): List<String> {
        return currentFiles.keys.map { buildFileKey(it) }
    }

    /**
     * Sets the files stored in the collection and refreshes the summary listener.
     */
    fun setCollectionFiles(files: Map<String, FileElementAnswerFileData>?) {
        val oldFiles = this.collectionFiles
        // The same map leaves summaries, listener and visitor untouched.
        if (this.collectionFiles == files) return
        this.collectionFiles = files
        uploadPendingFiles()

        val oldKeys = oldFiles?.keys ?: emptySet()
        val newKeys = files?.keys ?: emptySet()
        refreshSummaries(oldKeys, newKeys)

        listener?.visit(this)
    }

    override fun onDestroy() {
        lifecycle.removeObserver(this)
    }

    override fun accept(visitor: Visitor?) {
        this.listener = visitor
    }

    override fun onStop() {
        // Releases the listener while stopped. Summaries already cached are kept.
        pendingCancel?.invoke()
        pendingCancel = null
    }

    override fun onStart() {
        // Re-registers for the current files after a stop.
        val references = currentFiles.keys.map { FileReference.LegacyDocument(buildFileKey(it)) }
        if (references.isNotEmpty()) {
            pendingCancel = fileStorage.observeFiles(summaryObserver, references)
        }
    }

    /**
     * Tell fileStorage that we want to upload this file, do local bookkeeping.
     */
    fun uploadFile(devicePath: String, filename: String, size: Long, mediaType: String?) {
        val files = currentFiles.toMutableMap()
        // The new id comes from databaseId. An id already present would replace that entry.
        val fileId = collectionStore.databaseId
        // Starts with the upload time and a null generation, so uploadPendingFiles skips it.
        files[fileId] = FileElementAnswerFileData(DateUtils.nowIso(), null, null)
        // Queued under the same key the summary listener later uses for this file.
        fileStorage.queueSaveFile(
            devicePath,
            filename,
            size,
            mediaType,
            FileReference.LegacyDocument(buildFileKey(fileId))
        )
        updateFiles(files)
        // Trims after adding. With maxFiles 0 the new entry is removed too.
        trimToMaxFiles()
    }

    fun hasAllSummaries(): Boolean {
        return getFileKeys().all { summaries.containsKey(it) }
    }

    fun removeAllFiles() {
        // Iterates the key set of the map read here, so removeFile rewriting currentFiles does not
        // disturb the loop.
        currentFiles.keys.forEach { removeFile(it) }
    }

    /**
     * Matched against file ids in currentFiles. An unknown id leaves the map as is but still
     * deletes that local file.
     */
    fun removeFile(fileKey: String) {
        val files = currentFiles
        val result = buildMap {
            files.forEach { (fileId, entry) ->
                if (fileId != fileKey) {
                    put(fileId, entry)
                }
            }
        }
        updateFiles(result)
        // Runs after bookkeeping, even when no entry matched.
        fileStorage.deleteLocalFile(
            FileReference.LegacyDocument(buildFileKey(fileKey))
        )
    }

    companion object {
        private fun notifyListener(manager: FileUploadManager) {
            manager.listener?.visit(manager)
        }

        private fun onFileSummaryChanged(manager: FileUploadManager) {
            manager.uploadPendingFiles()
        }

        private fun getStoredFiles(manager: FileUploadManager) = manager.collectionFiles ?: emptyMap()
    }
}
