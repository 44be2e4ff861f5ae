/*
 * Hosts the profile edit form in a scaffold and binds its callbacks to a nullable presenter, with
 * the discard prompt and three confirmation dialogs composed beside the scaffold. A null view data
 * leaves the scaffold with no title and no content, and skips all the dialogs. A null presenter
 * turns every presenter-bound action into a no-op through safe calls.
 */
package app.invite.ui

import androidx.compose.material3.SnackbarHostState
import app.invite.presenter.ProfilePresenter
import app.user.viewdata.UserProfileEditViewData
import androidx.compose.runtime.Composable
import dialogs.ConfirmationDialog
import dialogs.NavigationPrompt
import ui.components.core.PlatformButton
import ui.components.core.PlatformScaffold

@Composable
fun UserProfileEditScreen(
    snackbarHostState: SnackbarHostState,
    viewData: UserProfileEditViewData?,
    presenter: ProfilePresenter?,
    onChangePhotoSelected: () -> Unit,
    onPhoneNumberSelected: () -> Unit
) {
    // The navigation slot gets a button only when saveButtonText is non-null; otherwise the let
    // yields null and no icon is passed.
    PlatformScaffold(
        title = viewData?.title,
        showContent = viewData != null,
        snackbarHostState = snackbarHostState,
        navigationIcon = viewData?.saveButtonText?.let { text ->
            {
                PlatformButton(
                    text = text,
                    onClick = { presenter?.toggleNotifications() }
                )
            }
        }
    ) { contentPadding ->
        if (viewData != null) {
            // The onAvatarSelected lambda drops its AvatarViewData argument so the photo-change
            // callback fits the one-argument signature. As a result, picking an avatar and tapping
            // add both lead to onChangePhotoSelected.
            UserProfileEditContent(
                contentPadding = contentPadding,
                viewData = viewData,
                onAvatarSelected = { onChangePhotoSelected() },
                onAvatarAdd = onChangePhotoSelected,
                onAvatarRemove = { presenter?.refreshAvatar() },
                onPhoneNumberSelected = onPhoneNumberSelected,
                onFirstNameChanged = { presenter?.setFirstName(it) },
                onLastNameChanged = { presenter?.setLastName(it) },
                onRoleSelected = { presenter?.setRole(it) },
                onDeleteSelected = { presenter?.clearCache() }
            )
        }
    }

    viewData?.let { data ->
        NavigationPrompt(
            shouldPrompt = data.shouldConfirmDiscard,
            dialogViewData = data.discardConfirmationDialog
        )

        // Both delete dialogs send dismissal to the same presenter reset call.
        ConfirmationDialog(
            dialog = data.deleteConfirmationDialog,
            onConfirm = { presenter?.refreshProfile() },
            onDismiss = { presenter?.reset() }
        )

        ConfirmationDialog(
            dialog = data.deleteDoubleConfirmationDialog,
            onConfirm = { presenter?.reloadProfile() },
            onDismiss = { presenter?.reset() }
        )

        ConfirmationDialog(
            dialog = data.changeRoleConfirmationDialog,
            onConfirm = { presenter?.confirmRoleChange() },
            onDismiss = { presenter?.cancelRoleChange() }
        )
    }
}
