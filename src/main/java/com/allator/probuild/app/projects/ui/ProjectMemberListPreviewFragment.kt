/*
 * Renders the project member list preview in Compose from ProjectViewModel's uiState. It turns the
 * screen's two callbacks into navigation, one to the edit screen for the current project and one
 * to a member's profile by user key. Both routes go through navigateSafely with generated
 * directions.
 */
package com.allator.probuild.app.projects.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import projects.ui.components.ProjectMemberListPreviewScreen
import app.ui2.navigateSafely
import coil.ImageLoader
import javax.inject.Inject
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.material3.SnackbarHostState
import app.data2.ProbuildTheme
import app.projects.viewmodel.ProjectViewModel

class ProjectMemberListPreviewFragment : ProjectMemberListPreviewBaseFragment() {
    private val viewModel: ProjectViewModel by viewModels()

    @Inject lateinit var imageLoader: ImageLoader

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                ProbuildTheme(this@ProjectMemberListPreviewFragment, imageLoader) {
                    val hostState = remember { SnackbarHostState() }
                    // The state stays null until the LiveData first emits, so the preview screen
                    // must handle a missing state.
                    val uiState by viewModel.uiState.observeAsState()
                    ProjectMemberListPreviewScreen(
                        hostState,
                        uiState,
                        { openMemberListEdit() },
                        { openMemberProfilePreview(it) }
                    )
                }
            }
        }
    }

    private fun openMemberListEdit() {
        // The project key comes from the args held by the view model, and false is passed as the
        // edit action's second argument.
        navigateSafely(ProjectMemberListDirections.previewToEditAction(viewModel.args.projectKey, false))
    }

    private fun openMemberProfilePreview(userKey: String) {
        // The user key is whatever the screen passes to its second callback.
        navigateSafely(ProjectMemberListDirections.previewToUserProfileAction(userKey))
    }
}
