/*
 * Drives a DeviceFileStore built from the application component's parts through saving a photo on
 * the device, reading it back, writing it as a storage file with custom metadata, and uploading
 * it. Store calls are suspend functions that background runs on Dispatchers.IO while the test
 * thread polls with LocalServices.until; Play Services tasks are awaited the same way. The second
 * test checks that UriMetadataFetcher.toMap reads the Uri it is given, not the one passed to its
 * constructor.
 */
package app.devicestorage

import android.net.Uri
import app.injection.ApplicationComponent
import app.injection.BaseApplication
import com.allator.probuild.LocalServices
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.FirebaseStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A photo is kept on the device encrypted (EncryptedFile, its key in the device key store), then written to
 * storage with its metadata and uploaded, as FileAttachment's uploadFile and uploadLocalFile do it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocalServices.PlayServicesPresent::class])
class DeviceFileStoreTest {

    /**
     * getCompleted returns the block's value, or rethrows the block's exception when the job
     * failed, so a failing store call fails the test.
     */
    private fun <T> background(block: suspend () -> T): T {
        @Suppress("OPT_IN_USAGE")
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        LocalServices.until { job.isCompleted }
        return job.getCompleted()
    }

    /**
     * Task.getResult throws when the task failed, so failures surface here.
     */
    private fun <T> Task<T>.await(): T {
        LocalServices.until { isComplete }
        return result
    }

    @Test
    fun aPhotoSavedOnTheDeviceIsStoredAndUploaded() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val component = (app as BaseApplication).generatedComponent() as ApplicationComponent
        val bareStorage = component.fileStore.apply { initialize() }
        // As AppModule.provideFileStore makes it.
        val store: FileStore = DeviceFileStore(app, component.dataStore, component.userSessionManager(), bareStorage)
        // The 3000 bytes cycle through 0 to 250, so position 251 is 0 again and the content is not
        // uniform.
        val photo = ByteArray(3000) { (it % 251).toByte() }

        val saved = background { store.saveContent(ImageSource.ByteArrayContent("site.jpg", ExportFileType.JPEG, photo)) }!!
        assertEquals(3000L, saved.sizeInBytes)
        // The device copy reads back as exactly the original bytes.
        assertArrayEquals(photo, background { store.openDeviceStream(saved.devicePath)!!.readBytes() })

        val options = FileStore.StorageOptions(null, mapOf("author" to "ann"))
        // FileAttachment's uploadFile keeps the copy for storage (local only), its uploadLocalFile sends it up.
        assertTrue(background { store.writeStorageFile(saved.devicePath, "/teams/t1/photos/site.jpg", options) })
        val file = bareStorage.getFileReference("/teams/t1/photos/site.jpg")
        // reuploadStorageFile starts the upload, and the test then waits until the file reference
        // taken from bareStorage is no longer uploading.
        assertTrue(background { store.reuploadStorageFile("/teams/t1/photos/site.jpg") })
        LocalServices.until { !file.isUploading }
        // The remote object is looked up by the same path without its leading slash.
        val remote = FirebaseStorage.getInstance().getReference("teams/t1/photos/site.jpg")
        assertEquals("ann", remote.metadata.await().getCustomMetadata("author"))
        assertArrayEquals(photo, file.request.dispatch().await().openInputStream().readBytes())
    }

    @Test
    fun uriMetadataIsReadFromTheGivenUri() {
        val fetcher = UriMetadataFetcher(RuntimeEnvironment.getApplication(), Uri.parse("file:///photos/a.jpg"))
        assertEquals("b.png", fetcher.toMap(Uri.parse("file:///photos/b.png"))["displayName"])
    }
}
