/*
 * Wraps a Play services Task and filters its listener callbacks through a volatile canceled flag.
 * Each addOn…Listener overload registers a lambda on the inner task that forwards only while
 * cancel has not been called. Status and result getters delegate to the inner task, except
 * isCanceled, which reports the local flag. wrap runs a CancelToken on AsyncTask's thread pool and
 * keeps the token so cancel also flags it. The continuation overrides throw, and chain returns a
 * new wrapper around the continued task.
 */
package tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

public class CancellableTask extends Task<Object> {

    /**
     * Inner task that does the work; every getter and listener registration goes through it.
     */
    private final Task<Object> task;
    /**
     * Null when built without a token, in which case cancel only sets the local flag.
     */
    private final CancelToken token;
    /**
     * Volatile because cancel may run on one thread while callbacks read the flag on an executor,
     * an activity or the main thread.
     */
    private volatile boolean canceled;

    /**
     * Without a token, cancel only mutes callbacks and cannot reach the running work.
     */
    public CancellableTask(Task<Object> task) {
        this(null, task);
    }

    /**
     * Each notify helper checks the flag when the callback is delivered, so cancelling after the
     * inner task finished but before delivery still drops it. The helpers differ only in which
     * overload calls them.
     */
    private void notifyFailureOnActivity(OnFailureListener listener, Exception exception) {
        if (!canceled) {
            listener.onFailure(exception);
        }
    }

    private void notifySuccess(OnSuccessListener listener, Object result) {
        if (!canceled) {
            listener.onSuccess(result);
        }
    }

    private void notifySuccessOnExecutor(OnSuccessListener listener, Object result) {
        if (!canceled) {
            listener.onSuccess(result);
        }
    }

    private void notifySuccessOnActivity(OnSuccessListener listener, Object result) {
        if (!canceled) {
            listener.onSuccess(result);
        }
    }

