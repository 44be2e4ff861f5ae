/*
 * Opens a file's bytes for Glide away from the calling thread. loadData launches a job on the IO
 * dispatcher that opens a device or storage stream and hands it to the callback, or reports the
 * exception. The stream is kept in a field so that cleanup can cancel the scope and then close it.
 */
package app.devicestorage

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.allator.probuild.app.common.data.FileReference
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * A custom Glide DataFetcher that streams the file data to Glide for decoding.
 */
class FileStreamFetcher(
    private val fileStore: FileStore,
    private val fileReference: FileReference,
) : DataFetcher<InputStream> {
    /**
     * Written by the background job and read by cleanup; null before opening and after cleanup.
     */
    private var stream: InputStream? = null
    /**
     * SupervisorJob keeps one failed child from cancelling the scope; cleanup cancels the whole
     * scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        scope.launch(Dispatchers.IO) {
            try {
                // Storage streams open at the reference's generation, with false as the third
                // argument.
                stream = when (val ref = fileReference) {
                    is FileReference.DeviceFileReference -> fileStore.openDeviceStream(ref.devicePath)
                    is FileReference.StorageFileReference -> fileStore.openStorageStream(
                        ref.storagePath, ref.generation, false
                    )
                }
                // Glide reads from this stream, which stays open until cleanup.
                callback.onDataReady(stream)
            } catch (e: Exception) {
                // Any exception, including one thrown from onDataReady, is reported to Glide as a
                // failed load.
                callback.onLoadFailed(e)
            }
        }
    }

    override fun cleanup() {
        // Cancels the job before closing the stream it may have set.
        scope.cancel()
        stream?.close()
        stream = null
    }

    override fun cancel() {}

    override fun getDataClass(): Class<InputStream> = InputStream::class.java

    /**
     * Reported as local data for both kinds of reference.
     */
    override fun getDataSource(): DataSource = DataSource.LOCAL
}
