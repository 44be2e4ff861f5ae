/*
 * Holds an optional tax name and rate, and is serialized under a fixed serial name instead of its
 * class name.
 */
package app.tax

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.taxes.TaxData")
data class TaxData(
  val name: String? = null,
  val rate: Double? = null,
)
