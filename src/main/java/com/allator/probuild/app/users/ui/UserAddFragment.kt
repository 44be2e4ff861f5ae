/*
 * Shows the add-user screen in Compose and connects it to a SettingsViewModel whose presenterState
 * holds the form fields. The screen's cancel callback asks for the contacts permission. Once it is
 * granted, the system contact picker opens, and the chosen contact's phone number and names are
 * copied into presenterState. The view model's state LiveData triggers paywall navigation. Its
 * three event channels show snackbars, move to the invite screen, or close the flow. A confirmed
 * paywall result pops the back stack up to and including user_fragment.
 */
package com.allator.probuild.app.users.ui

import android.Manifest
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalFocusManager
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.data2.LaunchedEffectChannel
import app.data2.LocalPaletteHolder
import app.data2.ProbuildTheme
import app.contacts.ContactReader
import app.model.SettingsScreen
import app.screens.SettingsViewModel
import app.ui2.navigateIfNotCurrent
import app.ui2.observeNotNull
import app.ui2.observeFragmentResult
import app.user.viewdata.UserAddViewData
import app.invite.ui.UserAddScreen
import com.allator.probuild.R
import com.allator.probuild.app.subscriptions.ui.PaywallDialog
import com.allator.probuild.app.util.PermissionUtil
import javax.inject.Inject
import coil.ImageLoader

class UserAddFragment : AvatarPlaceholder() {
    @Inject
    lateinit var imageLoader: ImageLoader

    private val viewModel: SettingsViewModel by viewModels()

    /**
     * Both launchers are registered while the fragment is being initialised, because
     * registerForActivityResult must be called before the fragment reaches STARTED.
     */
    private val contactsPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            handlePermissionResult(isGranted)
        }

    /**
     * The PickContact result is a contact Uri, or null if the user backs out of the picker.
     */
    private val pickImageLauncher =
        registerForActivityResult(ActivityResultContracts.PickContact()) { uri ->
            handlePickedImage(uri)
        }

    private fun requestContactsPermission() {
        // Request the READ_CONTACTS permission
        contactsPermissionLauncher.launch(Manifest.permission.READ_CONTACTS)
    }

    private fun handlePickedImage(uri: Uri?) {
        // A null Uri or an unreadable contact yields null here, so nothing in the form changes.
        val contact = ContactReader.readContact(requireContext(), uri)
        contact?.let {
            // The mobile number wins and the home number is the fallback. If both are null, the
            // names are not set either, so a contact with no phone leaves the form as it was.
            val phoneNumber = it.mobilePhone ?: contact.homePhone
            phoneNumber?.let {
                viewModel.presenterState.setPhoneNumber(phoneNumber)
                // A missing first or last name is stored as an empty string.
                viewModel.presenterState.setFirstName(contact.firstName ?: "")
                viewModel.presenterState.setLastName(contact.lastName ?: "")
            }
        }
    }

    private fun handlePermissionResult(isGranted: Boolean) {
        if (isGranted) {
            // Permission granted, launch the intent
            pickImageLauncher.launch(null)
        } else {
            // A denial, including "don't ask again", hands off to the view model instead of
            // opening the picker.
            viewModel.showSettingsDialog()
        }
    }

    private fun onViewDataChanged(viewData: UserAddViewData) {
        // This runs on every non-null state emission, so the navigation call repeats for as long
        // as the flag stays true.
        if (viewData.isPaywallRequired) {
            navigateIfNotCurrent(
                R.id.user_fragment,
                UserFragmentDirections.toPaywallDialog(true)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The whole UI is a ComposeView built in code, with no inflated layout.
        return ComposeView(requireContext()).apply {
            setContent {
                ProbuildTheme(this@UserAddFragment, imageLoader) {
                    val snackbarHostState = remember { SnackbarHostState() }
                    // viewData is null until the LiveData first emits, and it is passed to the
                    // screen in that state.
                    val viewData by viewModel.state.observeAsState()
                    val presenter = viewModel.presenterState
                    val focusManager = LocalFocusManager.current
                    // The cancel button starts the contact-import flow. Focus is cleared from any
                    // field first.
                    val onCancelClicked: () -> Unit = {
                        focusManager.clearFocus()
                        requestContactsPermission()
                    }
                    UserAddScreen(snackbarHostState, viewData, presenter, onCancelClicked)

                    // The navigation controller used by the event handlers below is read from this
                    // composition local.
                    val navController = LocalPaletteHolder.getLocalPalette().current
                    // error events
                    LaunchedEffectChannel(viewModel.errorEvents) {
                        val result =
                            snackbarHostState.showSnackbar(
                                message = it.message,
                                actionLabel = it.actionText,
                                withDismissAction = false,
                            )
                        // Only an action press with LAUNCH_SETTINGS does anything. A null action
                        // or a dismissal is ignored.
                        when (result) {
                            SnackbarResult.ActionPerformed -> {
                                when (it.action) {
                                    SettingsScreen.LAUNCH_SETTINGS -> {
                                        // The context here is the ComposeView's own context.
                                        PermissionUtil.openAppSettings(context)
                                    }

                                    null -> Unit
                                }
                            }

                            SnackbarResult.Dismissed -> Unit
                        }
                    }

                    // user key events
                    LaunchedEffectChannel(viewModel.userKeyEvents) { key ->
                        navController.navigate(
                            UserFragmentDirections.toUserInvite(
                                key,
                                isFirstInvitation = true
                            )
                        ) {
                            // Popping user_fragment inclusively means Back from the invite screen
                            // skips this screen.
                            it.setPopUpTo(
                                R.id.user_fragment,
                                true
                            )
                        }
                    }

                    // completion events
                    LaunchedEffectChannel(viewModel.completionEvents) { isSuccess ->
                        if (isSuccess) {
                            // A false completion event leaves the user on this screen.
                            navController.clearAndNavigateBack()
                        }
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // listeners
        viewModel.state.observeNotNull(viewLifecycleOwner) {
            // Only non-null states reach this handler.
            onViewDataChanged(it)
        }

        findNavController().observeFragmentResult<Boolean>(viewLifecycleOwner, PaywallDialog::class) { isConfirmed ->
            if (isConfirmed) {
                // A declined paywall (false) is ignored. Confirming removes user_fragment and
                // everything above it.
                findNavController().popBackStack(R.id.user_fragment, true)
            }
        }
    }

}
