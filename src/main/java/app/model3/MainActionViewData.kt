/*
 * Holds a text plus an optional menu of actions; the menu may be null.
 */
package app.model3

data class MainActionViewData(
    val text: String,
    val actionMenu: MenuViewData?
)
