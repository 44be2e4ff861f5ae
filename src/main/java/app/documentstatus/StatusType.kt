/*
 * Maps event label strings to status kinds. fromValue returns null only for a null value and
 * UNKNOWN for any unmatched label, so "emailSent" gives EMAIL_SENT and any other label gives
 * UNKNOWN.
 */
package app.documentstatus

enum class StatusType(val label: String?) {
    EMAIL_OPENED("emailOpened"),
    EMAIL_DELIVERED("emailDelivered"),
    EMAIL_DROPPED("emailDropped"),
    EMAIL_SENT("emailSent"),
    EMAIL_FAILED("emailFailed"),
    PDF_CREATE_FAILED("pdfCreateFailed"),
    PDF_CREATE_IN_PROGRESS("pdfCreateInProgress"),
    PDF_CREATE_QUEUED("pdfCreateQueued"),
    CLIENT_UPLOAD_IN_PROGRESS("clientUploadInProgress"),
    UNKNOWN(null);

    companion object {
        fun fromValue(value: String?): StatusType? {
            if (value == null) {
                return null
            }
            return entries.firstOrNull { it.label == value } ?: UNKNOWN
        }
    }
}
