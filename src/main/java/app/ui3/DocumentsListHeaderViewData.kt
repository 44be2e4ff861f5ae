/*
 * Holds the display strings for the documents list header row.
 */
package app.ui3

data class DocumentsListHeaderViewData(
    val name: String,
    val createdAt: String,
    val client: String,
    val project: String,
    val emailStatus: String,
    val total: String,
)
