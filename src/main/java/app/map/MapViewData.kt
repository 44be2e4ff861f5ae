package app.map

import map.LatLng

/**
 * A small map's state: whether location services may be used (else disabledText shows), the
 * overlay while a fix is acquired and once it is found, the located point and the markers drawn.
 */
data class MapViewData(
    val isLocationServicesEnabled: Boolean,
    val disabledText: String,
    val locationAcquiringOverlay: MapOverlayViewData?,
    val locationFoundOverlay: MapOverlayViewData?,
    val location: LatLng?,
    val markers: List<MapMarkerViewData>,
)
