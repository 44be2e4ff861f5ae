/*
 * Builds a Glide cache key for a file reference whose identity includes the file's last-modified
 * time, so a file that changes gets a new key. The time is looked up once, lazily, from the
 * FileStore inside runBlocking, the first time equals, hashCode or the digest needs it. The digest
 * then takes the reference's string form followed by the time as eight bytes.
 */
package app.devicestorage

import com.bumptech.glide.load.Key
import com.allator.probuild.app.common.data.FileReference
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Objects
import kotlinx.coroutines.runBlocking

/**
 * Two keys are equal only when both the reference and the derived last-modified time match.
 */
class FileCacheKey(
    private val fileStore: FileStore,
    private val fileReference: FileReference
) : Key {

    /**
     * Computed at most once per key; the first access blocks the calling thread until the store
     * answers.
     */
    private val lastModified by lazy {
        runBlocking {
            return@runBlocking when (val ref = fileReference) {
                is FileReference.DeviceFileReference -> fileStore.getDeviceFileLastModified(ref.devicePath)
                is FileReference.StorageFileReference -> fileStore.fetchStorageFileLastModified(ref.storagePath)
            }
        }
    }

    /**
     * Example: 1 becomes the eight bytes 00 00 00 00 00 00 00 01.
     */
    private fun longToBytes(value: Long): ByteArray {
        val buffer =
            ByteBuffer.allocate(java.lang.Long.BYTES)
        // Store the long in network byte order (big-endian)
        buffer.putLong(value)
        return buffer.array()
    }

    /**
     * The reference text comes first and the time bytes second; changing either one gives a
     * different disk key.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(fileReference.toString().toByteArray())
        messageDigest.update(longToBytes(lastModified))
    }

    override fun equals(other: Any?): Boolean {
        return if (other is FileCacheKey) {
            fileReference == other.fileReference && lastModified == other.lastModified
        } else {
            false
        }
    }

    /**
     * Hashes the same two fields that equals compares, so equal keys get equal hashes.
     */
    override fun hashCode(): Int {
        return Objects.hash(fileReference, lastModified)
    }
}
