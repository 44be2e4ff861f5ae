package app.actions

import app.model3.ItemAction

/**
 * The export menu of the team's document list (ListActionsMapper's drop-down, ExportPresenter's
 * performAction). The key is the constant's name, as the menu's ActionViewData carries it.
 */
enum class ExportAction {
    EXPORT_CSV,
    ;

    companion object {
        /** Null when no action has this key. */
        fun lookup(key: String): ExportAction? = entries.find { it.name == key }

        /** The icon the action's menu entry shows. */
        fun icon(action: ExportAction): ItemAction = when (action) {
            EXPORT_CSV -> ItemAction.SHARE
        }
    }
}
