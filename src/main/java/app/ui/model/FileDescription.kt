package app.ui.model

/**
 * The text of a markup-or-discount row (ElementViewData.markupOrDiscount): the formatted amount FormMapper puts there.
 */
data class FileDescription(
    val text: String?,
)
