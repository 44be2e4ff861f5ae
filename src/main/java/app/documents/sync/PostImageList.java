/*
 * A paging array over a document's answer files for one team that keeps one PostImageFileWatcher
 * per file key. A new key creates a watcher and applies its data; a changed key feeds the new
 * FileData to the existing watcher. Watcher events come back through onUpdate and are passed on to
 * updateValue for that key.
 */
package app.documents.sync;

import com.allator.probuild.app.data.documents.data.FileData;
import app.database2.DatabasePaths;
import app.listeners.FirebasePagingArray;
import app.listeners.ItemChangeListener;
import com.allator.probuild.app.util.JsonUtils;
import com.allator.probuild.barestorage.BareStorageManager;

import java.util.Map;

public class PostImageList extends FirebasePagingArray implements ItemChangeListener {
    private final BareStorageManager storage;
    private final DatabasePaths dataStore;
    private final String teamKey;
    private final String documentKey;

    public PostImageList(BareStorageManager storageManager, DatabasePaths databasePaths, String teamKey, String documentKey) {
        super(databasePaths.elementAnswerFiles(teamKey, documentKey).ref(), false, PostImageFileWatcher.class);
        this.storage = storageManager;
        this.dataStore = databasePaths;
        this.teamKey = teamKey;
        this.documentKey = documentKey;
    }

    @Override
    protected Object mergeValue(String key, Object currentValue, Object newValue) {
        // Keeps the existing watcher instance and only updates it, so its snapshot and
        // subscriptions persist across data changes.
        return applyFileData(key, (PostImageFileWatcher) currentValue, newValue);
    }

    @Override
    protected PostImageFileWatcher createValue(String key, Object data) {
        // The watcher reports to this list, which is how its payloads reach onUpdate.
        PostImageFileWatcher watcher = new PostImageFileWatcher(this.storage, this, this.dataStore, this.teamKey, this.documentKey, key);
        return (PostImageFileWatcher) applyFileData(key, watcher, data);
    }

    /**
     * jsonData must be a Map in the shape of FileData; the same watcher is returned after it has
     * taken in the data.
     */
    protected PostImageFileWatcher applyFileData(String fileKey, PostImageFileWatcher watcher, Object jsonData) {
        watcher.onFileDataChanged((FileData) JsonUtils.fromMap((Map) jsonData, FileData.class));
        return watcher;
    }

    @Override
    public void onUpdate(String fileKey, Object payload) {
        // Forwards the payload string unchanged as the update for that file key.
        updateValue(fileKey, payload);
    }
}
