/*
 * Lists the kinds of section a document can hold, each paired with a string label; the companion
 * object declares no members.
 */
package invoice.sections

enum class DocumentSection(val label: String) {
    INVOICE_INFO("invoiceInfo"),
    REPEAT_ITEM_HEADER("repeatItemHeader"),
    REPEAT_ITEM("repeatItem"),
    REPEAT_ITEM_DESCRIPTION("repeatItemDescription"),
    REPEAT_ITEM_SUMMARY("repeatItemSummary"),
    REPEAT_PHOTO("repeatPhoto"),
    REPEAT_PHOTO_DESCRIPTION("repeatPhotoDescription"),
    PARAGRAPH("paragraph"),
    SIGNATURE("signature"),
    UNKNOWN("unknown");

    companion object
}
