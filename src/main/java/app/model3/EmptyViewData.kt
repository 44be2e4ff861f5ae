/*
 * Holds a searching flag, title and subtitle, plus optional action button text.
 */
package app.model3

data class EmptyViewData(
    val isSearching: Boolean,
    val title: String,
    val subtitle: String,
    val actionButtonText: String?
)
