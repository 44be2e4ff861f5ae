/*
 * Holds one project's record as a kotlinx.serialization class whose fields are all nullable and
 * default to null, so records missing any field still decode; per-user details sit in two maps
 * keyed by string.
 */
package com.allator.probuild.library.common.data.database.teams.projects

import com.allator.probuild.library.common.data.database.teams.clients.AddressLocationData
import app.posts.ProjectStatus
import kotlinx.serialization.Serializable

/**
 * Timestamp and actor fields are plain strings, and nothing here parses or checks them.
 */
@Serializable
data class ProjectData(
    val name: String? = null,
    val createdAt: String? = null,
    val createdBy: String? = null,
    val description: String? = null,
    val clientKey: String? = null,
    val location: AddressLocationData? = null,
    val status: ProjectStatus? = null,
    val lastModifiedAt: String? = null,
    val archivedAt: String? = null,
    val archivedBy: String? = null,
    val deletedAt: String? = null,
    val deletedBy: String? = null,
    val userStates: Map<String, ProjectUserStateData>? = null,
    val users: Map<String, ProjectUserData>? = null
)
