/*
 * Hosts the invite screen in a fragment by putting a ComposeView in place of an inflated layout
 * and wiring the view model's state and presenter events into it. The screen's copy, share and SMS
 * callbacks go to the clipboard and to IntentLauncher. The view model's error events are shown as
 * snackbars, and tapping a settings action opens the app's settings page.
 */
package com.allator.probuild.app.users.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.allator.probuild.app.util.PermissionUtil
import app.data2.LaunchedEffectChannel
import app.data2.ProbuildTheme
import app.screens.ConnectViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.model.SettingsScreen
import coil.ImageLoader
import app.gates.IntentLauncher
import app.invite.ui.UserInviteScreen
import javax.inject.Inject

@AndroidEntryPoint
class UserInviteFragment : CollectionWatcher() {

    @Inject
    lateinit var imageLoader: ImageLoader

    private val viewModel by viewModels<ConnectViewModel>()

    /**
     * Does nothing if the clipboard service is missing or is not a ClipboardManager.
     */
    private fun shareTextViaClipboard(text: String) {
        (requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.apply {
            // "share_text" is only the clip's label; the copied content is the text itself.
            setPrimaryClip(ClipData.newPlainText("share_text", text))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ComposeView(requireContext()).apply {
        setContent {
            ProbuildTheme(this@UserInviteFragment, imageLoader) {
                // This is null until the LiveData first emits, so the screen has to accept a null
                // viewData.
                val viewState by viewModel.state.observeAsState()
                // remember keeps a single host across recompositions, so snackbars already queued
                // are not lost.
                val snackbarHostState = remember { SnackbarHostState() }

                UserInviteScreen(
                    snackbarHostState = snackbarHostState,
                    viewData = viewState,
                    events = viewModel.presenterState,
                    onCopySelected = ::shareTextViaClipboard,
                    onShareSelected = { text ->
                        IntentLauncher(requireContext()).shareText(text)
                    },
                    onSmsSendSelected = { phoneNumber, text ->
                        IntentLauncher(requireContext()).sendSmsText(phoneNumber, text)
                    },
                )

                // showSnackbar suspends until the snackbar is dismissed or its action is tapped,
                // and only a tap leads to the branch below.
                LaunchedEffectChannel(viewModel.errorEvents) { event ->
                    val result = snackbarHostState.showSnackbar(
                        message = event.message,
                        actionLabel = event.actionText,
                    )
                    if (result == SnackbarResult.ActionPerformed) {
                        when (event.action) {
                            SettingsScreen.LAUNCH_SETTINGS -> {
                                PermissionUtil.openAppSettings(this@apply.context)
                            }
                            // With a null action, tapping the label does nothing.
                            null -> { /* Noop */ }
                        }
                    }
                }
            }
        }
    }
}
