/*
 * Renders a project preview as a bottom-sheet scaffold whose sheet holds a lazy list: a map
 * header, the project header, a create row with an optional empty view, the posts and a loading
 * footer. The sheet state and the list scroll position feed derived values (map visibility
 * fraction, sheet background alpha, corner radius) that are reported upward or drive styling. User
 * actions either go to the nullable controller or are handed to the callback parameters. When
 * viewData is null, only the scaffold is shown, with no list or dialogs. The sheet may leave
 * Expanded only while the list is at its top, and settling at partial scrolls the list back.
 */
package projects.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Textsms
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import app.actions.PostActionsController
import app.compose.lambda.ExpandableTransparentMapHeader
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import app.data2.ColorPalette2
import app.lazylist.state.rememberLazyListScrollingState
import app.photo.PostPhotoSelection
import com.allator.probuild.app.projects.model.PostOpenMode
import app.post.viewdata.ProjectPreviewViewData
import dialogs.ConfirmationDialog
import dialogs.DeterminateProgressDialog
import kotlinx.coroutines.launch
import ui.components.core.ListLoadingIndicator
import ui.components.core.PlatformBottomSheetScaffold
import ui.components.core.PlatformEmptyView
import ui.components.core.PlatformFloatingActionButtonMenu
import ui.components.core.SemiTransparentLazyColumn
import ui.components.list.PostListItem

