/*
 * Rebuilds the member-list preview screen's single projectKey argument from a SavedStateHandle and
 * throws IllegalArgumentException if the key is missing or holds null.
 */
package app.projects.ui

import androidx.lifecycle.SavedStateHandle

data class ProjectMemberListPreviewFragmentArgs(
    val projectKey: String
) {
    companion object {
        fun fromSavedStateHandle(
            savedStateHandle: SavedStateHandle
        ): ProjectMemberListPreviewFragmentArgs {
            require(savedStateHandle.contains("projectKey")) {
                "Required argument \"projectKey\" is missing and does not have an android:defaultValue"
            }
            val projectKey : String? = savedStateHandle["projectKey"]
            // The explicit null check lets projectKey go to the constructor as a non-null String.
            if (projectKey == null) {
              throw IllegalArgumentException("Argument \"projectKey\" is marked as non-null but was passed a null value")
            }
          return ProjectMemberListPreviewFragmentArgs(projectKey)
        }
    }
}
