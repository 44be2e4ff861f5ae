/*
 * A titled menu whose actions are kept as a list of ActionViewData.
 */
package app.model3

data class MenuViewData(
    val title: String,
    val actions: List<ActionViewData>
)
