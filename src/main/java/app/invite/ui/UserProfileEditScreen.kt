package app.invite.ui

import T.D1_2
import app.invite.presenter.ProfilePresenter
import app.user.viewdata.UserProfileEditViewData
import androidx.compose.runtime.Composable
import dialogs.ConfirmationDialog
import dialogs.NavigationPrompt
import ui.components.core.PlatformButton
import ui.components.core.PlatformScaffold

@Composable
fun UserProfileEditScreen(
    snackbarHostState: D1_2,
    viewData: UserProfileEditViewData?,
    presenter: ProfilePresenter?,
    onChangePhotoSelected: () -> Unit,
    onPhoneNumberSelected: () -> Unit
) {
    // While viewData is null the scaffold shows no title, no back navigation and no body.
    PlatformScaffold(
        title = viewData?.title,
        isBack = viewData != null,
        snackbarHostState = snackbarHostState,
        actionButton = viewData?.saveButtonText?.let { text ->
            {
                PlatformButton(
                    text = text,
                    onClick = { presenter?.toggleNotifications() }
                )
            }
        }
    ) { contentPadding ->
        if (viewData != null) {
            // Callbacks reach the presenter through ?., so they do nothing while presenter is
            // null.
            UserProfileEditContent(
                contentPadding = contentPadding,
                viewData = viewData,
                onAvatarSelected = { onChangePhotoSelected() },
                onAvatarAdd = onChangePhotoSelected,
                onAvatarRemove = { presenter?.syncProfile() },
                onPhoneNumberSelected = onPhoneNumberSelected,
                onFirstNameChanged = { presenter?.setFirstName(it) },
                onLastNameChanged = { presenter?.setLastName(it) },
                onRoleSelected = { presenter?.setRole(it) },
                onDeleteSelected = { presenter?.logout() }
            )
        }
    }

    // The discard prompt and dialogs are composed only once viewData is non-null, after the
    // scaffold; both delete dialogs cancel through the same reset().
    viewData?.let { data ->
        NavigationPrompt(
            shouldConfirm = data.shouldConfirmDiscard,
            viewData = data.discardConfirmationDialog
        )

        ConfirmationDialog(
            viewData = data.deleteConfirmationDialog,
            onPositiveClick = { presenter?.refreshProfile() },
            onNegativeClick = { presenter?.reset() }
        )

        ConfirmationDialog(
            viewData = data.deleteDoubleConfirmationDialog,
            onPositiveClick = { presenter?.reloadProfile() },
            onNegativeClick = { presenter?.reset() }
        )

        ConfirmationDialog(
            viewData = data.changeRoleConfirmationDialog,
            onPositiveClick = { presenter?.confirmRoleChange() },
            onNegativeClick = { presenter?.cancelRoleChange() }
        )
    }
}
