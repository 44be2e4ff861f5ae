/*
 * Section title plus text fields for a client's name, email and both phone numbers.
 */
package app.viewdata.client

import app.model3.TextFieldViewData

data class ClientInformationSectionViewData(
  val title: String,
  val name: TextFieldViewData,
  val email: TextFieldViewData,
  val homePhone: TextFieldViewData,
  val mobilePhone: TextFieldViewData,
)
