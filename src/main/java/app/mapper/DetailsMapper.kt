/*
 * Maps one post list entry, a PostListItemResult, into PostListItemViewData for the current
 * locale. buildDetails returns null when the result has no content, or when the header
 * (HeaderMapper) or the attachments (ReportViewDataMapper) resolve to null. Comments go through
 * DocumentContentMapper and fall back to an empty list. Count, typing and upload texts come from
 * the private formatters. The overflow menu is filtered by the constructor flags isEditable and
 * isSharable together with the post's own canEdit flag and its contents.
 */
package app.mapper

import app.common.Threshold
import app.instance.view.CachedViewProvider
import app.model3.ActionViewData
import app.model3.MenuViewData
import app.model3.Severity
import app.observable.ObservableValue
import app.phonechange.UserResult
import app.post.viewdata.PostListItemViewData
import app.post.viewdata.PostUploadStatusViewData
import app.posts.CommentResult
import app.posts.PostListItemContentResult
import app.posts.PostListItemResult
import app.posts.UploadState
import localize.LocalizedState
import app.contract.LocalizedStrings
import app.contract.StringFormatter

/**
 * isEditable and isSharable are fixed per mapper instance and only gate the share and email menu
 * actions. The per-post canEdit flag governs edit and delete.
 */
class DetailsMapper(
    private val isEditable: Boolean,
    private val isSharable: Boolean,
    localizedContextResult: ObservableValue<*>
) : CachedViewProvider<LocalizedState, PostListItemResult, PostListItemViewData>(localizedContextResult) {

    /**
     * Each child mapper receives the same localized observable that this mapper passes to its base
     * class.
     */
    private val headerMapper = HeaderMapper(localizedContextResult)
    private val contentMapper = ReportViewDataMapper(false, false, localizedContextResult)
    private val attachmentMapper = DocumentContentMapper(localizedContextResult)

    /**
     * Below 0 yields no text, Below 1 the singular string, and any other Below value the formatted
     * string. Above is always formatted. For example, Below(5) gives
     * format(belowMediaCountFormat(), "5"). The when lists only Below and Above with no else, so
     * any further Threshold subtype must be handled here.
     */
    private fun formatMediaCount(threshold: Threshold, strings: LocalizedStrings): String? {
        return when (threshold) {
            is Threshold.Below -> {
                when (threshold.value) {
                    0 -> null
                    1 -> strings.belowMediaCountSingle()
                    else -> StringFormatter.format(strings.belowMediaCountFormat(), threshold.value.toString())
                }
            }
            is Threshold.Above -> {
                StringFormatter.format(strings.aboveMediaCountFormat(), threshold.value.toString())
            }
        }
    }

    /**
     * Users without a fullName are dropped before counting. One name uses singleUserName, two use
     * twoUserNames with the first and last, more than two give the fixed manyUserNames with no
     * names, and none gives null. For example, three users, one of them unnamed, produce the
     * two-name text.
     */
    private fun formatUserNames(users: List<UserResult>, strings: LocalizedStrings): String? {
        val userNames = users.mapNotNull { it.details.fullName }

        return when {
            userNames.size == 1 -> {
                StringFormatter.format(strings.singleUserName(), userNames.first())
            }
            userNames.size == 2 -> {
                StringFormatter.format(strings.twoUserNames(), userNames.first(), userNames.last())
            }
            userNames.size > 2 -> {
                strings.manyUserNames()
            }
            else -> null
        }
    }

    /**
     * Same case split as formatMediaCount, using the file-count strings.
     */
    private fun formatFileCount(threshold: Threshold, strings: LocalizedStrings): String? {
        return when (threshold) {
            is Threshold.Below -> {
                when (threshold.value) {
                    0 -> null
                    1 -> strings.belowFileCountSingle()
                    else -> StringFormatter.format(strings.belowFileCountFormat(), threshold.value.toString())
                }
            }
            is Threshold.Above -> {
                StringFormatter.format(strings.aboveFileCountFormat(), threshold.value.toString())
            }
        }
    }

    /**
     * Severity follows the upload state: INFO with progress while uploading, ERROR when offline,
     * WARNING while another device must upload. A null state means no banner.
     */
    private fun buildBanner(content: PostListItemContentResult, strings: LocalizedStrings): PostUploadStatusViewData? {
        return when (val uploadState = content.uploadState) {
            is UploadState.InProgress -> {
                // Zero, one and several remaining attachments each get their own wording; for
                // example, 3 formats uploadRemainingFormat() with "3".
                val message = when (uploadState.remainingAttachments) {
                    0 -> strings.uploadRemainingNone()
                    1 -> strings.uploadRemainingOne()
                    else -> StringFormatter.format(strings.uploadRemainingFormat(), uploadState.remainingAttachments.toString())
                }
                PostUploadStatusViewData(
                        severity = Severity.INFO,
                        statusText = message,
                        uploadProgress = uploadState.progress)
            }
            UploadState.Offline -> {
                PostUploadStatusViewData(
                        severity = Severity.ERROR,
                        statusText = strings.offlineMessage(),
                        uploadProgress = null)
            }
            is UploadState.WaitingForAnotherDeviceToUpload -> {
                // Only exactly one missing attachment uses the singular string; every other count,
                // zero included, is formatted.
                val message = if (uploadState.missingAttachments == 1) {
                    strings.waitingForDeviceOne()
                } else {
                    StringFormatter.format(strings.waitingForDeviceFormat(), uploadState.missingAttachments.toString())
                }
                PostUploadStatusViewData(
                        severity = Severity.WARNING,
                        statusText = message,
                        uploadProgress = null)
            }
            null -> null
        }
    }

    /**
     * Supplies each comment's commentKey to attachmentMapper.resolveAll.
     */
    private fun extractLabel(it: CommentResult): String {
        return it.commentKey
    }

    override fun createView(context: LocalizedState, state: PostListItemResult): PostListItemViewData? {
        return buildDetails(context, state)
    }

    /**
     * Header and attachments are required. The upload banner, message, counts, comments and typing
     * text may each be null or empty without aborting.
     */
    protected fun buildDetails(context: LocalizedState, result: PostListItemResult): PostListItemViewData? {
        val content = result.content ?: return null

        val header = headerMapper.resolve(content.header) ?: return null

        val uploadBanner = buildBanner(content, context.locale)

        val attachmentData = contentMapper.resolve(content.attachments) ?: return null

        // The type key follows a fixed precedence of photos, then documents, then files. For
        // example, a post with documents and files is "post_documents", and one with no
        // attachments is "post".
        val listItemType = when {
            content.attachments.photos.any() -> {
                "post_photos"
            }
            content.attachments.documents.any() -> {
                "post_documents"
            }
            content.attachments.files.any() -> {
                "post_files"
            }
            else -> {
                "post"
            }
        }

        // Null, empty and whitespace-only messages all map to null.
        val commentData = if (content.message.isNullOrBlank()) {
            null
        } else {
            content.message
        }

        val unreadCommentText = formatFileCount(content.unreadCommentCount, context.locale)
        val commentCountText = formatMediaCount(content.commentCount, context.locale)
        val buttonText = context.locale.commentButtonText()

        // A null from resolveAll becomes an empty list, so the view always receives a list.
        val attachmentItems = attachmentMapper.resolveAll(content.comments, { extractLabel(it) }) ?: emptyList()

        val typingText = formatUserNames(content.nowTypingUsers, context.locale)

        // listOfNotNull with takeIf keeps only the actions whose condition holds, in the fixed
        // order EDIT, SHARE_PHOTOS, SHARE_FILES, SEND_EMAIL, DELETE. For example, canEdit = false
        // and isEditable = true with only photos gives just SHARE_PHOTOS. SEND_EMAIL is added if
        // isSharable and hasEmailableInformation hold. The menu is built even when no action
        // survives.
        val menuData = MenuViewData(
                title = context.locale.menuTitle(),
                actions = listOfNotNull(
                        ActionViewData(
                                actionKey = "EDIT",
                                actionIcon = "EDIT",
                                actionLabel = context.locale.editButtonText()
                        ).takeIf { content.canEdit },
                        ActionViewData(
                                actionKey = "SHARE_PHOTOS",
                                actionIcon = "SHARE",
                                actionLabel = context.locale.sharePhotosLabel()
                        ).takeIf { isEditable && content.attachments.photos.any() },
                        ActionViewData(
                                actionKey = "SHARE_FILES",
                                actionIcon = "SHARE",
                                actionLabel = context.locale.shareFilesLabel()
                        ).takeIf { isEditable && content.attachments.files.any() },
                        ActionViewData(
                                actionKey = "SEND_EMAIL",
                                actionIcon = "EMAIL",
                                actionLabel = context.locale.sendEmailLabel()
                        ).takeIf { isSharable && content.hasEmailableInformation },
                        ActionViewData(
                                actionKey = "DELETE",
                                actionIcon = "DELETE",
                                actionLabel = context.locale.deleteButtonText(),
                                isDestructive = true
                        ).takeIf { content.canEdit }))

        val openPostText = context.locale.openPostButtonText()

        return PostListItemViewData(
                postKey = result.postKey,
                postType = listItemType,
                header = header,
                uploadStatus = uploadBanner,
                message = commentData,
                attachments = attachmentData,
                commentCount = commentCountText,
                unreadCommentCount = unreadCommentText,
                commentButtonText = buttonText,
                comments = attachmentItems,
                nowTypingText = typingText,
                openPostButtonText = openPostText,
                menu = menuData)
    }
}
