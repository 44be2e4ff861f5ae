/*
 * Holds a client label plus an optional client name, key, and change and remove button texts.
 */
package app.post.viewdata

data class ProjectEditClientViewData(
    val clientLabel: String,
    val clientName: String?,
    val clientKey: String?,
    val clientChangeButtonText: String?,
    val clientRemoveButtonText: String?
)
