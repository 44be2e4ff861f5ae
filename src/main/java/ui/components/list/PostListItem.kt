/*
 * Renders one post in a list. It derives an attachments layout from the window size and the post's
 * attachments, then builds three click actions that each forward the post key with a different
 * open mode. The post body and its comments section are placed inside a platform section. The
 * full-open action serves both the message tap and an optional photo overlay, which is passed only
 * when the layout reports a positive remainingPhotosCount; the comments section gets the view and
 * create actions. A null post still renders, and its actions then do nothing.
 */
package ui.components.list

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import projects.ui.components.rememberPostAttachmentsLayoutState
import com.allator.probuild.app.projects.model.PostOpenMode
import app.photo.PostPhotoSelection
import ui.components.core.PlatformSection
import app.post.viewdata.PostListItemViewData
import androidx.compose.material3.windowsizeclass.WindowSizeClass

/**
 * isHighlighted is forwarded to the content as isCompact. Every callback except
 * onPostPreviewSelected passes straight through unchanged.
 */
@Composable
fun PostListItem(
    windowSize: WindowSizeClass,
    post: PostListItemViewData?,
    isHighlighted: Boolean,
    onPostUserSelected: (String) -> Unit,
    onPostMenuActionSelected: (String) -> Unit,
    onPostPhotoVisible: (String) -> Unit,
    onPostPhotoOpen: (PostPhotoSelection) -> Unit,
    onPostDocumentOpen: (String) -> Unit,
    onPostFileOpen: (String) -> Unit,
    onPostFileShare: (String) -> Unit,
    onPostFileSaveCopy: (String) -> Unit,
    onPostPreviewSelected: (String, PostOpenMode) -> Unit,
) {
    // The layout is computed from both window size and attachments, and its remainingPhotosCount
    // decides below whether a photo overlay is passed at all.
    val attachmentsLayoutState = rememberPostAttachmentsLayoutState(
        windowSize = windowSize,
        attachments = post?.attachments
    )
    // Preview actions are rebuilt only when the post key changes; without a key they do nothing.
    val openFullAction: () -> Unit = remember(post?.postKey) {
        // The key is read inside the remember block, so the lambda captures that value; a post
        // keyed "p1" yields an action calling onPostPreviewSelected("p1", FULL).
        val postKey = post?.postKey
        if (postKey != null) {
            { onPostPreviewSelected.invoke(postKey, PostOpenMode.FULL) }
        } else {
            {}
        }
    }
    // Same pattern as openFullAction but with VIEW_COMMENTS; it goes to the comments section as
    // its view action.
    val viewCommentsAction: () -> Unit = remember(post?.postKey) {
        val postKey = post?.postKey
        if (postKey != null) {
            { onPostPreviewSelected.invoke(postKey, PostOpenMode.VIEW_COMMENTS) }
        } else {
            {}
        }
    }
    // Same pattern with CREATE_COMMENTS, used as the comments section's create action.
    val createCommentsAction: () -> Unit = remember(post?.postKey) {
        val postKey = post?.postKey
        if (postKey != null) {
            { onPostPreviewSelected.invoke(postKey, PostOpenMode.CREATE_COMMENTS) }
        } else {
            {}
        }
    }

    // The section gets the default Modifier and a null second argument; its content stacks the
    // post body followed by its comments.
    PlatformSection(
        Modifier,
        null,
        content = {
            PostListItemContent(
                item = post,
                attachmentsLayout = attachmentsLayoutState,
                isCompact = isHighlighted,
                onPostUserSelected = onPostUserSelected,
                onPostMenuActionSelected = onPostMenuActionSelected,
                onPostPhotoVisible = onPostPhotoVisible,
                onPostPhotoOpen = onPostPhotoOpen,
                onPostDocumentOpen = onPostDocumentOpen,
                onPostFileOpen = onPostFileOpen,
                onPostFileShare = onPostFileShare,
                onPostFileSaveCopy = onPostFileSaveCopy,
                onPostMessageAction = openFullAction,
                photoContent =
                    if (attachmentsLayoutState.remainingPhotosCount > 0) {
                        {
                            // This box exists only when remainingPhotosCount is above zero: a
                            // full-width, dark translucent box whose click runs openFullAction,
                            // leading to the same place as tapping the message.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color.Black.copy(alpha = 0.8f))
                                    .clickable(enabled = true, onClick = openFullAction),
                                contentAlignment = Alignment.Center
                            ) {
                                // Shows the count with a leading plus, e.g. a remainingPhotosCount
                                // of 3 renders "+3".
                                Text(
                                    text = "+${attachmentsLayoutState.remainingPhotosCount}",
                                    color = Color.White,
                                    fontSize = 30.sp
                                )
                            }
                        }
                    } else {
                        // With a count of zero or less, no overlay lambda is passed, so
                        // PostListItemContent receives null for photoContent.
                        null
                    },
            )
            PostListItemComments(
                item = post,
                onPostPreviewViewCommentsSelected = viewCommentsAction,
                onPostPreviewCreateCommentsSelected = createCommentsAction
            )
        }
    )
}
