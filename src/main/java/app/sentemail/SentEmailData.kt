/*
 * Serializable record of one sent email. Only workflowKey and sentAt lack defaults, so decoding
 * fails without them, and timestamps stay plain strings.
 */
package app.sentemail

import kotlinx.serialization.Serializable

@Serializable
data class SentEmailData(
    val messageId: String? = null,
    val state: String? = null,
    val teamEmailAddress: Boolean? = null,
    val toAddress: String? = null,
    val workflowKey: String,
    val sentAt: String,
    val deliveredAt: String? = null,
    val droppedAt: String? = null,
    val openedAt: String? = null,
    val failedAt: String? = null
)
