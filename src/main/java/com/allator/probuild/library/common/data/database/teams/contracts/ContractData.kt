/*
 * Holds one contract record as serializable data; each field is a nullable String defaulting to
 * null, so missing keys still decode.
 */
package com.allator.probuild.library.common.data.database.teams.contracts

import kotlinx.serialization.Serializable

@Serializable
data class ContractData(
    val createdAt: String? = null,
    val createdBy: String? = null,
    val name: String? = null,
    val text: String? = null,
    val copiedFrom: String? = null
)
