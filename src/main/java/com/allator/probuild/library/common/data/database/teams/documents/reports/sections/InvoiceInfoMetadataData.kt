/*
 * Holds an invoice's name, number and date as nullable strings that default to null, so serialized
 * input may leave out any of them.
 */
package com.allator.probuild.library.common.data.database.teams.documents.reports.sections

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceInfoMetadataData(
    val invoiceName: String? = null,
    val invoiceNumber: String? = null,
    val invoiceDate: String? = null,
) {
    companion object
}
