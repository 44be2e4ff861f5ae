/*
 * Wraps a continuation as a callback that resumes it successfully; invoke only once.
 */
package app.crypto

import kotlin.coroutines.Continuation

class ContinuationCallback<T>(
    private val continuation: Continuation<T>
) : (T) -> Unit {
    override fun invoke(result: T) {
        continuation.resumeWith(Result.success(result))
    }
}
