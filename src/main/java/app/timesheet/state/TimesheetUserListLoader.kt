/*
 * Exposes a live, searchable list of the locations recorded on one user's timesheet, building one
 * TimesheetLocationModel per location key.
 */
package app.timesheet.state

import app.observable.ResultSource
import app.lifecycle.Lifecycle
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.DatabasePath
import app.list2.CollectionList
import app.list2.SearchableLiveList

class TimesheetUserListLoader(
    lifecycle: Lifecycle,
    collectionStore: DataStore,
    aesCrypto: AesCrypto,
    private val teamKey: String,
    private val userKey: String,
    private val timesheetKey: String,
    sortReverseOrder: Boolean
) : ResultSource {

    private val store: SearchableLiveList = run {
        // Passes 1 for that argument only when reverse sorting is asked for, and null otherwise.
        val listRef = CollectionList(lifecycle, collectionStore, DatabasePath.TimesheetLocations(teamKey, userKey, timesheetKey), null, null, if (sortReverseOrder) 1 else null, false)
        SearchableLiveList(lifecycle, listRef, null, null) { lifecycle2, locationKey -> TimesheetLocationModel(lifecycle2, collectionStore, aesCrypto, teamKey, userKey, timesheetKey, locationKey) }
    }

    /**
     * Reports the searchable list's state directly as this source's result.
     */
    override val result = store.state
}
