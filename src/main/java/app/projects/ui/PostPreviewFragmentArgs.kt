/*
 * Reads the post preview screen's arguments from a SavedStateHandle, where all three must be
 * present and non-null. Each key is checked with contains before get, so a missing key and a
 * stored null raise different IllegalArgumentException messages. The PostOpenMode value is read
 * back only after confirming that its class can be kept in saved state.
 */
package app.projects.ui

import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import com.allator.probuild.app.projects.model.PostOpenMode
import java.io.Serializable

data class PostPreviewFragmentArgs(
  val projectKey: String,
  val postKey: String,
  val postOpenMode: PostOpenMode,
) {
  companion object {
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        PostPreviewFragmentArgs {
      if (!savedStateHandle.contains("projectKey")) {
        throw IllegalArgumentException("Required argument \"projectKey\" is missing and does not have an android:defaultValue")
      }
      val projectKey : String = savedStateHandle.get<String>("projectKey")
        ?: throw IllegalArgumentException("Argument \"projectKey\" is marked as non-null but was passed a null value")
      if (!savedStateHandle.contains("postKey")) {
        throw IllegalArgumentException("Required argument \"postKey\" is missing and does not have an android:defaultValue")
      }
      // Unlike in the edit arguments, postKey is required here, so a null throws.
      val postKey : String = savedStateHandle.get<String>("postKey")
        ?: throw IllegalArgumentException("Argument \"postKey\" is marked as non-null but was passed a null value")
      if (!savedStateHandle.contains("postOpenMode")) {
        throw IllegalArgumentException("Required argument \"postOpenMode\" is missing and does not have an android:defaultValue")
      }
      // Only Parcelable, Serializable or enum types can be read back from the saved state.
      if (!Parcelable::class.java.isAssignableFrom(PostOpenMode::class.java) &&
          !Serializable::class.java.isAssignableFrom(PostOpenMode::class.java)) {
        // The check looks only at the class and not at any stored value, so whenever it fails, it
        // fails the same way on every call. Enums implement Serializable, so an enum PostOpenMode
        // passes.
        throw UnsupportedOperationException(PostOpenMode::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
      }
      val postOpenMode : PostOpenMode = savedStateHandle.get<PostOpenMode>("postOpenMode")
        ?: throw IllegalArgumentException("Argument \"postOpenMode\" is marked as non-null but was passed a null value")
      return PostPreviewFragmentArgs(projectKey, postKey, postOpenMode)
    }
  }
}
