/*
 * Tracks the transfer state of each storage path and pushes a merged summary to the observers
 * registered for that path. It also runs device and storage file operations in coroutines.
 * Observers register per path through addFileListener, and registering also starts the bare
 * storage subscription. Status events from bare storage, new registrations, and the end of each
 * upload, download or delete all trigger a fetch of the path's storage file record. A successful
 * fetch updates the cache and calls notifyFileSummary, which combines the record with the latest
 * live status. The three maps hold per-path state that is shared by listener callbacks and
 * coroutines.
 */
package com.allator.probuild.app.common.model.api

import com.allator.probuild.app.common.data.ImageMetadata
import com.allator.probuild.barestorage.ActiveFileStatus
import com.allator.probuild.barestorage.BareStorageManager
import com.allator.probuild.barestorage.StorageFile
import app.devicestorage.FileStore
import app.files.FileApi
import app.files.FileObserver
import app.files.FileSummaryImpl
import app.files.ImageInfo
import files.ResultCallback
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.core.Logger2
import com.allator.probuild.app.util.DateTimeUtils
import java.util.Date

class FileAttachment(
    private val bareStorage: BareStorageManager,
    private val fileStore: FileStore
) : FileApi() {

    // Records the latest transfer status of a path and refreshes its storage file
    private val pathListener = ResultCallback {
        it?.let { item ->
            storageItems[item.path] = item
            fetchStorageFile(item.path)
        }
    }

    /**
     * Holds the last storage file record fetched for each path; the entry is removed when a fetch
     * finds no file.
     */
    private val storageFiles = mutableMapOf<String, StorageFile>()
    /**
     * Holds the latest live transfer status per path; this class only adds or replaces entries.
     */
    private val storageItems = mutableMapOf<String, ActiveFileStatus>()
    /**
     * Holds the observers for each path; removeFileListener drops a path's key once its set
     * becomes empty.
     */
    private val fileListeners = mutableMapOf<String, MutableSet<FileObserver>>()

    /**
     * Called through the closure that addFileListener returns. The set passed in is the one
     * captured when the observer was registered.
     */
    private fun removeFileListener(
        storagePath: String,
        fileListener: MutableSet<FileObserver>,
        fileObserver: FileObserver
    ) {
        Logger2.debug("Removing file listener for $storagePath")
        fileListener.remove(fileObserver)
        if (fileListener.isEmpty()) {
            fileListeners.remove(storagePath)
        }
        updateStorageSubscription()
    }

    // Listens to bare storage only while at least one path has observers
    private fun updateStorageSubscription() {
        // The count is of paths, not observers, so two observers on one path still count as 1.
        when (fileListeners.size) {
            0 -> bareStorage.removeListener(pathListener)
            1 -> bareStorage.addListener(pathListener)
            else -> {}
        }
    }

    /**
     * A null result means the path has no stored file, so the cached record is dropped. Observers
     * are notified in both cases.
     */
    private fun onStorageFileFetched(storagePath: String, storageFile: StorageFile?) {
        storageFile?.let {
            Logger2.debug("StorageFile($it)")
            storageFiles[storagePath] = it
        } ?: run {
            Logger2.debug("StorageFile not found for ($storagePath)")
            storageFiles.remove(storagePath)
        }
        notifyFileSummary(storagePath)
    }

    private fun notifyFileSummary(storagePath: String) {
        // Paths with no observers return here, so fetches for them only update the caches.
        val fileListener = fileListeners[storagePath] ?: return
        val storageFile = storageFiles[storagePath]
        val storageItem = storageItems[storagePath]
        // Either the live status or the stored file can set the upload and on-device flags;
        // both must be false to report false. Downloading comes from the live status only.
        val uploading =
            storageItem?.isUploading == true || storageFile?.isPendingUpload == true
        // Example: with no live status and a file record pending upload, the summary reports
        // uploading true, downloading false, progress null.
        val downloading =
            storageItem?.isDownloading == true
        val progress = storageItem?.progress?.toDouble()
        val onDevice =
            storageFile?.isStoredLocally == true || storageItem?.isOnDevice == true
        // Date reads lastModifiedTime as epoch milliseconds; the time is sent as ISO 8601 text, or
        // null when there is no file record.
        val lastModifiedAt = storageFile?.let { DateTimeUtils.formatIso8601(Date(it.lastModifiedTime)) }

        val fileSummary = FileSummaryImpl(
            generation = storageFile?.generation,
            path = storagePath,
            isUploading = uploading,
            isDownloading = downloading,
            progress = progress,
            isOnDevice = onDevice,
            lastModifiedAt = lastModifiedAt,
            sizeInBytes = storageFile?.size?.toDouble()
        )
        // Every observer of the path receives the same summary object.
        fileListener.forEach { listener ->
            listener.onSummaryChanged(fileSummary)
        }
        Logger2.debug("fileSummary changed: $fileSummary")
    }

    /**
     * Only success is handled; a failed fetch leaves both caches and all observers unchanged.
     */
    private fun fetchStorageFile(storagePath: String) {
        bareStorage.getFileReference(storagePath).request
            .setOverwrite(true).dispatch()
            .addOnSuccessListener {
                onStorageFileFetched(storagePath, it)
            }
    }

    override fun readImageMetadata(devicePath: String, completion: (ImageInfo?) -> Unit) {
        // The completion runs inside the launched coroutine, not on the caller's thread, and
        // receives null when no metadata could be read.
        GlobalScope.launch {
            val metadata: ImageMetadata? = fileStore.readImageMetadata(devicePath)
            if (metadata == null) {
                Logger2.error(
                    Exception("ReadDeviceFileImageMetadataError"),
                    "Failed to fetch image metadata for $devicePath. This should never happen."
                )
            }

            completion(metadata?.run { ImageInfo(metadata.width, metadata.height) })
        }
    }

    override fun deleteDeviceFile(devicePath: String, completion: (Boolean) -> Unit) {
        GlobalScope.launch {
            val result = fileStore.deleteDeviceFile(devicePath)
            completion(result)
        }
    }

    /**
     * The refetch is only dispatched here, so the completion, which carries the delete result, may
     * run before observers get the new summary.
     */
    override fun deleteLocalFile(storagePath: String, completion: (Boolean) -> Unit) {
        GlobalScope.launch {
            val result = fileStore.deleteFile(storagePath)
            fetchStorageFile(storagePath)
            completion(result)
        }
    }

    override fun downloadFile(storagePath: String, teamAesKey: String?) {
        GlobalScope.launch {
            // The download's outcome is not checked; the record is refetched whatever happened.
            fileStore.downloadStorageFile(storagePath)
            fetchStorageFile(storagePath)
        }
    }

    override fun uploadFile(
        storagePath: String,
        devicePath: String,
        filename: String,
        contentType: String?,
        teamAesKey: String?,
        completion: (Boolean) -> Unit
    ) {
        GlobalScope.launch {
            // The metadata always includes displayName, and contentType only when one is given;
            // for example, "a.pdf" with a null type gives {displayName=a.pdf}.
            val md = mutableMapOf("displayName" to filename).apply {
                contentType?.let {
                    put("contentType", it)
                }
            }.toMap()
            val options = FileStore.StorageOptions(teamAesKey, md)
            val result = fileStore.writeStorageFile(devicePath, storagePath, options)
            fetchStorageFile(storagePath)
            completion(result)
        }
    }

    override fun addFileListener(storagePath: String, observer: FileObserver): () -> Unit {
        Logger2.debug("Adding file listener for $storagePath")
        // getOrPut keeps one set per path, and a set holds a repeated observer only once.
        val fileListener = fileListeners.getOrPut(storagePath) {
            mutableSetOf()
        }
        fileListener.add(observer)
        updateStorageSubscription()
        // Fetching right away gives the path's observers a first summary without waiting for a
        // status event from bare storage.
        fetchStorageFile(storagePath)
        return {
            removeFileListener(storagePath, fileListener, observer)
        }
    }

    override fun uploadLocalFile(storagePath: String, teamAesKey: String?, completion: (Boolean) -> Unit) {
        GlobalScope.launch {
            // Re-uploads from the stored copy alone; no device path or display metadata is passed.
            val result = fileStore.reuploadStorageFile(storagePath)
            fetchStorageFile(storagePath)
            completion(result)
        }
    }
}
