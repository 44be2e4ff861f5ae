package app.store2;

import app.database2.DatabasePaths;

import com.allator.probuild.app.model.users.User;
import com.allator.probuild.barestorage.BareStorageManager;

/**
 * Watches the files under a user's team resources: when one has been uploaded, the generation
 * that the upload got is written to the resource's record, so other devices fetch the new copy.
 * A local copy removed to free storage leaves the record as it is.
 */
public class UserResourceStore extends BareStorageManager.PathObserver {
    private final BareStorageManager storage;
    private final User user;

    public UserResourceStore(BareStorageManager storage, String prefix, User user) {
        super(prefix);
        this.storage = storage;
        this.user = user;
    }

    @Override
    protected void onFileDeleted(String filePath) {
    }

    @Override
    protected void close() {
    }

    @Override
    protected void onFileUploaded(String filePath, String tag) {
        String resourceKey = filePath.substring(filePath.lastIndexOf('/') + 1);
        DatabasePaths.forDocuments(user).teamResource(resourceKey).ref().child("generation").setValue(tag);
    }
}
