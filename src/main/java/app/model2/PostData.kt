/*
 * Serializable record of one post: its message, author fields, type, roles, and keyed maps of
 * attachments, user states and last-seen typing values.
 */
package app.model2

import app.teams.userpublic.RolesData
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so decoding succeeds for input that omits any of them.
 */
@Serializable
data class PostData(
    val createdAt: String? = null,
    val createdBy: String? = null,
    val userKey: String? = null,
    val message: String? = null,
    val receivedServerSide: String? = null,
    val type: String? = null,
    val roles: RolesData? = null,
    val attachments: Map<String, PostAttachmentData>? = null,
    val userStates: Map<String, LastReadUserStatesData>? = null,
    val lastSeenTyping: Map<String, Long>? = null,
)
