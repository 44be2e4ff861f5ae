package app.database2;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Represents a database path.
 */
public class DatabasePath {

    private final String path;

    public DatabasePath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    // Java callers read the path as path(); Kotlin ones as the property.
    public String path() {
        return path;
    }

    public DatabaseReference ref() {
        // Resolves against the default FirebaseDatabase instance on every call, and the path is
        // relative to its root.
        return FirebaseDatabase.getInstance().getReference(path);
    }
}
