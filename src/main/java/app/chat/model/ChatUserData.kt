/*
 * Serializable per-user chat membership entry that holds only a nullable addedAt string.
 */
package app.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.chats.ChatUserData")
data class ChatUserData (
    val addedAt: String? = null
)
