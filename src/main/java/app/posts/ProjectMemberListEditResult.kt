package app.posts

import app.phonechange.TeamUserViewModel

/**
 * saveState is null until save() first runs.
 */
data class ProjectMemberListEditResult(
    val isModified: Boolean,
    val users: List<TeamUserViewModel>,
    val projectMemberUserKeys: Set<String>,
    val canEditProjects: Boolean,
    val isNewProject: Boolean,
    val saveState: ProjectMemberListEditor.SaveState?
)
