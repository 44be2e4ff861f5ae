/*
 * Holds nullable display text for a client: key, name, button labels and detail line.
 */
package app.ui.model

data class DocumentClientViewData(
    val clientKey: String?,
    val clientName: String?,
    val changeButtonText: String?,
    val removeButtonText: String?,
    val detailText: String?,
)
