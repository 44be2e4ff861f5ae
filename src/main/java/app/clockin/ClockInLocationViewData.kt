/*
 * Holds a label string together with map view data as one immutable value.
 */
package app.clockin

import app.map.MapViewData

data class ClockInLocationViewData(
    val label: String,
    val map: MapViewData,
)
