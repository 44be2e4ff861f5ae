/*
 * Keeps a team's logo file in step with the logo entry in the team's resource collection document.
 * A CollectionDocWatcher delivers the document. A file observer, opened on start and cancelled on
 * stop, delivers the local file summary. Each change of either value is stored, may ask the file
 * storage to fetch the document's generation, and then notifies the visitor set through accept. No
 * generation is requested until both values are present.
 */
package app.collection.holders

import app.data.CollectionDoc
import app.data.DataStore
import app.data.DbPath
import com.allator.probuild.library.common.data.database.teams.teamResources.TeamResourceData as FileEntry
import app.files.FileObserver
import app.files.FileReference
import app.files.FileSummary
import app.files.LiveFileStorage
import app.lifecycle.Lifecycle
import app.lifecycle.LifecycleObserver
import element.state.Acceptor
import element.state.Visitor

class TeamLogoSync(
    private val lifecycle: Lifecycle,
    private val fileStorage: LiveFileStorage,
    collectionStore: DataStore,
    teamKey: String,
) : Acceptor, LifecycleObserver {
    /**
     * The path of this reference is exposed as logoKey and is also used to filter incoming file
     * summaries.
     */
    private val logoFile = FileReference.TeamResource(teamKey, "logo")
    private val collectionWatcher = CollectionDocWatcher(
        lifecycle = lifecycle,
        store = collectionStore,
        query = DbPath.TeamResources(teamKey),
    )

    private var logoDocument: CollectionDoc? = null
    var fileSummary: FileSummary? = null
        private set
    private var cancelListener: (() -> Unit)? = null

    val logoKey: String
        get() = logoFile.path
    /**
     * Looks up the entry under the file's team resource key in the document's data map. It is null
     * while there is no document or no entry under that key.
     */
    val logoEntry: FileEntry?
        get() = (logoDocument?.data as Map<*, *>?)?.get(logoFile.teamResourceKey) as FileEntry?
    var listener: Visitor? = null
        private set

    /**
     * Becomes false again if the watcher later delivers a null document.
     */
    val isReady: Boolean
        get() = logoDocument != null && fileSummary != null

    init {
        collectionWatcher.setObserver(
            object : CollectionDocWatcher.FetchObserver {
                override fun onDocumentFetched(doc: CollectionDoc?) {
                    setLogoDocument(doc)
                }
            },
        )
        // Registering here lets onStart and onStop open and close the file subscription.
        lifecycle.addObserver(this)
    }

    private fun refreshLogo() {
        if (isReady) {
            // Asks the queue for the document's generation only when the two generations differ
            // and no upload of this file is running (the device copy is then the newest). A null
            // entry generation requests nothing.
            if (logoEntry?.generation != fileSummary?.generation && fileSummary?.isUploading != true) {
                // For example, entry generation 5, summary generation 4 and no upload running
                // calls updateGeneration(logoFile, 5).
                logoEntry?.generation?.let {
                    fileStorage.updateGeneration(logoFile, it)
                }
            }
        }
    }

    private fun setFileSummary(summary: FileSummary) {
        // The equality check keeps repeated identical summaries from triggering requests or
        // notifications. The visitor runs after refreshLogo, so it sees the updated state.
        if (fileSummary != summary) {
            fileSummary = summary
            refreshLogo()
            listener?.visit(this)
        }
    }

    private fun setLogoDocument(doc: CollectionDoc?) {
        // Same guard as setFileSummary. Storing the document before refreshLogo lets logoEntry
        // read the new data.
        if (logoDocument != doc) {
            logoDocument = doc
            refreshLogo()
            listener?.visit(this)
        }
    }

    private val fileListener =
        object : FileObserver {
            override fun onSummaryChanged(summary: FileSummary) {
                // Summaries for any other path are ignored.
                if (summary.path == logoFile.path) {
                    setFileSummary(summary)
                }
            }
        }

    override fun accept(visitor: Visitor?) {
        listener = visitor
    }

    override fun onDestroy() {
        lifecycle.removeObserver(this)
    }

    override fun onStop() {
        // Ends the subscription opened by the latest onStart.
        cancelListener?.invoke()
    }

    override fun onStart() {
        // Each start subscribes to the logo file alone and keeps the returned cancel function for
        // onStop.
        cancelListener =
            fileStorage.observeFiles(
                observer = fileListener,
                listOf(logoFile),
            )
    }
}
