/*
 * Builds PostCommentViewData from a comment result and the current localized state, as the
 * createView of a CachedViewProvider. View, edit and delete actions are created with localized
 * labels. Each is kept only when the comment belongs to the user and, for view and edit, matches
 * the comment type. The kept actions form an optional overflow menu. The author summary, formatted
 * date span, photo state and photo dimensions are mapped alongside them.
 */
package app.mapper

import app.common.DateUtils
import app.instance.view.CachedViewProvider
import app.model3.ActionViewData
import app.model3.MenuViewData
import app.observable.ObservableValue
import app.post.viewdata.PostCommentViewData
import app.posts.CommentResult
import app.posts.CommentType
import app.presentation.mapper.UserSummaryMapper
import app.ui.summary.formatDateSpan
import app.util.bridge.toDisplayState
import localize.LocalizedState
import media.ImageMetadataMapper

internal class DocumentContentMapper(
    localizedContextResult: ObservableValue<*>,
) : CachedViewProvider<LocalizedState, CommentResult, PostCommentViewData>(localizedContextResult) {

    /**
     * One UserSummaryMapper is reused across createView calls to turn the author into a summary.
     */
    private val cache = UserSummaryMapper()
    override fun createView(
        context: LocalizedState,
        request: CommentResult,
    ): PostCommentViewData {
        val createdBy = request.createdBy
        // All three actions are built eagerly, even those dropped later. Handlers tell them apart
        // by the keys VIEW, EDIT and DELETE, and none of them carries an icon.
        val viewPhotoAction = context.locale.viewActionLabel().let { actionLabel ->
            ActionViewData(
                actionKey = "VIEW",
                actionIcon = null,
                actionLabel = actionLabel,
            )
        }

        // View is offered only on the user's own photo comments.
        val viewPhoto = if (createdBy.details.isMe && request.type == CommentType.PHOTO) {
            viewPhotoAction
        } else {
            null
        }

        val editAction = context.locale.editActionLabel().let { actionLabel ->
            ActionViewData(
                actionKey = "EDIT",
                actionIcon = null,
                actionLabel = actionLabel,
            )
        }

        // Edit is offered only on the user's own message comments.
        val editText = if (createdBy.details.isMe && request.type == CommentType.MESSAGE) {
            editAction
        } else {
            null
        }

        val deleteAction = context.locale.deleteActionLabel().let { actionLabel ->
            ActionViewData(
                actionKey = "DELETE",
                actionIcon = null,
                actionLabel = actionLabel,
                isDestructive = true,
            )
        }
        // Delete is offered on any of the user's own comments, whatever their type.
        val deleteCommentAction = if (createdBy.details.isMe) {
            deleteAction
        } else {
            null
        }

        // listOfNotNull keeps the order view, edit, delete and skips the nulls. For example, an
        // own message gives edit and delete, while another person's comment gives an empty list.
        val overflowMenuActions = listOfNotNull(viewPhoto, editText, deleteCommentAction)
        return PostCommentViewData(
            commentKey = request.commentKey,
            createdBy = cache.toSummary(createdBy),
            createdByMe = createdBy.details.isMe,
            createdAtFormatted = DateUtils.formatDateSpan(
                localizedStrings = context.locale,
                isoDate = request.createdAt,
                locale = context.localeTag,
                timeZone = context.timeZone,
            ),
            message = request.message,
            photo = request.fileSummary?.let { file ->
                file.toDisplayState()
            },
            photoDimensions = request.imageMetadataData?.let { metadata ->
                ImageMetadataMapper.toDimensionsViewData(metadata)
            },
            isReceivedServerSideIndicatorVisible = request.isReceivedServerSide,
            menu = MenuViewData(context.locale.commentMenuTitle(), overflowMenuActions).takeIf {
                overflowMenuActions.isNotEmpty()
            },
        )
    }}
