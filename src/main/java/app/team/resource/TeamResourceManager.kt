package app.team.resource

import app.data.CollectionStore
import app.data.DbPath
import app.files.FileChangeListener
import app.files.FileReference2
import app.files.FileSummary
import app.files.FileSyncRepository
import app.files.LiveFileQueue
import app.lifecycle.ComponentLifecycle
import app.observable.ObserverSet
import app.observe.UpdateObserver
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateStore
import app.store3.ItemStoreObserver
import app.store3.LiveCollection
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

class TeamResourceManager(
    lifecycle: ComponentLifecycle,
    collectionStore: CollectionStore,
    fileStorage: FileSyncRepository,
    savedState: SavedStateStore,
    private val teamKey: String,
) {

    private val liveInstanceCache = SavedStateDelegates(
        savedState = savedState,
        key = ResourceKey.TeamReportKey(teamKey),
        forAll = ::noop,
    )

    /**
     * Local changes survive in saved state for this team; a null value marks a removal, and an
     * empty map is used when nothing is saved.
     */
    private var changedTeamResources by liveInstanceCache.serializedWithFallback(
        adapter = MapSerializer(String.serializer(), FileEntry.serializer().nullable),
        initial = ::emptyChangedResources,
    )

    private val collection = LiveCollection<FileEntry>(
        lifecycle = lifecycle,
        dataPath = DbPath.TeamResources(teamKey),
        dataStore = collectionStore,
        listEntries = emptyMap(),
    )

    private val fileQueue = LiveFileQueue(
        fileStorage = fileStorage,
        savedState = savedState,
        teamKey = teamKey,
    )

    private val observerSet = ObserverSet()
    /**
     * Each listener watches one path; registering the same listener again replaces its path.
     */
    private val viewObservers = mutableMapOf<FileSummaryListener, String>()
    private val fileSummaries = mutableMapOf<String, FileSummary?>()
    private val cancelHandles = mutableMapOf<String, () -> Unit>()

    private val fileListener = object : FileChangeListener {
        override fun onFileChanged(fileSummary: FileSummary) {
            // Checked before storing, so only the first summary for a path reapplies the resource
            // generation.
            val isNew = fileSummary.path !in fileSummaries
            fileSummaries[fileSummary.path] = fileSummary
            // Iterates a separate map, so a listener may unregister while being called.
            val observersToCall = viewObservers
                .filter { it.value.contains(fileSummary.path) }
                .toMap()
            observersToCall.forEach { (view, _) ->
                view.onFileSummary(fileSummary)
            }
            val fileName = fileNameOf(fileSummary.path)
            if (isNew) {
                applyResource(FileReference2.TeamResourceReference(teamKey, fileName))
            }
        }
    }

    init {
        collection.observe(object : ItemStoreObserver {
            override fun onItemsChanged(items: Any) {
                update(items as Map<*, *>)
            }

            fun update(items: Map<*, *>) {
                // Only complete files are candidates for dropping; incomplete ones stay.
                val completeFilesSet = fileSummaries
                    .filterValues { it?.isComplete() == true }
                    .keys
                val summariesKeySet = getMergedResourcesMap().keys
                val summaries = summariesKeySet.map(::newSummaryKey)
                // Only paths that already have a watch get their generation reapplied.
                summaries.forEach { summary ->
                    if (cancelHandles.containsKey(summary.path)) {
                        applyResource(summary)
                    }
                }
                // Files that no resource refers to any more are dropped.
                val newFiles = completeFilesSet - summaries.map { it.path }.toSet()
                newFiles.forEach { path ->
                    fileSummaries[path] = null
                    fileStorage.fetchFile(FileReference2.TeamResourceReference(teamKey, fileNameOf(path)), request = {})
                }
                // Localized observers are called after every collection change, even when nothing
                // differs.
                observerSet.forEachCallback { it.onUpdated() }
            }
        })
    }

    private fun releaseFileObservers(filePath: String) {
        val observersToCall = viewObservers.filter { it.value.contains(filePath) }.toMap()
        if (observersToCall.isEmpty()) {
            // The watch is cancelled only when no listener still uses the path.
            cancelHandles.remove(filePath)?.invoke()
        }
    }

    private fun startFileWatch(fileRef: FileReference2) {
        // One watch per path, however many listeners observe it.
        if (!cancelHandles.containsKey(fileRef.path)) {
            val cancel = fileQueue.observeFiles(fileListener, listOf(fileRef))
            cancelHandles[fileRef.path] = cancel
        }
    }

    private fun setChangedResources(changedResources: Map<String, FileEntry?>) {
        this.changedTeamResources = changedResources
    }

    private fun getChangedResources(): Map<String, FileEntry?> {
        return changedTeamResources
    }

    private fun putChangedResource(teamResource: TeamImageKey, value: FileEntry?) {
        // Reassigned rather than mutated, so the change goes through the delegate's setter.
        val mutableMap = getChangedResources().toMutableMap()
        mutableMap[teamResource.key] = value
        setChangedResources(mutableMap)
    }

    /** Stored resources overlaid with local changes; a null change removes the entry. */
    private fun getMergedResourcesMap(): Map<String, FileEntry?> {
        val mutableMap = collection.value.toMutableMap()
        val changedResources = getChangedResources()
        for ((key, value) in changedResources) {
            if (value == null) {
                mutableMap.remove(key)
            } else {
                mutableMap[key] = value
            }
        }
        return mutableMap
    }

    private fun emptyChangedResources(): Map<String, FileEntry?> {
        return emptyMap()
    }

    private fun noop() {
    }

    fun removeTeamResource(teamResource: TeamImageKey) {
        // A null entry hides the stored resource in the merged map until it is saved.
        putChangedResource(teamResource, null)
        fileQueue.deleteLocalFile(newSummaryKey(teamResource.key))
    }

    suspend fun refreshAndCleanup(): Boolean {
        val map = getMergedResourcesMap()
        // Pending file operations commit only after the collection write succeeds, and local
        // changes are cleared only when both succeed.
        val result = collection.save(map)
        if (!result) {
            return false
        }
        val success = fileQueue.commitPendingOperations()
        if (success) {
            liveInstanceCache.clear()
        }
        return success
    }

    fun storeResource(
        devicePath: String,
        filename: String,
        byteCount: Long,
        contentHash: String?,
        teamResource: TeamImageKey,
    ) {
        // This filename later serves as the generation for the resource.
        putChangedResource(teamResource, FileEntry(filename))
        val summaryKey = newSummaryKey(teamResource.key)
        fileQueue.queueSaveFile(
            devicePath = devicePath,
            filename = filename,
            byteCount = byteCount,
            contentHash = contentHash,
            summaryKey = summaryKey,
        )
    }

    fun observeResource(teamResource: TeamImageKey, observer: FileSummaryListener): () -> Unit {
        val summaryKey = newSummaryKey(teamResource.key)
        viewObservers[observer] = summaryKey.path
        val fileSummary = fileSummaries[summaryKey.path]
        // A null summary means the path is unknown or has been dropped.
        if (fileSummary != null) {
            observer.onFileSummary(fileSummary)
        }
        startFileWatch(summaryKey)
        // Runs after the watch starts and pushes the current filename as the generation.
        applyResource(summaryKey)
        // Unregisters this listener and stops the watch if it was the last one on the path.
        return {
            viewObservers.remove(observer)
            releaseFileObservers(summaryKey.path)
        }
    }

    private fun newSummaryKey(teamResourceKey: String): FileReference2.TeamResourceReference {
        return FileReference2.TeamResourceReference(teamKey, teamResourceKey)
    }

    private fun applyResource(summaryKey: FileReference2.TeamResourceReference) {
        // Nothing is updated when the resource is removed or absent.
        val generationHash = getMergedResourcesMap()[summaryKey.teamResourceKey]?.filename
        if (generationHash != null) {
            fileQueue.updateGeneration(summaryKey, generationHash)
        }
    }

    private fun fileNameOf(path: String): String {
        // For example, "a/b/logo" gives "logo"; a path without "/" is returned whole.
        return path.split("/").last()
    }

    fun isSyncing(): Boolean {
        return collection.isLoaded()
    }

    fun isReady(): Boolean {
        return liveInstanceCache.hasChanges()
    }

    fun observeLocalized(observer: UpdateObserver): () -> Unit {
        return observerSet.addCallback(observer)
    }
}
