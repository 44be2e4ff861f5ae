/*
 * Names the sections of an invoice by string label and maps a label back to its section.
 */
package invoice.sections

enum class InvoiceSection(val label: String) {
    INVOICE_INFO("invoiceInfo"),
    REPEAT_ITEM_HEADER("repeatItemHeader"),
    REPEAT_ITEM("repeatItem"),
    REPEAT_ITEM_SUMMARY("repeatItemSummary"),
    REPEAT_PHOTO("repeatPhoto"),
    NOTE_PARAGRAPH("noteParagraph"),
    CONTRACT_PARAGRAPH("contractParagraph"),
    SIGNATURE("signature"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Matching is exact and case-sensitive, so an unmatched label such as "InvoiceInfo" gives
         * UNKNOWN, never null.
         */
        fun fromLabel(value: String): InvoiceSection =
            entries.find { it.label == value } ?: UNKNOWN
    }
}
