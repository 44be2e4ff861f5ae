package app.model3

/**
 * Generic label/value view data.
 */
data class LabeledValueViewData(
    val label: String,
    val value: String?,
    val error: String? = null
)
