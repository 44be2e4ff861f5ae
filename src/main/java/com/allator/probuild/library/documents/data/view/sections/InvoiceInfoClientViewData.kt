/*
 * Holds the client's nullable name, address and phone number for an invoice section.
 */
package com.allator.probuild.library.documents.data.view.sections

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceInfoClientViewData(
    val name : String?,
    val address : String?,
    val phoneNumber : String?,
)
