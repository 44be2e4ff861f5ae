package app.store

/**
 * The referral screen's action: send() asks the store to hand the referral text to its listeners
 * (the screen then offers it to a share target).
 */
class ChatState(private val onSend: () -> Unit) {
    fun send() = onSend()
}
