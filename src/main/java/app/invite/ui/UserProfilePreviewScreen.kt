package app.invite.ui

import T.SnackbarHostState
import androidx.compose.runtime.Composable
import app.invite.presenter.ActiveTimesheetBinder
import app.user.viewdata.UserProfileViewData
import ui.components.core.PlatformOutlineButton
import ui.components.core.PlatformScaffold

@Composable
internal fun UserProfilePreviewScreen(
        snackbarHostState: SnackbarHostState,
        profile: UserProfileViewData?,
        timesheetBinder: ActiveTimesheetBinder?,
        onEditProfileSelected: ()->Unit,
        onAvatarSelected: (String)->Unit,
        onTimesheetsSelected: (String,String)->Unit,
        onLocationSelected: (String)->Unit,
        onCallSelected: (String)->Unit,
        onResendInviteSelected: ()->Unit)
{
    // While profile is null the scaffold gets no title and isVisible is false. The edit action is
    // added only when editButtonText is non-null.
    PlatformScaffold(
        title = profile?.title,
        isVisible = profile != null,
        snackbarHostState = snackbarHostState,
        actions = profile?.editButtonText?.let {
            {
                PlatformOutlineButton(
                    text = it,
                    onClicked = onEditProfileSelected)
            }
        }
    ) { contentPadding ->
        profile?.let {
            // Messaging has no callback parameter. Selecting it calls timesheetBinder.observe(),
            // and does nothing while the binder is null.
            renderUserProfile(
                padding = contentPadding,
                profile = it,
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
