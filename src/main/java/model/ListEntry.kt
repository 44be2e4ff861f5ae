package model

/**
 * One row of the place search: a place id for predictions (null for geocoded addresses and a typed
 * query), the text shown, whether it is a geocoded nearby address, and its coordinates once known.
 */
data class ListEntry(
    val placeId: String?,
    val text: String,
    val isAddress: Boolean,
    val latLng: LatLngPoint?,
) : java.io.Serializable
