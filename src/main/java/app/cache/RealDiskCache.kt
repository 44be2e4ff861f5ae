/*
 * Adapts a DiskLruCache journal to the DiskCache interface. Every lookup or edit first hashes the
 * caller's key. The journal's snapshots and editors are then wrapped so that value index 0 is the
 * metadata file and index 1 is the data file. One journal is built per instance, and its size
 * limit and dispatcher come from the constructor.
 */
package app.cache

import kotlinx.coroutines.CoroutineDispatcher
import okio.ByteString.Companion.encodeUtf8
import okio.FileSystem
import okio.Path

internal class RealDiskCache(
    val maxSize: Long,
    val directory: Path,
    override val fileSystem: FileSystem,
    dispatcher: CoroutineDispatcher,
) : DiskCache {

    /**
     * valueCount = 2 gives each entry exactly the two files that the wrappers below read through
     * indices 0 and 1.
     */
    private val journal = DiskLruCache(
        fileSystem = fileSystem,
        directory = directory,
        taskRunner = dispatcher,
        maxSize = maxSize,
        appVersion = 1,
        valueCount = 2
    )

    // Entries are stored under the SHA-256 of the key.
    private fun hashKey(key: String): String {
        // The hex form of the digest is always 64 characters, whatever the key's length or
        // characters.
        return key.encodeUtf8().sha256().hex()
    }

    override fun get(key: String): DiskCache.Snapshot? {
        // A null from the journal is returned as null; any other snapshot is wrapped.
        return journal[hashKey(key)]?.let(::SnapshotImpl)
    }

    override fun edit(key: String): DiskCache.Editor? {
        // A null from journal.open is returned as is, so callers must handle not getting an
        // editor.
        return journal.open(hashKey(key))?.let(::EditorImpl)
    }

    companion object

    private class SnapshotImpl(
        val snapshot: DiskLruCache.DiskLruCacheSnapshot,
    ) : DiskCache.Snapshot {

        override val metadata: Path
            get() = snapshot.file(0)

        override val data: Path
            get() = snapshot.file(1)

        /**
         * Starts the edit through the wrapped snapshot itself, and keeps a null result as null.
         */
        override fun edit(): DiskCache.Editor? = snapshot.edit()?.let(::EditorImpl)

        override fun close() = snapshot.close()
    }

    private class EditorImpl(
        val editor: DiskLruCache.DiskLruCacheEditor,
    ) : DiskCache.Editor {

        override val metadata: Path
            get() = editor.file(0)

        override val data: Path
            get() = editor.file(1)

        /**
         * Wraps the editor's snapshot in the same SnapshotImpl that get returns.
         */
        override fun newSnapshot(): DiskCache.Snapshot? = editor.newSnapshot()?.let(::SnapshotImpl)

        override fun abort() = editor.abort()
    }
}
