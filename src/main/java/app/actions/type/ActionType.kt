package app.actions.type

/**
 * The actions of a post's menu. The key is the constant's name, as the menu's ActionViewData
 * carries it (DetailsMapper).
 */
enum class ActionType {
    EDIT,
    SHARE_PHOTOS,
    SHARE_FILES,
    SEND_EMAIL,
    DELETE,
    ;

    companion object {
        /** Null when no action has this key. */
        fun fromKey(key: String): ActionType? = entries.find { it.name == key }
    }
}
