/*
 * Describes one selectable action by key, optional icon, label, and destructive flag.
 */
package app.model3

data class ActionViewData(
    val actionKey: String,
    val actionIcon: String?,
    val actionLabel: String,
    val isDestructive: Boolean = false,
)
