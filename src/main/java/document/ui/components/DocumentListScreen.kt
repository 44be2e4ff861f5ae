package document.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Create
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui3.DocumentsListItemViewData
import app.viewdata2.DocumentsListViewData
import ui.components.core.ListLoadingIndicator
import ui.components.core.PlatformEmptyView
import ui.components.core.PlatformFloatingActionButtonMenu
import ui.components.core.PlatformScaffold
import ui.components.core.PlatformSearchBar
import ui.components.core.PlatformTextButton

/**
 * The document list (DocumentUserListFragment): its title, the search bar, the view-all button
 * for admins, the document rows, the empty state and the create (or export) menu. A null [viewState] is still
 * loading. The create menu hands the chosen action's key to [onPlusClick], the search its query to
 * [onFilterClick]; [onUploadClick] loads the next page and [onSelectClick] opens the team's list.
 */
@Composable
fun DocumentListScreen(
    listState: LazyListState,
    viewState: DocumentsListViewData?,
    onPlusClick: (String) -> Unit,
    onCalendarClick: () -> Unit,
    onFilterClick: (String) -> Unit,
    onUploadClick: () -> Unit,
    onDocumentClick: (String) -> Unit,
    onSelectClick: () -> Unit,
) {
    // The empty state's button opens the create menu.
    var openMenu by remember { mutableStateOf(false) }

    // The scaffold shows the title and the loader, and draws the menus that the create and export buttons open.
    PlatformScaffold(title = viewState?.title, showContent = viewState != null) { contentPadding ->
    viewState ?: return@PlatformScaffold
    val status = viewState.status
    Column(modifier = Modifier.fillMaxSize().padding(contentPadding)) {
        PlatformSearchBar(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            query = status.searchQuery,
            placeholder = status.searchPlaceholder,
            onSearchQueryChanged = onFilterClick,
        )
        viewState.viewAllButtonText?.let {
            PlatformTextButton(modifier = Modifier.padding(horizontal = 8.dp), text = it, onClick = onSelectClick)
        }
        val items = viewState.items.filterIsInstance<DocumentsListItemViewData>()
        Box(modifier = Modifier.fillMaxSize()) {
            when {
                status.isEmpty && status.empty != null -> PlatformEmptyView(
                    state = status.empty,
                    icon = Icons.Filled.Create,
                    onAction = status.empty.actionButtonText?.let { { openMenu = true } }
                )
                else -> LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
                    items(items, key = { it.viewKey }) { item ->
                        DocumentListItem(
                            documentId = item.documentKey,
                            title = item.documentName,
                            subtitle = item.total,
                            topLabel = item.client,
                            bottomLabel = item.project,
                            firstChip = item.sendStatus,
                            secondChip = item.paymentStatus,
                            footer = item.createdAtFormatted,
                            onDocumentItemSelected = onDocumentClick,
                        )
                    }
                    if (status.hasMoreItems) {
                        item {
                            ListLoadingIndicator(
                                isLoading = status.isLoadingItems,
                                onLoadMoreItems = onUploadClick
                            )
                        }
                    }
                }
            }
            // The user's list offers the create menu, the team's list its export menu.
            val fabMenu = viewState.mainAction?.let { it.text to it.actionMenu } ?: viewState.menu?.let { it.title to it }
            fabMenu?.let { (text, menu) ->
                Box(modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp)) {
                    PlatformFloatingActionButtonMenu(
                        text = text,
                        enabled = !status.isPreparingExport,
                        menu = menu,
                        onActionSelected = { onPlusClick(it.actionKey) },
                        autoOpen = openMenu,
                        onDismiss = { openMenu = false }
                    )
                }
            }
        }
    }
    }
}
