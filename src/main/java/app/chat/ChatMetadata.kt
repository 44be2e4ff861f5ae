/*
 * Holds a chat's key and name as one value. Two instances are equal only when both fields match,
 * and the hash mixes chatKey and then chatName using the multiplier 31.
 */
package app.chat

data class ChatMetadata(
    val chatKey: String,
    val chatName: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ChatMetadata

        if (chatKey != other.chatKey) return false
        if (chatName != other.chatName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = chatKey.hashCode()
        result = 31 * result + chatName.hashCode()
        return result
    }
}
