/*
 * Serializable record of one sent email, where only workflowKey and sentAt must be given.
 */
package com.allator.probuild.library.common.data.database.teams.sentEmails

import kotlinx.serialization.Serializable

/**
 * Every other field defaults to null, so kotlinx.serialization decoding accepts input that omits
 * them.
 */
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
    val failedAt: String? = null,
)