    public static CancellableTask wrap(CancelToken token) {
        // Tasks.call runs token.call on AsyncTask's thread pool, and its return value or thrown
        // exception becomes the inner task's outcome.
        Task<Object> wrapped = Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, token);
        return new CancellableTask(token, wrapped);
    }

    private void notifyComplete(OnCompleteListener listener, Task task) {
        if (!canceled) {
            listener.onComplete(task);
        }
    }

    private void notifyCompleteOnExecutor(OnCompleteListener listener, Task task) {
        if (!canceled) {
            listener.onComplete(task);
        }
    }

    private void notifyCompleteOnActivity(OnCompleteListener listener, Task task) {
        if (!canceled) {
            listener.onComplete(task);
        }
    }

    private void notifyFailure(OnFailureListener listener, Exception exception) {
        if (!canceled) {
            listener.onFailure(exception);
        }
    }

    private void notifyFailureOnExecutor(OnFailureListener listener, Exception exception) {
        if (!canceled) {
            listener.onFailure(exception);
        }
    }

    /**
     * The continuation overrides throw UnsupportedOperationException, so continuing this wrapper
     * goes through chain instead.
     */
    @Override
    public Task continueWith(Continuation continuation) {
        throw new UnsupportedOperationException("continueWith is not implemented");
    }

    @Override
    public Task continueWithTask(Continuation continuation) {
        throw new UnsupportedOperationException("continueWith is not implemented");
    }

    @Override
    public Exception getException() {
        // Getters read the inner task, so after cancel, isComplete and getResult still reflect the
        // underlying work.
        return task.getException();
    }

    @Override
    public Object getResult() {
        return task.getResult();
    }

    @Override
    public boolean isCanceled() {
        // Only the local flag is read; the inner task's own cancellation state is not consulted.
        return this.canceled;
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public CancellableTask addOnCompleteListener(Activity activity, OnCompleteListener listener) {
        CancellableTask outer = this;

        // The inner task scopes this listener to the activity, so it is dropped when the activity
        // stops, as well as being muted after cancel.
        task.addOnCompleteListener(activity, task -> {
            outer.notifyCompleteOnActivity(listener, task);
        });
        // Returns this wrapper rather than the inner task, so further chained listener calls stay
        // filtered.
        return this;
    }

    @Override
    public CancellableTask addOnCompleteListener(OnCompleteListener listener) {
        CancellableTask outer = this;

        task.addOnCompleteListener(task -> {
            outer.notifyComplete(listener, task);
        });
        return this;
    }

    @Override
    public CancellableTask addOnCompleteListener(Executor executor, OnCompleteListener listener) {
        CancellableTask outer = this;
        task.addOnCompleteListener(executor, task -> {
            outer.notifyCompleteOnExecutor(listener, task);
        });
        return this;
    }

    @Override
    public CancellableTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        CancellableTask outer = this;
        task.addOnFailureListener(activity, exception -> {
            outer.notifyFailureOnActivity(listener, exception);
        });
        return this;
    }

    @Override
    public CancellableTask addOnFailureListener(OnFailureListener listener) {
        CancellableTask outer = this;

        task.addOnFailureListener(exception -> {
            outer.notifyFailure(listener, exception);
        });
        return this;
    }

    @Override
    public CancellableTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        CancellableTask outer = this;

        task.addOnFailureListener(executor, exception -> {
            outer.notifyFailureOnExecutor(listener, exception);
        });
        return this;
    }

    /**
     * Success continuations are likewise unsupported and throw.
     */
    @Override
    public Task onSuccessTask(SuccessContinuation continuation) {
        throw new UnsupportedOperationException("onSuccessTask is not implemented");
    }

    @Override
    public CancellableTask addOnSuccessListener(Activity activity, OnSuccessListener listener) {
        CancellableTask outer = this;
        task.addOnSuccessListener(activity, result -> {
            outer.notifySuccessOnActivity(listener, result);
        });
        return this;
    }

    @Override
    public CancellableTask addOnSuccessListener(OnSuccessListener listener) {
        CancellableTask outer = this;
        task.addOnSuccessListener(result -> {
            outer.notifySuccess(listener, result);
        });
        return this;
    }

    @Override
    public CancellableTask addOnSuccessListener(Executor executor, OnSuccessListener listener) {
        CancellableTask outer = this;
        task.addOnSuccessListener(executor, result -> {
            outer.notifySuccessOnExecutor(listener, result);
        });
        return this;
    }

    /**
     * The token is flagged first when present, then the wrapper. Callbacks not yet delivered are
     * suppressed, but the inner task itself still runs to completion.
     */
    public void cancel() {
        if (token != null) {
            token.cancel();
        }
        this.canceled = true;
    }

    public CancellableTask chain(Continuation continuation) {
        // The new wrapper has no token and its own flag, so cancelling this wrapper does not
        // silence listeners added to the chained one.
        Task<Object> next = task.continueWithTask(continuation);
        return new CancellableTask(next);
    }

    /**
     * The token may be null, but the task may not, since every getter and registration
     * dereferences it.
     */
    public CancellableTask(CancelToken token, Task<Object> task) {
        this.token = token;
        this.task = task;
    }

    @Override
    public Task continueWith(Executor executor, Continuation continuation) {
        throw new UnsupportedOperationException("continueWith is not implemented");
    }

    @Override
    public Task continueWithTask(Executor executor, Continuation continuation) {
        throw new UnsupportedOperationException("continueWithTask is not implemented");
    }

    @Override
    public Object getResult(Class type) {
        // The class is cast to a RuntimeException class so the inner getResult(Class) compiles; if
        // the inner task failed with an exception of that type, that exception is rethrown.
        return task.getResult((Class<RuntimeException>) type);
    }

    @Override
    public Task onSuccessTask(Executor executor, SuccessContinuation continuation) {
        throw new UnsupportedOperationException("onSuccessTask is not implemented");
    }
}
