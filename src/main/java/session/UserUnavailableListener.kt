package session

/**
 * Hears the chat user picker's events (UserKeyHandler): a user that cannot be added to a chat
 * was picked.
 */
interface UserUnavailableListener {
    fun onUserUnavailable(message: String)
}
