/*
 * Serializable client record of contact details, creation info, notes and location, where every
 * field is optional and defaults to null.
 */
package app.client2

import kotlinx.serialization.Serializable

@Serializable
data class ClientData(val createdAt: String? = null, val createdBy: String? = null, val name: String? = null, val email: String? = null, val mobilePhone: String? = null, val homePhone: String? = null, val notes: String? = null, val location: AddressLocationData? = null)
