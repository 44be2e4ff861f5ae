/*
 * View state for one radio option: sort order, key, labels and selection flag.
 */
package radio

data class RadioSelectionViewData(
    val sortId: Long,
    val key: String,
    val name: RadioLabelViewData,
    val description: RadioLabelViewData,
    val isSelected: Boolean,
)
