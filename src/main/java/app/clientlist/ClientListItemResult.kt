/*
 * Carries one client row for the list, with the full name, its derived first and last parts, and
 * the contact fields.
 */
package app.clientlist

import app.client2.AddressLocationData

data class ClientListItemResult(
    val clientKey: String,
    val fullName: String?,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val homePhone: String?,
    val mobilePhone: String?,
    val notes: String?,
    val location: AddressLocationData?
)
