/*
 * Shows a user profile preview from nullable view data, and hands the body to
 * UserProfilePreviewContent once the profile is present. Most user actions go straight to the
 * caller's callbacks. Only the message action is routed to the optional timesheet binder instead.
 */
package app.invite.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import app.invite.presenter.ActiveTimesheetBinder
import app.location.Coordinate
import app.model3.FileViewData
import app.user.viewdata.UserProfileViewData
import ui.components.core.PlatformOutlineButton
import ui.components.core.PlatformScaffold

@Composable
internal fun UserProfilePreviewScreen(
        snackbarHostState: SnackbarHostState,
        profile: UserProfileViewData?,
        timesheetBinder: ActiveTimesheetBinder?,
        onEditProfileSelected: ()->Unit,
        onAvatarSelected: (FileViewData?)->Unit,
        onTimesheetsSelected: (String,String)->Unit,
        onLocationSelected: (Coordinate?)->Unit,
        onCallSelected: (String)->Unit,
        onResendInviteSelected: ()->Unit)
{
    // While profile is null the scaffold gets no title and showContent is false. The edit action is
    // added only when editButtonText is non-null.
    PlatformScaffold(
        title = profile?.title,
        showContent = profile != null,
        snackbarHostState = snackbarHostState,
        navigationIcon = profile?.editButtonText?.let {
            {
                // In the bar, the button takes the bar's own content colour.
                PlatformOutlineButton(
                    text = it,
                    onClick = onEditProfileSelected,
                    color = MaterialTheme.colorScheme.onPrimary)
            }
        }
    ) { contentPadding ->
        profile?.let {
            // The content is composed only when profile is non-null, so no action can fire before
            // data exists. Selecting message calls observe on the binder and is dropped when the
            // binder is null. The avatar, timesheet, location, call and resend actions pass
            // through unchanged.
            UserProfilePreviewContent(
                contentPadding = contentPadding,
                viewData = it,
                onAvatarSelected = onAvatarSelected,
                onTimesheetsSelected = onTimesheetsSelected,
                onLocationSelected = onLocationSelected,
                onCallSelected = onCallSelected,
                onMessageSelected = {
                    timesheetBinder?.observe()
                },
                onResendInviteSelected = onResendInviteSelected,
            )
        }
    }
}
