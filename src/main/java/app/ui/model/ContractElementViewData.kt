/*
 * Holds nullable display strings for one contract: key, name, text and button labels.
 */
package app.ui.model

data class ContractElementViewData(
    val contractKey: String?,
    val contractName: String?,
    val contractText: String?,
    val changeButtonText: String?,
    val removeButtonText: String?,
)
