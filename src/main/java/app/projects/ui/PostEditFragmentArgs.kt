/*
 * Reads the post edit screen's four arguments from a SavedStateHandle and packs them into one
 * immutable value. Every key must be present, even for the nullable fields; an absent key throws
 * IllegalArgumentException. Only projectKey must also be non-null.
 */
package app.projects.ui

import androidx.lifecycle.SavedStateHandle

data class PostEditFragmentArgs(
  val projectKey: String,
  val postKey: String?,
  val actionKeyOnFirstLoad: String?,
  val documentKeyToAdd: String?,
) {
  companion object {
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        PostEditFragmentArgs {
      // Checking contains first tells an absent key apart from one stored as null, so a caller
      // that never put postKey fails here rather than getting a silent null.
      if (!savedStateHandle.contains("projectKey")) {
        throw IllegalArgumentException("Required argument \"projectKey\" is missing and does not have an android:defaultValue")
      }
      val projectKey : String = savedStateHandle.get<String>("projectKey")
        ?: throw IllegalArgumentException("Argument \"projectKey\" is marked as non-null but was passed a null value")
      if (!savedStateHandle.contains("postKey")) {
        throw IllegalArgumentException("Required argument \"postKey\" is missing and does not have an android:defaultValue")
      }
      // A stored null passes through unchanged, unlike projectKey above.
      val postKey : String? = savedStateHandle.get<String?>("postKey")
      if (!savedStateHandle.contains("actionKeyOnFirstLoad")) {
        throw IllegalArgumentException("Required argument \"actionKeyOnFirstLoad\" is missing and does not have an android:defaultValue")
      }
      val actionKeyOnFirstLoad : String? = savedStateHandle.get<String?>("actionKeyOnFirstLoad")
      if (!savedStateHandle.contains("documentKeyToAdd")) {
        throw IllegalArgumentException("Required argument \"documentKeyToAdd\" is missing and does not have an android:defaultValue")
      }
      val documentKeyToAdd : String? = savedStateHandle.get<String?>("documentKeyToAdd")
      return PostEditFragmentArgs(projectKey, postKey, actionKeyOnFirstLoad, documentKeyToAdd)
    }
  }
}
