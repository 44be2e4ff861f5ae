/*
 * Keeps a team's resource files in step with the stored resource collection and overlays local
 * edits held in saved state until refreshAndCleanup saves them. Listeners register per resource
 * key. Each watched path gets a single file watch, and incoming file summaries are cached and
 * forwarded to the matching listeners. On every collection change, watched resources get their
 * generation re-applied, complete files no longer referenced are deleted locally, and localized
 * observers are notified. Storing or removing a resource records the local edit first, then queues
 * or deletes the file.
 */
package app.team.resource

import app.data.DataStore
import app.data.DbPath
import app.files.FileObserver
import app.files.FileReference
import app.files.FileSummary
import app.files.FileSyncRepository
import app.files.LiveFileStorage
import app.lifecycle.Lifecycle
import app.observable.ObserverSet
import app.observe.Observer
import app.saved.ResourceKey
import app.saved.SavedStateDelegates
import app.saved.SavedStateRegistry
import app.store3.ItemStoreObserver
import app.store3.LiveCollection
import com.allator.probuild.library.common.data.database.teams.teamResources.TeamResourceData as FileEntry
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

class TeamResourceManager(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    fileStorage: FileSyncRepository,
    savedState: SavedStateRegistry,
    private val teamKey: String,
) {

    private val liveInstanceCache = SavedStateDelegates(
        savedState = savedState,
        reference = ResourceKey.TeamReportKey(teamKey),
        notifyChange = ::noop,
    )

    /**
     * Maps resource key to entry. A null value marks a local removal and must stay distinct from
     * an absent key.
     */
    private var changedTeamResources by liveInstanceCache.serializedWithFallback(
        serializer = MapSerializer(String.serializer(), FileEntry.serializer().nullable),
        notSetFallback = ::emptyChangedResources,
    )

    private val collection = LiveCollection(
        lifecycle = lifecycle,
        collectionRef = DbPath.TeamResources(teamKey),
        collectionStore = collectionStore,
        initialValue = emptyMap<String, FileEntry>(),
    )

    private val fileQueue = LiveFileStorage(
        fileStorage = fileStorage,
        savedState = savedState,
        teamKey = teamKey,
    )

    private val observerSet = ObserverSet<Observer>()
    /**
     * Each listener holds one watched path. Registering the same listener again replaces its path.
     */
    private val viewObservers = mutableMapOf<FileSummaryListener, String>()
    private val fileSummaries = mutableMapOf<String, FileSummary?>()
    /**
     * Holds one cancel function per watched path. Its presence is what marks a path as watched.
     */
    private val cancelHandles = mutableMapOf<String, () -> Unit>()

    private val fileListener = object : FileObserver {
        override fun onSummaryChanged(fileSummary: FileSummary) {
            // Only the first summary for a path triggers applyResource, with the resource key
            // taken from the path's last segment.
            val isNew = fileSummary.path !in fileSummaries
            fileSummaries[fileSummary.path] = fileSummary
            // A listener matches when its watched path contains the summary path as a substring.
            val observersToCall = viewObservers
                .filter { it.value.contains(fileSummary.path) }
                .toMap()
            observersToCall.forEach { (view, _) ->
                view.onChanged(fileSummary)
            }
            val fileName = fileNameOf(fileSummary.path)
            if (isNew) {
                applyResource(FileReference.TeamResource(teamKey, fileName))
            }
        }
    }

    init {
        collection.observe(object : ItemStoreObserver {
            override fun onChanged(items: Any?) {
                update(items as Map<*, *>)
            }

            fun update(items: Map<*, *>) {
                // Collected before any entry below is nulled, so it holds exactly the paths whose
                // summary reports complete.
                val completeFilesSet = fileSummaries
                    .filterValues { it?.isComplete() == true }
                    .keys
                val summariesKeySet = getMergedResourcesMap().keys
                val summaries = summariesKeySet.map(::newSummaryKey)
                // Only resources that already have a watch get their generation re-applied.
                summaries.forEach { summary ->
                    if (cancelHandles.containsKey(summary.path)) {
                        applyResource(summary)
                    }
                }
                // Files that no resource refers to any more are dropped.
                val orphanedFiles = completeFilesSet - summaries.map { it.path }.toSet()
                // An orphan's summary is set to null rather than removed, so the path stays known
                // and a later summary for it does not count as new.
                orphanedFiles.forEach { path ->
                    fileSummaries[path] = null
                    fileStorage.deleteLocalFile(FileReference.TeamResource(teamKey, fileNameOf(path)), completion = {})
                }
                observerSet.forEachCallback { it.onChanged() }
            }
        })
    }

    private fun releaseFileObservers(filePath: String) {
        val observersToCall = viewObservers.filter { it.value.contains(filePath) }.toMap()
        // The watch is cancelled only when no remaining listener's path contains this one.
        if (observersToCall.isEmpty()) {
            cancelHandles.remove(filePath)?.invoke()
        }
    }

    private fun startFileWatch(fileRef: FileReference) {
        // A second start for a watched path keeps the first watch.
        if (!cancelHandles.containsKey(fileRef.path)) {
            val cancel = fileQueue.observeFiles(fileListener, listOf(fileRef))
            cancelHandles[fileRef.path] = cancel
        }
    }

    private fun setChangedResources(changedResources: Map<String, FileEntry?>) {
        this.changedTeamResources = changedResources
    }

    private fun getChangedResources(): Map<String, FileEntry?> {
        return changedTeamResources ?: emptyChangedResources()
    }

    private fun putChangedResource(teamResource: TeamImageKey, value: FileEntry?) {
        // Builds a new map and assigns it through the property setter, rather than mutating the
        // stored map.
        val mutableMap = getChangedResources().toMutableMap()
        mutableMap[teamResource.key] = value
        setChangedResources(mutableMap)
    }

    /** Stored resources overlaid with local changes; a null change removes the entry. */
    private fun getMergedResourcesMap(): Map<String, FileEntry?> {
        @Suppress("UNCHECKED_CAST")
        val mutableMap = (collection.value as Map<String, FileEntry?>).toMutableMap()
        val changedResources = getChangedResources()
        // Example: stored {logo: A, avatar_u1: B} with changes {logo: null, avatar_u2: C} gives
        // {avatar_u1: B, avatar_u2: C}.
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

    fun removeTeamResource(key: TeamImageKey) {
        // The removal is recorded as a null change before the local file is deleted.
        putChangedResource(key, null)
        fileQueue.deleteLocalFile(newSummaryKey(key.key))
    }

    suspend fun refreshAndCleanup(): Boolean {
        val map = getMergedResourcesMap()
        // If the save fails, local changes and pending file operations are both kept.
        val result = collection.save(map)
        if (!result) {
            return false
        }
        val success = fileQueue.commitPendingOperations()
        if (success) {
            // Local changes are cleared only after the save and the pending file operations both
            // succeed.
            liveInstanceCache.clear()
        }
        return success
    }

    fun storeResource(
        devicePath: String,
        filename: String,
        fileSize: Long,
        mimeType: String?,
        key: TeamImageKey,
    ) {
        // A new entry has no generation until the stored file's is written to it, so nothing is fetched for it meanwhile.
        putChangedResource(key, FileEntry(filename))
        val summaryKey = newSummaryKey(key.key)
        fileQueue.queueSaveFile(
            devicePath = devicePath,
            displayName = filename,
            sizeInBytes = fileSize,
            contentType = mimeType,
            fileReference = summaryKey,
        )
    }

    fun observeResource(key: TeamImageKey, listener: FileSummaryListener): () -> Unit {
        val summaryKey = newSummaryKey(key.key)
        // The listener is registered before the watch starts, so summaries arriving from the watch
        // reach it.
        viewObservers[listener] = summaryKey.path
        val fileSummary = fileSummaries[summaryKey.path]
        // A cached summary is delivered at once. An orphaned path, whose summary is null, is not.
        if (fileSummary != null) {
            listener.onChanged(fileSummary)
        }
        startFileWatch(summaryKey)
        // Runs after the watch starts and pushes the entry's stored generation, once it has one.
        applyResource(summaryKey)
        // Unregisters the listener and cancels the path's watch when nothing else uses it.
        return {
            viewObservers.remove(listener)
            releaseFileObservers(summaryKey.path)
        }
    }

    private fun newSummaryKey(teamResourceKey: String): FileReference.TeamResource {
        return FileReference.TeamResource(teamKey, teamResourceKey)
    }

    private fun applyResource(summaryKey: FileReference.TeamResource) {
        // Nothing is updated when the resource is removed, absent or not yet stored.
        val generationHash = getMergedResourcesMap()[summaryKey.teamResourceKey]?.generation
        if (generationHash != null) {
            fileQueue.updateGeneration(summaryKey, generationHash)
        }
    }

    private fun fileNameOf(path: String): String {
        // Example: a path ending in "/avatar_u1" yields "avatar_u1". A path with no slash is
        // returned whole.
        return path.split("/").last()
    }

    fun isSyncing(): Boolean {
        return collection.isLoaded
    }

    fun hasChanges(): Boolean {
        return liveInstanceCache.hasChanges()
    }

    /**
     * Observers are called after every collection update, once orphan cleanup has finished.
     */
    fun observeLocalized(observer: Observer): () -> Unit {
        return observerSet.addCallback(observer)
    }
}
