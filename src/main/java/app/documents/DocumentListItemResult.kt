/*
 * Immutable snapshot of one document-list row as built by DocumentDetailViewModel. Most fields are
 * nullable because the stored data may lack them, while paymentStatus is always set and isDeleted
 * marks an absent payload.
 */
package app.documents

import app.documentstatus.DocumentStatus
import app.payment.PaymentStatus

data class DocumentListItemResult(
    val documentKey: String,
    val createdAt: String?,
    val sendStatus: DocumentStatus?,
    val paymentStatus: PaymentStatus,
    val signedAt: String?,
    val type: DocumentType?,
    val number: Double?,
    val projectName: String?,
    val projectKey: String?,
    val clientName: String?,
    val clientKey: String?,
    val total: Double?,
    val isDeleted: Boolean
)
