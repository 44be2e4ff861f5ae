/*
 * Uploads a file with custom metadata through BareStorageManager and checks that metadata on the
 * FirebaseStorage reference for the same path. It then downloads the file back through the manager
 * and compares its bytes and metadata. Every task is awaited by idling the Robolectric main
 * looper, so that callbacks posted there run on the test thread.
 */
package com.allator.probuild.barestorage

import android.app.Application
import androidx.startup.AppInitializer
import androidx.work.WorkManagerInitializer
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.FirebaseStorage
import files.MapConverter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** A file goes up through the storage manager with its metadata and comes back from the storage with it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BareStorageManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** WorkManager starts as the app's startup provider starts it (once a JVM, whichever test comes first). */
    @Before
    fun workManager() {
        AppInitializer.getInstance(app).initializeComponent(WorkManagerInitializer::class.java)
    }

    /**
     * Polls for up to 10 seconds, idling the main looper every 10 ms, until the task is complete
     * and done() also holds. The done() check lets a caller wait on flags the manager keeps apart
     * from the task, such as isUploading. A task that failed or never completed throws an
     * AssertionError with the task's exception as its cause.
     */
    private fun <T> Task<T>.awaitOnMain(done: () -> Boolean = { true }): T? {
        val end = System.currentTimeMillis() + 10_000
        while (!(isComplete && done()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(); Thread.sleep(10)
        }
        return if (isSuccessful) result else throw AssertionError("task not done", exception)
    }

    @Test
    fun storesAFileWithItsMetadataAndReadsItBack() {
        val storage = BareStorageManager(app).apply { initialize() }
        val file = storage.getFileReference("/teams/t1/files/report.txt")
        val author = MapConverter<Any> { mapOf("author" to "ann") }
        file.request.upload("site report".toByteArray(), author).awaitOnMain { !file.isUploading }

        // The manager was given the path with a leading slash, and the test expects the same file
        // at the path without it.
        val remote = FirebaseStorage.getInstance().getReference("teams/t1/files/report.txt")
        assertEquals("ann", remote.metadata.awaitOnMain()!!.getCustomMetadata("author"))

        val read = file.request.dispatch().awaitOnMain { !file.isDownloading }!!
        assertFalse(file.isDownloading)
        assertEquals("site report", read.openInputStream().reader().readText())
        assertEquals("ann", read.customMetadata["author"])
    }
}
