package app.projects

/**
 * The actions a project row's menu offers. The key is the constant's name, as the row's
 * ActionViewData carries it.
 */
enum class ProjectAction {
    ARCHIVE,
    UNARCHIVE,
    ;

    companion object {
        /**
         * Null when no action has this key.
         */
        fun fromKey(key: String): ProjectAction? = entries.find { it.name == key }
    }
}
