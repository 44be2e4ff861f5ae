/*
 * Shows one post with its comments: a scaffold with the post title and an optional edit button, a
 * lazy list, a comment input pinned to the bottom, a jump-to-comments button, and progress and
 * delete dialogs. The list always has the same order: post header, comments header, one row per
 * comment, then an end spacer. The open mode picks the first visible row and may put focus in the
 * comment input. Focusing the input, adding a photo or sending sets a flag that keeps the list
 * scrolled to its last row until the user scrolls up. Comment and post actions go to the
 * presenter, and navigation goes to the callbacks.
 */
package projects.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.actions.ItemActionsPresenter
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import app.data2.ColorPalette2
import app.data2.asColor
import app.data2.FocusChain
import app.lazylist.state.rememberLazyListScrollingState
import app.model3.FileViewData
import app.photo.PostPhotoSelection
import app.post.viewdata.PostPreviewViewData
import ui.components.core.PlatformScaffold
import app.ui.components.ScrollToOverlayButton
import dialogs.ConfirmationDialog
import dialogs.DeterminateProgressDialog
import com.allator.probuild.app.projects.model.PostOpenMode
import kotlinx.coroutines.launch
import projects.ui.comments.CommentPane

/**
 * Nothing below the bar is drawn while postPreviewViewData is null. Because commentsPresenter is
 * nullable and always called with ?., every comment, delete and cancel action does nothing when it
 * is null.
 */
