/*
 * Holds a location's address and coordinates, each nullable on its own.
 */
package app.post.viewdata

data class ReadonlyLocationViewData(
    val address: String?, val lat: Double?, val lng: Double?
)
