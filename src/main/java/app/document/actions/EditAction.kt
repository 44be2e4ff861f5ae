package app.document.actions

/**
 * The document preview's menu actions (DocumentActionsMapper's menu, DocumentEditPresenter's
 * performAction). The key is the constant's name, as the menu's ActionViewData carries it.
 */
enum class EditAction {
    COPY,
    PRINT,
    SHARE_PDF,
    DELETE,
    ;

    companion object {
        /** Null when no action has this key. */
        fun find(key: String): EditAction? = entries.find { it.name == key }
    }
}
