/*
 * Carries an invoice's optional name, number and date as strings, serializable by
 * kotlinx.serialization.
 */
package com.allator.probuild.library.documents.data.view.sections

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceInfoMetadataViewData(
    val invoiceName: String?,
    val invoiceNumber: String?,
    val invoiceDate: String?,
) {

    companion object {
    }
}
