package app.messages

import com.allator.probuild.app.data.notifications.MessageAddedNotifyData

/**
 * The chat messages that a notification shows, kept per user and chat until the user reads or
 * dismisses them, in the order they arrived.
 */
interface MessageStore {
    fun addMessage(userKey: String, chatKey: String, message: MessageAddedNotifyData)

    /** The stored messages of one chat, oldest first. */
    fun getMessages(userKey: String, chatKey: String): List<MessageAddedNotifyData>

    fun deleteMessages(userKey: String, chatKey: String)

    /** The chat's notification was dismissed: its stored messages are dropped. */
    fun dismiss(userKey: String, chatKey: String)
}
