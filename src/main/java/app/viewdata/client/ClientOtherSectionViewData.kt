/*
 * Section title with a single notes text field for a client.
 */
package app.viewdata.client

import app.model3.TextFieldViewData

data class ClientOtherSectionViewData(
  val title: String,
  val notes: TextFieldViewData,
)