/**
 * Apart from viewData and controller, every parameter is a callback passed straight to a child
 * composable; only onMapVisibilityChanged is called directly here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProjectPreviewScreen(windowSize: WindowSizeClass, snackbarHostState: SnackbarHostState, viewData: ProjectPreviewViewData?, controller: PostActionsController?, onMapVisibilityChanged: (Float) -> Unit, onProjectAddressSelected: (String) -> Unit, onProjectClientSelected: (String) -> Unit, onProjectTimesheetTotalSelected: () -> Unit, onProjectEditSelected: () -> Unit, onProjectMembersSelected: () -> Unit, onPostCreateActionSelected: (String?) -> Unit, onPostUserSelected: (String) -> Unit, onPostDocumentOpen: (String) -> Unit, onPostPhotoOpen: (PostPhotoSelection) -> Unit, onPostPreviewSelected: (String, PostOpenMode) -> Unit) {
    // The create row and the empty view set this to true, and the floating action button menu's
    // reset lambda sets it back to false; the menu receives the flag together with that lambda.
    var isMapExpandedOrAnimating by remember {
        mutableStateOf(false)
    }
    val coroutineScope = rememberCoroutineScope()
    val lazyListState = rememberLazyListState()
    val scrollingState = rememberLazyListScrollingState(lazyListState)
    // Moving to Expanded is always accepted; any other target (PartiallyExpanded, or Hidden since
    // skipHiddenState is false) is refused unless the list is scrolled to its top.
    val bottomSheetState = rememberStandardBottomSheetState(initialValue = SheetValue.Expanded, confirmValueChange = { newValue ->
        newValue == SheetValue.Expanded || scrollingState.value.isAtTop
    }, skipHiddenState = false)
    // 1 while the sheet is not fully expanded; otherwise 0 down to -1 as the list scrolls over the map
    val mapVisibilityFraction = remember {
        derivedStateOf {
            val firstVisibleItem = lazyListState.layoutInfo.visibleItemsInfo.firstOrNull()
            if (firstVisibleItem != null) {
                if (bottomSheetState.targetValue != SheetValue.PartiallyExpanded && bottomSheetState.currentValue == SheetValue.Expanded) {
                    // Example: a first visible item 400 px tall scrolled by 100 px gives -0.25; an
                    // offset equal to the item size gives 0; any first visible index above 0 gives
                    // -1.
                    if (lazyListState.firstVisibleItemIndex > 0) -1.0f else if (lazyListState.firstVisibleItemScrollOffset == firstVisibleItem.size) 0.0f else -(lazyListState.firstVisibleItemScrollOffset.toFloat() / firstVisibleItem.size)
                } else {
                    1.0f
                }
            } else {
                // Null means the list has no laid-out items yet, and the effect below then reports
                // nothing.
                null
            }
        }
    }
    // Keyed on the value, so the callback runs once per distinct fraction; recomputing an equal
    // value does not call it again.
    LaunchedEffect(mapVisibilityFraction.value) {
        val fraction = mapVisibilityFraction.value
        if (fraction != null) {
            onMapVisibilityChanged(fraction)
        }
    }
    // If the sheet has settled partially expanded while the list is scrolled, the list animates
    // back to the first item; the effect restarts if either key changes mid-animation.
    LaunchedEffect(bottomSheetState.currentValue, scrollingState.value.isAtTop) {
        if (bottomSheetState.currentValue == SheetValue.PartiallyExpanded && !scrollingState.value.isAtTop) {
            lazyListState.animateScrollToItem(0)
        }
    }
    // Tells the controller whenever the newest post changes
    val firstPostKey = remember(viewData?.posts?.firstOrNull()?.postKey) {
        viewData?.posts?.firstOrNull()?.postKey
    }
    LaunchedEffect(firstPostKey) {
        if (firstPostKey != null) {
            controller?.markPostRead(firstPostKey)
        }
    }
    // The two branches call different state sources: while the list is at its top, the alpha
    // animates over 500 ms towards sheetBackgroundAlpha; otherwise a fixed 0 state is used.
    val bottomSheetPeekFraction: State<Float> = if (scrollingState.value.isAtTop) {
        animateFloatAsState(sheetBackgroundAlpha(bottomSheetState), tween(500), label = "")
    } else {
        remember {
            mutableFloatStateOf(0.0f)
        }
    }
    // This is keyed on the State object itself, which changes when the branch above switches.
    // Corners become 8 dp only once the alpha has fully reached 1, so they round after the fade-in
    // finishes.
    val cornerRadius = remember(bottomSheetPeekFraction) {
        derivedStateOf {
            (if (bottomSheetPeekFraction.value == 1.0f) 8 else 0).dp
        }
    }
    // This full-size box is drawn only while the sheet is fully expanded; its clickable is
    // disabled, so it runs no click handler.
    if (bottomSheetState.currentValue == SheetValue.Expanded) {
        Box(Modifier.fillMaxSize().clickable(enabled = false) {})
    }
    val mainAction = viewData?.mainAction
    // The button exists only when viewData offers a main action. It receives the negation of
    // isScrollingDownDirection, and a chosen menu action forwards its actionKey to
    // controller.loadActionKey.
    val floatingActionButton: (@Composable () -> Unit)? = if (mainAction != null) {
        {
            PlatformFloatingActionButtonMenu(mainAction.text, !scrollingState.value.isScrollingDownDirection, mainAction.actionMenu, { action ->
                controller?.loadActionKey(action.actionKey)
            }, isMapExpandedOrAnimating, { isMapExpandedOrAnimating = false })
        }
    } else {
        null
    }
    // The sheet colour is surfaceVariant with alpha bottomSheetPeekFraction, so the sheet is
    // opaque only while partially expanded with the list at its top.
    PlatformBottomSheetScaffold(bottomSheetState, viewData?.title, viewData != null, snackbarHostState, 0.dp, cornerRadius.value, floatingActionButton, MaterialTheme.colorScheme.surfaceVariant.copy(alpha = bottomSheetPeekFraction.value)) { contentPadding ->
        if (viewData != null) {
            // Only the start, end and bottom padding are applied, each resolved as left-to-right;
            // top spacing comes from the 200 dp topPadding instead.
            SemiTransparentLazyColumn(
                Modifier.padding(start = contentPadding.calculateStartPadding(LayoutDirection.Ltr), end = contentPadding.calculateEndPadding(LayoutDirection.Ltr), bottom = contentPadding.calculateBottomPadding()).fillMaxWidth(),
                lazyListState,
                topPadding = 200.dp,
                backgroundColor = MaterialTheme.colorScheme.surfaceVariant,
            ) {
                // Fixed integer keys give the three leading rows and the footer stable identities
                // while the posts between them change.
                item(key = Int.MIN_VALUE) {
                    // The first flag is true only when the sheet has settled partially expanded,
                    // and the second also while it is animating there. The tap toggles between
                    // Expanded and PartiallyExpanded inside a coroutine, because both calls
                    // suspend.
                    ExpandableTransparentMapHeader(180.dp, bottomSheetState.currentValue == SheetValue.PartiallyExpanded, bottomSheetState.currentValue == SheetValue.PartiallyExpanded || bottomSheetState.targetValue == SheetValue.PartiallyExpanded, {
                        coroutineScope.launch {
                            if (bottomSheetState.currentValue == SheetValue.Expanded) {
                                bottomSheetState.partialExpand()
                            } else {
                                bottomSheetState.expand()
                            }
                        }
                    })
                }
                item(key = Int.MIN_VALUE + 1) {
                    // Only status changes go through the controller; the other header taps are
                    // passed through unchanged.
                    ProjectPreviewHeader(viewData.header, { statusKey ->
                        controller?.setStatus(statusKey)
                    }, onProjectAddressSelected, onProjectClientSelected, onProjectTimesheetTotalSelected, onProjectEditSelected, onProjectMembersSelected)
                }
                item(key = Int.MIN_VALUE + 2) {
                    ProjectPreviewCreate(viewData.create, onPostCreateActionSelected, { isMapExpandedOrAnimating = true })
                    // The empty view shares the create row's item and sits 24 dp below it; its
                    // callback also sets isMapExpandedOrAnimating.
                    val emptyView = viewData.empty
                    if (emptyView != null) {
                        PlatformEmptyView(Modifier.padding(top = 24.dp), emptyView, Icons.Default.Textsms, { isMapExpandedOrAnimating = true })
                    }
                }
                // Keys are each post's postKey, so postKey must be unique within posts;
                // contentType by postType lets items of the same type reuse compositions.
                items(viewData.posts, key = { post -> post.postKey }, contentType = { post -> post.postType }) { post ->
                    PostListItem(windowSize, post, lazyListState.isScrollInProgress, onPostUserSelected, { actionKey ->
                        controller?.performAction(post.postKey, actionKey)
                    }, { attachmentKey ->
                        controller?.selectAttachment(post.postKey, attachmentKey)
                    }, onPostPhotoOpen, onPostDocumentOpen, { attachmentKey ->
                        controller?.openFile(post.postKey, attachmentKey)
                    }, { attachmentKey ->
                        controller?.shareFile(post.postKey, attachmentKey)
                    }, { attachmentKey ->
                        controller?.saveFileCopy(post.postKey, attachmentKey)
                    }, onPostPreviewSelected)
                }
                item(key = Int.MAX_VALUE) {
                    // The footer item is always present; loading more is requested through the
                    // indicator's callback to controller.loadMore.
                    ListLoadingIndicator(isLoading = viewData.isLoadingAtBottom, onLoadMoreItems = { controller?.loadMore() })
                }
            }
            // A post's DELETE action only marks it pending (see PostActionsController.performAction):
            // confirming goes through deletePendingPost, cancelling drops the mark.
            ConfirmationDialog(viewData.deletePostDialog, { controller?.deletePendingPost() }, { controller?.cancelPostDelete() })
            // Project deletion pairs confirm and cancel the same way, using deleteProject and
            // cancelProjectDelete.
            ConfirmationDialog(viewData.deleteProjectDialog, { controller?.deleteProject() }, { controller?.cancelProjectDelete() })
            // The progress dialog shows only while viewData carries download progress; cancelling
            // passes that progress's postKey to cancelDownloads.
            val downloadProgress = viewData.postDownloadProgressDialog
            if (downloadProgress != null) {
                DeterminateProgressDialog(downloadProgress.dialog, { controller?.cancelDownloads(downloadProgress.postKey) })
            }
        }
    }
}

/**
 * Returns 1 only when the sheet has settled at PartiallyExpanded and is not heading to Expanded.
 * Any other combination, including Hidden, gives 0. For example, dragging up from partial sets
 * targetValue to Expanded, which gives 0.
 */
@OptIn(ExperimentalMaterial3Api::class)
private fun sheetBackgroundAlpha(bottomSheetState: SheetState): Float {
    return if (bottomSheetState.targetValue != SheetValue.Expanded && bottomSheetState.currentValue == SheetValue.PartiallyExpanded) 1.0f else 0.0f
}
