/*
 * Builds the single-post page from a PostPreviewResult. An inner DetailsMapper, configured with
 * the same isEditable and isSharable flags, renders the post itself. This mapper adds the page
 * title, edit button, comment draft field, helper texts, an optional delete dialog and the
 * download summary. It returns null if the post has no content or the inner mapper yields null.
 */
package app.mapper

import app.instance.view.CachedViewProvider
import app.model3.KeyboardViewData
import app.model3.TextFieldViewData
import app.observable.ObservableValue
import app.post.viewdata.PostPreviewViewData
import app.posts.PostPreviewResult
import app.ui.summary.createSummary
import localize.LocalizedState

class EditPageMapper(
    isEditable: Boolean,
    isSharable: Boolean,
    localizedContextResult: ObservableValue<*>
) : CachedViewProvider<LocalizedState, PostPreviewResult, PostPreviewViewData>(localizedContextResult) {

    private val detailsMapper = DetailsMapper(isEditable, isSharable, localizedContextResult)
    private val footerMapper = SettingsItemFactory()

    override fun createView(context: LocalizedState, state: PostPreviewResult): PostPreviewViewData? {
        return buildEditState(context, state)
    }

    protected fun buildEditState(context: LocalizedState, result: PostPreviewResult): PostPreviewViewData? {
        // Checked first, so a post without content produces no page before any text or child
        // mapping is computed.
        val content = result.postListItem.content ?: return null

        val title = context.locale.pageTitle()

        // The edit text follows the post's own canEdit flag, not the constructor's isEditable.
        val editText = if (content.canEdit) {
            context.locale.editButtonText()
        } else {
            null
        }

        val postViewData = detailsMapper.resolve(result.postListItem) ?: return null

        val draftData = TextFieldViewData(
            label = context.locale.addCommentLabel(),
            text = result.currentComment ?: "",
            error = null,
            keyboard = KeyboardViewData(
                keyboardType = "text",
                capitalizeType = "sentences"
            ),
            multiline = true
        )

        val addCommentText = context.locale.addCommentSendText()
        val addAttachmentsText = context.locale.addPhotosHelperText()

        // Shown only while the post has no comments.
        val noCommentsText = if (content.comments.isEmpty()) {
            context.locale.emptyCommentsText()
        } else {
            null
        }

        val moveToText = context.locale.jumpToCommentsText()

        // The delete dialog exists only while pendingDelete is set.
        val deleteData = if (result.pendingDelete) {
            footerMapper.createSettingsItem(context.locale)
        } else {
            null
        }

        // The attachment summary, built with the offline flag, becomes the download progress
        // dialog.
        val metadata = content.attachments.createSummary(context.locale, content.isOffline)

        return PostPreviewViewData(
            title = title,
            editButtonText = editText,

            listItemViewData = postViewData,
            addComment = draftData,
            addCommentSendButtonText = addCommentText,
            addPhotosHelperText = addAttachmentsText,
            emptyCommentsText = noCommentsText,
            jumpToCommentsText = moveToText,
            deleteDialog = deleteData,

            downloadProgressDialog = metadata)
    }
}
