/*
 * Keeps a per-path queue of file operations in saved state, shows each file's summary as if its
 * queued operations had already happened, and later runs the queue against FileSyncRepository.
 * Queueing methods replace a path's list and notify the observers registered here.
 * commitPendingOperations runs every path's list concurrently and removes each operation as it
 * succeeds, so a later commit resumes where a failure stopped. Summaries from getFileSummary and
 * observeFiles both pass through applyPendingOperations, and getProgress reads totalBytes, which
 * is set only while a commit runs.
 */
package app.files

import app.core.Logger2
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.yield
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

class LiveFileStorage(
  private val fileStorage: FileSyncRepository,
  savedState: SavedStateRegistry,
  teamKey: String,
) {
  /**
   * Maps a path to the observers given to observeFiles; notifyObservers uses it to push summaries
   * when the queue changes rather than the repository.
   */
  private val observers = mutableMapOf<String, List<FileObserver>>()
  private val stateStore = SavedStateDelegates(savedState, ResourceKey.TeamRootKey(teamKey)) {}
  /**
   * Persisted through saved state keyed by the team, so queued work outlives this instance; an
   * unset value reads as an empty map.
   */
  private var savedPendingOperations: Map<String, List<Operation>>? by stateStore.serializedWithFallback(
    serializer = MapSerializer(String.serializer(), ListSerializer(Operation.serializer())),
    notSetFallback = { emptyMap() },
  )
  private var pendingOperations: Map<String, List<Operation>>
    get() = savedPendingOperations ?: emptyMap()
    set(value) { savedPendingOperations = value }
  /**
   * Sum of upload sizes captured when a commit starts and cleared when it finishes; null means no
   * commit is running.
   */
  private var totalBytes: Long? = null

  // The first pending operation that changes the file decides the summary shown until it is committed.
  private fun applyPendingOperations(fileSummary: FileSummary): FileSummary {
    val operations = pendingOperations[fileSummary.path] ?: return fileSummary
    // UploadLocalFile falls through to the next entry. For a queueSaveFile list the SaveLocalFile
    // entry wins, giving isOnDevice true with its device path and no generation. Once that entry
    // has run, UploadLocalFile is skipped and DeleteDeviceFile keeps the repository's fields but
    // swaps in its own device path.
    operations.forEach {
      when (it) {
        is Operation.DeleteDeviceFile -> return FileSummaryImpl(
          path = fileSummary.path,
          generation = fileSummary.generation,
          isDownloading = fileSummary.isDownloading,
          isUploading = fileSummary.isUploading,
          progress = fileSummary.progress,
          isOnDevice = fileSummary.isOnDevice,
          devicePath = it.devicePath,
        )
        is Operation.DeleteLocalFile -> return FileSummaryImpl(fileSummary.path, null, false, false, null, false, null)
        is Operation.SaveLocalFile -> return FileSummaryImpl(fileSummary.path, null, false, false, null, true, it.devicePath)
        else -> {}
      }
    }
    return fileSummary
  }

  private fun getUploadOperations(): List<Operation.UploadLocalFile> =
    pendingOperations.values.flatten().filterIsInstance<Operation.UploadLocalFile>()

  private fun notifyObservers(fileReference: FileReference) {
    val summary = getFileSummary(fileReference) ?: return
    observers[fileReference.path]?.forEach { it.onSummaryChanged(summary) }
  }

  /**
   * Rebuilds the map from the current queue rather than from the list runOperations started with,
   * so edits made during a commit are kept. filterNot drops every equal operation, and an emptied
   * list stays under its key.
   */
  private fun removeOperation(key: String, operation: Operation) {
    val pending = pendingOperations.toMutableMap()
    val operations = pending[key] ?: return
    pending[key] = operations.filterNot { it == operation }
    savePendingOperations(pending)
    notifyObservers(operation.fileReference)
  }

  private fun savePendingOperations(pendingOperations: Map<String, List<Operation>>) {
    this.pendingOperations = pendingOperations
  }

  /**
   * Overwrites whatever was queued for the path, so a delete after a queued save discards the
   * save, and the reverse.
   */
  private fun replacePendingOperations(fileReference: FileReference, operations: List<Operation>) {
    val pending = this.pendingOperations.toMutableMap()
    pending[fileReference.path] = operations
    savePendingOperations(pending)
    notifyObservers(fileReference)
  }

  private suspend fun runOperations(key: String, operations: List<Operation>): Boolean {
    // Runs operations in list order. Each success is removed and persisted before the next one
    // starts, and the first failure stops the list with the rest still queued.
    operations.forEach { op ->
      val succeeded = when (op) {
        is Operation.SaveLocalFile -> fileStorage.uploadFile(
          fileReference = op.fileReference,
          devicePath = op.devicePath,
          displayName = op.displayName,
          contentType = op.contentType,
        )

        // A failed deletion is only logged; the operation still counts as done.
        is Operation.DeleteDeviceFile -> fileStorage.deleteDeviceFile(op.devicePath).let { isDeleted ->
          if (!isDeleted) {
            Logger2.debug("Failed to delete device file at path. ${op.devicePath}. This could happen if the file was deleted before saved state could be recorded.")
          }
          true
        }

        is Operation.DeleteLocalFile -> fileStorage.awaitDeleteLocalFile(op.fileReference).let { isDeleted ->
          if (!isDeleted) {
            Logger2.debug("Failed to delete local file at path. ${op.fileReference.path}. This could happen if the file was deleted before saved state could be recorded.")
          }
          true
        }

        is Operation.UploadLocalFile -> fileStorage.uploadLocalFile(op.fileReference)
      }
      if (succeeded) removeOperation(key, op)
      // Suspends between operations so other paths' coroutines and callers can run, and a
      // cancelled commit stops here.
      yield()
      if (!succeeded) return false
    }
    return true
  }

  /**
   * Returns true only if every path's list finished without a failure.
   */
  suspend fun commitPendingOperations(): Boolean {
    // Example: two queued saves of 300 and 700 bytes give 1000 here.
    totalBytes = getUploadOperations().sumOf { it.sizeInBytes }
    return coroutineScope {
      // The entries are copied before launching, so operations queued during the run are left for
      // the next commit.
      pendingOperations.entries.toList().map { (key, operations) -> async { runOperations(key, operations) } }
        .awaitAll().all { it }.also {
          totalBytes = null
        }
    }
  }

  fun deleteLocalFile(fileReference: FileReference) {
    replacePendingOperations(fileReference, listOf(Operation.DeleteLocalFile(fileReference)))
  }

  fun updateGeneration(fileReference: FileReference, generation: String) {
    fileStorage.refreshIfStale(fileReference, generation)
  }

  suspend fun fetchStoredFile(filepath: String) = fileStorage.fetchMetadata(filepath)

  fun getProgress(): Double? {
    val bytes = totalBytes?.toDouble() ?: return null
    // An upload total of zero counts as finished.
    if (bytes == 0.0) return 1.0
    // Uploads still queued count their unfinished share, and uploads already removed count as
    // done. Example: with a total of 1000 and a remaining 700-byte upload at progress 0.5, 350 is
    // left, so the result is 0.65.
    val remainingBytes = getUploadOperations().sumOf {
      ((1 - (fileStorage.getSummary(it.fileReference)?.progress ?: 0.0)) * it.sizeInBytes)
    }
    return (bytes - remainingBytes) / bytes
  }

  fun getFileSummary(fileReference: FileReference): FileSummary? {
    return fileStorage.getSummary(fileReference)?.let { applyPendingOperations(it) }
  }

  fun observeFiles(
    observer: FileObserver,
    fileReferences: List<FileReference>,
  ): () -> Unit {
    fileReferences.forEach {
      val path = it.path
      val fileObservers = observers.get(path) ?: emptyList()
      // Appends even if the observer is already registered; the unsubscribe filter then removes
      // every copy.
      observers.put(path, fileObservers + listOf(observer))
    }
    // Repository changes arrive through this wrapper, so observers also see the queued operations
    // applied.
    val unsubscribeFn = fileStorage.observeFiles(
      object : FileObserver {
        override fun onSummaryChanged(fileSummary: FileSummary) {
          observer.onSummaryChanged(applyPendingOperations(fileSummary))
        }
      },
      fileReferences,
    )
    // The returned function undoes both the local registration and the repository subscription.
    return {
      fileReferences.forEach {
        val path = it.path
        val fileObservers = observers.get(path) ?: emptyList()
        observers.put(path, fileObservers.filterNot { it == observer })
      }
      unsubscribeFn()
    }
  }

  fun queueSaveFile(
    devicePath: String,
    displayName: String,
    sizeInBytes: Long,
    contentType: String?,
    fileReference: FileReference,
  ) {
    // The order matters because runOperations stops at the first failure: the device file is
    // deleted only after the save and the upload have both succeeded.
    replacePendingOperations(
      fileReference,
      listOf(
        Operation.SaveLocalFile(
          fileReference = fileReference,
          devicePath = devicePath,
          displayName = displayName,
          sizeInBytes = sizeInBytes,
          contentType = contentType,
        ),
        Operation.UploadLocalFile(
          fileReference = fileReference,
          sizeInBytes = sizeInBytes,
        ),
        Operation.DeleteDeviceFile(
          fileReference = fileReference,
          devicePath = devicePath,
        )
      )
    )
  }

  /**
   * The SerialName strings are written into saved state to tell subclasses apart, so changing one
   * leaves previously saved operations undecodable.
   */
  @Serializable
  @SerialName("com.allator.probuild.library.common.model.files.LiveFileStorage.Operation")
  private sealed class Operation {
    /**
     * Every operation targets one file; removeOperation uses this reference to notify that file's
     * observers.
     */
    abstract val fileReference: FileReference

    @Serializable
    @SerialName("com.allator.probuild.library.common.model.files.LiveFileStorage.Operation.DeleteDeviceFile")
    data class DeleteDeviceFile(
      override val fileReference: FileReference,
      val devicePath: String,
    ) : Operation()

    @Serializable
    @SerialName("com.allator.probuild.library.common.model.files.LiveFileStorage.Operation.DeleteLocalFile")
    data class DeleteLocalFile(override val fileReference: FileReference) : Operation()

    @Serializable
    @SerialName("com.allator.probuild.library.common.model.files.LiveFileStorage.Operation.SaveLocalFile")
    data class SaveLocalFile(
      override val fileReference: FileReference,
      val devicePath: String,
      val displayName: String,
      val sizeInBytes: Long,
      val contentType: String?,
    ) : Operation()

    @Serializable
    @SerialName("com.allator.probuild.library.common.model.files.LiveFileStorage.Operation.UploadLocalFile")
    data class UploadLocalFile(
      override val fileReference: FileReference,
      val sizeInBytes: Long,
    ) : Operation()
  }
}
