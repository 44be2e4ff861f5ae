package app.files

/**
 * Platform side of file syncing: device files, storage files and their summaries, per storage
 * path. Every completion reports success; addFileListener returns the function that unsubscribes.
 */
abstract class FileApi {
    abstract fun readImageMetadata(devicePath: String, completion: (ImageInfo?) -> Unit)

    abstract fun deleteDeviceFile(devicePath: String, completion: (Boolean) -> Unit)

    abstract fun deleteLocalFile(storagePath: String, completion: (Boolean) -> Unit)

    abstract fun downloadFile(storagePath: String, teamAesKey: String?)

    abstract fun uploadFile(
        storagePath: String,
        devicePath: String,
        filename: String,
        contentType: String?,
        teamAesKey: String?,
        completion: (Boolean) -> Unit
    )

    abstract fun addFileListener(storagePath: String, observer: FileObserver): () -> Unit

    abstract fun uploadLocalFile(storagePath: String, teamAesKey: String?, completion: (Boolean) -> Unit)
}