@Composable
fun PostPreviewScreen(
    windowSize: WindowSizeClass,
    snackbarHostState: SnackbarHostState,
    postPreviewViewData: PostPreviewViewData?,
    postOpenMode: PostOpenMode,
    commentsPresenter: ItemActionsPresenter?,
    onUserPreviewOpen: (userId: String) -> Unit,
    onPostEditSelected: () -> Unit,
    onPostPhotoOpen: (photo: PostPhotoSelection) -> Unit,
    onPostDocumentOpen: (document: String) -> Unit,
    onCommentPhotoOpen: (photo: FileViewData) -> Unit,
    onCommentPhotoAdd: () -> Unit
) {
    // The edit button is built only when editButtonText is non-null; otherwise navigationIcon is
    // null.
    PlatformScaffold(
        title = postPreviewViewData?.title,
        showContent = postPreviewViewData != null,
        snackbarHostState = snackbarHostState,
        // The edit action sits in the bar's one slot for actions.
        navigationIcon = postPreviewViewData?.editButtonText?.let { editButtonText ->
            {
                TextButton(onClick = onPostEditSelected) { Text(editButtonText) }
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { contentPadding ->
        postPreviewViewData?.let { viewData ->
            val density = LocalDensity.current
            val focusManager = LocalFocusManager.current
            // Used by the focus callback and the overlay button's click, which are not suspend
            // functions but need to start animated scrolls.
            val coroutineScope = rememberCoroutineScope()
            // Remembered so its link stays the same object across recompositions; the focus
            // request below and the text field both use it.
            val sheetState = remember { PreviewSheetState() }
            // The initial index is read only the first time this state is created. For example,
            // with 3 comments, CREATE_COMMENTS opens at index 4, the third comment; with no
            // comments it opens at index 1, the comments header.
            val lazyListState = rememberLazyListState(
                initialFirstVisibleItemIndex = when (postOpenMode) {
                    PostOpenMode.FULL -> 0
                    // Index 1 is the comments header, just below the post.
                    PostOpenMode.VIEW_COMMENTS -> 1
                    // Post header and comments header come first, so this is the last comment
                    PostOpenMode.CREATE_COMMENTS -> viewData.listItemViewData.comments.size + 1
                }
            )
            // Its isScrollingUpInProgress value drives the focus-clearing and unpinning effects
            // below.
            val lazyListScrollingState = rememberLazyListScrollingState(lazyListState)
            // Index of the end spacer once the list is laid out, for example 5 for 3 comments (6
            // rows). Before the first layout totalItemsCount is 0, so this is -1.
            val lastItemIndex by remember {
                derivedStateOf {
                    lazyListState.layoutInfo.totalItemsCount - 1
                }
            }
            // True only when the post header fills the screen and no other row is visible, for
            // example a tall post with many attachments.
            val isOnlyVisibleItem by remember {
                derivedStateOf {
                    lazyListState.layoutInfo.visibleItemsInfo.size == 1 && lazyListState.layoutInfo.visibleItemsInfo.first().index == 0
                }
            }
            // True while the end spacer is on screen, that is, the user is at the bottom of the
            // list.
            val isLastItemSelected by remember {
                derivedStateOf {
                    lazyListState.layoutInfo.visibleItemsInfo.lastOrNull()?.index == lastItemIndex
                }
            }
            // A null value hides the overlay button; a non-null value holds its label and the
            // index it scrolls to.
            var focusScrollToComment by remember { mutableStateOf<ScrollToOverlay?>(null) }
            // Starts set in CREATE_COMMENTS, so the list is pinned to the bottom from the first
            // frame.
            var keyboardScrollToComment by remember { mutableStateOf(postOpenMode == PostOpenMode.CREATE_COMMENTS) }
            // The post header fades to 0.3 alpha while uploadStatus is non-null and animates back
            // to full alpha when it becomes null.
            val postScrollFraction by animateFloatAsState(
                targetValue = if (viewData.listItemViewData.uploadStatus == null) 1f else 0.3f,
                label = ""
            )
            val postAttachmentsSourceListState = rememberPostAttachmentsLayoutState(
                windowSize = windowSize,
                attachments = viewData.listItemViewData.attachments
            )
            // The same link is passed to the comment field below, so in CREATE_COMMENTS the focus
            // goes to that field on entry. Its onFocusChanged then arms the pinning flag and
            // scrolls to the end.
            LaunchedEffect(postOpenMode) {
                if (postOpenMode == PostOpenMode.CREATE_COMMENTS) {
                    sheetState.sheetState.current.invoke().requestFocus()
                }
            }
            // Focus leaves the comment input only when the user scrolls up while the bottom is not
            // visible. Scrolling up while still at the bottom keeps the focus.
            LaunchedEffect(lazyListScrollingState.value.isScrollingUpInProgress, isLastItemSelected) {
                if (lazyListScrollingState.value.isScrollingUpInProgress && !isLastItemSelected) {
                    focusManager.clearFocus()
                }
            }
            // While the flag is set, the list is scrolled back to the last item each time the item
            // count or the scroll progress changes. For example, a newly posted comment raises
            // lastItemIndex and re-runs this. Once the scroll state reports scrolling up, away from
            // the bottom, the flag is cleared and the list is no longer pinned.
            LaunchedEffect(
                keyboardScrollToComment,
                lastItemIndex,
                lazyListScrollingState.value.isScrollingUpInProgress,
                lazyListState.isScrollInProgress
            ) {
                if (lazyListScrollingState.value.isScrollingUpInProgress) {
                    keyboardScrollToComment = false
                } else if (keyboardScrollToComment && lastItemIndex >= 0) {
                    lazyListState.animateScrollToItem(lastItemIndex)
                }
            }
            LaunchedEffect(
                viewData.jumpToCommentsText,
                viewData.listItemViewData.commentCount,
                isOnlyVisibleItem,
                lastItemIndex
            ) {
                // The button is offered only when the post header is the sole visible row and
                // jumpToCommentsText is non-null. It is rebuilt whenever lastItemIndex changes, so
                // its target stays on the current last row.
                focusScrollToComment = viewData.jumpToCommentsText
                    .takeIf { isOnlyVisibleItem }
                    ?.let { ScrollToOverlay(text = it, scrollToIndex = lastItemIndex) }
            }
            Box {
                // Starts at 0 dp, so the list uses the full height until the input has been
                // measured once.
                var commentInputHeight by remember { mutableStateOf(0.dp) }
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = commentInputHeight),
                    state = lazyListState,
                    contentPadding = contentPadding,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Fixed keys for the two header rows and the end spacer keep their scroll
                    // position when comments are added or removed. Compose requires commentKey to
                    // be unique among comments.
                    item(key = "postDetailsHeaderKey") {
                        PostDetailsHeader(
                            viewData = viewData,
                            attachmentsState = postAttachmentsSourceListState,
                            onUserPreviewOpen = onUserPreviewOpen,
                            commentsPresenter = commentsPresenter,
                            onPostPhotoOpen = onPostPhotoOpen,
                            onPostDocumentOpen = onPostDocumentOpen,
                            alpha = postScrollFraction
                        )
                    }
                    item(key = "postCommentsHeaderKey") {
                        Column(modifier = Modifier.fillMaxWidth()) {
                            // commentCount is shown as text here and is also a key of the overlay
                            // effect; a null count leaves only the divider.
                            viewData.listItemViewData.commentCount?.let { commentsHeaderTitle ->
                                Text(
                                    text = commentsHeaderTitle,
                                    modifier = Modifier.padding(12.dp),
                                    color = ColorPalette2.INSTANCE.textSecondary.asColor
                                )
                            }
                            HorizontalDivider(color = Color.Gray.copy(alpha = 0.5f))
                            // Shown only when the comment list is empty and an empty-state text is
                            // provided.
                            viewData.emptyCommentsText?.takeIf { viewData.listItemViewData.comments.isEmpty() }?.let {
                                Text(
                                    text = it,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(top = 36.dp)
                                        .padding(bottom = 8.dp),
                                    color = ColorPalette2.INSTANCE.textPrimary.asColor,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                    // The photo callback ignores its argument and opens comment.photo; it does
                    // nothing when the comment has no photo.
                    items(
                        items = viewData.listItemViewData.comments,
                        key = { comment -> comment.commentKey }
                    ) { comment ->
                        CommentPane(
                            viewData = comment,
                            onRemoveComment = { commentKey -> commentsPresenter?.removeComment(commentKey) },
                            onUserPreviewOpen = onUserPreviewOpen,
                            onPhotoSelected = {
                                comment.photo?.let { photo -> onCommentPhotoOpen(photo) }
                            }
                        )
                    }
                    // A zero-height last row. lastItemIndex and every scroll-to-end target point
                    // at it, so scrolling there shows the final comment in full.
                    item(key = "commentsEndListKey") {
                        Spacer(modifier = Modifier.fillMaxWidth())
                    }
                }
                // onCommentSend calls animateScrollToItem directly, so the field must call it from
                // a coroutine. Submitting first and then setting the flag lets the pinning effect
                // follow the new row once lastItemIndex grows.
                PostPreviewCommentTextField(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .onGloballyPositioned { coordinates ->
                            // Keeps the list and the overlay above the comment input
                            commentInputHeight = with(density) { coordinates.size.height.toDp() }
                        }
                        .onFocusChanged { focusState ->
                            if (focusState.isFocused) {
                                // Setting the flag only re-runs the pinning effect when its value
                                // changes. The explicit scroll below also covers the case where it
                                // was already set.
                                keyboardScrollToComment = true
                                coroutineScope.launch {
                                    lazyListState.animateScrollToItem(lastItemIndex)
                                }
                            }
                        },
                    textFieldData = viewData.addComment,
                    text = viewData.listItemViewData.nowTypingText,
                    link = sheetState.sheetState,
                    onCommentTextChanged = { commentsPresenter?.onCommentChanged(it) },
                    onCommentPhotoAdd = {
                        keyboardScrollToComment = true
                        onCommentPhotoAdd()
                    },
                    onCommentSend = {
                        commentsPresenter?.submit()
                        keyboardScrollToComment = true
                        lazyListState.animateScrollToItem(lastItemIndex)
                    }
                )
                ScrollToOverlayButton(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .absolutePadding(bottom = commentInputHeight),
                    visible = focusScrollToComment != null,
                    text = focusScrollToComment?.text,
                    onClick = {
                        focusScrollToComment?.let { overlay ->
                            coroutineScope.launch {
                                // Scrolls to the index captured when the overlay was built, not to
                                // the current lastItemIndex.
                                lazyListState.animateScrollToItem(overlay.scrollToIndex)
                            }
                        }
                    }
                )
                // Shown only while a download dialog is present; cancelling resets the presenter.
                // Dismissing the delete dialog below calls stopEditing instead.
                viewData.downloadProgressDialog?.let { progressDialog ->
                    DeterminateProgressDialog(
                        viewData = progressDialog,
                        onCancel = { commentsPresenter?.reset() }
                    )
                }
                // The delete dialog that the post's DELETE action raises: confirming deletes the post.
                ConfirmationDialog(
                    dialog = viewData.deleteDialog,
                    onConfirm = { commentsPresenter?.deletePost() },
                    onDismiss = { commentsPresenter?.stopEditing() }
                )
            }
        }
    }
}

/**
 * Holds one link from FocusChain, so the screen's entry focus request and the comment field share
 * one object.
 */
private class PreviewSheetState : FocusChain() {
    /**
     * Created once with the instance, which the screen remembers, so the same link is passed on
     * every recomposition.
     */
    val sheetState = link()
}

/**
 * Label and target row for the jump-to-comments button, rebuilt by the effect whenever its inputs
 * change.
 */
private data class ScrollToOverlay(
    val text: String,
    val scrollToIndex: Int
)
