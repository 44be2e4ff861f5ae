/*
 * Follows each listed user's active timesheet and exposes the TimesheetModels that are available
 * as items. Each user-list result becomes a map from user key to active timesheet key, which is
 * given to a ModelListBinder as its sourceModels. Both a new user list and the binder's own change
 * notices notify this model's observers.
 */
package app.timesheet.state

import app.datasource.DataSource
import app.data.DataStore
import app.lifecycle.Lifecycle
import app.modellist.ModelListBinder
import app.observable.ObserverSet
import app.observe.Observable
import app.observe.Observer
import app.observe.ValueSourceHolder
import app.phonechange.UserListResult
import app.phonechange.UserListViewModel
import app.user.AppUser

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

    private val observers = ObserverSet<Observer>()
    init {
        userList.result.observe(::onUserListResult)
        timesheetStore.observe(object : Observer { override fun onChanged() = onStoreChanged() })
    }
    /**
     * Each binder entry is cast to ValueSourceHolder and its current value to TimesheetModel.
     * Entries whose model is not yet available are skipped.
     */
    val items: List<TimesheetModel>
        get() = timesheetStore.currentModels.values.mapNotNull { (it as ValueSourceHolder).currentValue() as TimesheetModel? }

    private fun onUserListResult(userListResult: UserListResult) {
        timesheetStore.sourceModels = (
            userListResult.users
                .mapNotNull { (userKey, profile) ->
                    val activeTimesheetKey = profile.timesheets.activeTimesheetKey
                    // Users without an active timesheet are left out. For example, u1 with t7 and
                    // u2 with none gives the map {u1 to t7}.
                    if (activeTimesheetKey != null) userKey to activeTimesheetKey else null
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
        observer.onChanged()
    }

    override fun observe(observer: Observer): () -> Unit =
        observers.addCallback(observer)

    /**
     * Ready only when the binder reports a result and a user list has arrived.
     */
    override fun hasResult(): Boolean
        = timesheetStore.hasResult() && userList.result.value != null
}
