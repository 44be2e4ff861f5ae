/*
 * Bundles a dropdown's label, optional selection, option list, optional error and disabled flag.
 */
package app.model3

data class DropdownViewData(
    val label: String,
    val selectedOption: DropdownOptionViewData?,
    val notSet: String?,
    val options: List<DropdownOptionViewData>,
    val error: String?,
    val disabled: Boolean
)
