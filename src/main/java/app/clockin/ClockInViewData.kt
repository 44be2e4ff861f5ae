/*
 * Groups a loaded flag, title, button text, nested location and project data, and an optional
 * dialog.
 */
package app.clockin

import app.model3.DialogViewData

data class ClockInViewData(
    val isLoaded: Boolean,
    val title: String,
    val startButtonText: String,
    val clockInLocation: ClockInLocationViewData,
    val projectSelection: ProjectSelectionViewData,
    val projectSelectionSkipDialog: DialogViewData?,
)
