/*
 * Models a location sample of coordinates, time text and accuracy, each nullable.
 */
package app.teams.locations

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The null defaults let kotlinx serialization decode input that lacks any of these keys.
 */
@Serializable
@SerialName("com.example.fieldapp.library.common.data.database.teams.locations.DecryptedLocationData")
data class DecryptedLocationData(
    val lat: Double? = null,
    val lng: Double? = null,
    val time: String? = null,
    val accuracy: Double? = null,
)
