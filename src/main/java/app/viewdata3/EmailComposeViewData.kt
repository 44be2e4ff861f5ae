/*
 * Holds an email's report PDF filename, subject, message, and sender and recipient addresses,
 * either of which may be null.
 */
package app.viewdata3

data class EmailComposeViewData(
    val reportPdfFilename: String,
    val fromEmailAddress: String?,
    val toEmailAddress: String?,
    val subject: String,
    val message: String,
)
