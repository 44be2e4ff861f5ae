package app.projects.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import com.allator.probuild.app.projects.model.PostOpenMode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Opening a post from the project feed: the post screen reads the project, the post and the open
 * mode from the arguments the navigation hands its view model.
 */
@RunWith(RobolectricTestRunner::class)
class PostPreviewFragmentArgsTest {

    private fun handleOf(bundle: Bundle): SavedStateHandle =
        SavedStateHandle.createHandle(null, bundle)

    @Test
    fun readsTheOpenedPostFromItsArguments() {
        val bundle = Bundle().apply {
            putString("projectKey", "project-1")
            putString("postKey", "post-7")
            putSerializable("postOpenMode", PostOpenMode.VIEW_COMMENTS)
        }

        val args = PostPreviewFragmentArgs.fromSavedStateHandle(handleOf(bundle))

        assertEquals(PostPreviewFragmentArgs("project-1", "post-7", PostOpenMode.VIEW_COMMENTS), args)
    }

    @Test(expected = IllegalArgumentException::class)
    fun refusesArgumentsWithoutThePost() {
        val bundle = Bundle().apply {
            putString("projectKey", "project-1")
            putSerializable("postOpenMode", PostOpenMode.FULL)
        }

        PostPreviewFragmentArgs.fromSavedStateHandle(handleOf(bundle))
    }
}
