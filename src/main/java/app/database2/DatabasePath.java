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

    public DatabaseReference getReference2() {
        // Resolves against the default FirebaseDatabase instance on every call, and the path is
        // relative to its root.
        return FirebaseDatabase.getInstance().getReference(path);
    }
}
