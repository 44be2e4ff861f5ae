package app.posts

import app.files.FileObserver
import app.files.FileReference
import app.files.FileSummary
import app.files.LiveFileStorage
import app.observable.ActivationListener
import app.observable.ObserverSet
import app.observe.Observer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * The file of one post attachment as the live file storage sees it: its latest summary, and the
 * generation the attachment's data names (fileKey, null while the file is not on the server yet).
 * The file is watched while the state has observers, and they are told of each new summary. While
 * observing, the generation is handed to the storage (again on each new generation or summary), so
 * that the device copy follows it.
 */
class AttachmentsState(
    private val liveFile: LiveFileStorage,
    private val fileReference: FileReference,
    private var fileKey: String?,
) {
    private var observing = false
    private var stopWatching: (() -> Unit)? = null

    var summary: FileSummary? = liveFile.getFileSummary(fileReference)
        private set

    private val summaryObserver: FileObserver = object : FileObserver {
        override fun onSummaryChanged(fileSummary: FileSummary) {
            if (summary != fileSummary) {
                summary = fileSummary
                if (observing) requestGeneration()
                observers.forEachCallback { it.onChanged() }
            }
        }
    }

    private val observers = ObserverSet<Observer>(object : ActivationListener {
        override fun onActivate() {
            stopWatching = liveFile.observeFiles(summaryObserver, listOf(fileReference))
        }

        override fun onDeactivate() {
            stopWatching?.invoke()
            stopWatching = null
        }
    })

    fun setFileKey(generation: String?) {
        if (fileKey == generation) return
        fileKey = generation
        if (observing) requestGeneration()
    }

    fun setObserving(value: Boolean) {
        observing = value
        if (value) requestGeneration()
    }

    private fun requestGeneration() {
        fileKey?.let { liveFile.updateGeneration(fileReference, it) }
    }

    fun observe(observer: Observer): () -> Unit = observers.addCallback(observer)

    /**
     * A download of the file: completes with the summary once the file is on the device. Null when
     * the file has no generation on the server yet, so there is nothing to download.
     */
    fun createWriter(): Deferred<FileSummary>? {
        if (fileKey == null) return null
        val download = CompletableDeferred<FileSummary>()
        summary?.takeIf { it.isOnDevice && !it.isDownloading }?.let {
            download.complete(it)
            return download
        }
        val unsubscribe = liveFile.observeFiles(object : FileObserver {
            override fun onSummaryChanged(fileSummary: FileSummary) {
                if (fileSummary.isOnDevice && !fileSummary.isDownloading) download.complete(fileSummary)
            }
        }, listOf(fileReference))
        download.invokeOnCompletion { unsubscribe() }
        setObserving(true)
        return download
    }
}
