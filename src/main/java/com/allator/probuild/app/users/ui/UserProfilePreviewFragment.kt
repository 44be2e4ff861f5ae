/*
 * Shows a user's profile preview in Compose and turns each action on that screen into navigation
 * or an activity launch. onCreateView builds a ComposeView that observes the view model's state
 * and passes it to the profile screen. Each screen callback goes to a private helper that starts
 * the dialer, chat, map, file preview or timesheet list. Three event channels from the same view
 * model drive a snackbar, a back navigation and opening a chat.
 */
package com.allator.probuild.app.users.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import com.google.android.gms.maps.model.LatLng
import app.common.PhoneUris
import app.data2.LocalPaletteHolder
import app.location.Coordinate
import com.allator.probuild.R
import com.allator.probuild.app.common.data.FilePreviewOptions
import com.allator.probuild.app.common.data.toFileReference
import app.data2.LaunchedEffectChannel
import app.data2.ProbuildTheme
import app.invite.ui.UserProfilePreviewScreen
import app.model3.FileViewData
import app.screens.TeamChatViewModel
import com.allator.probuild.app.ui.ChatActivity
import com.allator.probuild.app.ui.MapActivity
import com.allator.probuild.app.ui.StoragePhotoPagerActivity
import com.allator.probuild.app.ui.TimesheetListActivity
import app.user.viewdata.EnsuredChatViewData
import com.allator.probuild.app.util.DateTimeUtils
import javax.inject.Inject
import coil.ImageLoader

class UserProfilePreviewFragment : PermissionRequestContract() {
    /**
     * Scoped to this fragment; its userKey is the user that every map, timesheet, edit and invite
     * launch refers to.
     */
    private val viewModel: TeamChatViewModel by viewModels()

    /**
     * Must be injected before onCreateView runs, since the theme reads it when content is first
     * composed.
     */
    @Inject lateinit var imageLoader: ImageLoader

    /**
     * Does nothing for a null URI string; ACTION_DIAL only opens the dialer with the number filled
     * in and does not place the call.
     */
    private fun dialPhoneNumber(phoneNumberActionUrl: String?) {
        if (phoneNumberActionUrl != null) {
            Uri.parse(phoneNumberActionUrl)?.let {
                val intent = Intent(Intent.ACTION_DIAL, it)
                // Checks that some app can handle the dial intent first, since startActivity would
                // throw if none exists; without one a short toast is shown instead.
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    startActivity(intent)
                } else {
                    Toast.makeText(context,
                            R.string.failure_no_tel_app,
                            Toast.LENGTH_SHORT).show()

                }
            }
        }
    }

    /**
     * Opens the chat named by the key and name carried in a chat event from the view model.
     */
    private fun openChat(ensuredChat: EnsuredChatViewData) {
        startActivity(
                ChatActivity.createIntent(
                        context,
                        ensuredChat.chatKey,
                        ensuredChat.chatName
                )
        )
    }

    private fun openMap(currentLocation: Coordinate?) {
        // A null coordinate gives a null location, which is still passed on to the map intent.
        val location = if (currentLocation != null) LatLng(currentLocation.latitude, currentLocation.longitude) else null

        if (location == null) {
            // The map still opens without a location; the user is only told it is unknown
            Toast.makeText(context, R.string.failure_open_user_on_map, Toast.LENGTH_LONG).show()
        }

         startActivity(MapActivity.newUserIntent(context, viewModel.userKey, location))
    }

    /**
     * Opens the single tapped file in the photo pager with an empty list, deleting and sharing
     * turned off and a dark background.
     */
    private fun openFilePreview(file: FileViewData) {
        startActivity(StoragePhotoPagerActivity.createIntent(
                requireContext(),
                listOf(),
                file.info.toFileReference(),
                FilePreviewOptions(
                        allowDelete = false,
                        allowShare = false,
                        lightBackground = false
                )
        ))
    }

    /**
     * Both ISO strings must parse; if either gives null, the method returns without opening
     * anything, so a malformed end date alone cancels the launch.
     */
    private fun openTimesheetList(currentPayPeriodStartDateIso: String, currentPayPeriodEndDateIso: String) {
        val currentWeekStart = currentPayPeriodStartDateIso.let { DateTimeUtils.parseIso8601OrNull(it) } ?: return
        val currentWeekEnd = currentPayPeriodEndDateIso.let { DateTimeUtils.parseIso8601OrNull(it) } ?: return
        startActivity(
                TimesheetListActivity.newIntent(
                        context,
                        viewModel.userKey,
                        currentWeekStart,
                        currentWeekEnd
                )
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return ComposeView(requireContext()).apply {
            this.setContent {
                // The theme gets this fragment and the injected image loader.
                ProbuildTheme(this@UserProfilePreviewFragment, imageLoader) {

                    //view model setup
                    val valueState by viewModel.state.observeAsState()

                    // remember keeps one SnackbarHostState across recompositions, so the screen
                    // and the loading-event handler below share the same host.
                    val snackbarHostState = remember { SnackbarHostState() }
                    // One navigator serves the edit, invite and back navigations below.
                    val promptNavigator = LocalPaletteHolder.getLocalPalette().current

                    // A null avatar file is ignored, and the call callback's value is first turned
                    // into a tel URI before dialing.
                    UserProfilePreviewScreen(
                        snackbarHostState = snackbarHostState,
                        profile = valueState,
                        timesheetBinder = viewModel.presenterState,
                        onEditProfileSelected = {
                            promptNavigator.navigate(UserProfilePreviewDirections.toUserProfileEdit(viewModel.userKey))
                        },
                        onAvatarSelected = { file ->
                            file?.let { openFilePreview(it) }
                        },
                        onTimesheetsSelected = { currentWeekStart, currentWeekEnd ->
                            openTimesheetList(currentWeekStart, currentWeekEnd)
                        },
                        onLocationSelected = {
                            openMap(it)
                        },
                        onCallSelected = {
                            dialPhoneNumber(PhoneUris.toTelUri(it))
                        },
                        onResendInviteSelected = {
                            promptNavigator.navigate(UserProfilePreviewDirections.toUserInvite(viewModel.userKey, isFirstInvitation = false))
                        },
                    )

                    // Each loading event is shown as a snackbar on the shared host.
                    LaunchedEffectChannel(viewModel.loadingEvents) {
                        snackbarHostState.showSnackbar(it)
                    }

                    LaunchedEffectChannel(viewModel.completionEvents) {
                        // Only a true completion clears and navigates back; false is ignored.
                        if (it) {
                            promptNavigator.clearAndNavigateBack()
                        }
                    }

                    // Each chat event the view model emits opens that chat.
                    LaunchedEffectChannel(
                            viewModel.chatDataEvents
                    ) {  ensuredChat ->
                        openChat(ensuredChat)
                    }
                }
            }
        }
    }

}
