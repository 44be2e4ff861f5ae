/*
 * Gathers one invoice section's data for serialization: a required name, plus an optional logo URL
 * and client, project, metadata and business parts. Only name must be present when decoding,
 * because every other field defaults to null.
 */
package com.allator.probuild.library.common.data.database.teams.documents.reports.sections

import app.model.invoice.InvoiceInfoBusinessData
import app.model.invoice.InvoiceInfoClientData
import app.model.invoice.InvoiceInfoProjectData
import kotlinx.serialization.Serializable

@Serializable
data class InvoiceInfoSectionData(
    val name: String,
    val logoUrl: String? = null,
    val client: InvoiceInfoClientData? = null,
    val project: InvoiceInfoProjectData? = null,
    val metadata: InvoiceInfoMetadataData? = null,
    val business: InvoiceInfoBusinessData? = null
) {
    companion object
}
