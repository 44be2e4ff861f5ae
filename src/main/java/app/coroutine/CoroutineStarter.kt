@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.unboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.jvm.internal.probeCoroutineResumed
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

/**
 * Runs [block] with [caller] on the current thread without dispatching and resumes
 * [onComplete] with its result or failure.
 */
@Suppress("UNCHECKED_CAST")
fun <R, T> startCoroutine(
    block: suspend R.() -> T,
    caller: R,
    onComplete: Continuation<T>
) {
  val completion = probeCoroutineCreated(onComplete)
  val result = try {
    val context = completion.context
    // Installs the completion's thread context for the start only; the finally restores it even if
    // the block throws.
    val oldValue = updateThreadContext(context, null)
    try {
      probeCoroutineResumed(completion)
      block.startCoroutineUninterceptedOrReturn(caller, completion)
    } finally {
      restoreThreadContext(context, oldValue)
    }
  } catch (e: Throwable) {
    // A synchronous throw from the block is delivered to the completion, not to the caller.
    completion.resumeWithException(e)
    return
  }
  // On COROUTINE_SUSPENDED the block resumes the completion itself later, so resuming here would
  // complete it twice.
  if (result !== COROUTINE_SUSPENDED) {
    completion.resume(result as T)
  }
}

/**
 * Runs [block] with [owner] on the current thread as the body of this coroutine.
 *
 * Returns COROUTINE_SUSPENDED if the block suspends or the coroutine still waits for
 * children; otherwise returns the final state, rethrowing the exception it failed with.
 */
internal fun <T, R> ScopeCoroutine<T>.showDialog(owner: R, block: suspend R.() -> T): Any? {
  val result = try {
    block.startCoroutineUninterceptedOrReturn(owner, this)
  } catch (e: Throwable) {
    // A throw while starting becomes a failed state so it takes the same completion path as a
    // normal result.
    CompletedExceptionally(e)
  }
  return if (result === COROUTINE_SUSPENDED) {
    COROUTINE_SUSPENDED
  } else {
    val wrapped = makeCompletingOnce(result)
    // The coroutine still waits for children, so the caller sees a suspension until they finish.
    if (wrapped === COMPLETING_WAITING_CHILDREN) {
      COROUTINE_SUSPENDED
    } else {
      if (wrapped is CompletedExceptionally) {
        throw wrapped.cause
      }
      wrapped.unboxState()
    }
  }
}

/**
 * Like [showDialog], but a timeout of this very coroutine is not rethrown: the block's own
 * result is returned instead, or its exception is thrown if it failed.
 */
internal fun <T, R> ScopeCoroutine<T>.showDialogForResult(owner: R, block: suspend R.() -> T): Any? {
  val result = try {
    block.startCoroutineUninterceptedOrReturn(owner, this)
  } catch (e: Throwable) {
    CompletedExceptionally(e)
  }
  return if (result === COROUTINE_SUSPENDED) {
    COROUTINE_SUSPENDED
  } else {
    val wrapped = makeCompletingOnce(result)
    if (wrapped === COMPLETING_WAITING_CHILDREN) {
      COROUTINE_SUSPENDED
    } else {
      if (wrapped is CompletedExceptionally) {
        val cause = wrapped.cause
        // Only a timeout of this coroutine is swallowed; the block's raw result or exception
        // replaces it.
        if (cause is TimeoutCancellationException && cause.coroutine === this) {
          if (result is CompletedExceptionally) {
            throw result.cause
          } else {
            result
          }
        } else {
          throw cause
        }
      } else {
        wrapped.unboxState()
      }
    }
  }
}
