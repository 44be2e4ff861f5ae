/*
 * Bundles an invoice section's name, optional logo URL with an on-device flag, and optional
 * client, metadata and business data for serialization.
 */
package com.allator.probuild.library.documents.data.view.sections

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceInfoSectionViewData(
    val name: String,
    val logoUrl: String?,
    val logoOnDevice: Boolean,
    val client: InvoiceInfoClientViewData?,
    val metadata: InvoiceInfoMetadataViewData?,
    val business: InvoiceInfoBusinessViewData?,

    ) {

    companion object {
    }
}
