package app.markup

import app.model3.TextFieldViewData
import app.model3.ToggleButtonGroupViewData

/**
 * The markup-or-discount dialog of the form editor (DocumentEditViewData.markupOrDiscountDialog), with the fields
 * FormMapper fills: its title, unit hint and message, the percent/currency toggle (dialogTitle), the amount field, the
 * cancel label (summaryHelper), and the keys of the element and of its unit and amount elements.
 */
data class MarkupOrDiscountDialog(
    val title: String,
    val unit: String,
    val message: String?,
    val dialogTitle: ToggleButtonGroupViewData,
    val textFieldViewData: TextFieldViewData,
    val summaryHelper: String,
    val markupHint: String,
    val qty: String,
    val markupUnitKey: String,
    val markupAmountKey: String,
)
