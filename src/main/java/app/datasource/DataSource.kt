package app.datasource

import app.data.DataStore
import app.lifecycle.Lifecycle
import app.list2.CommentsFactory
import app.list2.ListItemSnapshot
import app.observe.Observable
import app.observe.ValueSourceHolder
import app.timesheet.state.TimesheetModel
import app.user.AppUser

/**
 * Binds each user (the item key) to the timesheet whose key is the item value: a holder that keeps
 * one TimesheetModel for the current key and switches to a new one when the key changes.
 */
class DataSource(
    private val collectionStore: DataStore,
    private val appUser: AppUser,
) : CommentsFactory {
    override fun creator(): (Lifecycle, ListItemSnapshot) -> Observable = { lifecycle, item ->
        ValueSourceHolder(lifecycle) { timesheetKey ->
            TimesheetModel(lifecycle, collectionStore, appUser, item.key, timesheetKey as String)
        }.also { it.setValue(item.value) }
    }

    override fun updater(): (Observable, ListItemSnapshot) -> Unit = { model, item ->
        (model as ValueSourceHolder).setValue(item.value)
    }
}
