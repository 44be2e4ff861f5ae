/*
 * Exposes stored files to other apps as read-only content URIs. It resolves a URI path to a
 * StorageFile through the file store, then answers type, metadata and open requests for that file.
 * Its dependencies come from a Hilt entry point on the application context, and several lookups
 * block on Tasks.await, so calls wait on storage or network work. A file under a team whose user
 * has a team encryptor is decrypted on the fly when it carries "ivData" metadata; others are
 * served as plain files. Insert, update and delete always throw.
 */
package com.allator.probuild.barestorage;

import files.IoUtils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.allator.probuild.app.model.users.User;

import app.database.UserSessionManager;
import app.crypto2.StringEncryptor;
import dagger.hilt.EntryPoints;
import logging.Logger2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BareFileProvider extends ContentProvider {

    /**
     * Columns returned when a query passes no projection.
     */
    private static final String[] DEFAULT_PROJECTION = new String[]{
            OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
    };

    interface BareFileProviderEntryPoint {
        BareStorageManager getFileStore();
        UserSessionManager getUserRepository();
    }

    private BareFileProviderEntryPoint getEntryPoint() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Don't call from onCreate");
        }
        return EntryPoints.get(context.getApplicationContext(), BareFileProviderEntryPoint.class);
    }

    /**
     * Returns null when the file is null, the path has no team segment, or no user is found for
     * that segment; callers then treat the file as unencrypted.
     */
    private StringEncryptor getTeamEncryptor(StorageFile file) {
        if (file != null) {
            String path = IoUtils.trimSlashes(file.getPath());
            // The second path segment is taken as the team id, e.g. "/a/T1/f.pdf" trims to
            // "a/T1/f.pdf" and gives "T1"; a path with fewer than two segments has no team.
            String[] segments = path.split("/");
            if (segments.length > 1) {
                String teamId = segments[1];
                User user = getEntryPoint().getUserRepository().findUser(teamId, null);
                if (user != null) {
                    return user.getTeamDataEncryptor();
                }
            }
        }
        return null;
    }

    /**
     * Builds and dispatches a request for the path, then blocks until it completes; any failure is
     * logged and turned into null.
     */
    private StorageFile fetchFile(String path) {
        try {
            Task<StorageFile> task = getEntryPoint().getFileStore()
                    .getFileReference(path)
                    .getRequest()
                    .dispatch();
            return Tasks.await(task);
        } catch (Exception exc) {
            Logger2.error(exc, "Failed to get file: %s", path);
        }
        return null;
    }

    /**
     * Tries three sources in order and returns the first non-empty one: the file's custom
     * "contentType" metadata, then the Firebase Storage object metadata fetched with a blocking
     * call, then a type derived from the path. A failed remote fetch is only logged. Gives null
     * when all three are empty or the file is null.
     */
    private String getContentType(StorageFile file) {
        if (file != null) {
            Map<String, String> metadata = file.getCustomMetadata();
            String contentType = metadata.get("contentType");
            if (!TextUtils.isEmpty(contentType)) {
                return contentType;
            }
            StorageReference ref = FirebaseStorage.getInstance().getReference(file.getPath());
            try {
                StorageMetadata storageMetadata = Tasks.await(ref.getMetadata());
                if (!TextUtils.isEmpty(storageMetadata.getContentType())) {
                    return storageMetadata.getContentType();
                }
            } catch (Exception exc) {
                Logger2.error(exc, "Failed to get metadata.");
            }
            contentType = IoUtils.getMimeType(file.getPath());
            if (!TextUtils.isEmpty(contentType)) {
                return contentType;
            }
        }
        return null;
    }

    /**
     * For team files the decrypted length is found by reading the whole stream; otherwise the
     * local copy's length is used. A null file, or one with no encryptor and no local URI, throws
     * FileNotFoundException.
     */
    private long getFileSize(StorageFile file) throws IOException {
        if (file != null) {
            if (getTeamEncryptor(file) != null) {
                return countBytes(file);
            }
            if (file.getLocalUri() != null) {
                return new File(file.getLocalUri().getPath()).length();
            }
        }
        throw new FileNotFoundException("File not found.");
    }

    /**
     * Prefers the custom "displayName" metadata, falling back to the name taken from the path.
     */
    private String getDisplayName(StorageFile file) {
        if (file != null) {
            Map<String, String> metadata = file.getCustomMetadata();
            String displayName = metadata.get("displayName");
            if (!TextUtils.isEmpty(displayName)) {
                return displayName;
            }
            return IoUtils.getFileName(file.getPath());

        }
        return null;
    }

    /**
     * Slashes are trimmed so that "/a/T1/f.pdf" becomes ".../provider/a/T1/f.pdf", and
     * uri.getPath() later yields "/a/T1/f.pdf" again for fetchFile.
     */
    public static Uri buildContentUri(String path) {
        return Uri.parse("content://com.allator.probuild.barestorage.provider/" + IoUtils.trimSlashes(path));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    /**
     * A found file with no known type is reported as a generic binary stream; a missing file gives
     * null.
     */
    @Override
    public String getType(Uri uri) {
        StorageFile file = fetchFile(uri.getPath());
        if (file != null) {
            String contentType = getContentType(file);
            if (!TextUtils.isEmpty(contentType)) {
                return contentType;
            }
            return "application/octet-stream";
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    /**
     * Decrypts only when both an encryptor and an "ivData" value exist; otherwise it returns the
     * raw stream. A null or deleted file, and any failure while opening or decrypting, surface as
     * FileNotFoundException.
     */
    private InputStream openDecryptedStream(StorageFile file) throws FileNotFoundException {
        if (getContext() == null) {
            throw new FileNotFoundException("Context not found");
        }
        if (file != null && !file.isDeleted()) {
            try {
                StringEncryptor teamEncryptor = getTeamEncryptor(file);
                String ivData = (String) file.getCustomMetadata().get("ivData");
                if (teamEncryptor != null && ivData != null) {
                    return teamEncryptor.decryptInputStream(file.openInputStream(), ivData);
                }
                return file.openInputStream();
            } catch (Exception exc) {
                throw new FileNotFoundException(file.getPath() + " failed to load.");
            }
        }
        throw new FileNotFoundException("File not found");
    }

    /**
     * Reads the stream to its end in 4096-byte chunks to learn its size and always closes it, so
     * the cost grows with the file length.
     */
    private long countBytes(StorageFile file) throws IOException {
        InputStream in = null;
        try {
            in = openDecryptedStream(file);
            long fileSize = 0;
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) >= 0) {
                fileSize += len;
            }
            return fileSize;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * The mode argument is not consulted, and files are always opened read-only. Returns null when
     * the file is missing or opening fails.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        try {
            StorageFile file = fetchFile(uri.getPath());
            if (file != null) {
                final String ivData = (String) file.getCustomMetadata().get("ivData");
                // Without "ivData" the local file is handed out directly, even for team paths.
                if (ivData == null) {
                    File localFile = file.getLocalFile();
                    return ParcelFileDescriptor.open(localFile, ParcelFileDescriptor.MODE_READ_ONLY);
                }
                // Encrypted content is decrypted into a pipe by a background thread
                InputStream in = openDecryptedStream(file);
                ParcelFileDescriptor[] pipes = ParcelFileDescriptor.createPipe();
                ParcelFileDescriptor readFd = pipes[0];
                ParcelFileDescriptor writeFd = pipes[1];
                new TransferThread(in, new ParcelFileDescriptor.AutoCloseOutputStream(writeFd)).start();
                // The caller gets the read end while TransferThread fills the write end.
                return readFd;
            }
        } catch (IOException exc) {
            Logger2.error(exc, "Error opening file: %s", uri);
        }
        return null;
    }

    /**
     * Builds a one-row cursor whose columns follow projection order, dropping names other than
     * display name and size. A missing file still yields a row, with a null name and a size of 0,
     * because getFileSize then throws.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection == null) {
            projection = DEFAULT_PROJECTION;
        }
        StorageFile file = fetchFile(uri.getPath());

        List<String> cols = new ArrayList<>();
        List<Object> row = new ArrayList<>();
        for (String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                cols.add(OpenableColumns.DISPLAY_NAME);
                row.add(getDisplayName(file));
            } else if (OpenableColumns.SIZE.equals(col)) {
                cols.add(OpenableColumns.SIZE);
                try {
                    row.add(getFileSize(file));
                } catch (IOException exc) {
                    row.add(0L);
                    Logger2.error(exc, "Error getting file size.");
                }
            }
        }

        MatrixCursor cursor = new MatrixCursor(cols.toArray(new String[]{}), 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Copies a stream into the pipe's write end; as a daemon thread it does not keep the process
     * alive.
     */
    private static class TransferThread extends Thread {

        final InputStream in;
        final OutputStream out;

        TransferThread(InputStream in, OutputStream out) {
            super("ParcelFileDescriptor Transfer Thread");
            this.in = in;
            this.out = out;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                byte[] buf = new byte[4096];
                int len;
                long total = 0;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    total += len;
                }
                out.flush();
                // Logs the size in megabytes, e.g. 3145728 bytes logs 3.0mb.
                Logger2.info("Copied " + total + " bytes over (" + total/1024./1024. + "mb)");
            } catch (IOException exc) {
                Logger2.error(exc, "Error copying file.");
            } finally {
                IoUtils.closeQuietly(in);
                // Closing the write end lets the reader see end of stream
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
