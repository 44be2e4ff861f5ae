/*
 * Serializable chat list entry whose four nullable fields default to null, so absent keys still
 * decode, stored under an explicitly fixed serial name.
 */
package app.chats.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.chatsList.ChatsListItemData")
data class ChatsListItemData(
    val lastMessageCreatedAt: String? = null,
    val lastMessageKey: String? = null,
    val lastReadMessageKey: String? = null,
    val name: String? = null
)
