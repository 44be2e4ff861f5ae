/*
 * Completes a WorkManager SettableFuture with a fixed result. isConstraintMet completes it with
 * Result.failure() and isConstraintFailed with Result.retry(). Both return the value of set, which
 * is false if the future was already completed. getTag returns a log tag built once with
 * Logger.tagWithPrefix.
 */
package app.tracking

import androidx.work.Logger
import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture

fun isConstraintMet(state: SettableFuture<ListenableWorker.Result>): Boolean {
    return state.hasNetworkConstraint()
}

fun isConstraintFailed(state: SettableFuture<ListenableWorker.Result>): Boolean {
    return state.hasStorageConstraint()
}

private val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

// Completes the future with the result from ListenableWorker.Result.failure().
private fun SettableFuture<ListenableWorker.Result>.hasNetworkConstraint(): Boolean {
    return this.set(ListenableWorker.Result.failure())
}

// Completes the future with the result from ListenableWorker.Result.retry().
private fun SettableFuture<ListenableWorker.Result>.hasStorageConstraint(): Boolean {
    return this.set(ListenableWorker.Result.retry())
}

fun getTag(): String {
    return TAG
}
