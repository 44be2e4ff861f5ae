/*
 * Caches one file summary per path, fans changes out to observers, and turns callback-based file
 * operations into suspending calls. observeFiles wraps an observer in a lifecycle registration. On
 * start, the registration appends the observer to each path's list, replays any cached summary and
 * opens at most one fileApi listener per path. That listener updates the cache and notifies
 * observers only when a summary differs from the cached one. On stop or destroy the observer is
 * removed, and a path's listener is cancelled once no observers remain.
 */
package app.files

import app.crypto.AesSecretProvider
import app.data.SyncStore
import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class FileSyncRepository(
    private val lifecycle: Lifecycle,
    private val dataApi: SyncStore,
    private val fileApi: FileApi,
    private val aesSecretStorage: AesSecretProvider,
) {
    /**
     * One listener is shared by every path. The != check relies on FileSummary equality, so an
     * identical repeated summary neither rewrites the cache nor reaches observers.
     */
    private val fileObserver = object : FileObserver {
        override fun onSummaryChanged(fileSummary: FileSummary) {
            if (summariesByPath[fileSummary.path] != fileSummary) {
                summariesByPath[fileSummary.path] = fileSummary
                observersByPath[fileSummary.path]?.forEach { it.onSummaryChanged(fileSummary) }
            }
        }
    }

    private val summariesByPath: MutableMap<String, FileSummary> = mutableMapOf()
    /**
     * Lists are replaced, not mutated, on each add or remove, and a path can map to an empty list
     * after its last observer leaves.
     */
    private val observersByPath: MutableMap<String, List<FileObserver>> = mutableMapOf()
    /**
     * A key is present exactly while a fileApi listener is open for that path, and its value
     * cancels that listener.
     */
    private val pendingCancels: MutableMap<String, () -> Unit> = mutableMapOf()

    suspend fun deleteDeviceFile(path: String): Boolean {
        // The fileApi completion must fire exactly once: a second resume throws
        // IllegalStateException, and no call at all leaves the caller suspended.
        return suspendCoroutine { continuation ->
            fileApi.deleteDeviceFile(path) {
                continuation.resume(it)
            }
        }
    }

    suspend fun awaitDeleteLocalFile(fileReference: FileReference): Boolean {
        return suspendCoroutine { continuation ->
            deleteLocalFile(fileReference) {
                continuation.resume(it)
            }
        }
    }

    fun deleteLocalFile(fileReference: FileReference, completion: (Boolean) -> Unit) {
        fileApi.deleteLocalFile(fileReference.path, completion)
    }

    /**
     * Downloads only when a summary is cached, the file is not on the device with a null
     * generation, no download is running, and the cached generation is older.
     */
    fun refreshIfStale(fileReference: FileReference, generation: String) {
        val summary = summariesByPath[fileReference.path] ?: return
        if (summary.isOnDevice && summary.generation == null) return
        if (summary.isDownloading) return
        val currentGen = summary.generation
        // Generations compare as strings, lexicographically. A cached "5" against a requested "7"
        // proceeds to download, while a cached "7" against "7" returns.
        if (currentGen != null && currentGen >= generation) {
            return
        }
        runWithSecret(fileReference) { aesKey ->
            downloadFile(fileReference, aesKey)
        }
    }

    private fun downloadFile(
        fileReference: FileReference,
        aesKey: String?,
    ) {
        fileApi.downloadFile(fileReference.path, aesKey)
    }

    suspend fun fetchMetadata(path: String): ImageInfo? {
        return suspendCoroutine { continuation ->
           fileApi.readImageMetadata(path) {
               continuation.resume(it)
           }
        }
    }

    fun getSummary(fileReference: FileReference): FileSummary? {
        return summariesByPath[fileReference.path]
    }

    /**
     * Encrypted references receive the secret through the provider's callback, and all others
     * receive null immediately.
     */
    private fun runWithSecret(
        fileReference: FileReference,
        withSecret: (String?) -> Unit
    ) {
        if (fileReference.encrypted) {
            aesSecretStorage.fetchSecret(withSecret)
        } else {
            withSecret(null)
        }
    }

    /**
     * The returned function only detaches the registration from the lifecycle. Observer lists and
     * listeners are cleaned up by the registration's onStop or onDestroy.
     */
    fun observeFiles(observer: FileObserver, fileReferences: List<FileReference>): () -> Unit {
        val onRemove = {
            removeObserver(fileReferences, observer)
        }
        val registration = FileObserverRegistration(fileReferences, this, observer, onRemove)
        lifecycle.addObserver(registration)
        return { stopObserving(registration) }
    }


    /**
     * Removes every copy of the observer from each path's list, then cancels the listener of any
     * path left with no observers.
     */
    private fun removeObserver(fileReferences: List<FileReference>, observer: FileObserver) {
        fileReferences.forEach { file ->
            observersByPath[file.path] = observersByPath[file.path].orEmpty().filterNot { it == observer }
        }
        fileReferences.forEach { cleanupPending(path = it.path) }
    }

    private fun stopObserving(registration: FileObserverRegistration) {
        lifecycle.removeObserver(registration)
    }

    private fun cleanupPending(path: String) {
        val observerCount = observersByPath[path].orEmpty().size
        if (observerCount == 0) {
            pendingCancels.remove(path)?.invoke()
        }
    }

    /**
     * Only the first observer of a path opens a listener; later calls find the cancel entry and do
     * nothing.
     */
    private fun startObserving(path: String) {
        if (!pendingCancels.containsKey(path)) {
            val cancel = fileApi.addFileListener(path, fileObserver)
            pendingCancels[path] = cancel
        }
    }

    suspend fun uploadFile(
        fileReference: FileReference,
        devicePath: String,
        displayName: String,
        contentType: String?,
    ): Boolean {
        return suspendCoroutine { continuation ->
            runWithSecret(fileReference) { aesSecret ->
                fileApi.uploadFile(fileReference.path, devicePath, displayName, contentType, aesSecret, UploadCallback(continuation))
            }
        }
    }


    suspend fun uploadLocalFile(fileReference: FileReference): Boolean {
        return suspendCoroutine { continuation ->
            runWithSecret(fileReference) { aesSecret ->
                fileApi.uploadLocalFile(fileReference.path, aesSecret, DeleteCallback(continuation))
            }
        }
    }
    class UploadCallback(
        private val continuation: Continuation<Boolean>
    ) : (Boolean) -> Unit{
        override fun invoke(success: Boolean) {
            continuation.resume(success)
        }
    }

    class DeleteCallback(
        private val continuation: Continuation<Boolean>
    ) : (Boolean) -> Unit{
        override fun invoke(success: Boolean) {
            continuation.resume(success)
        }
    }

    class FileObserverRegistration(
        private val fileReferences: List<FileReference>,
        private val repository: FileSyncRepository,
        private val observer: FileObserver,
        private val onRemove: () -> Unit,
    ) : LifecycleObserver {
        /**
         * Adds the observer to every path first, then for each path replays the cached summary, if
         * there is one, and starts the listener. Calling onStart again without a stop in between
         * appends the observer a second time.
         */
        override fun onStart() {
            fileReferences.forEach {
                repository.observersByPath[it.path] = repository.observersByPath[it.path].orEmpty() + listOf(observer)
            }
            fileReferences.forEach { file ->
                repository.summariesByPath[file.path]?.let { observer.onSummaryChanged(it) }
                repository.startObserving(file.path)
            }
        }
        override fun onStop() {
            onRemove()
        }

        override fun onDestroy() {
            onRemove()
        }
    }
}
