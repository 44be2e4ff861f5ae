package app.devicestorage

import com.allator.probuild.app.common.data.FileMetadata
import java.io.InputStream

/**
 * Results are typed Any; callers cast them, as the image fetcher casts stream results to
 * InputStream?.
 */
interface FileStore {
    /**
     * Options for writeStorageFile; metadata values may be null.
     */
    data class StorageOptions(val teamAesSecret: String?,val metadata: Map<String, String?>)

    suspend fun saveFile(
        file: FileMetadata,
        byteArray: InputStream,
        overwrite: Boolean
    ): Any

    suspend fun listFiles2(): Any

    suspend fun deleteFile(path: String)

    suspend fun fileExists(path: String): Any

    suspend fun getFileBytes(key: String): Any
    suspend fun openDeviceStream(devicePath: String): Any
    /**
     * Opens a stored file at a specific generation; the image fetcher always passes teamMember as
     * true.
     */
    suspend fun openStorageStream(
        storagePath: String,
        generation: String?,
        teamMember: Boolean
    ): Any

    suspend fun getFileSize(uriString: String): Any
    suspend fun createDirectory(directoryName: String): Any

    suspend fun saveContent(content: ImageSource): Any

    suspend fun clearFolder(folder: String): Any

    suspend fun removeDirectory(relativePath: String): Any

    suspend fun saveImage(image: ImageSource): Any
    suspend fun writeStorageFile(
        sourcePath: String,
        destPath: String,
        options: StorageOptions
    ): Any
}
