package app.map

import app.model3.ColorViewData

/**
 * An overlay drawn over a map, with its description and colour.
 */
data class MapOverlayViewData(
    val contentDescription: String,
    val color: ColorViewData,
)
