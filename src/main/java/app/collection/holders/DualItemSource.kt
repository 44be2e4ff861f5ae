/*
 * Watches two project documents and exposes one of them. One is at the key given at construction;
 * the other is at the key set later through setPendingInput. Each watcher's fetch observer hands
 * the document data to a companion function. That function stores the data in storedItem or
 * defaultItem and visits the listener only when the value changed. activeItem chooses between the
 * two by whether the stored watcher has a query, so a null projectKey makes every active read
 * follow the project set through setPendingInput.
 */
package app.collection.holders

import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import app.lifecycle.Lifecycle
import com.allator.probuild.library.common.data.database.teams.projects.ProjectData
import element.state.Acceptor
import element.state.Visitor

/**
 * Prefers the item of the project given at construction and falls back to the item
 * of the project set through [setPendingInput].
 */
class DualItemSource(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    projectKey: String?,
    private val teamKey: String
) : Acceptor {
    private var storedItem: ProjectData? = null

    private var defaultItem: ProjectData? = null

    var listener: Visitor? = null
        private set

    private var pendingInput: String? = null

    /** Observes the explicitly chosen project. */
    private val storedObserver: CollectionDocWatcher.FetchObserver = object : CollectionDocWatcher.FetchObserver {
        override fun onDocumentFetched(doc: CollectionDoc?) {
            // The cast admits null, so a missing document or missing data clears the stored item.
            // Data of any other type makes the cast throw.
            onStoredChanged(this@DualItemSource, doc?.data as ProjectData?)
        }
    }

    /** Observes the project set through [setPendingInput]. */
    private val defaultObserver: CollectionDocWatcher.FetchObserver = object : CollectionDocWatcher.FetchObserver {
        override fun onDocumentFetched(doc: CollectionDoc?) {
            onDefaultChanged(this@DualItemSource, doc?.data as ProjectData?)
        }
    }

    /**
     * This watcher is built with a null path when projectKey is null, and that null path is what
     * sends activeItem to defaultItem.
     */
    private val storedSource =
        CollectionDocWatcher(
            lifecycle, collectionStore,
            if (projectKey != null) DbPath.Project(teamKey, projectKey) else null
        )
            .also { it.setObserver(storedObserver) }
    private val defaultSource =
        CollectionDocWatcher(lifecycle, collectionStore, null)
            .also { it.setObserver(defaultObserver) }

    private val activeItem: ProjectData?
        get() = if (storedSource.query != null) storedItem else defaultItem

    val activeKey: String?
        get() = activeItem?.clientKey

    /** The key of the explicitly chosen project, or else of the project set through [setPendingInput]. */
    fun getActiveLabel(): String? {
        // Unlike activeItem, this falls back key by key and reads keys from the watchers' paths.
        // It can therefore return the default key before that document has loaded.
        return storedSource.query?.key ?: defaultSource.query?.key
    }

    val activeDescription: String?
        get() = activeItem?.name

    fun hasActiveItem(): Boolean {
        // True only when the active project has an archivedAt value. With no active project, the
        // result is false.
        return activeItem?.archivedAt != null
    }

    fun setPendingInput(value: String?) {
        pendingInput = value
        // A null value gives the default watcher a null path.
        defaultSource.setQuery(value?.let { DbPath.Project(teamKey, it) })
    }

    private fun setDefaultItem(item: ProjectData?) {
        // Comparing first stops repeated fetches of an equal project from visiting the listener
        // again.
        if (this.defaultItem != item) {
            this.defaultItem = item
            listener?.visit(this)
        }
    }

    private fun setStoredItem(item: ProjectData?) {
        if (this.storedItem != item) {
            this.storedItem = item
            listener?.visit(this)
        }
    }

    override fun accept(visitor: Visitor?) {
        this.listener = visitor
    }

    companion object {
        fun onDefaultChanged(source: DualItemSource, item: ProjectData?) {
            source.setDefaultItem(item)
        }

        fun onStoredChanged(source: DualItemSource, item: ProjectData?) {
            source.setStoredItem(item)
        }
    }
}
