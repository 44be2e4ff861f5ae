package app.events

/**
 * The referral screen's texts (what ReferralSendScreen and ReferralSendContent show): the bar's
 * title, the heading, the message and the send button's text.
 */
data class ChatEvent(
    val screenTitle: String,
    val title: String,
    val message: String,
    val buttonText: String,
)
