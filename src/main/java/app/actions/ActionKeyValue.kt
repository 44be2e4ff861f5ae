package app.actions

import app.model3.ItemAction

/**
 * The actions that create a post or add to one (ActionListBuilder's menu, the post create screen's
 * first action). The key is the constant's name, as the menu's ActionViewData carries it.
 */
enum class ActionKeyValue {
    WRITE,
    TAKE_PHOTOS,
    SELECT_PHOTOS,
    CREATE_ESTIMATE,
    CREATE_INVOICE,
    SELECT_INVOICE_OR_ESTIMATE,
    SELECT_FILES,
    ;

    companion object {
        /** Null when no action has this key. */
        fun fromKey(key: String): ActionKeyValue? = entries.find { it.name == key }

        /** The icon the action's menu entry shows (app.documents2.toDocumentAction draws it). */
        fun iconFor(value: ActionKeyValue): ItemAction = when (value) {
            WRITE -> ItemAction.WRITE_TEXT
            TAKE_PHOTOS -> ItemAction.CAMERA
            SELECT_PHOTOS -> ItemAction.SELECT_PHOTOS
            CREATE_ESTIMATE -> ItemAction.CREATE_ESTIMATE
            CREATE_INVOICE -> ItemAction.CREATE_INVOICE
            SELECT_INVOICE_OR_ESTIMATE -> ItemAction.SELECT_DOCUMENT
            SELECT_FILES -> ItemAction.SELECT_FILES
        }
    }
}
