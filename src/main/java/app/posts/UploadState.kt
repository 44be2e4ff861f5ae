/*
 * Three upload states: in progress with counts and optional progress, offline, or waiting for
 * another device.
 */
package app.posts

sealed class UploadState {
    data class InProgress(
        val remainingAttachments: Int,
        val progress: Double?
    ) : UploadState()

    data object Offline : UploadState()

    data class WaitingForAnotherDeviceToUpload(
        val missingAttachments: Int
    ) : UploadState()
}
