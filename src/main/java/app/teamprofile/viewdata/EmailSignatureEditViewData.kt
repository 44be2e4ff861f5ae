/*
 * Display state for editing an email signature: subject and body fields, plus the placeholders
 * that can be inserted.
 */
package app.teamprofile.viewdata

import app.model3.TextFieldViewData

data class EmailSignatureEditViewData(
  val title: String,
  val subject: TextFieldViewData,
  val body: TextFieldViewData,
  val placeholders: List<EmailSignaturePlaceholdersViewData>,
  val addPlaceholderButtonText: String,
  val placeholderListViewText: String
)
