/*
 * Holds the optional business contact details printed on an invoice; every field defaults to null,
 * so any subset of them can be encoded or decoded.
 */
package app.model.invoice

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name keeps the encoded type identifier the same whatever this class's package
 * is.
 */
@Serializable
@SerialName("com.allator.probuild.library.common.data.database.teams.documents.reports.sections.InvoiceInfoBusinessData")
data class InvoiceInfoBusinessData(
    val name: String? = null,
    val address: String? = null,
    val city: String? = null,
    val province: String? = null,
    val postalCode: String? = null,
    val phoneNumber: String? = null,
    val email: String? = null,
    val extraDetails: String? = null
)
