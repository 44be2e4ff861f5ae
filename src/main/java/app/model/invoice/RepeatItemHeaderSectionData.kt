package app.model.invoice

import kotlinx.serialization.Serializable

/**
 * The header row above the repeated item rows. Both fields default to null, so decoding accepts
 * any missing key.
 */
@Serializable
data class RepeatItemHeaderSectionData(
    val hasPricedRows: Boolean? = null,
    val hideSubtotalColumn: Boolean? = null
)
