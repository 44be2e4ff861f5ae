/*
 * Turns one-off screen events from a channel into navigator calls.
 */
package app.invite.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import app.data2.FragmentPromptNavigator
import app.data2.LaunchedEffectChannel
import app.data2.LocalPaletteHolder
import app.screens.ScreenArgsViewModel.ScreenEvent
import kotlinx.coroutines.channels.Channel

// Reacts to one-off screen events by driving the navigator.
@Composable
fun PhoneNumberChangeAddEventDispatch(
    events: Channel<ScreenEvent>,
    snackbarHostState: SnackbarHostState,
) {
    // The value read from the local palette is cast to FragmentPromptNavigator, and the cast
    // throws if it holds another type.
    val navigator = LocalPaletteHolder.getLocalPalette().current as FragmentPromptNavigator

    app.data2.LaunchedEffectChannel(events) { event ->
        when (event) {
            // NavigateBackAddEvent is the only event handled, and it clears and navigates back.
            ScreenEvent.NavigateBackAddEvent -> {
                navigator.clearAndNavigateBack()
            }
        }
    }
}
