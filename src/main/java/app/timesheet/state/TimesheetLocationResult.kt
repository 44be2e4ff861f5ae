/*
 * Names one location by its key together with its coordinate.
 */
package app.timesheet.state

import app.location.Coordinate

data class TimesheetLocationResult(
    val locationKey: String,
    val coordinate: Coordinate
)
