/*
 * Carries only one string, and it is non-null: the change-defaults button text.
 */
package app.ui.model

data class DocumentTaxViewData(
    val changeDefaultsButtonText: String,
)
