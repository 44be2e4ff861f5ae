package app.cache

import android.os.StatFs
import java.io.Closeable
import java.io.File
import kotlinx.coroutines.Dispatchers
import okio.FileSystem
import okio.Path
import okio.Path.Companion.toOkioPath

/**
 * An on-disk cache whose entries, looked up by key, each have a metadata file and a data file.
 */
interface DiskCache {
    /** The file system that holds the cache. */
    val fileSystem: FileSystem

    /**
     * Returns a snapshot of the entry named [key], or null.
     */
    operator fun get(key: String): Snapshot?

    /** Returns an editor for the entry named [key], or null. */
    fun edit(key: String): Editor?

    /** A snapshot from the cache. */
    interface Snapshot : Closeable {

        /** The metadata file. */
        val metadata: Path

        /** The data file. */
        val data: Path

        /** Returns an [Editor] for this entry, or null. */
        fun edit(): Editor?
    }

    /** An editor for the files of an entry. */
    interface Editor {

        /** The metadata file. */
        val metadata: Path

        /** The data file. */
        val data: Path

        /** Returns a [Snapshot] of the entry, or null. */
        fun newSnapshot(): Snapshot?

        /** Discards the edit. */
        fun abort()
    }

    /** Builds a configured [DiskCache]. */
    class Builder {

        private var directory: Path? = null
        private var maxSize = 0L
        private var fileSystem = FileSystem.SYSTEM
        /**
         * 0.02 means 2% of the volume; zero or below uses the fixed maxSize instead.
         */
        private var maxSizePercent = 0.02
        private var minimumMaxSize = 10L * MEGABYTE
        private var maximumMaxSize = 250L * MEGABYTE
        private var dispatcher = Dispatchers.IO

        /**
         * Sets the directory to use to store cache data.
         */
        fun directory(file: File) = directory(file.toOkioPath())

        /**
         * Sets the directory to use to store cache data.
         */
        fun directory(path: Path) = apply {
            directory = path
        }

        /**
         * Creates the cache.
         */
        fun build(): DiskCache {
            // build throws IllegalStateException until a directory is set.
            val directory = checkNotNull(directory) { "directory == null" }
            // A share of the disk, kept between the minimum and the maximum size.
            val maxSize = if (maxSizePercent > 0) {
                try {
                    // StatFs needs an existing path, so the directory is created first; mkdir
                    // creates only the last level.
                    val javaFile = directory.toFile().also { it.mkdir() }
                    val stats = StatFs(javaFile.absolutePath)
                    // Example: a 2 GiB volume gives about 41 MiB, kept as is; a 64 GiB volume
                    // gives about 1.28 GiB, clamped to 250 MiB.
                    val size = maxSizePercent * stats.blockCountLong * stats.blockSizeLong
                    size.toLong().coerceIn(minimumMaxSize, maximumMaxSize)
                } catch (_: Exception) {
                    // If the directory cannot be created or measured, the 10 MiB floor is used.
                    minimumMaxSize
                }
            } else {
                maxSize
            }

            return RealDiskCache(maxSize, directory, fileSystem, dispatcher)
        }

        private companion object {
            /**
             * Binary megabyte, so the 250 MiB ceiling is 262,144,000 bytes.
             */
            const val MEGABYTE = 1024L * 1024L
        }
    }
}
