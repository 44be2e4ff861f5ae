package app.location

/**
 * A decoded latitude/longitude pair, as the timesheet location models publish it.
 */
data class Coordinate(val latitude: Double, val longitude: Double)
