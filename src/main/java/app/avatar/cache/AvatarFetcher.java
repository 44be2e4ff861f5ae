/*
 * Fetches one avatar's bytes for Glide as an InputStream. loadData() runs a blocking storage
 * request for the avatar path and then takes one of four results. It decrypts or opens the local
 * file, renders an initials image as PNG when the file is missing and a placeholder was given,
 * passes null while the file is still downloading, or reports a not-found failure. The opened
 * stream is kept in a field so cleanup() can close it after Glide has read it.
 */
package app.avatar.cache;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.google.android.gms.tasks.Tasks;
import com.allator.probuild.app.AppContext;
import com.allator.probuild.app.util.CursorUtil;
import com.allator.probuild.barestorage.BareStorageManager;
import com.allator.probuild.barestorage.FileReference2;
import com.allator.probuild.barestorage.StorageFile;
import com.allator.probuild.barestorage.StorageRequest;

import com.bumptech.glide.load.DataSource;
import app.crypto2.StringEncryptor;
import app.database.InitialsAvatarGenerator;
import app.database2.DatabasePath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

public class AvatarFetcher implements DataFetcher {

    private final BareStorageManager storage;
    private final DatabasePath avatarKey;
    private final StringEncryptor encryptor;
    private final String userId;
    private final Boolean localOnly;
    private final Boolean localPreferred;
    private final AvatarPlaceholder placeholder;
    private final int width;
    private final int height;

    /**
     * Kept only so cleanup() can close it later.
     */
    private InputStream stream;

    public AvatarFetcher(
            BareStorageManager storage, DatabasePath avatarKey,
            StringEncryptor encryptor, String userId,
            Boolean localOnly,
            Boolean localPreferred,
            AvatarPlaceholder placeholder, int width, int height) {
        this.storage = storage;
        this.avatarKey = avatarKey;
        this.encryptor = encryptor;
        this.userId = userId;
        this.localOnly = localOnly;
        this.localPreferred = localPreferred;
        this.placeholder = placeholder;
        this.width = width;
        this.height = height;
    }


    /**
     * Draws the placeholder's initials and colors at the requested size. The placeholder must be
     * non-null, which loadStream() checks before it calls this.
     */
    private Bitmap createFallbackBitmap() throws IOException {
        Bitmap bitmap = new InitialsAvatarGenerator(
                AppContext.requireInstance(), width, height,false)
                .generateBitmap(
                        placeholder.getInitials(),
                        placeholder.getBackgroundColor(),
                        placeholder.getTextColor());
        // Raised as IOException so loadData() reports it through the failure callback.
        if (bitmap == null)
            throw new IOException("Invalid user profile, failed to create fallback avatar.");
        return bitmap;
    }

    private InputStream createFallbackStream() throws IOException {
        Bitmap bitmap = createFallbackBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG at quality 100 keeps the image lossless; the whole image is held in memory before it
        // is wrapped as a stream.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bitmapData = baos.toByteArray();
        return new ByteArrayInputStream(bitmapData);
    }

    private InputStream loadStream() throws IOException, ExecutionException, InterruptedException {
        FileReference2 fileRef = storage.getFileReference(avatarKey.getPath());

        StorageRequest request = fileRef.getRequest().setTag(userId);
        // A null flag counts as false. Tasks.await blocks until the storage task ends, so loadData()
        // cannot run on the main thread.
        StorageFile file = Tasks.await(request.setOverwrite(localOnly != null && localOnly)
                .setIgnoreErrors(localPreferred != null && localPreferred)
                .dispatch());

        // A result counts as missing when the task returned nothing, the file is marked deleted,
        // or it has no local copy. The checks below run in order: placeholder first, then an
        // in-progress download, then failure.
        boolean fallback = file == null || file.isDeleted() || !file.isStoredLocally();
        if (fallback && placeholder != null)
            return createFallbackStream();

        // When there is no placeholder and a download is still running, null is returned and
        // loadData() hands it straight to onDataReady.
        if (fallback && fileRef.isDownloading())
            return null;

        if (fallback)
            throw new FileNotFoundException(avatarKey.getPath() + " not found");
        // The IV is read from the file's custom metadata under ivData and passed with the content
        // stream to the decryptor. Without an encryptor, the local URI is opened as is.
        String iv = (String) file.getCustomMetadata().get("ivData");
        return encryptor != null ? encryptor.decryptInputStream(AppContext.requireInstance().getContentResolver()
                .openInputStream(file.getLocalUri()), iv) :
                AppContext.requireInstance().getContentResolver().openInputStream(file.getLocalUri());
    }

    @Override
    public Class getDataClass() {
        return InputStream.class;
    }

    @Override
    public void cleanup() {
        // Closes the stream from the last loadData() call and clears the reference.
        CursorUtil.closeQuietly(stream);
        stream = null;
    }

    @Override
    public void cancel() {
        // Do nothing.
    }

    @Override
    public DataSource getDataSource() {
        // Reported as local for every load, whichever path loadStream() took.
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(Priority priority,
                  DataFetcher.DataCallback callback) {
        try {
            // Any exception, including the IOException from a failed fallback or an interrupted
            // wait, goes to onLoadFailed. The field is set before the callback so cleanup() can
            // close the stream.
            stream = loadStream();
            callback.onDataReady(stream);
        } catch (Exception e) {
            callback.onLoadFailed(e);
        }
    }
}
