package app.ui.model

/**
 * The label of a repeat element's add button (ElementViewData.repeatItem/repeatPhoto), as FormMapper builds it.
 */
data class ElementText(
    val text: String?,
)
