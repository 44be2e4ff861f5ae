/*
 * Tracks one posted image file's storage state and reports changes to an ItemChangeListener as
 * payload strings keyed by the file key. Three inputs drive it: ActiveFileStatus updates through
 * onStateChanged, FileData from the database through onFileDataChanged, and storage files
 * delivered to onFileUpdated after a subscribe. The StorageSnapshot holds the shared state, and
 * progressChanged links a new requested generation to the next storage result.
 */
package app.documents.sync;

import android.text.TextUtils;

import com.allator.probuild.app.data.documents.data.FileData;
import app.database2.DatabasePaths;
import app.listeners.ItemChangeListener;
import app.storage.StorageProgress;
import app.storage.StorageSnapshot;
import com.allator.probuild.app.util.NullSafeUtils;
import com.allator.probuild.barestorage.ActiveFileStatus;
import com.allator.probuild.barestorage.BareStorageManager;
import com.allator.probuild.barestorage.StorageFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostImageFileWatcher {
	private static final Logger LOG = LoggerFactory.getLogger(PostImageFileWatcher.class);
    private final BareStorageManager storage;
    private final ItemChangeListener listener;
    private final String teamKey;
    private final String documentKey;
    private final String fileKey;
    private final StorageSnapshot fileDownload;
    /**
     * Set when onFileDataChanged sees a different generation and cleared after the next storage
     * result, so each generation change is checked once.
     */
    private boolean progressChanged;

    public PostImageFileWatcher(BareStorageManager storage, ItemChangeListener listener, DatabasePaths dataStore, String teamKey, String documentKey, String fileKey) {
        this.storage = storage;
        this.listener = listener;
        this.teamKey = teamKey;
        this.documentKey = documentKey;
        this.fileKey = fileKey;
        this.fileDownload = new StorageSnapshot(storage.getFileReference(dataStore.elementAnswerFile(teamKey, documentKey, fileKey).path()), fileKey);
        // Feeds the reference's current state in at once, which may already subscribe and report
        // progress.
        onStateChanged(this.fileDownload.getFileReference().getState());
    }

    private void subscribe() {
        // Each call dispatches the request again and adds a new success listener whose file goes
        // to onFileUpdated.
        this.storage.getFileReference(this.fileDownload.getReferenceKey()).getRequest().dispatch().addOnSuccessListener(file -> onFileUpdated(file));
    }

    /**
     * Swaps in the new file first, then compares the previous and new last-modified times,
     * treating a missing file as null. For a previous null and a new 500, the values differ, so
     * the content-changed payload is sent but nothing is logged, since logging needs a previous
     * value.
     */
    private void onFileUpdated(StorageFile storageFile) {
        Long j = null;
        StorageFile storage = this.fileDownload.getStorageFile();
        this.fileDownload.setStorageFile(storageFile);
        Long lastMod = storage != null ? storage.getLastModifiedTime() : null;
        if (storageFile != null) {
            j = storageFile.getLastModifiedTime();
        }
        if (!NullSafeUtils.equalsNullable(lastMod, j)) {
            this.listener.onUpdate(this.fileKey, "PAYLOAD_FILE_DISK_CONTENT_CHANGED");
            if (lastMod != null) {
                LOG.debug("Post image storage file disk changed, prevLastModified=" + lastMod + ", currLastModified=" + j + " : " + this.fileDownload.getReferenceKey());
            }
        }
        String currGeneration = storageFile != null ? storageFile.getGeneration() : null;
        // Checked only after a generation change, and reports when the delivered file's generation
        // still differs from the requested one.
        if (this.progressChanged && !TextUtils.equals(this.fileDownload.getRequestedGeneration(), currGeneration)) {
            this.listener.onUpdate(this.fileKey, "PAYLOAD_FILE_GENERATION_CHANGED");
            LOG.debug("Post image storage progress file generation changed, requestedGeneration=" + this.fileDownload.getRequestedGeneration() + ", currGeneration=" + currGeneration + " : " + this.fileDownload.getReferenceKey());
        }
        this.progressChanged = false;
        reportProgress();
    }

    /**
     * Notifies only when refreshStorageProgress reports a change, and logs either the current
     * progress or that none remains.
     */
    private void reportProgress() {
        if (this.fileDownload.refreshStorageProgress()) {
            this.listener.onUpdate(this.fileKey, "PAYLOAD_FILE_PROGRESS_CHANGED");
            StorageProgress progress = this.fileDownload.getStorageProgress();
            if (progress != null) {
                LOG.debug("Post image storage progress changed, state=" + progress.getState() + " progress=" + progress.getProgress() + " for: " + this.fileDownload.getReferenceKey());
            } else {
                LOG.debug("Post image storage progress done + (" + this.fileDownload + ") for: " + this.fileDownload.getReferenceKey());
            }
        }
    }

    /**
     * Subscribes when the file is ready to transfer, its upload has finished, or on-device
     * presence and snapshot readiness disagree. For example, a file on the device whose snapshot
     * is not ready subscribes, while one that is on the device and ready does not. Progress is
     * reported in every case.
     */
    public void onStateChanged(ActiveFileStatus fileStatus) {
        this.fileDownload.setLastActiveFileStatus(fileStatus);
        if (fileStatus != null && (fileStatus.isReadyToTransfer() || fileStatus.isUploadFinished() || ((fileStatus.isOnDevice() && !this.fileDownload.isStorageFileReady()) || (!fileStatus.isOnDevice() && this.fileDownload.isStorageFileReady())))) {
            subscribe();
        }
        reportProgress();
    }

    /**
     * data must be non-null. The first non-null generation after a null one counts as a change and
     * subscribes; repeating the same generation does not.
     */
    public void onFileDataChanged(FileData data) {
        String prevGeneration = this.fileDownload.getRequestedGeneration();
        this.fileDownload.setImageMetadata(data.getImageMetadata());
        this.fileDownload.setRequestedGeneration(data.getGeneration());
        this.progressChanged = !TextUtils.equals(prevGeneration, data.getGeneration());
        if (this.progressChanged) {
            subscribe();
        }
    }
}
