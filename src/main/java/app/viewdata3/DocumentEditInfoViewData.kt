/*
 * Holds a document's name, two keys, a modified flag and an optional lastValidationErrorAt.
 */
package app.viewdata3

data class DocumentEditInfoViewData(
    val name: String,
    val documentDefinitionKey: String?,
    val eltaTecKey: String,
    val isModified: Boolean,
    val lastValidationErrorAt: String?,
)
