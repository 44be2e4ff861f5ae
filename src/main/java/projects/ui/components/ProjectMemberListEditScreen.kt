/*
 * Shows a project's members in titled sections, with an optional save button in the bottom bar, a
 * progress overlay while saving, and a prompt to confirm discarding changes. All of this comes
 * from ProjectMemberListEditViewData. Tapping a user row and pressing save both go to the optional
 * UserPersistenceController, and the delete action does nothing. While viewData is null the
 * scaffold gets no title or button, showContent is false, and the body returns before drawing
 * anything.
 */
package projects.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.actions.UserPersistenceController
import app.invite.ui.UserListItem
import app.invite.ui.UserListSectionDescription
import app.invite.ui.UserListSectionHeader
import app.user.viewdata.UserListItemViewData
import app.user.viewdata.UserListSectionViewData
import app.post.viewdata.ProjectMemberListEditViewData
import dialogs.ModalProgressContent
import dialogs.NavigationPrompt
import ui.components.core.PlatformButton
import ui.components.core.PlatformScaffold

@Composable
fun ProjectMemberListEditScreen(
    snackbarHostState: SnackbarHostState,
    viewData: ProjectMemberListEditViewData?,
    userPersistence: UserPersistenceController?
) {
    // bottomBar is null when there is no saveButtonTitle, so no button appears. Otherwise the
    // title is wrapped in a composable lambda that draws the button.
    PlatformScaffold(
        title = viewData?.title,
        showContent = viewData != null,
        snackbarHostState = snackbarHostState,
        bottomBar = viewData?.saveButtonTitle
            ?.let {
                {
                    // When userPersistence is null, taps on the button and on user rows do
                    // nothing.
                    PlatformButton(
                        text = it,
                        onClick = { userPersistence?.reportSaveResult() }
                    )
                }
            }
    ) { paddingValues: PaddingValues ->
        if (viewData == null)
            // This return also lets the compiler treat viewData as non-null in the rest of the
            // block.
            return@PlatformScaffold
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues)
        ) {
            // Each section adds its sticky header first, then one item per user, then its
            // description if there is one.
            viewData.sections.forEach { section: UserListSectionViewData ->
                stickyHeader { UserListSectionHeader(section.title) }
                section.users.forEach { userViewData: UserListItemViewData ->
                    item(key = userViewData.userKey) {
                        UserListItem(
                            modifier = Modifier.fillMaxWidth(),
                            item = userViewData,
                            onUserRowSelected = {
                                userPersistence?.saveUserKey(it)
                            },
                            onUserDeleteSelected = {
                                // Intentionally no-op
                            }
                        )
                    }
                }
                // The description item has no key, so Compose places it by its position in the
                // list.
                section.sectionDescription?.let { description: String ->
                    item {
                        UserListSectionDescription(description)
                    }
                }
            }
        }
        // The progress overlay is only composed while isSaveInProgress is true.
        if (viewData.isSaveInProgress) {
            ModalProgressContent()
        }
        // The prompt receives the discard flag together with the dialog data it would show.
        NavigationPrompt(
            shouldPrompt = viewData.shouldConfirmDiscard,
            dialogViewData = viewData.discardConfirmationDialog
        )
    }
}
