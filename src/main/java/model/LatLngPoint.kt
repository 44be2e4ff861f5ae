package model

/**
 * A latitude/longitude pair as the place search keeps it; equal fixes compare equal.
 */
data class LatLngPoint(val latitude: Double, val longitude: Double) : java.io.Serializable
