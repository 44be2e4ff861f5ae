package app.document.sections

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Client details of an invoice info section.
 */
@Serializable
@SerialName("com.allator.probuild.library.documents.data.view.sections.InvoiceInfoClientViewData")
data class InvoiceInfoClientViewData(
    val name: String?,
    val address: String?,
    val emailAddress: String?,
    val mobilePhoneNumber: String?,
    val homePhoneNumber: String?,
)
