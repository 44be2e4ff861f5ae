/*
 * Pairs estimate and invoice signature items in one serializable record.
 */
package com.allator.probuild.library.common.data.database.teams.info

import kotlinx.serialization.Serializable

/**
 * Missing entries decode as empty items, not null.
 */
@Serializable
data class EmailSignaturesData(
    val estimate: EmailSignatureItemData? = EmailSignatureItemData(),
    val invoice: EmailSignatureItemData? = EmailSignatureItemData()
)
