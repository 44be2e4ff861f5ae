/*
 * Keeps app files in step with Firebase Cloud Storage. Each path has a local copy under the app's
 * files directory and a FileCacheDatabase record that tracks flags, generation, upload session and
 * error. Public request methods hop onto a shared thread pool. There, a check-and-start step runs
 * under one lock and launches a Tasks chain for a download, upload or delete. Those chains update
 * the record, call prefix-matching PathObservers directly and post ActiveFileStatus values to the
 * main looper, where the latest non-idle state per path is kept and sent to listeners. Successful
 * transfers then trigger quota eviction of local copies.
 */
package com.allator.probuild.barestorage;

import app.filecache.FileCacheDatabase;
import app.injection.ConnectionLifecycle;

import files.IoUtils;
import files.MapConverter;
import files.ResultCallback;

import logging.Logger2;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;

public class BareStorageManager implements ConnectionLifecycle {

    /**
     * Receives delete and upload events for every path that starts with its prefix, not only for
     * the key it is registered under. It is called on the thread that caused the event, usually a
     * pool thread.
     */
    public abstract static class PathObserver {
        private final String prefix;

        protected PathObserver(String prefix) {
            this.prefix = prefix;
        }

        protected final String getPrefix() {
            return prefix;
        }

        protected abstract void onFileDeleted(String filePath);
        /**
         * Called when the observer is replaced under the same key or is unregistered.
         */
        protected abstract void close();
        /**
         * The tag is the generation that the storage service returned for the finished upload.
         */
        protected abstract void onFileUploaded(String filePath, String tag);
    }

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Core size is clamped to 2..4. With 8 processors, min(7,4)=4. With 2 processors, min(1,4)=1,
     * which is raised to 2.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    private static final int maxPoolSize = cpuCount * 2 + 1;
    /**
     * Names pool threads "AsyncTask #1", "AsyncTask #2" and so on, counting across the whole
     * process.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + counter.getAndIncrement());
        }
    };
    /**
     * The queue and pool are static, so every manager instance shares one unbounded queue and one
     * pool.
     */
    private static final BlockingQueue workQueue = new LinkedBlockingQueue();
    /**
     * allowCoreThreadTimeOut lets even core threads exit after 30 idle seconds, so an idle app
     * holds no pool threads.
     */
    private static final Executor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30,
        TimeUnit.SECONDS, workQueue, threadFactory) {{ allowCoreThreadTimeOut(true); }};

    private final Context context;
    /**
     * Supplies the max size, overflow size and active-file duration that eviction passes to the
     * database.
     */
    private final StorageSettings quota;
    /**
     * Every ActiveFileStatus goes through this handler, so changes to fileStates and listener
     * calls happen on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by registration path and iterated from pool threads during notification. The
     * concurrent map lets registration change it meanwhile without
     * ConcurrentModificationException.
     */
    private final Map observers = new ConcurrentHashMap();
    /**
     * Latest non-idle ActiveFileStatus per path. An entry leaves when an idle state arrives, and
     * the map is written only in dispatchState on the main thread.
     */
    private final Map fileStates = new HashMap();
    private final Set listeners = new HashSet();
    private final FileCacheDatabase database;
    /**
     * A path sits in downloadingPaths from startDownload until onDownloadComplete, and likewise in
     * uploadingPaths for uploads. isTransferring checks both sets to refuse overlapping work on a
     * path.
     */
    private final Set downloadingPaths = Collections.synchronizedSet(new HashSet());
    private final Set uploadingPaths = Collections.synchronizedSet(new HashSet());
    /**
     * Guards each read-check-start step against the database. Two requests for the same path can't
     * both pass the isTransferring check before either one adds its path.
     */
    private final Object lock = new Object();
    /**
     * Root for local copies; a path's local file is localDir plus the normalized path (see
     * FileReference2).
     */
    private final File localDir;

    /**
     * Only builds objects; the local directory is created later, in initialize.
     */
    public BareStorageManager(Application application) {
        this.context = application.getApplicationContext();
        this.quota = new StorageSettings(application);
        this.database = new FileCacheDatabase(application);
        this.localDir = new File(context.getFilesDir(), "storage");
    }

    /**
     * Copies custom metadata into a storage service metadata object. Each key and value is cast to
     * String, so a non-String entry throws ClassCastException.
     */
    private StorageMetadata toStorageMetadata(StorageFile file) {
        StorageMetadata.Builder builder = new StorageMetadata.Builder();
        Iterator iterator = file.getCustomMetadata().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            builder.setCustomMetadata((String) entry.getKey(), (String) entry.getValue());
        }
        return builder.build();
    }

    /**
     * Handler posts run in FIFO order, so states posted from one thread reach listeners in the
     * order they were posted.
     */
    private void broadcastState(ActiveFileStatus state) {
        mainHandler.post(() -> dispatchState(state));
    }

    /**
     * Matches by prefix: an observer whose prefix is "docs/" sees "docs/a.txt". The path is tested
     * against getPrefix(), not against the map key.
     */
    private void notifyObserversDeleted(String filePath) {
        Iterator iterator = observers.values().iterator();
        while (iterator.hasNext()) {
            PathObserver observer = (PathObserver) iterator.next();
            if (filePath.startsWith(observer.getPrefix())) {
                observer.onFileDeleted(filePath);
            }
        }
    }

    /**
     * For each listed file that has a local copy, removes the local file and the whole database
     * record, then tells observers and listeners. Files without a local copy are skipped.
     */
    private void handleOutOfStorage(List files) {
        Iterator iterator = files.iterator();
        while (iterator.hasNext()) {
            StorageFile file = (StorageFile) iterator.next();
            if (file.isStoredLocally()) {
                file.deleteLocalFile();
                database.delete(file);
                Logger2.info("Out of storage, deleted file locally: %s", file.getPath());
                notifyObserversDeleted(file.getPath());
                // deleteLocalFile has just cleared the local flags, so isStoredLocally() is false
                // here.
                broadcastState(new ActiveFileStatus(file.getPath(),
                    ActiveFileStatus.TransferState.IDLE, file.isStoredLocally(), file.isRemote()));
            }
        }
    }

    private void notifyObserversUploaded(String filePath, String tag) {
        Iterator iterator = observers.values().iterator();
        while (iterator.hasNext()) {
            PathObserver observer = (PathObserver) iterator.next();
            if (filePath.startsWith(observer.getPrefix())) {
                observer.onFileUploaded(filePath, tag);
            }
        }
    }

    /**
     * The database chooses which files exceed the quota from the three limits. The result goes
     * through the same local removal as explicit eviction.
     */
    private void evictFiles() {
        handleOutOfStorage(database.getFilesToEvict(quota.getMaxStorageSize(),
            quota.getOverflowSize(), quota.getActiveFileDuration()));
    }

    /**
     * A null file counts as not transferring, so callers treat a missing record as free to start.
     */
    private boolean isTransferring(StorageFile file) {
        return file != null && (downloadingPaths.contains(file.getPath())
            || uploadingPaths.contains(file.getPath()));
    }

    /**
     * Replays every current non-idle state to a single callback; addListener runs it on the main
     * thread.
     */
    private void dispatchStates(ResultCallback callback) {
        Iterator iterator = fileStates.values().iterator();
        while (iterator.hasNext()) {
            ActiveFileStatus state = (ActiveFileStatus) iterator.next();
            callback.onResult(state);
        }
    }

    /**
     * Seed value for runOnExecutor, whose first task only moves the work onto the pool.
     */
    private static Void nullResult() {
        return null;
    }

    /**
     * Under the lock, a path that is downloading or uploading is left alone. Otherwise, active
     * storage-service tasks for it are cancelled and its local copy and record are removed. The
     * returned task always has a null result, whether or not anything was deleted.
     */
    private Task deleteFileTask(StorageRequest request, Task input) {
        synchronized (lock) {
            StorageFile file = database.getFileByPath(request.getName());
            if (!isTransferring(file)) {
                if (file != null) {
                    cancelActiveTasks(file);
                }
                // startDelete and completeDelete both accept null, so a missing record just skips
                // those steps.
                startDelete(file);
                completeDelete(file);
            }
            return Tasks.forResult(null);
        }
    }

    /**
     * Offers every uploaded file for local removal. The returned count is the size of that list,
     * including files that had no local copy and were skipped.
     */
    private Integer evictOutOfStorage() {
        List outOfStorageFiles = database.listUploadedFiles();
        handleOutOfStorage(outOfStorageFiles);
        return outOfStorageFiles.size();
    }

    /**
     * Returns the record unchanged, possibly null, when request.isOverwrite() is true or a
     * transfer is already running. Otherwise it decides whether to download.
     */
    private Task prepareDownload(StorageRequest request, Task input) {
        Task activate = null;
        synchronized (lock) {
            StorageFile file = database.getFileByPath(request.getName());
            if (request.isOverwrite() || isTransferring(file)) {
                return Tasks.forResult(file);
            }
            boolean fileLocal = file != null && file.isStoredLocally();
            boolean tagEqual = file != null &&
                TextUtils.equals(request.getTag(), file.getGeneration());
            // && binds tighter than ||, so this reads: no local copy, or (isIgnoreErrors() is
            // false and the request tag differs from the stored generation). Example: local copy
            // present, tag "a", generation "b", isIgnoreErrors false gives false || (true && true)
            // = true, so a download starts. With isIgnoreErrors true the result is false, and the
            // local record is returned.
            if (!fileLocal || !request.isIgnoreErrors() && !tagEqual) {
                StorageFile fileForDownload = createFileForDownload(request, file);
                startDownload(fileForDownload);
                activate = Tasks.forResult(fileForDownload);
            } else {
                activate = Tasks.forResult(file);
            }
        }
        return activate;
    }

    /**
     * Under the lock, writes the source to the local file and saves the record. It then starts an
     * upload unless request.isOverwrite() is true, which leaves a local-only copy (flag 8). If the
     * path is already transferring, the source is not read and the existing record is returned.
     */
    private Task createAndUpload(StorageRequest request, MapConverter metadataConverter,
        Object source, Task input) throws IOException {
        Task activate = null;
        synchronized (lock) {
            StorageFile file = database.getFileByPath(request.getName());
            if (!isTransferring(file)) {
                StorageFile createdFile = createFileLocally(source,
                    metadataConverter.toMap(source), request);
                if (!request.isOverwrite()) {
                    startUpload(createdFile);
                }
                activate = Tasks.forResult(createdFile);
            } else {
                activate = Tasks.forResult(file);
            }
        }
        return activate;
    }

    /**
     * Under the lock, restarts downloads for files the database lists as failed, then uploads for
     * those it lists as pending. Any path already in a transfer set is skipped.
     */
    private Void syncPending() {
        synchronized (lock) {
            Iterator failedFiles = database.listFailedFiles().iterator();
            while (failedFiles.hasNext()) {
                StorageFile failedFile = (StorageFile) failedFiles.next();
                if (!isTransferring(failedFile)) {
                    startDownload(failedFile);
                }
            }
            Iterator pendingFiles = database.listPendingFiles().iterator();
            while (pendingFiles.hasNext()) {
                StorageFile pendingFile = (StorageFile) pendingFiles.next();
                if (!isTransferring(pendingFile)) {
                    startUpload(pendingFile);
                }
            }
        }
        return null;
    }

    /**
     * Applies the fetched metadata first. If the local copy already has the same generation, the
     * step finishes with a null result and downloads nothing. If the metadata task failed,
     * getResult throws and the chain continues as a failed task, which onDownloadComplete handles
     * as a download failure.
     */
    private Task downloadIfChanged(StorageFile file, StorageReference reference, Task metaTask) {
        boolean metaApplyOk = applyRemoteMetadata(file, (StorageMetadata) metaTask.getResult());
        if (metaApplyOk) {
            return Tasks.forResult(null);
        }
        return reference.getFile(file.getLocalUri())
            .addOnProgressListener(executor, snapshot -> onDownloadProgress(file, snapshot));
    }

    /**
     * The path leaves downloadingPaths before the idle state is posted, so by the time listeners
     * see idle the path is free again. Eviction runs only when a real download happened; a skipped
     * download yields a null result.
     */
    private StorageFile onDownloadComplete(StorageFile file, Task task) {
        if (task.isSuccessful()) {
            markDownloaded(file);
        } else {
            onDownloadFailed(file, task.getException());
        }
        downloadingPaths.remove(file.getPath());
        notifyDownloadFinished(file);
        // isSuccessful is checked first, so getResult is never called on a failed task, where it
        // would throw.
        if (task.isSuccessful() && task.getResult() != null) {
            evictFiles();
        }
        return file;
    }

    private StorageFile onDownloadStart(StorageFile file) {
        reportDownloadStarted(file);
        return file;
    }

    /**
     * The input task is ignored; this step just begins the metadata request.
     */
    private static Task fetchMetadata(StorageReference reference, Task input) {
        return reference.getMetadata();
    }

    /**
     * Locks the synchronized set's own monitor, which remove also takes. No progress state can be
     * posted after onDownloadComplete has removed the path and queued the idle state.
     */
    private void onDownloadProgress(StorageFile file, FileDownloadTask.TaskSnapshot snapshot) {
        synchronized (downloadingPaths) {
            if (downloadingPaths.contains(file.getPath())) {
                reportDownloadProgress(file, snapshot.getBytesTransferred(), snapshot.getTotalByteCount());
            }
        }
    }

    private StorageFile onUploadStart(StorageFile file) {
        reportUploadStarted(file);
        return file;
    }

    /**
     * Same locking as onDownloadProgress. Each reported snapshot also records the upload session
     * URI.
     */
    private void onUploadProgress(StorageFile file, UploadTask.TaskSnapshot snapshot) {
        synchronized (uploadingPaths) {
            if (uploadingPaths.contains(file.getPath())) {
                reportUploadProgress(file, snapshot.getBytesTransferred(),
                    snapshot.getTotalByteCount(), snapshot.getUploadSessionUri());
            }
        }
    }

    /**
     * Passing the stored session URI lets putFile resume an earlier upload session; a null URI
     * starts a new upload.
     */
    private Task uploadFile(StorageReference reference, StorageFile file, Task input) {
        Uri localUri = file.getLocalUri();
        StorageMetadata metadata = toStorageMetadata(file);
        Uri sessionUri = file.getSessionUri();
        return reference.putFile(localUri, metadata, sessionUri)
            .addOnProgressListener(executor, snapshot -> onUploadProgress(file, snapshot));
    }

    /**
     * Same order as onDownloadComplete: update the record, remove the path from uploadingPaths,
     * post idle, and evict only after success.
     */
    private StorageFile onUploadComplete(StorageFile file, Task task) {
        if (task.isSuccessful()) {
            markUploaded(file, ((UploadTask.TaskSnapshot) task.getResult()).getMetadata());
        } else {
            onUploadFailed(file, task.getException());
        }
        uploadingPaths.remove(file.getPath());
        notifyUploadFinished(file);
        if (task.isSuccessful()) {
            evictFiles();
        }
        return file;
    }

    /**
     * Runs on the main thread. Non-idle states are remembered for replay to later listeners, and
     * an idle state clears the path. Every listener receives the state either way.
     */
    private void dispatchState(ActiveFileStatus state) {
        if (!state.isIdle()) {
            fileStates.put(state.getPath(), state);
        } else {
            fileStates.remove(state.getPath());
        }
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ((ResultCallback) iterator.next()).onResult(state);
        }
    }

    /**
     * Turns an existing local-only copy into a pending upload (flag 8 off, flag 2 on), then starts
     * the upload. Returns the unchanged record if a transfer is running, and a null result if no
     * record exists.
     */
    private Task reuploadTask(StorageRequest request, Task input) {
        Task activate = null;
        synchronized (lock) {
            StorageFile file = database.getFileByPath(request.getName());
            if (file != null) {
                if (isTransferring(file)) {
                    return Tasks.forResult(file);
                }
                file.removeFlag(8);
                file.addFlag(2);
                database.update(file);
                startUpload(file);
                activate = Tasks.forResult(file);
            } else {
                activate = Tasks.forResult(null);
            }
        }
        return activate;
    }

    /**
     * Removes the local copy if there is one, marks the record deleted and posts DELETING.
     * Observers are told here only when a local file was removed.
     */
    private void startDelete(StorageFile file) {
        if (file != null) {
            if (file.isStoredLocally()) {
                file.deleteLocalFile();
                file.markDeleted();
                database.update(file);
                Logger2.info("Delete started (deleted file locally): %s", file.getPath());
                notifyObserversDeleted(file.getPath());
            } else {
                file.markDeleted();
                database.update(file);
                Logger2.info("Delete started: %s", file.getPath());
            }
            broadcastState(new ActiveFileStatus(file.getPath(), ActiveFileStatus.TransferState.DELETING,
                file.isStoredLocally(), file.isRemote()));
        }
    }

    /**
     * Removes the record entirely and posts idle with DELETING as the previous state, which clears
     * the path from fileStates.
     */
    private void completeDelete(StorageFile file) {
        if (file != null) {
            database.delete(file);
            Logger2.info("Deleted file: %s", file.getPath());
            notifyObserversDeleted(file.getPath());
            broadcastState(new ActiveFileStatus(file.getPath(), ActiveFileStatus.TransferState.IDLE,
                ActiveFileStatus.TransferState.DELETING, file.isStoredLocally(), file.isRemote()));
        }
    }

    private void notifyDownloadFinished(StorageFile file) {
        broadcastState(new ActiveFileStatus(file.getPath(), ActiveFileStatus.TransferState.IDLE,
            ActiveFileStatus.TransferState.DOWNLOADING, file.isStoredLocally(), file.isRemote()));
    }

    /**
     * Flags and the local file are left as they are; only the error marker is saved to the
     * database.
     */
    private void onDownloadFailed(StorageFile file, Exception error) {
        file.setError("remote");
        database.update(file);
        Logger2.error(error, "Download file failed: %s", file.getPath());
    }

    /**
     * done and total come from the download snapshot, in bytes.
     */
    private void reportDownloadProgress(StorageFile file, long done, long total) {
        Logger2.info("Download progress (" + done + "/" + total + "): " + file.getPath());
        broadcastState(new ActiveFileStatus(file.getPath(), ActiveFileStatus.TransferState.DOWNLOADING,
            done, total, file.isStoredLocally(), file.isRemote()));
    }

    private void reportDownloadStarted(StorageFile file) {
        Logger2.info("Download starting: %s", file.getPath());
        broadcastState(new ActiveFileStatus(file.getPath(),
            ActiveFileStatus.TransferState.DOWNLOADING, file.isStoredLocally(), file.isRemote()));
    }

    // Stores the remote generation and custom metadata; returns true when the local copy is already current.
    private boolean applyRemoteMetadata(StorageFile file, StorageMetadata metadata) {
        if (metadata != null) {
            boolean sameGeneration = TextUtils.equals(file.getGeneration(), metadata.getGeneration());
            file.addFlag(4);
            file.setGeneration(metadata.getGeneration());
            for (String key : metadata.getCustomMetadataKeys()) {
                String value = metadata.getCustomMetadata(key);
                if (value != null) {
                    file.getCustomMetadata().put(key, value);
                }
            }
            database.update(file);
            Logger2.info("Downloaded storage metadata: %s", file.getPath());
            if (sameGeneration && file.isStoredLocally()) {
                broadcastState(new ActiveFileStatus(file.getPath(), ActiveFileStatus.TransferState.IDLE,
                    ActiveFileStatus.TransferState.DOWNLOADING, file.isStoredLocally(), file.isRemote()));
                return true;
            }
        }
        return false;
    }

    private void notifyUploadFinished(StorageFile file) {
        broadcastState(new ActiveFileStatus(file.getPath(), ActiveFileStatus.TransferState.IDLE,
            ActiveFileStatus.TransferState.UPLOADING, file.isStoredLocally(), file.isRemote()));
    }

    /**
     * Cancels every active download and upload task that the storage service tracks for this
     * path's reference.
     */
    private void cancelActiveTasks(StorageFile file) {
        StorageReference reference = FirebaseStorage.getInstance().getReference(file.getPath());
        Iterator downloadTasks = reference.getActiveDownloadTasks().iterator();
        while (downloadTasks.hasNext()) {
            ((FileDownloadTask) downloadTasks.next()).cancel();
        }
        Iterator uploadTasks = reference.getActiveUploadTasks().iterator();
        while (uploadTasks.hasNext()) {
            ((UploadTask) uploadTasks.next()).cancel();
        }
    }

    /**
     * The first task returns null on the pool, and the continuation also runs on the pool. The
     * lock and database work therefore happen off the caller's thread.
     */
    private Task runOnExecutor(Continuation continuation) {
        return Tasks.call(executor, () -> nullResult()).continueWithTask(executor, continuation);
    }

    /**
     * Reuses an existing record. Otherwise it saves a new record that holds only the path and
     * local URI, with no flags, and posts CREATED.
     */
    private StorageFile createFileForDownload(StorageRequest request, StorageFile existingFile) {
        if (existingFile != null) {
            return existingFile;
        }
        StorageFile newFile = createLocalFile(request.getName());
        database.update(newFile);
        Logger2.info("Create file for download: %s", newFile.getPath());
        broadcastState(new ActiveFileStatus(newFile.getPath(),
            ActiveFileStatus.TransferState.CREATED, newFile.isStoredLocally(), newFile.isRemote()));
        return newFile;
    }

    /**
     * Accepts InputStream, byte[], File or Uri. Anything else, or a Uri the content resolver can't
     * open, ends in IOException. A given InputStream is returned as is, so writeLocalFile closes
     * it.
     */
    private InputStream openInputStream(Object source) throws IOException {
        if (source instanceof InputStream) {
            return (InputStream) source;
        }
        if (source instanceof byte[]) {
            return new ByteArrayInputStream((byte[]) source);
        }
        if (source instanceof File) {
            return new FileInputStream((File) source);
        }
        if (context != null && (source instanceof Uri)) {
            InputStream uriStream = context.getContentResolver().openInputStream((Uri) source);
            if (uriStream != null) {
                return uriStream;
            }
        }
        throw new IOException("Can't create input stream from object.");
    }

    /**
     * The record is saved only after the write succeeds. A failed write throws before the database
     * or listeners are touched.
     */
    private StorageFile createFileLocally(Object source, Map metadata, StorageRequest request) throws IOException {
        StorageFile file = writeLocalFile(source, metadata, request);
        database.update(file);
        Logger2.info("Create file locally: %s", file.getPath());
        broadcastState(new ActiveFileStatus(file.getPath(),
            ActiveFileStatus.TransferState.CREATED, file.isStoredLocally(), file.isRemote()));
        return file;
    }

    /**
     * Builds an unsaved record pointing at the path's file under localDir. If parent directories
     * can't be created, the failure is reported but not thrown.
     */
    private StorageFile createLocalFile(String name) {
        FileReference2 reference = getFileReference(name);
        File localFile = reference.getLocalFile();
        if (localFile.getParentFile() != null && !localFile.getParentFile().exists() &&
            !localFile.getParentFile().mkdirs()) {
            Logger2.report(new FileNotFoundException(
                "Directory failed to create parents for " + localDir.getPath()));
        }
        StorageFile storageFile = new StorageFile();
        storageFile.setPath(reference.getPath());
        storageFile.setLocalUri(Uri.fromFile(localFile));
        return storageFile;
    }

    /**
     * The path is added before the chain starts, and every caller holds the lock, so a second
     * request sees it as transferring. Steps then run on the pool in order: start state, metadata
     * fetch, conditional download, completion.
     */
    private void startDownload(StorageFile file) {
        downloadingPaths.add(file.getPath());
        BareStorageFileMonitor.Scheduler.enqueue(context);
        StorageReference storageRef = FirebaseStorage.getInstance().getReference(file.getPath());
        Tasks.call(executor, () -> onDownloadStart(file)).
            continueWithTask(executor, (task) -> fetchMetadata(storageRef, task)).
            continueWithTask(executor, (task) -> downloadIfChanged(file, storageRef, task)).
            continueWith(executor, (task) -> onDownloadComplete(file, task));
    }

    /**
     * Sets flag 8 for an overwrite request and flag 2 otherwise, then streams the data through the
     * request's transformer or a plain copy. On IOException the partial local file is deleted and
     * the exception is rethrown.
     */
    private StorageFile writeLocalFile(Object data, Map metadata, StorageRequest request) throws IOException {
        StorageFile file = createLocalFile(request.getName());
        try {
            if (metadata != null) {
                file.getCustomMetadata().putAll(metadata);
            }
            if (request.isOverwrite()) {
                file.addFlag(8);
            } else {
                file.addFlag(2);
            }
            // Both streams close here, including an InputStream the caller passed in.
            try (InputStream inputStream = openInputStream(data);
                 OutputStream outputStream = file.openOutputStream()) {
                if (request.getTransformer() != null) {
                    request.getTransformer().process(file, inputStream, outputStream);
                } else {
                    IoUtils.copy(inputStream, outputStream);
                }
                outputStream.flush();
            }
            return file;
        } catch (IOException exception) {
            file.deleteLocalFile();
            throw exception;
        }
    }

    /**
     * Same pattern as startDownload: the path is added under the caller's lock, then start state,
     * putFile and completion run on the pool.
     */
    private void startUpload(StorageFile file) {
        uploadingPaths.add(file.getPath());
        BareStorageFileMonitor.Scheduler.enqueue(context);
        StorageReference reference = FirebaseStorage.getInstance().getReference(file.getPath());
        Tasks.call(executor, () -> onUploadStart(file)).
            continueWithTask(executor, (task) -> uploadFile(reference, file, task)).
            continueWith(executor, (task) -> onUploadComplete(file, task));
    }

    /**
     * Flag 2 marks the downloaded local copy. The remote flag 4 was set earlier by
     * applyRemoteMetadata whenever metadata arrived.
     */
    private void markDownloaded(StorageFile file) {
        file.setError(null);
        file.addFlag(2);
        database.update(file);
        Logger2.info("Downloaded file successfully: %s", file.getPath());
    }

    private void reportUploadStarted(StorageFile file) {
        Logger2.info("Upload starting: %s", file.getPath());
        broadcastState(new ActiveFileStatus(file.getPath(),
            ActiveFileStatus.TransferState.UPLOADING, file.isStoredLocally(), file.isRemote()));
    }

    /**
     * Clearing the session URI makes the next attempt start a new upload instead of resuming.
     */
    private void onUploadFailed(StorageFile file, Exception error) {
        file.setSessionUri(null);
        file.setError("remote");
        database.update(file);
        Logger2.error(error, "Uploaded file failed: %s", file.getPath());
    }

    /**
     * The session URI is saved on every progress snapshot, so a later upload can resume the same
     * session.
     */
    private void reportUploadProgress(StorageFile file, long done, long total, Uri sessionUri) {
        file.setSessionUri(sessionUri);
        database.update(file);
        Logger2.info("Upload progress (" + done + "/" + total + "): " + file.getPath());
        broadcastState(new ActiveFileStatus(file.getPath(), ActiveFileStatus.TransferState.UPLOADING,
            done, total, file.isStoredLocally(), file.isRemote()));
    }

    /**
     * With metadata, the returned generation becomes the record's generation, flag 4 is set, and
     * observers receive it as the tag. Without metadata the upload is treated as failed: the error
     * is set and the session cleared.
     */
    private void markUploaded(StorageFile file, StorageMetadata metadata) {
        if (metadata != null) {
            String tag = metadata.getGeneration();
            file.setSessionUri(null);
            file.setError(null);
            file.setGeneration(tag);
            file.addFlag(4);
            database.update(file);
            Logger2.info("Uploaded file successfully: %s", file.getPath());
            notifyObserversUploaded(file.getPath(), tag);
            broadcastState(new ActiveFileStatus(file.getPath(),
                ActiveFileStatus.TransferState.IDLE, ActiveFileStatus.TransferState.UPLOADING, true, true));
            return;
        }
        file.setSessionUri(null);
        file.setError("remote");
        database.update(file);
        Logger2.report(new Exception("Uploaded file error, missing metadata: " + file.getPath()));
    }

    /**
     * Closes the observer removed under this exact key; an unknown key does nothing.
     */
    public void unregisterObserver(String path) {
        PathObserver observer = (PathObserver) observers.remove(path);
        if (observer != null) {
            observer.close();
        }
    }

    /**
     * Like the other request methods, this queues work on the pool and returns at once. The task
     * completes when the locked step finishes; downloads and uploads it starts keep running after
     * that.
     */
    Task deleteFile(StorageRequest request) {
        return runOnExecutor((task) -> deleteFileTask(request, task));
    }

    public Task evictAsync() {
        return Tasks.call(executor, this::evictOutOfStorage);
    }

    Task reupload(StorageRequest request) {
        return runOnExecutor((task) -> reuploadTask(request, task));
    }

    /**
     * Null when the path has no non-idle state. fileStates is written on the main thread.
     */
    ActiveFileStatus getState(String path) {
        return (ActiveFileStatus) fileStates.get(path);
    }
    Task downloadFile(StorageRequest request) {
        return runOnExecutor((task) -> prepareDownload(request, task));
    }

    /**
     * A new object each call, sharing this manager and localDir.
     */
    public FileReference2 getFileReference(String path) {
        return new FileReference2(this, localDir, path);
    }

    /**
     * A copy of the observer keys, so later registrations don't change the returned list.
     */
    public List getPaths() {
        return new ArrayList(observers.keySet());
    }

    boolean isDownloading(String path) {
        return downloadingPaths.contains(path);
    }
    boolean isUploading(String path) {
        return uploadingPaths.contains(path);
    }

    /**
     * Exact key lookup; a prefix match does not count.
     */
    public boolean hasNoObserver(String path) {
        return observers.containsKey(path)  == false;
    }

    @Override
    public void initialize() {
        // mkdir creates only the last directory, so the files directory must already exist. A
        // failure is reported, not thrown.
        if (!localDir.exists() && !localDir.mkdir()) {
            Logger2.report(new FileNotFoundException("Failed to create local storage dir: " + localDir));
        }
    }

    @Override
    public Function0 getCleanup() {
        return null;
    }

    /**
     * The data object is read on a pool thread inside createAndUpload, not on the caller's thread.
     */
    Task upload(Object data, MapConverter metadataConverter, StorageRequest request) {
        return runOnExecutor((task) -> createAndUpload(request, metadataConverter, data, task));
    }

    /**
     * Any observer already under this key is closed before being replaced. Registering the same
     * instance again closes it too.
     */
    public void registerObserver(String path, PathObserver observer) {
        PathObserver oldObserver = (PathObserver) observers.get(path);
        if (oldObserver != null) {
            oldObserver.close();
        }
        observers.put(path, observer);
    }
    /**
     * The new listener gets the current states through a main-thread post, then receives live
     * states in order.
     */
    public void addListener(ResultCallback callback) {
        listeners.add(callback);
        mainHandler.post(() -> dispatchStates(callback));
    }

    public void removeListener(ResultCallback callback) {
        listeners.remove(callback);
    }

    /**
     * The task completes once failed downloads and pending uploads have been restarted; the
     * transfers continue after that.
     */
    public Task syncAll() {
        return Tasks.call(executor, this::syncPending);
    }
}
