/*
 * WorkManager worker that uploads install referrer data. createInputData stores the referrer as
 * JSON under a fixed key. startWork bridges a CancellableTask upload into a ListenableFuture
 * through CallbackToFutureAdapter. The upload's success or failure listener completes the future,
 * and onStopped cancels the pending task.
 */
package com.allator.probuild.app.attribution.model.workers

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import dagger.hilt.EntryPoints
import app.injection.AppSettings
import app.referrer.ReferrerUploadRequest
import com.google.common.util.concurrent.ListenableFuture
import com.allator.probuild.app.data.attribution.InstallReferrer
import com.allator.probuild.app.util.JsonUtils
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import tasks.CancellableTask

class AttributionUploadWorker(context: Context, params: WorkerParameters) :
  ListenableWorker(context, params) {

  /**
   * Kept so onStopped can cancel an upload that is still running.
   */
  private var uploadTask: CancellableTask? = null

  /**
   * Lets the worker look up AppSettings from the singleton component through EntryPoints.
   */
  @EntryPoint
  @InstallIn(SingletonComponent::class)
  interface Dependencies {
    val dataStore: AppSettings
  }

  companion object {
    private fun startUpload(
      worker : AttributionUploadWorker,
      completer: CallbackToFutureAdapter.Completer<Result>,
    ) : Any?{
      // The key must match the one written in createInputData.
      val installReferrer = JsonUtils.fromJsonString<InstallReferrer>(worker.inputData.getString("EXTRA_INSTALL_REFERRER"), InstallReferrer::class.java)
      val ctx = worker.applicationContext
      val dataStore = EntryPoints.get(
        ctx,
        Dependencies::class.java,
      ).dataStore
      // The success listener completes the future with Result.success().
      worker.uploadTask = CancellableTask.wrap(ReferrerUploadRequest(worker.applicationContext, dataStore, installReferrer)).apply {
        addOnSuccessListener {
          completer.set(Result.success())
        }
      }

      // The failure listener completes with Result.failure(). CallbackToFutureAdapter uses this
      // return value only as a debug tag.
      return worker.uploadTask?.addOnFailureListener { _ ->
            completer.set(Result.failure())
          }
    }
    /**
     * Writes the referrer as JSON under the key that startUpload reads back.
     */
    fun createInputData(installReferrer: InstallReferrer): Data =
      Data.Builder()
        .putString(
          "EXTRA_INSTALL_REFERRER",
          JsonUtils.toJson(installReferrer),
        )
        .build()
  }

  override fun startWork(): ListenableFuture<Result> {
    val worker = this
    return CallbackToFutureAdapter.getFuture { completer -> startUpload(worker, completer) }
  }


  /**
   * Clearing the field after cancelling stops a second stop from cancelling the same task again.
   */
  override fun onStopped() {
    uploadTask?.cancel()
    uploadTask = null
  }
}
