/*
 * Carries the filter panel texts, a toggle group for project state and a list selection for
 * status.
 */
package app.post.viewdata

import app.model3.ListSelectionViewData
import app.model3.ToggleButtonGroupViewData

data class ProjectListFilterViewData(
    val title: String,
    val stateSectionTitle: String,
    val state: ToggleButtonGroupViewData,
    val status: ListSelectionViewData,
    val clearButtonText: String,
    val doneButtonText: String
)
