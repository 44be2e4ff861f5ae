/*
 * A WorkManager worker that gets a ConnectionManager through a Hilt entry point and calls wakeUp
 * on it. It then completes its future with success thirty seconds later on the main looper. If the
 * work has been stopped by then, this code does not set the future.
 */
package com.allator.probuild.app.common.model.workers

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import app.database.ConnectionManager
import dagger.hilt.EntryPoints

/**
 * Wakes up the database connection, then reports success after 30 seconds unless the work was stopped.
 */
class DatabaseWakeUpWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {

     override fun startWork(): ListenableFuture<Result> {
        return CallbackToFutureAdapter.getFuture { completer ->

            val appContext = applicationContext
            val dbEntryPoint = EntryPoints.get(appContext, DatabaseEntryPoint::class.java)

            dbEntryPoint.database.wakeUp()

            val handler = Handler(Looper.getMainLooper())

            val runnable = Runnable {
                if(!isStopped) {
                    completer.set(Result.success())
                }
            }
            
            // The delay is 30000 ms. The posted runnable is not removed when the work stops, so it
            // still runs and checks isStopped.
            handler.postDelayed(runnable, 30000)
            
        }
    }

    interface DatabaseEntryPoint {

        val database: ConnectionManager

    }

}
