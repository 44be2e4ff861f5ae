package app.posts

import app.actions.ActionKeyValue

/**
 * The post editor's state as DocumentEditor publishes it and PostStateMapper reads it.
 * isOffline is true while the connection is lost; isModified is true once the edited post differs from its
 * stored copy (the discard prompt); isMessageEmptyError while it has neither a message nor an attachment (the
 * message field's helper, and no save); rolesList holds the keys of the roles that see the post.
 */
data class PostEditResult(
    val header: PostHeaderResult,
    val message: String?,
    val attachments: PostAttachmentsResult,
    val canCreateAndEditDocuments: Boolean,
    val isNewPost: Boolean,
    val isOffline: Boolean,
    val deleteState: DocumentEditor.DeletionState?,
    val saveState: DocumentEditor.SaveState?,
    val saveProgress: Double?,
    val isModified: Boolean,
    val isMessageEmptyError: Boolean,
    val actionOnFirstLoad: ActionKeyValue?,
    val isSelectingVisibility: Boolean,
    val rolesList: List<String>,
)
