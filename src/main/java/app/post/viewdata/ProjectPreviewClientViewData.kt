/*
 * Pairs a client's key with its display name for a preview.
 */
package app.post.viewdata

data class ProjectPreviewClientViewData(
    val clientKey: String,
    val clientName: String
)
