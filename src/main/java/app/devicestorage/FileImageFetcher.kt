/*
 * Supplies Coil image requests with streams from a FileStore, either as device files or as stored
 * files at a given generation. Each of the two nested factories builds a fetcher. The storage
 * factory always grants file access. The content factory grants it only when the view item's
 * onDevice flag is set. fetch fails with FileNotFoundException when access is denied or when the
 * store returns no stream. Otherwise it hands the stream to Coil as a buffered source marked as
 * read from disk.
 */
package app.devicestorage

import android.content.Context
import app.model3.FileInfoViewData
import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import com.allator.probuild.app.common.data.FileReference
import com.allator.probuild.app.common.data.toFileReference
import java.io.FileNotFoundException
import okio.buffer
import okio.source

class FileImageFetcher(
    private val context: Context,
    private val fileStore: FileStore,
    private val allowFileAccess: Boolean,
    private val data: FileReference,
) : Fetcher {
    override suspend fun fetch(): SourceResult {

        // This check runs before any open call, so a denied reference never reaches the store.
        if (!allowFileAccess) {
            throw FileNotFoundException(data.toString())
        }

        // The when covers both reference kinds, and a null from either open call falls through to
        // the elvis throw below.
        val stream = when(val d = data) {
            is FileReference.DeviceFileReference -> {
                fileStore.openDeviceStream(d.devicePath)
            }
            is FileReference.StorageFileReference -> {
                // The generation may be null and is passed through as given, while overwrite is
                // always true on this path.
                fileStore.openStorageStream(d.storagePath, d.generation, true)
            }
        } ?: throw FileNotFoundException(data.toString())

        // The opened stream is not closed here; it passes into the returned ImageSource, and the
        // MIME type is left null.
        return SourceResult(
            source = ImageSource(stream.source().buffer(), context),
            mimeType = null,
            dataSource = DataSource.DISK
        )
    }


    /**
     * Accepts any FileReference directly and never withholds access, so failures come only from
     * the store.
     */
    class StorageFetcherFactory(
        private val context: Context,
        private val fileStore: FileStore,
    ) : Fetcher.Factory<FileReference> {

        override fun create(
            data: FileReference,
            options: Options,
            imageLoader: ImageLoader,
        ): Fetcher? {
            return createFetcher(data, options, imageLoader)
        }


        private fun createFetcher(
            data: FileReference,
            options: Options,
            imageLoader: ImageLoader,
        ): Fetcher? {
            return FileImageFetcher(
                context = context,
                fileStore = fileStore,
                allowFileAccess = true,
                data = data
            )
        }
    }



    /**
     * Converts the view item to a reference first, and its onDevice flag decides access, so an
     * item with onDevice false always ends in FileNotFoundException.
     */
    class ContentFetcherFactory(
        private val context: Context,
        private val fileStore: FileStore,
    ) : Fetcher.Factory<FileInfoViewData> {

        override fun create(
            data: FileInfoViewData,
            options: Options,
            imageLoader: ImageLoader,
        ): Fetcher? {
            return createFetcher(data, options, imageLoader)
        }


        private fun createFetcher(
            data: FileInfoViewData,
            options: Options,
            imageLoader: ImageLoader,
        ): Fetcher? {
            val reference = data.toFileReference()

            return FileImageFetcher(
                context = context,
                fileStore = fileStore,
                allowFileAccess = data.onDevice,
                data = reference
            )
        }
    }
}
