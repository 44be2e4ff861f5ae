/*
 * Plain header strings for the client list's name, email, phones and address.
 */
package app.viewdata.client

data class ClientListHeaderViewData(
  val name: String,
  val email: String,
  val mobilePhone: String,
  val homePhone: String,
  val address: String,
)
