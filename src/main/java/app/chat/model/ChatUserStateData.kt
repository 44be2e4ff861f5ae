/*
 * Serializable per-user chat state storing the nullable key of the last message read.
 */
package app.chat.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.chats.ChatUserStateData")
data class ChatUserStateData (
    val lastReadMessageKey: String? = null
        )
