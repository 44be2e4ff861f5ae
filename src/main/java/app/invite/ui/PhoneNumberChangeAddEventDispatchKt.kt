package app.invite.ui

import androidx.compose.runtime.Composable
import app.data2.FragmentPromptNavigator
import app.data2.LaunchedEffectChannel
import app.data2.LocalPaletteHolder
import app.invite.viewmodel.PhoneNumberChangeAddViewModel.ScreenEvent
import T.D1_2
import jb.g_2

// Reacts to one-off screen events by driving the navigator.
@Composable
fun PhoneNumberChangeAddEventDispatch(
    events: g_2<ScreenEvent>,
    snackbarHostState: D1_2,
) {
    // The cast throws ClassCastException if the current LocalPaletteHolder value is not a
    // FragmentPromptNavigator.
    val navigator = LocalPaletteHolder.current as FragmentPromptNavigator

    app.data2.LaunchedEffectChannel { event ->
        when (event) {
            ScreenEvent.NavigateBackAddEvent -> {
                navigator.clearAndNavigateBack()
            }
        }
    }
}
