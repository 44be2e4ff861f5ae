/*
 * Turns a document's latest send status into one localized line that pairs the status label with
 * the status's date in the medium style. A document with no status gets the "not sent" label
 * alone, with no date.
 */
package app.format

import app.common.DateUtils
import app.contract.LocalizedStrings
import app.contract.StringFormatter
import app.documentstatus.DocumentStatus

/**
 * The last sending activity of a document with its date, e.g. "Sent · 12 Mar 2026".
 */
object ActivityLabels {
    /**
     * The label comes only from strings; localeTag and timeZone are used only to format the date.
     */
    fun activityLabel(sendStatus: DocumentStatus?, strings: LocalizedStrings, localeTag: String, timeZone: String): String {
        // Returning here skips the date formatting, since there is no status to take a date from.
        val status = sendStatus ?: return strings.notSentLabel()
        // This when is used as a value and has no else branch, so the compiler requires every
        // DocumentStatus subtype to be listed. A new subtype needs a label here.
        val label = when (status) {
            is DocumentStatus.EmailSigned -> strings.emailSignedLabel()
            is DocumentStatus.EmailOpened -> strings.emailOpenedLabel()
            is DocumentStatus.EmailDelivered -> strings.emailDeliveredLabel()
            is DocumentStatus.EmailDropped -> strings.emailDroppedLabel()
            is DocumentStatus.EmailSendFailed -> strings.emailSendFailedLabel()
            is DocumentStatus.EmailSendNoResponse -> strings.emailSendNoResponseLabel()
            is DocumentStatus.EmailSent -> strings.emailSentLabel()
            is DocumentStatus.ServerSending -> strings.serverSendingLabel()
            is DocumentStatus.ServerCreatePdfStuck -> strings.serverCreatePdfStuckLabel()
            is DocumentStatus.ServerCreatingPdf -> strings.serverCreatingPdfLabel()
            is DocumentStatus.ServerCreatePdfFailed -> strings.serverCreatePdfFailedLabel()
            is DocumentStatus.ServerCreatePdfQueued -> strings.serverCreatePdfQueuedLabel()
            is DocumentStatus.ClientUploading -> strings.clientUploadingLabel()
            is DocumentStatus.Unknown -> strings.unknownStatusLabel()
        }
        // The format receives the label first and the date second, e.g. "Sent · 12 Mar 2026".
        return StringFormatter.format(strings.activityFormat(), label, DateUtils.formatDateMedium(status.date, localeTag, timeZone))
    }
}
