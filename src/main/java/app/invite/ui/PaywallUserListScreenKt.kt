/*
 * Renders a scrollable list of users, grouped into sections, from nullable view data, with an
 * optional warning banner and two dialogs. While viewData is null the scaffold gets no title and
 * is told to hide its content, and the lambda builds nothing. Each section adds a sticky header
 * followed by one keyed row per user. Both dialogs take their state from viewData and send the
 * user's choices to actions; every such call is skipped while actions is null.
 */
package app.invite.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.invite.presenter.UserSessionActions
import app.user.viewdata.UserListItemViewData
import app.user.viewdata.PaywallUserListViewData
import app.user.viewdata.UserListSectionViewData
import dialogs.ConfirmationDialog
import androidx.compose.material3.SnackbarHostState
import ui.components.core.PlatformScaffold
import ui.components.core.PlatformWarningBanner

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PaywallUserListScreen(
    snackbarHostState: SnackbarHostState,
    viewData: PaywallUserListViewData?,
    actions: UserSessionActions?,
    onNavigateBack: () -> Unit
) {
    // The contentPadding passed in is applied to the Box, so the list and dialogs sit below the
    // scaffold's bars.
    PlatformScaffold(
        title = viewData?.title,
        showContent = viewData != null,
        snackbarHostState = snackbarHostState,
    ) { contentPadding ->
        viewData?.let { nonNullViewData ->
            Box(
                modifier = Modifier.padding(contentPadding),
            ) {
                // The Box stacks the list and the two dialogs as siblings, so the dialogs draw
                // over the list.
                LazyColumn(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // LazyColumn keys must be unique across all items, so no userKey may equal
                    // "instructions" or repeat in another section.
                    nonNullViewData.instructions?.let { instructions ->
                        item(key = "instructions") {
                            PlatformWarningBanner(text = instructions)
                        }
                    }
                    // Each header has no key and stays pinned at the top while its own section's
                    // rows scroll beneath it.
                    nonNullViewData.sections.forEach { section: UserListSectionViewData ->
                        stickyHeader {
                            UserListSectionHeader(text = section.title)
                        }

                        section.users.forEach { paywallUser: UserListItemViewData ->
                            item(key = paywallUser.userKey) {
                                UserListItem(
                                    Modifier.fillMaxWidth(),
                                    item = paywallUser,
                                    onUserRowSelected = { },
                                    onUserDeleteSelected = { actions?.login(it) }
                                )
                            }
                        }
                    }
                }

                // Dismissing this dialog calls actions.clear and confirming it calls
                // actions.logout.
                ConfirmationDialog(
                    dialog = nonNullViewData.deleteConfirmationDialog,
                    onDismiss = { actions?.clear() },
                    onConfirm = { actions?.logout() },
                )

                // Confirming the completion dialog (its one button) also leaves the screen; taps
                // outside it do nothing.
                ConfirmationDialog(
                    dialog = nonNullViewData.completionDialog,
                    onDismiss = { actions?.refresh(); onNavigateBack() },
                    confirmOnDismiss = false,
                )
            }
        }
    }
}
