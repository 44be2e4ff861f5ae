package app.posts

import app.phonechange.UserResult

// A preview of project members
data class ProjectMemberListPreviewResult(val users: List<UserResult>, val canEditProjects: Boolean)
