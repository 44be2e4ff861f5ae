/*
 * Serializable pair of optional estimate and invoice strings, both null by default.
 */
package app.contracts.data

import kotlinx.serialization.Serializable

@Serializable
data class DefaultContractsData(
    val estimate: String? = null,
    val invoice: String? = null,
)
