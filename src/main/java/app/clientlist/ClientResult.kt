/*
 * Holds one immutable snapshot that ClientEditorModel publishes once the client has loaded,
 * pairing the form fields with save, delete and modified flags for ClientFormViewModel.
 */
package app.clientlist

import app.client2.AddressLocationData

/**
 * isDeleted is true only when an existing client's store reports a change and no longer holds a
 * saved value.
 */
data class ClientResult(
    val clientKey: String,
    val name: String?,
    val isNewClient: Boolean,
    val isDeleted: Boolean,
    val isModified: Boolean,
    val isSaveInProgress: Boolean,
    val isDeleteInProgress: Boolean,
    val email: String?,
    val homePhone: String?,
    val mobilePhone: String?,
    val location: AddressLocationData?,
    val notes: String?
)
