/*
 * Rebuilds the member-list edit screen's arguments from a SavedStateHandle. It needs a non-null
 * projectKey and a non-null isNewProject, and throws IllegalArgumentException when a key is
 * missing or holds null.
 */
package app.projects.ui

import androidx.lifecycle.SavedStateHandle

data class ProjectMemberListEditFragmentArgs(
    val projectKey: String,
    val isNewProject: Boolean
) {
    companion object {
        fun fromSavedStateHandle(
            savedStateHandle: SavedStateHandle
        ): ProjectMemberListEditFragmentArgs {
            require(savedStateHandle.contains("projectKey")) {
                "Required argument \"projectKey\" is missing and does not have an android:defaultValue"
            }
            val projectKey : String? = savedStateHandle["projectKey"]
            // A key that is present but holds null gets past the contains check, so null is
            // rejected here; the check also smart-casts projectKey to String.
            if (projectKey == null) {
              throw IllegalArgumentException("Argument \"projectKey\" is marked as non-null but was passed a null value")
            }
          require(savedStateHandle.contains("isNewProject")) {
                "Required argument \"isNewProject\" is missing and does not have an android:defaultValue"
            }
            val isNewProject : Boolean? = savedStateHandle["isNewProject"]
            require(isNewProject != null) {
                "Argument \"isNewProject\" of type boolean does not support null values"
            }
            return ProjectMemberListEditFragmentArgs(projectKey, isNewProject)
        }
    }
}
