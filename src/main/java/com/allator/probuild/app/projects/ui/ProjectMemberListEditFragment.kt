/*
 * Hosts a Compose screen for editing a project's member list, backed by ProjectViewModel2. The
 * view model's state LiveData feeds the screen along with the view model's router. A separate
 * dispatcher watches the view model's event stream and, for each project key it hands back, leaves
 * this screen and opens the map for that project.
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
import androidx.navigation.fragment.findNavController
import com.allator.probuild.app.ui.MapActivity
import projects.ui.components.ProjectMemberListEditScreen
import projects.ui.components.ProjectMemberListEventDispatch
import coil.ImageLoader
import javax.inject.Inject
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.material3.SnackbarHostState
import app.data2.ProbuildTheme
import app.projects.viewmodel.ProjectViewModel2

class ProjectMemberListEditFragment : ProjectMemberListEditBaseFragment() {
    private val viewModel: ProjectViewModel2 by viewModels()

    @Inject lateinit var imageLoader: ImageLoader

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                ProbuildTheme(this@ProjectMemberListEditFragment, imageLoader) {
                    // The snackbar host state is remembered so the same instance survives
                    // recomposition and is shared with the screen.
                    val hostState = remember { SnackbarHostState() }
                    // observeAsState yields null until the LiveData first emits, so the screen
                    // receives a null state on the first composition.
                    val uiState by viewModel.state.observeAsState()
                    ProjectMemberListEditScreen(
                        hostState,
                        uiState,
                        viewModel.dependencies.router
                    )
                    // Each key this callback receives triggers the back-stack pop, or the activity
                    // finish, and then the map launch below.
                    ProjectMemberListEventDispatch(viewModel.events) { openMapForProject(it) }
                }
            }
        }
    }

    private fun openMapForProject(projectKey: String) {
        // When popBackStack() returns false (nothing to pop), the host activity is finished before the map activity starts, so
        // the map activity does not open on top of it.
        if (!findNavController().popBackStack()) {
            requireActivity().finish()
        }
        // The map activity is started only after the pop or finish, with the project key set and
        // the other two arguments null.
        startActivity(
            MapActivity.newProjectIntent(
                requireContext(),
                projectKey,
                null,
                null
            )
        )
    }
}
