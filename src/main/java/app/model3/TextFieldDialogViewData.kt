/*
 * Bundles a dialog's title, message, text field and cancel and confirm button texts.
 */
package app.model3

data class TextFieldDialogViewData(
    val title: String,
    val message: String,
    val textField: TextFieldViewData,
    val cancelButtonText: String,
    val confirmButtonText: String
)
