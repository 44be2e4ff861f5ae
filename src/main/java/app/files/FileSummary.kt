package app.files

/** State of one storage path: its generation, transfer state and the copy on the device. */
abstract class FileSummary {
    abstract val path: String
    abstract val generation: String?
    abstract val isUploading: Boolean
    abstract val isDownloading: Boolean
    abstract val progress: Double?
    abstract val isOnDevice: Boolean
    abstract val devicePath: String?
    abstract val lastModifiedAt: String?
    abstract val sizeInBytes: Double?

    /** The file is on the server (it has a generation) and no upload or download is running. */
    fun isComplete(): Boolean = generation != null && !isUploading && !isDownloading
}
