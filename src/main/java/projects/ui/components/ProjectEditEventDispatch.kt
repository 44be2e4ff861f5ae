/*
 * Turns one-shot events from the project list view model's channel into navigation or an error
 * snackbar. The navigator comes from the current composition local, and memberlist navigation is
 * delegated to the caller with the project key.
 */
package projects.ui.components

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import app.data2.FragmentPromptNavigator
import app.data2.LaunchedEffectChannel
import app.data2.LocalPaletteHolder
import app.projects.viewmodel.ProjectListViewModel
import kotlinx.coroutines.channels.Channel

@Composable
fun ProjectEditEventDispatch(
    events: Channel<ProjectListViewModel.ProjectListEvent>,
    snackbarHostState: SnackbarHostState,
    onNavigateToMemberList: (String) -> Unit
) {
    // The cast throws ClassCastException if the local palette value is not a
    // FragmentPromptNavigator, so this composable needs a host that provides one.
    val local = LocalPaletteHolder.getLocalPalette().current as FragmentPromptNavigator
    LaunchedEffectChannel(events) { event ->
        when (event) {
            ProjectListViewModel.ProjectListEvent.NavigateBackEvent -> local.clearAndNavigateBack()
            is ProjectListViewModel.ProjectListEvent.NavigateToMemberListEvent -> onNavigateToMemberList(event.projectKey)
            is ProjectListViewModel.ProjectListEvent.SnackBarErrorEvent -> snackbarHostState.showSnackbar(
                message = event.message
            )
        }
    }
}
