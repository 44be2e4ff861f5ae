package app.ui.status

import app.contract.LocalizedStrings
import app.model3.DropdownOptionViewData
import app.model3.DropdownViewData
import app.posts.ProjectStatus
import app.posts.toLabel

/**
 * The project status picker (project preview header, project edit form). An option's key is the
 * status constant's name, which ProjectStatus.findByName reads back.
 */
object DropdownMapper {
    fun buildDropdown(status: ProjectStatus?, isEditable: Boolean, locale: LocalizedStrings): DropdownViewData {
        val options = ProjectStatus.values().map { DropdownOptionViewData(it.name, it.toLabel(locale), null) }
        return DropdownViewData(
            label = locale.statusFilterTitle(),
            selectedOption = options.find { it.key == status?.name },
            notSet = locale.fallbackText(),
            options = options,
            error = null,
            disabled = !isEditable,
        )
    }
}
