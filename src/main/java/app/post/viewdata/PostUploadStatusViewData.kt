/*
 * Describes a post's upload state as severity, status text and optional progress value.
 */
package app.post.viewdata

import app.model3.Severity

data class PostUploadStatusViewData(
    val severity: Severity,
    val statusText: String,
    val uploadProgress: Double?
)
