/*
 * Shows a Compose screen for sending a referral inside a Hilt-injected fragment. The view is a
 * ComposeView whose content is wrapped in the app theme with an injected image loader. That
 * content observes the ChatViewModel state LiveData and passes it, together with the chat state,
 * to ReferralSendScreen. Text emitted on the view model's event channel is passed to the system
 * share chooser as plain text.
 */
package com.allator.probuild.app.referral.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import app.data2.LaunchedEffectChannel
import app.data2.ProbuildTheme
import dagger.hilt.android.AndroidEntryPoint
import coil.ImageLoader
import javax.inject.Inject
import V5.ReferralSendScreen
import app.chat.viewmodel.ChatViewModel

@AndroidEntryPoint
class ReferralSendFragment : ReferralSendFragmentBase() {

    /**
     * Hilt injects this field when the fragment attaches, so it is set before onCreateView uses
     * it.
     */
    @Inject
    lateinit var imageLoader: ImageLoader

    /**
     * The view model is scoped to this fragment and survives configuration changes.
     */
    private val viewModel by viewModels<ChatViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                ProbuildTheme(this@ReferralSendFragment, imageLoader) {
                    // event is null until the LiveData holds a value, so the screen must handle a
                    // null viewData on first composition.
                    val event by viewModel.getState().observeAsState()

                    // Call the screen ui with the state and the chat state
                    ReferralSendScreen(viewData = event, viewModel.getChatState())

                    // Listen to events from the viewmodel
                    LaunchedEffectChannel(viewModel.getEvents()) { text: String ->
                        val sendIntent = Intent().apply {
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_TEXT, text)
                            type = "text/plain"
                        }
                        // Wrapping the intent in a chooser with no title lets the user pick a
                        // target app each time.
                        startActivity(Intent.createChooser(sendIntent, null))
                    }
                }
            }
        }
    }
}
