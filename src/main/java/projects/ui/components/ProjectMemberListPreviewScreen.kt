/*
 * Shows a project's members grouped into titled sections inside a scaffold, with an optional edit
 * button in the bottom bar. While viewData is null, the scaffold is told to hide its content and
 * the body returns without building the list. Selecting a member passes that member's userKey to
 * onProjectMemberSelected.
 */
package projects.ui.components

import androidx.compose.material3.SnackbarHostState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.invite.ui.UserListItem
import app.invite.ui.UserListSectionHeader
import app.post.viewdata.ProjectMemberListPreviewViewData
import ui.components.core.PlatformOutlineButton
import ui.components.core.PlatformScaffold

@Composable
fun ProjectMemberListPreviewScreen(
    snackbarHostState: SnackbarHostState,
    viewData: ProjectMemberListPreviewViewData?,
    onEditSelected: () -> Unit,
    onProjectMemberSelected: (userKey: String) -> Unit
) {
    // When editButtonText is null, the bottom bar is null too, so no edit button is shown.
    PlatformScaffold(
        title = viewData?.title,
        showContent = viewData != null,
        snackbarHostState = snackbarHostState,
        bottomBar = viewData?.editButtonText?.let {
            {
                PlatformOutlineButton(
                    text = it,
                    onClick = onEditSelected
                )
            }
        },

        ) { contentPadding ->
        if (viewData == null) {
            return@PlatformScaffold
        }
        LazyColumn(modifier = Modifier.fillMaxSize().padding(contentPadding)) {
            for (section in viewData.sections) {
                stickyHeader {
                    UserListSectionHeader(section.title)
                }
                for (user in section.users) {
                    // Keys must be unique across every section, because LazyColumn rejects
                    // duplicate item keys. The key also keeps each row's state tied to its user
                    // when the list changes.
                    item(key = user.userKey) {
                        UserListItem(
                            modifier = Modifier.fillMaxWidth(),
                            item = user,
                            onUserRowSelected = onProjectMemberSelected,
                            onUserDeleteSelected = {}
                        )
                    }
                }
            }
        }
    }
}
