/*
 * Holds the email recipient, subject, message and company-copy flag, none nullable.
 */
package app.inputdata

data class WorkflowInputData(val emailTo: String,
                             val emailSubject: String,
                             val emailMessage: String,
                             val sendCopyToCompanyEmail: Boolean
)
