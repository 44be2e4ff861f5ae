/*
 * Reads the single, nullable projectKey for the project edit screen from a SavedStateHandle.
 */
package app.projects.ui

import androidx.lifecycle.SavedStateHandle

data class ProjectEditFragmentArgs(
  val projectKey: String?,
) {
  companion object {
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        ProjectEditFragmentArgs {
      // A null projectKey is accepted, but the key itself must be stored.
      if (!savedStateHandle.contains("projectKey")) {
        throw IllegalArgumentException("Required argument \"projectKey\" is missing and does not have an android:defaultValue")
      }
      val projectKey : String? = savedStateHandle.get<String?>("projectKey")
      return ProjectEditFragmentArgs(projectKey)
    }
  }
}
