/*
 * Pairs a project's key with the menu view data shown for it.
 */
package projects.ui.components

import app.model3.MenuViewData

internal data class ProjectMenu(
    val projectKey: String,
    val menu: MenuViewData
)
