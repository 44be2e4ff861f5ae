package app.document.sections

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Business details of an invoice info section.
 */
@Serializable
@SerialName("com.allator.probuild.library.documents.data.view.sections.InvoiceInfoBusinessViewData")
data class InvoiceInfoBusinessViewData(
    val name: String?,
    val addressLine1: String?,
    val addressLine2: String?,
    val email: String?,
    val phoneNumber: String?,
    val extraDetails: String?,
)
