package app.model.invoice

import kotlinx.serialization.Serializable

/**
 * The project block of an invoice's info section: the project's name, when the document includes it.
 */
@Serializable
data class InvoiceInfoProjectData(
    val name: String? = null
)
