// Stand-in for the Firebase Storage SDK (com.google.firebase:firebase-storage), which no registry serves:
// objects are files on local disk in this JVM. Written from what the app calls; not the vendor's code.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Executor;

/**
 * A transfer copying one file to another on a background thread, in chunks, reporting progress. It is a
 * real play-services Task: every Task member passes to the task of a TaskCompletionSource.
 */
public abstract class StorageTask<ResultT> extends Task<ResultT> {
    /**
     * Every upload and download in the process shares this one daemon thread, so transfers run one
     * after another rather than side by side.
     */
    private static final ExecutorService TRANSFERS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "local-storage-transfer");
        t.setDaemon(true);
        return t;
    });

    private static final class Progress<T> {
        final Executor executor;
        final OnProgressListener<? super T> listener;

        Progress(Executor executor, OnProgressListener<? super T> listener) {
            this.executor = executor;
            this.listener = listener;
        }
    }

    final StorageReference reference;
    private final CancellationTokenSource cancellation = new CancellationTokenSource();
    private final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>(cancellation.getToken());
    private final List<Progress<ResultT>> progressListeners = new ArrayList<>();
    private volatile boolean cancelled;
    volatile long bytesTransferred;
    volatile long totalByteCount = -1;

    StorageTask(StorageReference reference) {
        this.reference = reference;
    }

    /** The snapshot of the transfer as it stands. */
    public abstract ResultT getSnapshot();

    abstract File from();

    abstract File to();

    /** Runs after the copy, on the transfer thread. */
    abstract void finish() throws IOException;

    void start() {
        synchronized (reference.storage) {
            reference.storage.active.add(this);
        }
        TRANSFERS.execute(this::run);
    }

    private void run() {
        try {
            File from = from();
            File to = to();
            if (!from.isFile()) {
                throw new java.io.FileNotFoundException("No file at " + from);
            }
            totalByteCount = from.length();
            File parent = to.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                int n;
                // Cancelling only stops the loop after the current 64 KB chunk has been written,
                // so a partly written destination file stays on disk; a cancelled upload in the
                // real service creates no object.
                while (!cancelled && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    bytesTransferred += n;
                    tellProgress();
                }
            }
            // The task already shows as canceled here, because the completion source was built on
            // the cancellation token that cancel() fires.
            if (cancelled) {
                return;
            }
            finish();
            source.trySetResult(getSnapshot());
        } catch (IOException | RuntimeException e) {
            source.trySetException(e);
        } finally {
            synchronized (reference.storage) {
                reference.storage.active.remove(this);
            }
        }
    }

    private void tellProgress() {
        List<Progress<ResultT>> listeners;
        synchronized (progressListeners) {
            listeners = new ArrayList<>(progressListeners);
        }
        ResultT snapshot = getSnapshot();
        for (Progress<ResultT> p : listeners) {
            // Each listener runs on the executor it was registered with.
            p.executor.execute(() -> p.listener.onProgress(snapshot));
        }
    }

    public StorageTask<ResultT> addOnProgressListener(Executor executor, OnProgressListener<? super ResultT> listener) {
        synchronized (progressListeners) {
            progressListeners.add(new Progress<>(executor, listener));
        }
        return this;
    }

    public boolean cancel() {
        if (isComplete()) {
            return false;
        }
        cancelled = true;
        cancellation.cancel();
        return true;
    }

    // ---- Task, through the completion source's task ----

    private Task<ResultT> task() {
        return source.getTask();
    }

    @Override
    public boolean isComplete() {
        return task().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task().isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return task().isCanceled();
    }

    @Override
    public ResultT getResult() {
        return task().getResult();
    }

    @Override
    public <X extends Throwable> ResultT getResult(Class<X> exceptionType) throws X {
        return task().getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return task().getException();
    }

    @Override
    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        task().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public Task<ResultT> addOnSuccessListener(Activity activity, OnSuccessListener<? super ResultT> listener) {
        task().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public Task<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        task().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public Task<ResultT> addOnFailureListener(OnFailureListener listener) {
        task().addOnFailureListener(listener);
        return this;
    }

    @Override
    public Task<ResultT> addOnFailureListener(Activity activity, OnFailureListener listener) {
        task().addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public Task<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        task().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        task().addOnCompleteListener(listener);
        return this;
    }

    @Override
    public Task<ResultT> addOnCompleteListener(Activity activity, OnCompleteListener<ResultT> listener) {
        task().addOnCompleteListener(activity, listener);
        return this;
    }

    @Override
    public Task<ResultT> addOnCompleteListener(Executor executor, OnCompleteListener<ResultT> listener) {
        task().addOnCompleteListener(executor, listener);
        return this;
    }

    @Override
    public Task<ResultT> addOnCanceledListener(OnCanceledListener listener) {
        task().addOnCanceledListener(listener);
        return this;
    }

    @Override
    public Task<ResultT> addOnCanceledListener(Activity activity, OnCanceledListener listener) {
        task().addOnCanceledListener(activity, listener);
        return this;
    }

    @Override
    public Task<ResultT> addOnCanceledListener(Executor executor, OnCanceledListener listener) {
        task().addOnCanceledListener(executor, listener);
        return this;
    }

    @Override
    public <R> Task<R> continueWith(Continuation<ResultT, R> continuation) {
        return task().continueWith(continuation);
    }

    @Override
    public <R> Task<R> continueWith(Executor executor, Continuation<ResultT, R> continuation) {
        return task().continueWith(executor, continuation);
    }

    @Override
    public <R> Task<R> continueWithTask(Continuation<ResultT, Task<R>> continuation) {
        return task().continueWithTask(continuation);
    }

    @Override
    public <R> Task<R> continueWithTask(Executor executor, Continuation<ResultT, Task<R>> continuation) {
        return task().continueWithTask(executor, continuation);
    }

    @Override
    public <R> Task<R> onSuccessTask(SuccessContinuation<ResultT, R> continuation) {
        return task().onSuccessTask(continuation);
    }

    @Override
    public <R> Task<R> onSuccessTask(Executor executor, SuccessContinuation<ResultT, R> continuation) {
        return task().onSuccessTask(executor, continuation);
    }
}
