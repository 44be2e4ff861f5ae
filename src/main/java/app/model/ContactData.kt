/*
 * Holds one contact's names, phones, email, address and notes; any field may be null.
 */
package app.model

data class ContactData(
    val firstName: String?,
    val lastName: String?,
    val fullName: String?,
    val mobilePhone: String?,
    val homePhone: String?,
    val email: String?,
    val address: String?,
    val notes: String?
)
