/*
 * Starts the app's local services and uploads one file through the storage manager got from the
 * Hilt entry point. It then polls WorkManager for the unique work named "fileMonitor" and expects
 * its last entry to have succeeded.
 */
package com.allator.probuild.barestorage

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.allator.probuild.LocalServices
import dagger.hilt.EntryPoints
import files.MapConverter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An upload through the app's storage manager enqueues the file monitor, which runs until the transfers end. */
@RunWith(RobolectricTestRunner::class)
class BareStorageFileMonitorTest {

    @Test
    fun anUploadRunsTheFileMonitorToSuccess() {
        val app = RuntimeEnvironment.getApplication()
        LocalServices.start(app)
        val storage = EntryPoints.get(app, BareStorageFileMonitor.FileMonitorEntryPoint::class.java).getStorageManager()
        storage.getFileReference("/teams/t1/files/monitored.txt").request
            .upload("site report".toByteArray(), MapConverter<Any> { mapOf("author" to "ann") })

        val work = WorkManager.getInstance(app)
        fun monitor() = work.getWorkInfosForUniqueWork("fileMonitor").get()
        // The isNotEmpty check comes first because all() is true on an empty list, which would end
        // the wait before the work is enqueued.
        LocalServices.until { monitor().isNotEmpty() && monitor().all { it.state.isFinished } }
        assertEquals(WorkInfo.State.SUCCEEDED, monitor().last().state)
    }
}
