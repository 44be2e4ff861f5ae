package app.map

import android.graphics.Bitmap
import app.model3.ColorViewData
import map.LatLng

/**
 * A map marker: its title, point, and a bitmap or colour for its icon (either may be null).
 */
data class MapMarkerViewData(
    val text: String?,
    val location: LatLng,
    val color: ColorViewData?,
    val bitmap: Bitmap?,
)
