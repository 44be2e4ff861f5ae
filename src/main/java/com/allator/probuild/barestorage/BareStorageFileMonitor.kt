/*
 * Runs a background job that first asks the storage manager to sync everything, then waits for any
 * Firebase Storage transfers still active and checks whether they all succeeded. Scheduler.enqueue
 * queues the job as unique work that needs a connected network. doWork gets the manager through a
 * Hilt entry point and blocks on both the sync and the transfers on the IO dispatcher. It returns
 * retry on any failed transfer, timeout or thrown error, so WorkManager keeps re-running it until
 * a pass completes cleanly.
 */
package com.allator.probuild.barestorage

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import logging.Logger2
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.google.android.gms.tasks.Tasks
import com.google.firebase.storage.FirebaseStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dagger.hilt.EntryPoints
import java.util.concurrent.TimeUnit

class BareStorageFileMonitor(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    companion object Scheduler {

        fun enqueue(context: Context) {
            Logger2.log("FileMonitor - enqueue worker")

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val request = OneTimeWorkRequest.Builder(BareStorageFileMonitor::class.java)
                .setConstraints(constraints)
                .build()

            // APPEND_OR_REPLACE chains this request after any unfinished "fileMonitor" work, or
            // starts a new chain if the earlier one failed or was cancelled, so repeated calls
            // queue passes instead of dropping them.
            WorkManager.getInstance(context)
                .enqueueUniqueWork("fileMonitor", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
        }
    }

    interface FileMonitorEntryPoint {
        fun getStorageManager(): BareStorageManager
    }

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            try {
                val entryPoint = EntryPoints.get(
                    applicationContext, FileMonitorEntryPoint::class.java
                )

                // Tasks.await blocks the thread, which is why the whole body runs on
                // Dispatchers.IO; a failed sync surfaces as an exception that is caught below.
                Tasks.await(entryPoint.getStorageManager().syncAll())

                val downloads = FirebaseStorage.getInstance().reference.activeDownloadTasks
                val uploads = FirebaseStorage.getInstance().reference.activeUploadTasks
                val all = downloads + uploads

                Logger2.log("FileMonitor - downloading=${downloads.size} & uploading=${uploads.size}")

                // whenAllComplete finishes once every task ends, whether it succeeded or not, and
                // finishes at once for an empty list; that is why each task's isSuccessful is
                // checked afterwards.
                Tasks.await(Tasks.whenAllComplete(all), 480, TimeUnit.SECONDS)

                val failedDownloads = downloads.filter { !it.isSuccessful }
                val failedUploads = uploads.filter { !it.isSuccessful }

                if (failedDownloads.isNotEmpty() || failedUploads.isNotEmpty()) {
                    failedDownloads.forEach {
                        Logger2.log("FileMonitor - failed to download ${it.snapshot.storage.path}. Retrying...")
                    }
                    failedUploads.forEach {
                        Logger2.log("FileMonitor - failed to upload ${it.snapshot.storage.path}. Retrying...")
                    }
                    Logger2.log("FileMonitor - failedDownloads=${failedDownloads.size} failedUploads=${failedUploads.size}")
                    Result.retry()
                } else {
                    Logger2.log("FileMonitor - completed")
                    Result.success()
                }

            } catch (e: java.util.concurrent.TimeoutException) {
                Logger2.logError(e, "FileMonitor - failed wait for all active tasks with timeout. Retrying...")
                Result.retry()

            } catch (t: Throwable) {
                Logger2.logError(t, "FileMonitor - failed wait for all active tasks with unknown error. Retrying...")
                Result.retry()

            }
        }
    }
}
