package app.files

/** Told the latest summary of an observed storage path. */
interface FileObserver {
    fun onSummaryChanged(fileSummary: FileSummary)
}
