package app.posts

// A preview of project members
data class ProjectMemberListPreviewResult(val users: List<Any?>, val canEditProjects: Boolean)
