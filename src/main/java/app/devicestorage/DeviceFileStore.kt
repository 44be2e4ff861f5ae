package app.devicestorage

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKey
import app.database.UserSessionManager
import app.crypto2.StringEncryptor
import app.documents.sync.FileContentTransformer
import app.injection.AppSettings
import app.model.UriMetadata
import com.google.android.gms.tasks.Tasks
import com.allator.probuild.app.common.data.FileMetadata
import com.allator.probuild.app.common.data.ImageMetadata
import com.allator.probuild.barestorage.BareStorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger2
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

/**
 * Implements FileStore with two local directories and the bare storage manager. Device files are
 * kept encrypted under filesDir/secure, shareable images are kept unencrypted under
 * cacheDir/share, and remote files are handled by awaiting getFileReference requests with
 * Tasks.await. Every public method runs inside runOnIo, so a failure comes back as null, false or
 * -1 instead of an exception.
 */
class DeviceFileStore(
    private val context: Context,
    private val appSettings: AppSettings,
    private val users: UserSessionManager,
    private val bareStorage: BareStorageManager
) : FileStore {
    /**
     * Each directory is created with mkdirs the first time it is used, and later calls reuse the
     * same File.
     */
    private val cacheDirLazy by lazy { createShareDirectory() }
    private val secureDirLazy by lazy { createSecureDirectory() }

    /**
     * FileProvider builds the content Uri only for files under paths that the provider
     * configuration for this authority exposes. For any other file, getUriForFile throws.
     */
    private fun toContentUri(file: File): Uri {
        return FileProvider.getUriForFile(
            context,
            appSettings.fileProviderAuthority,
            file
        )
    }

    /**
     * Returns the number of bytes read from the source, which is the plaintext size. When encrypt
     * is true, the file on disk is larger than that.
     */
    private fun copyStreamToFile(
        stream: InputStream,
        file: File,
        overwrite: Boolean,
        encrypt: Boolean
    ): Long {
        // Deleting first is required for encrypted writes, because EncryptedFile.openFileOutput
        // refuses to open a file that already exists. With overwrite false, an encrypted write to
        // an existing file therefore fails, while a plain write simply truncates it.
        if (overwrite && file.exists()) {
            Logger2.info(
                "Overwriting file ${file.absolutePath}"
            )
            file.delete()
        }
        // The inner use closes the caller's stream as well, so callers such as saveFile get back a
        // consumed, closed stream. Closing the outer stream flushes the buffer into the file.
        var copied = file.createOutputStream(encrypt)
            .buffered().use { outputStream ->
                stream.buffered().use { inputStream ->
                    inputStream.copyTo(out = outputStream)
                }
            }
        // A source with no bytes counts as a failure: error throws, and runOnIo turns that into
        // null.
        if (copied <= 0) error("Didn't copy any bytes")
        // Integer division rounds down, so for example 5000 bytes is logged as 4kb.
        Logger2.info(
            "Copied ${(copied / 1024)}kb to ${file.absolutePath}"
        )
        return copied
    }

    private fun createUuid(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * Rejects any name whose canonical path leaves this directory, such as "../x" or an absolute
     * path. The trailing separator in basePath stops a sibling like "share2/x" from matching the
     * prefix "share", and it also rejects "." because that resolves to the directory itself.
     */
    private fun File.resolveInside(name: String): File {
        val file = resolve(name)
        val basePath = canonicalPath + File.separator
        if (!file.canonicalPath.startsWith(basePath)) {
            error("Invalid file name $name")
        }
        return file
    }

    /**
     * Each call wraps the file in a new EncryptedFile, so reading only works if the file was
     * written through buildEncryptedFile.
     */
    private fun File.openEncryptedInput(): InputStream {
        return buildEncryptedFile().openFileInput()
    }

    private fun File.openEncryptedOutput(): OutputStream {
        return buildEncryptedFile().openFileOutput()
    }

    // Runs the block on the IO dispatcher; any failure is logged and yields null.
    private suspend fun <T> runOnIo(block: suspend CoroutineScope.() -> T): T? {
        return withContext(Dispatchers.IO) {
            try {
                block()
            } catch (e: Throwable) {
                Logger2.error(e, "Failed IO task")
                null
            }
        }
    }

    /**
     * Chooses the EncryptedFile writer when encrypt is true and a plain FileOutputStream
     * otherwise.
     */
    private fun File.createOutputStream(encrypt: Boolean): OutputStream {
        return if (encrypt) {
            openEncryptedOutput()
        } else {
            outputStream()
        }
    }

    private fun createSecureDirectory(): File {
        return File(context.filesDir, "secure").apply {
            if (!exists()) mkdirs()
        }
    }

    private fun createShareDirectory(): File {
        return File(context.cacheDir, "share").apply {
            if (!exists()) mkdirs()
        }
    }

    /**
     * MasterKey.Builder is given no alias, so it uses the library's default key alias. Every call
     * therefore reaches the same Keystore key, and files written earlier can still be decrypted.
     */
    private fun File.buildEncryptedFile(): EncryptedFile {
        return EncryptedFile.Builder(
            context,
            this,
            MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build(),
            EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
        ).build()
    }

    /**
     * Writes data, encrypted, to secure/devicePath and returns a copy of the metadata carrying the
     * real byte count. Set overwrite to replace an existing file, because the encrypted writer
     * refuses files that already exist.
     */
    override suspend fun saveFile(
        metadata: FileMetadata,
        data: InputStream,
        overwrite: Boolean
    ): FileMetadata? {
        return runOnIo {
            val file = secureDirLazy.resolve(metadata.devicePath)
            val bytes = copyStreamToFile(
                data,
                file,
                overwrite = overwrite,
                encrypt = true
            )
            metadata.copy(sizeInBytes = bytes)
        }
    }

    /**
     * Deletes the top-level entries of both directories and returns how many it listed; for
     * example, 3 secure files and 2 shared files give 5. If either listFiles returns null, the
     * method returns null before deleting anything. If a deletion fails midway, the method returns
     * null, but the entries already deleted stay gone.
     */
    override suspend fun deleteAllFiles(): Int? {
        return runOnIo {
            (secureDirLazy.listFiles()?.asIterable() ?: return@runOnIo null)
                .plus(cacheDirLazy.listFiles()?.asIterable() ?: return@runOnIo null)
                .also { list ->
                    list.forEach {
                        if (it.exists() && !it.delete()) {
                            error("Failed to delete ${it.path}")
                        }
                    }
                }
                .size
        }
    }

    /**
     * Returns true only if the remote delete task completes without throwing.
     */
    override suspend fun deleteFile(path: String): Boolean {
        return runOnIo {
            val file = bareStorage.getFileReference(path)
            Tasks.await(file.request.delete())
            true
        } ?: false
    }

    /**
     * The -1 result only covers exceptions. A missing file yields 0, because File.lastModified
     * returns 0 for a file that does not exist.
     */
    override suspend fun getDeviceFileLastModified(path: String): Long {
        return runOnIo {
            secureDirLazy.resolve(path).lastModified()
        } ?: -1
    }

    /**
     * Dispatches the request with tag and overwrite, then waits for the result. A file that is
     * missing, deleted or not stored locally gives null in both branches below: while it is still
     * downloading, null comes back quietly, and otherwise the error is logged first.
     */
    override suspend fun openStorageStream(
        path: String,
        tag: String?,
        overwrite: Boolean
    ): InputStream? {
        return runOnIo {
            val file = bareStorage.getFileReference(path)
            val metadata = Tasks.await(
                file
                    .request
                    .setTag(tag)
                    .setOverwrite(overwrite)
                    .dispatch()
            )
            if (metadata == null || metadata.isDeleted || !metadata.isStoredLocally) {
                if (!file.isDownloading) {
                    error("$path not found")
                }
                return@runOnIo null
            }
            var stream = metadata.openInputStream()
            // Only files whose custom metadata has ivData are decrypted with the current user's
            // team encryptor. If decryptInputStream returns null, the raw stream is returned
            // instead.
            val iv = metadata.customMetadata?.get("ivData") as String?
            if (iv != null) {
                stream = users.currentUser.teamDataEncryptor.decryptInputStream(
                    stream,
                    iv
                ) ?: stream
            }
            return@runOnIo stream
        }
    }

    /**
     * Opens the device file twice, because decodeStream consumes the first stream and
     * ExifInterface needs to read from the start.
     */
    override suspend fun readImageMetadata(path: String): ImageMetadata? {
        return runOnIo {
            val options = BitmapFactory.Options()
            (openDeviceStream(
                path,
            ) ?: error("Failed to decode bounds $path")).use {
                // Bounds-only decoding fills outWidth and outHeight without allocating the bitmap.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(it, Rect(), options)
            }
            val orientation = (openDeviceStream(
                path,
            ) ?: error("Failed to decode orientation $path")).use {
                val exif = ExifInterface(it)
                exif.getAttributeInt(
                    "Orientation",
                    ExifInterface.ORIENTATION_NORMAL
                )
            }
            // Only 90 and 270 degree rotations swap the sides. For example, a 4000x3000 image with
            // ORIENTATION_ROTATE_90 is reported as 3000 wide and 4000 high. Transpose and
            // transverse orientations keep the stored order.
            val rotated = orientation == ExifInterface.ORIENTATION_ROTATE_90
                    || orientation == ExifInterface.ORIENTATION_ROTATE_270
            ImageMetadata(
                if (rotated) options.outHeight else options.outWidth,
                if (rotated) options.outWidth else options.outHeight
            )
        }
    }

    /**
     * Returns true only if the reupload task completes without throwing.
     */
    override suspend fun reuploadStorageFile(path: String): Boolean {
        return runOnIo {
            val file = bareStorage.getFileReference(path)
            Tasks.await(file.request.reupload())
            true
        } ?: false
    }

    /**
     * The stream decrypts as it is read, and the caller must close it.
     */
    override suspend fun openDeviceStream(path: String): InputStream? {
        return runOnIo {
            secureDirLazy.resolve(path).openEncryptedInput()
        }
    }

    /**
     * A file that does not exist counts as success. Only a delete call that fails returns false.
     */
    override suspend fun deleteDeviceFile(path: String): Boolean {
        return runOnIo {
            Logger2.info("Deleting device file $path")
            val file = secureDirLazy.resolve(path)
            if (file.exists() && !file.delete()) {
                error("Failed to delete $path")
            }
            true
        } ?: false
    }

    /**
     * A random UUID name means a new file never collides with an existing one, so overwrite can
     * stay false.
     */
    override suspend fun saveContent(content: ImageSource): FileMetadata? {
        val newName = createUuid()
        return runOnIo {
            when (content) {
                is ImageSource.ByteArrayContent -> {
                    ByteArrayInputStream(content.data).use { inputStream ->
                        val bytes = copyStreamToFile(
                            inputStream,
                            File(secureDirLazy, newName),
                            overwrite = false,
                            encrypt = true
                        )
                        FileMetadata(
                            devicePath = newName,
                            filename = content.filename,
                            contentType = content.format.mimeType,
                            sizeInBytes = bytes
                        )
                    }
                }

                is ImageSource.UriContent -> {
                    val metadata = UriMetadata.fromUri(context, content.uri)
                    // If the resolver returns no stream, the safe call makes the whole result null
                    // without throwing.
                    context.contentResolver.openInputStream(content.uri)?.use { inputStream ->
                        val bytes = copyStreamToFile(
                            inputStream,
                            File(secureDirLazy, newName),
                            overwrite = false,
                            encrypt = true
                        )
                        FileMetadata(
                            devicePath = newName,
                            filename = metadata.filename,
                            contentType = metadata.contentType,
                            sizeInBytes = bytes
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns the lastModifiedTime of the dispatched request's result, or -1 if the request fails.
     */
    override suspend fun fetchStorageFileLastModified(path: String): Long {
        return runOnIo {
            val file = bareStorage.getFileReference(path)
            Tasks.await(
                file.request
                    .setOverwrite(true)
                    .dispatch()
            )
                .lastModifiedTime
        } ?: -1
    }

    /**
     * Returns true only if the dispatched request completes without throwing.
     */
    override suspend fun downloadStorageFile(path: String): Boolean {
        return runOnIo {
            val file = bareStorage.getFileReference(path)
            Tasks.await(file.request.dispatch())
            true
        } ?: false
    }

    /**
     * Unlike saveContent, this stores the file unencrypted under its own filename in the share
     * directory. Saving the same name again replaces the earlier file, and devicePath holds a
     * content Uri string rather than a relative path.
     */
    override suspend fun saveImage(content: ImageSource): FileMetadata? {
        return runOnIo {
            when (content) {
                is ImageSource.ByteArrayContent -> {
                    // resolveInside rejects filenames that would leave the share directory.
                    val file = cacheDirLazy.resolveInside(content.filename)
                    ByteArrayInputStream(content.data).use { inputStream ->
                        val bytes = copyStreamToFile(
                            inputStream,
                            file,
                            overwrite = true,
                            encrypt = false
                        )
                        FileMetadata(
                            devicePath = toContentUri(file).toString(),
                            filename = content.filename,
                            contentType = content.format.mimeType,
                            sizeInBytes = bytes
                        )
                    }
                }

                is ImageSource.UriContent -> {
                    val metadata = UriMetadata.fromUri(context, content.uri)
                    val file = cacheDirLazy.resolveInside(metadata.filename)
                    context.contentResolver.openInputStream(content.uri)?.use { inputStream ->
                        val bytes = copyStreamToFile(
                            inputStream,
                            file,
                            overwrite = true,
                            encrypt = false
                        )
                        FileMetadata(
                            devicePath = toContentUri(file).toString(),
                            filename = metadata.filename,
                            contentType = metadata.contentType,
                            sizeInBytes = bytes
                        )
                    }
                }
            }
        }
    }

    /**
     * Uploads the decrypted device file to storagePath and always overwrites. The content is
     * transformed with the team AES secret only when one is given, and the metadata is supplied
     * lazily through the lambda.
     */
    override suspend fun writeStorageFile(
        devicePath: String,
        storagePath: String,
        options: FileStore.StorageOptions
    ): Boolean {
        return runOnIo {
            Logger2.info("Copying device file $devicePath to $storagePath")
            openDeviceStream(devicePath).use { stream ->
                Tasks.await(
                    bareStorage
                        .getFileReference(storagePath)
                        .request
                        .setOverwrite(true)
                        .setTransformer(
                            options.teamAesSecret?.let {
                                FileContentTransformer(
                                    StringEncryptor(it)
                                )
                            }
                        )
                        .upload(stream) { options.metadata }
                )
            }
            true
        } ?: false
    }
}
