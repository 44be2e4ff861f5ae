package app.actions

import app.model3.ItemAction

/**
 * The create menu of a user's document list (ListActionsMapper's main action, SearchPresenter's
 * performAction). The key is the constant's name, as the menu's ActionViewData carries it.
 */
enum class CreateAction {
    CREATE_INVOICE,
    CREATE_ESTIMATE,
    ;

    companion object {
        /** Null when no action has this key. */
        fun lookup(key: String): CreateAction? = entries.find { it.name == key }

        /** The icon the action's menu entry shows. */
        fun icon(action: CreateAction): ItemAction = when (action) {
            CREATE_INVOICE -> ItemAction.CREATE_INVOICE
            CREATE_ESTIMATE -> ItemAction.CREATE_ESTIMATE
        }
    }
}
