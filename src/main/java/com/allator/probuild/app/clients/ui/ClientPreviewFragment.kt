/*
 * Shows a client preview in Compose inside a fragment. It uses a Hilt-injected image loader for
 * the theme and a PurchaseViewModel scoped to this fragment. The screen observes the view model's
 * LiveData state and turns its callbacks into intents sent through IntentLauncher for email,
 * calls, texts, web addresses and map locations. The edit callback instead navigates to the edit
 * screen with the view model's client key. Boolean events from the view model are collected
 * alongside, and a true event makes the navigator clear and go back.
 */
package com.allator.probuild.app.clients.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import coil.ImageLoader
import app.gates.IntentLauncher
import javax.inject.Inject
import clients.ClientPreviewScreen
import app.data2.LaunchedEffectChannel
import app.data2.LocalPaletteHolder
import app.data2.ProbuildTheme
import app.ui.viewmodel.PurchaseViewModel

@AndroidEntryPoint
class ClientPreviewFragment : BaseClientPreviewFragment() {

    /**
     * viewModels ties the view model to this fragment, so it survives configuration changes and is
     * shared by all content composed below.
     */
    private val viewModel by viewModels<PurchaseViewModel>()

    @Inject
    lateinit var imageLoader: ImageLoader
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A ComposeView is returned in place of an inflated layout, so the setContent block draws
        // the whole screen.
        return ComposeView(requireContext()).apply {
            setContent {
                ProbuildTheme(
                    this@ClientPreviewFragment, imageLoader

                ) {
                    val state = viewModel.state.observeAsState()
                    // remember keeps one snackbar host across recompositions; without it each
                    // recomposition would create a new host and drop queued messages.
                    val snackbarHostState = remember { SnackbarHostState() }
                    // This is the current value of a composition local, so it can only be read
                    // inside composable content like this block.
                    val promptNavigator = LocalPaletteHolder.getLocalPalette().current
                    val context = LocalContext.current

                    // Each helper builds a new IntentLauncher from the composition's current
                    // context on every call.
                    fun sendEmail(emailUrl: String) {
                        IntentLauncher(context).sendEmail(emailUrl)
                    }

                    // callPhone and dialPhone both end in dialPhone, so the mobile and home call
                    // callbacks behave the same.
                    fun callPhone(phoneUrl: String) {
                        IntentLauncher(context).dialPhone(phoneUrl)
                    }

                    fun sendSms(phoneUrl: String) {
                        IntentLauncher(context).sendSmsUrl(phoneUrl)
                    }

                    fun dialPhone(phoneUrl: String) {
                        IntentLauncher(context).dialPhone(phoneUrl)
                    }

                    fun openAddress(addressUrl: String) {
                        IntentLauncher(context).openUrl(addressUrl)
                    }

                    fun openLocation(locationUrl: String) {
                        IntentLauncher(context).openInMaps(locationUrl)
                    }

                    fun navigateToEdit() {
                        // The previewed client's key is the clientKey argument of the edit action.
                        promptNavigator.navigate(
                            ClientPreviewDirections.actionPreviewToEdit(viewModel.clientKey)
                        )
                    }
                    ClientPreviewScreen(
                        snackbarHostState,
                        state.value,
                        onEmailCompose = { email -> sendEmail(email) },
                        onMobilePhoneNumberCall = { phone -> callPhone(phone) },
                        onMobilePhoneNumberText = { phone -> sendSms(phone) },
                        onHomePhoneNumberCall = { phone -> dialPhone(phone) },
                        onAddressOpen = { openAddress(it) },
                        onMapLocationOpen = { openLocation(it) },
                        onEditSelected = {
                            navigateToEdit()
                        }
                    )

                    // Leave the preview once the view model signals it
                    LaunchedEffectChannel(viewModel.events) {
                        // False events are ignored, so only a true signal pops the preview.
                        if (it) {
                            promptNavigator.clearAndNavigateBack()
                        }
                    }
                }


            }
        }
    }
}
