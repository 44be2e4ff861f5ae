package app.devicestorage

import com.allator.probuild.app.common.data.FileMetadata
import com.allator.probuild.app.common.data.ImageMetadata
import java.io.InputStream

/**
 * Results are typed as DeviceFileStore returns them; a null result means the task failed.
 */
interface FileStore {
    /**
     * Options for writeStorageFile; metadata values may be null.
     */
    data class StorageOptions(val teamAesSecret: String?,val metadata: Map<String, String?>)

    suspend fun saveFile(
        file: FileMetadata,
        data: InputStream,
        overwrite: Boolean
    ): FileMetadata?

    suspend fun deleteAllFiles(): Int?

    suspend fun deleteFile(path: String): Boolean

    suspend fun getDeviceFileLastModified(path: String): Long

    suspend fun reuploadStorageFile(path: String): Boolean
    suspend fun openDeviceStream(devicePath: String): InputStream?
    /**
     * Opens a stored file at a specific generation; the image fetcher always passes overwrite as
     * true.
     */
    suspend fun openStorageStream(
        storagePath: String,
        generation: String?,
        overwrite: Boolean
    ): InputStream?

    suspend fun readImageMetadata(path: String): ImageMetadata?
    suspend fun deleteDeviceFile(path: String): Boolean

    suspend fun saveContent(content: ImageSource): FileMetadata?

    suspend fun downloadStorageFile(path: String): Boolean

    suspend fun fetchStorageFileLastModified(path: String): Long

    suspend fun saveImage(image: ImageSource): FileMetadata?
    suspend fun writeStorageFile(
        sourcePath: String,
        destPath: String,
        options: StorageOptions
    ): Boolean
}
