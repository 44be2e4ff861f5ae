package app.ui.model

import app.model3.FileViewData
import app.model3.SwitchViewData
import app.model3.TextFieldViewData

/**
 * The nullable per-kind fields are not tied to type here.
 */
data class ElementViewData(
    val viewKey: String,
    val elementKey: String,
    val type: String,
    val labelText: String?,
    val requiredError: Boolean,

    val textField: TextFieldViewData?,
    val toggleSwitch: SwitchViewData?,

    val date: DateViewData?,
    val client: DocumentClientViewData?,
    val project: DocumentProjectViewData?,
    val tax: DocumentTaxViewData?,

    val contract: ContractElementViewData?,
    val signature: SignatureElementViewData?,
    val repeatItem: ElementText?,
    val repeatPhoto: ElementText?,

    val rowDocumentDefinitionKey: String?,
    val row: RowViewData?,

    val files: List<FileViewData>?,
    val markupOrDiscount: FileDescription?,
)
