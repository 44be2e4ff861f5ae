/*
 * Serializable address with optional latitude and longitude. Each field defaults to null, so
 * missing keys still decode.
 */
package app.client2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.clients.AddressLocationData")
data class AddressLocationData(
  val address: String? = null,
  val lat: Double? = null,
  val lng: Double? = null,
)
