/*
 * Holds one client's editor state as an immutable snapshot: its key, lifecycle and permission
 * flags, pending save or delete, a required-field error, and the nullable contact fields.
 */
package app.clientlist

import app.client2.AddressLocationData

data class ClientEditResult(
    val clientKey: String,
    val isNewClient: Boolean,
    val isEditable: Boolean,
    val isEditing: Boolean,
    val isDeletable: Boolean,
    val isDeleted: Boolean,
    val isModified: Boolean,
    val isSaveInProgress: Boolean,
    val isDeleteInProgress: Boolean,
    val requiredError: Boolean,
    val name: String?,
    val email: String?,
    val homePhone: String?,
    val mobilePhone: String?,
    val location: AddressLocationData?,
    val notes: String?
)
