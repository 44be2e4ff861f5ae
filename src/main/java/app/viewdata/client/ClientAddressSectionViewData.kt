/*
 * Pairs a section title with the client's location display data.
 */
package app.viewdata.client

import app.model3.LocationViewData

data class ClientAddressSectionViewData(
  val title: String,
  val location: LocationViewData,
)
