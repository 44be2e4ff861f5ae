/*
 * Serializable record of a contract's optional creation details, name, text and copiedFrom; every
 * field defaults to null.
 */
package app.contracts.data

import kotlinx.serialization.Serializable

@Serializable
data class ContractData(
    val createdAt: String? = null,
    val createdBy: String? = null,
    val name: String? = null,
    val text: String? = null,
    val copiedFrom: String? = null,
)
