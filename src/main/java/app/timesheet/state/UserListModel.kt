package app.timesheet.state

import app.datasource.DataSource
import app.data.DataStore
import app.lifecycle.Lifecycle
import app.modellist.ModelListBinder
import app.observable.ObserverSet
import app.observe.Observable
import app.observe.Observer
import app.phonechange.UserListState
import app.phonechange.UserListViewModel
import app.user.AppUser

/**
 * Feeds timesheet models from the user list and re-notifies observers when either source changes.
 */
class UserListModel(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    appUser: AppUser,
    private val userList: UserListViewModel
) : Observable {

    private val timesheetStore = ModelListBinder(
        lifecycle,
        DataSource(collectionStore, appUser)
    )

    private val observers = ObserverSet()
    init {
        userList.result.observe(::onUserListResult)
        timesheetStore.observe(::onStoreChanged)
    }
    val items: List<TimesheetModel>
        get() = timesheetStore.currentModels.values.mapNotNull { it.current }

    private fun onUserListResult(userListResult: UserListState) {
        // Users whose profile has no timesheet details get no model. If `users` repeats a key,
        // `toMap` keeps the last entry.
        timesheetStore.setSourceModels(
            userListResult.users
                .mapNotNull { (userKey, profile) ->
                    val ts = profile.timesheets.details
                    if (ts != null) userKey to ts else null
                }
                .toMap()
        )
        notifyObservers()
    }

    private fun onStoreChanged() {
        notifyObservers()
    }

    private fun notifyObservers() {
        observers.forEachCallback(::notifyObserver)
    }

    private fun notifyObserver(observer: Observer) {
        observer.onChange()
    }

    override fun observe(observer: Observer): () -> Unit =
        observers.addCallback(observer)

    /**
     * Loaded only once the store is loaded and the user list has delivered a value.
     */
    override fun hasResult(): Boolean
        = timesheetStore.isLoaded && userList.result.value != null
}
