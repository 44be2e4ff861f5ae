/*
 * Holds a document's name, its eltaTecKey and a flag marking it new.
 */
package app.viewdata2

data class DocumentMetadataViewData(
    val name: String,
    val eltaTecKey: String,
    val newDocument: Boolean,
)
