/*
 * Holds nullable display text for a project, including archived and not-added labels.
 */
package app.ui.model

data class DocumentProjectViewData(
    val projectKey: String?,
    val projectName: String?,
    val archivedText: String?,
    val notAddedText: String?,
)
