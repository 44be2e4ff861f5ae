package projects.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import app.actions.ItemActionsPresenter
import app.photo.PostPhotoSelection
import app.post.viewdata.PostPreviewViewData
import ui.components.core.PlatformSection
import ui.components.list.PostListItemContent

/**
 * The post at the top of its detail screen: the feed's post content (header with its menu, message,
 * photos, documents and files), without the feed's comment summary, since the comments follow below.
 */
@Composable
fun PostDetailsHeader(
    viewData: PostPreviewViewData,
    attachmentsState: PostAttachmentsLayoutState,
    onUserPreviewOpen: (userId: String) -> Unit,
    commentsPresenter: ItemActionsPresenter?,
    onPostPhotoOpen: (PostPhotoSelection) -> Unit,
    onPostDocumentOpen: (String) -> Unit,
    alpha: Float
) {
    PlatformSection(Modifier.alpha(alpha), null) {
        PostListItemContent(
            item = viewData.listItemViewData,
            attachmentsLayout = attachmentsState,
            isCompact = false,
            onPostUserSelected = onUserPreviewOpen,
            onPostMenuActionSelected = { actionKey -> commentsPresenter?.performAction(actionKey) },
            onPostPhotoVisible = {},
            onPostPhotoOpen = onPostPhotoOpen,
            onPostDocumentOpen = onPostDocumentOpen,
            onPostFileOpen = { attachmentKey -> commentsPresenter?.openAttachment(attachmentKey) },
            onPostFileShare = { attachmentKey -> commentsPresenter?.shareAttachment(attachmentKey) },
            onPostFileSaveCopy = { attachmentKey -> commentsPresenter?.saveAttachmentCopy(attachmentKey) },
            onPostMessageAction = null,
            photoContent = null
        )
    }
}
