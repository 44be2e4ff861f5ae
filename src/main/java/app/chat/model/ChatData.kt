/*
 * Serializable chat record holding creation info, a server-receipt value, and per-user state and
 * membership maps keyed by string, all nullable with null defaults.
 */
package app.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.chats.ChatData")
data class ChatData (
    val createdAt: String? = null,
    val createdBy: String? = null,
    val receivedServerSide: String? = null,
    val userStates: Map<String, ChatUserStateData>? = null,
    val users: Map<String, ChatUserData>? = null
)
