/*
 * Models a document's tracking state as dated statuses, built either from workflow and sent-email
 * records or from a single event. getStatuses tries the email path first: if email data exists it
 * returns the email detail statuses plus one main send status, and otherwise it maps the
 * workflow's timestamps to at most one server or upload status. fromEvent maps an event label
 * through StatusType to one status. Queued, in-progress and sending statuses go through
 * StatusResolver and fall back to a stuck or no-response status when it returns null.
 */
package app.documentstatus

import app.sentemail.SentEmailData
import app.workflow.WorkflowData

/**
 * Every status keeps the date string taken unchanged from its source field.
 */
sealed interface DocumentStatus {
    val date: String

    data class EmailDelivered(override val date: String) : DocumentStatus
    data class EmailDropped(override val date: String) : DocumentStatus
    data class EmailOpened(override val date: String) : DocumentStatus
    data class EmailSendFailed(override val date: String) : DocumentStatus

    /**
     * Fallback when there are no email details and the sending status is not resolved.
     */
    data class EmailSendNoResponse(override val date: String) : DocumentStatus
    data class EmailSent(override val date: String) : DocumentStatus
    data class EmailSigned(override val date: String) : DocumentStatus
    data class ServerCreatePdfFailed(override val date: String) : DocumentStatus
    data class ServerCreatePdfQueued(override val date: String) : DocumentStatus

    /**
     * Fallback when a queued or in-progress PDF creation status is not resolved.
     */
    data class ServerCreatePdfStuck(override val date: String) : DocumentStatus
    data class ServerCreatingPdf(override val date: String) : DocumentStatus
    data class ServerSending(override val date: String) : DocumentStatus
    data class ClientUploading(override val date: String) : DocumentStatus
    data class Unknown(override val date: String) : DocumentStatus

    companion object StatusFactory {
        /**
         * Returns an empty list only when there is no email data, which makes getStatuses fall
         * back to the workflow. Otherwise the detail statuses that are present come in the order
         * signed, opened, delivered, dropped, failed, and one main status is always last. For
         * example, signedAt and deliveredAt set gives [EmailSigned, EmailDelivered, EmailSent].
         */
        private fun createItems(signedAt: String?, sentEmailData: SentEmailData?): List<DocumentStatus> {
            if (sentEmailData == null) {
                return emptyList()
            }
            // Email tracking details
            val emailDetails: List<DocumentStatus> = listOfNotNull(
                signedAt?.let { EmailSigned(it) },
                sentEmailData.openedAt?.let { EmailOpened(it) },
                sentEmailData.deliveredAt?.let { EmailDelivered(it) },
                sentEmailData.droppedAt?.let { EmailDropped(it) },
                sentEmailData.failedAt?.let { EmailSendFailed(it) }
            )

            // If there are email details, set main status to EmailSent, otherwise check if there are server statuses,
            // otherwise set main status to EmailSendNoResponse.
            val mainStatus = if (emailDetails.isNotEmpty()) {
                EmailSent(sentEmailData.sentAt)
            } else {
                StatusResolver.resolve(ServerSending(sentEmailData.sentAt)) ?: EmailSendNoResponse(sentEmailData.sentAt)
            }

            return emailDetails + mainStatus
        }

        /**
         * Conditions are checked in priority order: started beats queued, and queued beats
         * created. With startedAt set but failed null, neither started branch matches, so the
         * check falls through to eventSentAt. Returns null when no timestamp applies.
         */
        private fun resolveStatus(workflow: WorkflowData): DocumentStatus? {
            return when {
                (workflow.failed == true && workflow.startedAt != null) ->
                    ServerCreatePdfFailed(workflow.startedAt)
                (workflow.failed == false && workflow.startedAt != null) ->
                    StatusResolver.resolve(ServerCreatingPdf(workflow.startedAt))
                        ?: ServerCreatePdfStuck(workflow.startedAt)
                workflow.eventSentAt != null ->
                    StatusResolver.resolve(ServerCreatePdfQueued(workflow.eventSentAt))
                        ?: ServerCreatePdfStuck(workflow.eventSentAt)
                workflow.createdAt != null ->
                    ClientUploading(workflow.createdAt)
                else -> null
            }
        }

        /**
         * A null workflow gives an empty list even when email data exists, because signedAt is
         * read from the workflow.
         */
        fun getStatuses(workflow: WorkflowData?, sentEmail: SentEmailData?): List<DocumentStatus> {
            workflow ?: return emptyList()
            val items = createItems(workflow.signedAt, sentEmail)
            if (items.isNotEmpty()) {
                return items
            }
            // Email and workflow statuses are never combined; this runs only when createItems
            // returned nothing.
            return resolveStatus(workflow)?.let { listOf(it) } ?: emptyList()
        }

        /**
         * Returns null when the type or the date is missing. An unmatched non-null type becomes
         * Unknown rather than null.
         */
        fun fromEvent(eventType: String?, date: String?, signedAt: String?): DocumentStatus? {
            val type = StatusType.fromValue(eventType) ?: return null
            date ?: return null
            // A signing time that compares greater than the event date as a string replaces any
            // event type with EmailSigned.
            if (signedAt != null && signedAt > date) {
                return EmailSigned(signedAt)
            }
            return when (type) {
                StatusType.EMAIL_OPENED -> EmailOpened(date)
                StatusType.EMAIL_DELIVERED -> EmailDelivered(date)
                StatusType.EMAIL_DROPPED -> EmailDropped(date)
                StatusType.EMAIL_SENT ->
                    StatusResolver.resolve(ServerSending(date))
                        ?: EmailSendNoResponse(date)
                StatusType.EMAIL_FAILED -> EmailSendFailed(date)
                StatusType.PDF_CREATE_FAILED -> ServerCreatePdfFailed(date)
                StatusType.PDF_CREATE_IN_PROGRESS ->
                    StatusResolver.resolve(ServerCreatingPdf(date))
                        ?: ServerCreatePdfStuck(date)
                StatusType.PDF_CREATE_QUEUED ->
                    StatusResolver.resolve(ServerCreatePdfQueued(date))
                        ?: ServerCreatePdfStuck(date)
                StatusType.CLIENT_UPLOAD_IN_PROGRESS -> ClientUploading(date)
                StatusType.UNKNOWN -> Unknown(date)
            }
        }
    }
}
