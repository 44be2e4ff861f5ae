package map

/**
 * A point on the map in degrees, as the clock-in view model builds it and the map views read it
 * (latitude(), longitude()).
 */
data class LatLng(
    private val latitude: Double,
    private val longitude: Double,
) {
    fun latitude(): Double = latitude

    fun longitude(): Double = longitude
}
