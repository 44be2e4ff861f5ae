/*
 * Holds one user's timesheet screen: load and empty flags, name, total, list rows and optional
 * empty-state data.
 */
package timesheet.viewdata

import app.model3.EmptyViewData

data class TimesheetUserViewData(
    val isLoaded: Boolean,
    val isEmpty: Boolean,
    val userName: String,
    val totalTimeLabel: String,
    val totalTime: String,
    val items: List<TimesheetListItemViewData>,
    val empty: EmptyViewData?
)
