/*
 * Closed set of document kinds, each carrying the string stored for it; fromValue turns that
 * string back into its object.
 */
package app.documents

sealed class DocumentType(val value: String) {
    data object Estimate : DocumentType(value = "estimate")
    data object Invoice : DocumentType(value = "invoice")
    data object RepeatItem : DocumentType(value = "repeatItem")
    data object RepeatPhoto : DocumentType(value = "repeatPhoto")

    companion object {
        /**
         * Null gives null and matching is exact, so "invoice" yields Invoice while "Invoice" or
         * any unknown string throws IllegalStateException.
         */
        fun fromValue(value: String?): DocumentType? {
            return when (value) {
                null -> null
                Estimate.value -> Estimate
                Invoice.value -> Invoice
                RepeatPhoto.value -> RepeatPhoto
                RepeatItem.value -> RepeatItem
                else -> {
                    throw IllegalStateException("Unsupported Document Type: $value")
                }
            }
        }
    }
}
