/*
 * Combines one timesheet with, when userListed is true, the name of its project, and publishes the
 * pair as a TimesheetListItemResult. A TimesheetModel supplies the timesheet, and a
 * ValueSourceHolder creates a ProjectSession for whatever project key it is given. A change from
 * either source calls rebuildResult, which passes the timesheet's project key to the holder and
 * publishes only when the needed parts are ready.
 */
package app.timesheet.state

import app.data.DataStore
import app.lifecycle.Lifecycle
import app.observable.ObservableValue
import app.observable.ResultSource
import app.observe.Observable
import app.observe.Observer
import app.observe.ValueSourceHolder
import app.posts.ProjectSession
import app.saved.SavedStateRegistry
import app.user.AppUser

class TimesheetListModel(
    collectionStore: DataStore,
    savedState: SavedStateRegistry,
    lifecycle: Lifecycle,
    private val userListed: Boolean,
    appUser: AppUser,
    userKey: String,
    private val timesheetKey: String
) : Observable, ResultSource {

    private val timesheetModel = TimesheetModel(
        lifecycle,
        collectionStore,
        appUser,
        userKey,
        timesheetKey
    )

    /**
     * The factory receives the key given to setValue, casts it to String and builds a
     * ProjectSession for it.
     */
    private val projectLoader: ValueSourceHolder = ValueSourceHolder(
        lifecycle
    ) { projectKey ->
        createProjectRecord(lifecycle, collectionStore, savedState, appUser, projectKey as String)
    }

    override val result = ObservableValue<TimesheetListItemResult>(null)

    init {
        timesheetModel.result.observe(::onTimesheetChanged)
        projectLoader.observe(object : Observer { override fun onChanged() = onDependencyChanged() })
    }

    private fun onTimesheetChanged(timesheet: TimesheetResult) {
        rebuildResult()
    }

    private fun onDependencyChanged() {
        rebuildResult()
    }

    private fun rebuildResult(): Unit {
        // Returns without publishing until the timesheet document has produced a result.
        val timesheet = timesheetModel.result.value ?: return
        // With userListed, nothing is published until the holder reports a result. Without it, the
        // timesheet is published at once and the holder is never given a key.
        if (userListed) projectLoader.setValue(timesheet.projectKey)
        if (userListed && !projectLoader.hasResult()) return
        result.setValue(
            TimesheetListItemResult(
                timesheet,
                (projectLoader.currentValue() as ProjectSession?)?.name
            )
        )
    }

    private fun createProjectRecord(
        lifecycle: Lifecycle,
        collectionStore: DataStore,
        savedState: SavedStateRegistry,
        appUser: AppUser,
        projectKey: String
    ): ProjectSession = ProjectSession(
        lifecycle = lifecycle,
        collectionStore = collectionStore,
        savedState = savedState,
        appUser = appUser,
        projectKey = projectKey
    )

    /**
     * Observers learn only that something changed; they read the new value from result.
     */
    override fun observe(observer: Observer): () -> Unit =
        result.observe { timesheetListItem -> notifyObserver(observer, timesheetListItem) }

    private fun notifyObserver(observer: Observer, timesheetListItem: TimesheetListItemResult) {
        observer.onChanged()
    }

    override fun hasResult(): Boolean
        = result.value != null
}
