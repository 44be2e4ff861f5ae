/*
 * Pairs an address text field with optional map URLs, nullable coordinates and two optional button
 * texts.
 */
package app.model3

data class LocationViewData(
    val address: TextFieldViewData,
    val googleMapsUrl: String?,
    val appleMapsUrl: String?,
    val lat: Double?,
    val lng: Double?,
    val changeButtonText: String?,
    val removeButtonText: String?
)
