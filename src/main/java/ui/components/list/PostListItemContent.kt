/*
 * Lays out one post in a list: header, message, document cards, file cards and photo grid, stacked
 * in a column. An upload-status overlay is centred on top of them. While uploadStatus is non-null,
 * the stacked content fades to 0.3 alpha, but the overlay stays at full opacity. Taps on the post
 * run onPostMessageAction only when one is given. File callbacks get the file's attachmentKey
 * rather than the file itself. The photo grid is driven by attachmentsLayout instead of
 * item.attachments.
 */
package ui.components.list

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.LocalIndication
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import app.photo.PostPhotoSelection
import app.post.viewdata.PostListItemViewData
import projects.ui.components.PostAttachmentsLayoutState
import projects.ui.components.PostPreviewHeader

@Composable
fun PostListItemContent(
    item: PostListItemViewData?,
    attachmentsLayout: PostAttachmentsLayoutState,
    isCompact: Boolean,
    onPostUserSelected: (String) -> Unit,
    onPostMenuActionSelected: (String) -> Unit,
    onPostPhotoVisible: (String) -> Unit,
    onPostPhotoOpen: (PostPhotoSelection) -> Unit,
    onPostDocumentOpen: (String) -> Unit,
    onPostFileOpen: (String) -> Unit,
    onPostFileShare: (String) -> Unit,
    onPostFileSaveCopy: (String) -> Unit,
    onPostMessageAction: (() -> Unit)?,
    photoContent: (@Composable BoxScope.() -> Unit)?
) {
    // A null item draws nothing at all.
    if (item != null) {
        // Dimmed while the post still has an upload status
        val alpha = animateFloatAsState(targetValue = if (item.uploadStatus == null) 1.0f else 0.3f, label = "")
        Column(modifier = with(Modifier) {
            // With no action, clickable stays in place with a no-op handler and a null indication,
            // so taps do nothing and show no ripple. remember keeps one interaction source across
            // recompositions.
            clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = if (onPostMessageAction == null) null else LocalIndication.current,
                onClick = onPostMessageAction ?: { }
            )
        }, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The Box lets the overlay sit on top of the faded column. The overlay is outside the
            // alpha modifier, so it is never dimmed.
            Box(modifier = Modifier) {
                Column(
                    modifier = with(Modifier) { alpha(alpha.value) },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    PostPreviewHeader(
                        item.header,
                        item.menu,
                        onPostUserSelected,
                        onPostMenuActionSelected
                    )
                    // The second argument is true only when isCompact is false.
                    PostListItemMessage(item.message, !isCompact)
                    // The middle callback is an empty lambda, so that action does nothing from
                    // this list item.
                    PostListItemDocuments(
                        item.attachments.documents,
                        { },
                        onPostDocumentOpen
                    )

                    // The file cards always offer their share / save-copy menu, whatever isCompact is.
                    PostListItemFiles(
                        item.attachments.files,
                        canDelete = true,
                        { },
                        onPostFileOpen = { file -> onPostFileOpen(file.attachmentKey) },
                        onPostFileShare = { file -> onPostFileShare(file.attachmentKey) },
                        onPostFileSaveCopy = { file -> onPostFileSaveCopy(file.attachmentKey) }
                    )

                    // The third callback is an empty lambda. photoContent, which may be null, is
                    // passed through unchanged.
                    PostListItemPhotosGrid(
                        attachmentsLayout,
                        onPostPhotoVisible,
                        { },
                        onPostPhotoOpen,
                        photoContent
                    )
                }
                // The overlay receives uploadStatus even when it is null, so it must handle that
                // case itself.
                PostUploadStatusOverlay(Modifier.align(Alignment.Center), item.uploadStatus)
            }
        }
    }
}
