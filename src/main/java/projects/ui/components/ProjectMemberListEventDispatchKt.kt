/*
 * Collects project events from a channel and turns each one into navigation. Project navigation
 * goes to the caller's callback, and going back goes through the current FragmentPromptNavigator.
 */
package projects.ui.components

import androidx.compose.runtime.Composable
import kotlinx.coroutines.channels.Channel
import app.data2.FragmentPromptNavigator
import app.data2.LaunchedEffectChannel
import app.data2.LocalPaletteHolder
import app.projects.viewmodel.ProjectViewModel2.ProjectEvent
import app.projects.viewmodel.ProjectViewModel2.ProjectEvent.NavigateBackEvent
import app.projects.viewmodel.ProjectViewModel2.ProjectEvent.NavigateToProjectEvent

@Composable
fun ProjectMemberListEventDispatch(
    events: Channel<ProjectEvent>, onNavigateToProject: (String) -> Unit,
) {
    // The composition-local value must be a FragmentPromptNavigator; any other value throws
    // ClassCastException during composition.
    val navigator = LocalPaletteHolder.getLocalPalette().current as FragmentPromptNavigator
    LaunchedEffectChannel(events) { event ->
        when (event) {
            is NavigateToProjectEvent -> onNavigateToProject(event.projectKey)
            NavigateBackEvent -> navigator.clearAndNavigateBack()
        }
    }
}
