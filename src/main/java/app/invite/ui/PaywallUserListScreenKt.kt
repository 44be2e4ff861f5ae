package app.invite.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.invite.presenter.UserSessionActions
import app.user.viewdata.PaywallUser
import app.user.viewdata.PaywallUserListViewData
import dialogs.ConfirmationDialog
import T.D1_2
import ui.components.core.PlatformScaffold
import ui.components.core.PlatformWarningBanner

/**
 * Renders only the scaffold while viewData is null; the top bar appears once data arrives. A null
 * actions turns every callback into a no-op.
 */
@Composable
fun PaywallUserListScreen(
    snackbarHostState: D1_2,
    viewData: PaywallUserListViewData?,
    actions: UserSessionActions?,
    onNavigateBack: () -> Unit
) {
    PlatformScaffold(
        centerTitle = viewData?.title,
        showTopAppBar = viewData != null,
        snackbarHostState = snackbarHostState,
    ) { contentPadding ->
        viewData?.let { nonNullViewData ->
            Box(
                modifier = Modifier.padding(contentPadding),
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize()
                ) {
                    nonNullViewData.instructions?.let { instructions ->
                        item(key = "instructions") {
                            PlatformWarningBanner(text = instructions)
                        }
                    }
                    nonNullViewData.sections.forEach { section: PaywallUserListViewData.Section ->
                        stickyHeader {
                            UserListSectionHeader(title = section.title)
                        }

                        section.users.forEach { paywallUser: PaywallUser ->
                            item(key = paywallUser.userKey) {
                                UserListItem(
                                    Modifier.fillMaxWidth(),
                                    user = paywallUser,
                                    onClickEntry = { },
                                    onClickDelete = { actions?.login(it) }
                                )
                            }
                        }
                    }
                }

                // Declared after the list so it draws over it inside the Box.
                ConfirmationDialog(
                    viewData = nonNullViewData.deleteConfirmationDialog,
                    onClickCancel = { actions?.clear() },
                    onConfirm = { actions?.logout() },
                )

                // Confirming the completion dialog also leaves the screen.
                ConfirmationDialog(
                    viewData = nonNullViewData.completionDialog,
                    onConfirm = { actions?.refresh(); onNavigateBack() },
                )
            }
        }
    }
}
