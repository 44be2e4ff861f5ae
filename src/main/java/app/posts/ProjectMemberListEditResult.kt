/*
 * A snapshot of project membership editing state: the selectable users, current members, edit
 * permission and save progress.
 */
package app.posts

import app.phonechange.UserResult

data class ProjectMemberListEditResult(
    val isModified: Boolean,
    val users: List<UserResult>,
    val projectMemberUserKeys: Set<String>,
    val canEditProjects: Boolean,
    val isNewProject: Boolean,
    val saveState: ProjectMemberListEditor.SaveState?
)
