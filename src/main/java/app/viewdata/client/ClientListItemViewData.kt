/*
 * One client row: names and key as plain strings, contact fields and notes as
 * TextWithFallbackData.
 */
package app.viewdata.client

import app.model3.TextWithFallbackData

data class ClientListItemViewData(
  val firstName: String,
  val lastName: String,
  val fullName: String,
  val clientKey: String,
  val address: TextWithFallbackData,
  val email: TextWithFallbackData,
  val homePhone: TextWithFallbackData,
  val mobilePhone: TextWithFallbackData,
  val notes: TextWithFallbackData,
  val deprecatedAddress: String?,
  val deprecatedLat: Double?,
  val deprecatedLng: Double?,
)
