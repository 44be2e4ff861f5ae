/*
 * Immutable snapshot of the project edit screen. ProjectEditPresenter builds a new instance each
 * time it publishes state.
 */
package app.posts

import com.allator.probuild.library.common.data.database.teams.clients.AddressLocationData

data class ProjectEditResult(
    val isNewProject: Boolean,
    val isModified: Boolean,
    val isArchived: Boolean,
    val requiredError: Boolean,
    val name: String?,
    val description: String?,
    val status: ProjectStatus?,
    val location: AddressLocationData?,
    val clientName: String?,
    val clientKey: String?,
    val isEditable: Boolean,
    val editingState: ProjectEditPresenter.EditingState?
)
