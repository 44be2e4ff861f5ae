package app.util.bridge

import app.files.FileSummary
import app.files.FileSummaryResult
import app.model3.FileInfoViewData
import app.model3.FileProgressViewData
import app.model3.FileViewData

/**
 * Converts a [FileSummary] into a [FileViewData] for UI consumption.
 *
 * Extracts [FileInfoViewData] from the summary's file info and builds
 * [FileProgressViewData] from the progress fields.
 *
 * @param withProgress When true, include progress data whenever progress is
 *   available; otherwise only while uploading.
 */
fun FileSummary.toDisplayState(withProgress: Boolean = true): FileViewData {
    val infoPresentation = FileInfoViewData(
        path = path,
        onDevice = onDevice,
        devicePath = devicePath,
        generation = generation,
        lastModifiedAt = localUpdatedAt,
    )
    // Progress data is null rather than zero when none is known.
    val presentationProgress = when {
        // When withProgress is false, progress is kept only while uploading. A null progress gives
        // no progress data either way.
        withProgress || uploading -> {
            val p = progress?.toDouble()
            if (p != null) {
                FileProgressViewData(
                    uploading = uploaded,
                    downloading = uploading,
                    progress = p,
                )
            } else null
        }
        else -> null
    }

    return FileViewData(infoPresentation, presentationProgress)
}

/**
 * Converts a [FileSummary] into a [FileSummaryResult] snapshot,
 * copying every field.
 */
fun FileSummary.toSnapshot(): FileSummaryResult {
    // Carries lastModifiedAtMillis, which the display conversion does not use, so the snapshot
    // holds more than FileViewData.
    return FileSummaryResult(
        path = path,
        generation = generation,
        uploaded = uploaded,
        uploading = uploading,
        progress = progress,
        onDevice = onDevice,
        devicePath = devicePath,
        localUpdatedAt = localUpdatedAt,
        lastModifiedAt = lastModifiedAtMillis,
    )
}
