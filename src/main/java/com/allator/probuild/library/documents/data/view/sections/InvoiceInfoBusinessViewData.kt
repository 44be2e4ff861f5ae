/*
 * Holds nullable business name, address lines, email and phone for an invoice section,
 * serializable through kotlinx.serialization.
 */
package com.allator.probuild.library.documents.data.view.sections

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceInfoBusinessViewData(
    val name : String?,
    val addressLine1 : String?,
    val addressLine2 : String?,
    val email : String?,
    val phoneNumber : String?
)
