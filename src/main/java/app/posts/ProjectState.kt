/*
 * Two serializable project states.
 */
package app.posts

import kotlinx.serialization.Serializable

@Serializable
enum class ProjectState {
    ACTIVE,
    ARCHIVED,
    ;

    companion object {
        /**
         * Throws NoSuchElementException when nothing matches, null included.
         */
        fun findByName(name: String?) = values().first { it.name == name }
    }
}
