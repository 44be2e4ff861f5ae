package app.model.invoice

import kotlinx.serialization.Serializable

/**
 * The client block of an invoice's info section. All fields default to null, so decoding accepts
 * any missing key.
 */
@Serializable
data class InvoiceInfoClientData(
    val name: String? = null,
    val address: String? = null,
    val mobile: String? = null,
    val home: String? = null,
    val email: String? = null
)
