/*
 * Maps StorageFile records to and from rows of a SQLite "files" table, matched by path. It creates
 * and upgrades the table, saves a file by updating or inserting its row, and reads rows back into
 * StorageFile objects. It also lists non-deleted files for a storage-location code, sums file
 * sizes and returns a cursor ordered by last access for eviction. Booleans are stored as 1 or 0,
 * URIs as strings and custom metadata as a JSON object string. Each method is handed the
 * SQLiteDatabase to use, so the class keeps no state between calls.
 */
package app.filecache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.allator.probuild.app.util.CursorUtil;
import com.allator.probuild.barestorage.StorageFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileCacheDao {
    private long toLong(final boolean b) {
        return (b) ? 1 : 0;
    }

    /**
     * A null map is stored as SQL NULL. Otherwise each entry becomes a JSON string member, so
     * {a=1} is stored as {"a":"1"}.
     */
    private String serializeMetadata(Map<String, String> metadata) {
        if (metadata != null) {
            JSONObject json = new JSONObject(metadata);
            return json.toString();
        }
        return null;
    }

    private ContentValues toContentValues(StorageFile file) {
        // Last-accessed time, last-modified time and size are left out here; saveFile adds them
        // itself.
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_PATH, file.getPath());
        values.put(COLUMN_NAME_ERROR, file.getError());
        values.put(COLUMN_NAME_STORAGE_LOCATION, file.getStorageLocation());
        values.put(COLUMN_NAME_DELETED, toLong(file.isDeleted()));
        values.put(COLUMN_NAME_LOCAL_URI, uriToString(file.getLocalUri()));
        values.put(COLUMN_NAME_SESSION_URI, uriToString(file.getSessionUri()));
        values.put(COLUMN_NAME_GENERATION, file.getGeneration());
        values.put(COLUMN_NAME_CUSTOM_METADATA, serializeMetadata(file.getCustomMetadata()));
        return values;
    }

    private String uriToString(Uri uri) {
        return uri != null ? uri.toString() : null;
    }

    private List<StorageFile> queryByStorageLocation(SQLiteDatabase db, int location) {
        List<StorageFile> files = new ArrayList<>();
        // Only rows with deleted = 0 are returned. The arguments are bound as strings, and SQLite
        // applies the NUMBER column's numeric affinity to them, so "2" matches a stored 2.
        Cursor cursor = db.query(FILES_TABLE_NAME, null,
                COLUMN_NAME_STORAGE_LOCATION + "=? AND " + COLUMN_NAME_DELETED + "=?",
                new String[] { String.valueOf(location), String.valueOf(0) }, null, null, null);
        try {
            while (cursor.moveToNext()) {
                files.add(readFile(cursor));
            }
        } finally {
            CursorUtil.closeQuietly(cursor);
        }
        return files;
    }

    private boolean toBoolean(long i) {
        // Only exactly 1 reads as true; any other stored number reads as false.
        return i == 1;
    }

    private HashMap<String, String> parseMetadata(String json) {
        // The result is never null. A null string gives an empty map, and a JSON parse failure is
        // logged and keeps whatever keys were copied before the failure.
        HashMap<String, String> metadata = new HashMap<>();
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    metadata.put(key, jsonObject.getString(key));
                }
            } catch (JSONException e) {
                timber.log.Timber.e(e, "Failed to parse json: %s", json);
            }
        }
        return metadata;
    }

    private Uri parseUri(String uriString) {
        return uriString != null ? Uri.parse(uriString) : null;
    }

    /**
     * These names are used both to build the schema and to read columns by name, so renaming one
     * changes the stored table layout.
     */
    public static final String FILES_TABLE_NAME = "files";
    public static final String COLUMN_NAME_PATH = "path";
    public static final String COLUMN_NAME_LOCAL_URI = "localUri";
    public static final String COLUMN_NAME_SESSION_URI = "sessionUri";
    public static final String COLUMN_NAME_LAST_ACCESSED = "lastAccessedTime";
    public static final String COLUMN_NAME_LAST_MODIFIED = "lastModifiedTime";
    public static final String COLUMN_NAME_FILE_SIZE = "fileSize";
    public static final String COLUMN_NAME_STORAGE_LOCATION = "storageLocation";
    public static final String COLUMN_NAME_DELETED = "deleted";
    public static final String COLUMN_NAME_ERROR = "error";
    public static final String COLUMN_NAME_GENERATION = "generation";
    public static final String COLUMN_NAME_CUSTOM_METADATA = "customMetadata";

    void createTable(SQLiteDatabase db) {
        // The last-modified column is included here, so a newly created database needs no upgrade
        // step. Path has no unique constraint; saveFile's update-then-insert is what keeps one row
        // per saved path.
        db.execSQL("CREATE TABLE " + FILES_TABLE_NAME + " (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_NAME_PATH + " TEXT, " +
                COLUMN_NAME_LOCAL_URI + " TEXT, " +
                COLUMN_NAME_SESSION_URI + " TEXT, " +
                COLUMN_NAME_STORAGE_LOCATION + " NUMBER, " +
                COLUMN_NAME_LAST_ACCESSED + " NUMBER, " +
                COLUMN_NAME_LAST_MODIFIED + " NUMBER, " +
                COLUMN_NAME_FILE_SIZE + " NUMBER, " +
                COLUMN_NAME_DELETED + " NUMBER, " +
                COLUMN_NAME_ERROR + " TEXT, " +
                COLUMN_NAME_GENERATION + " TEXT, " +
                COLUMN_NAME_CUSTOM_METADATA + " TEXT);");
    }

    public boolean deleteFile(SQLiteDatabase db, StorageFile file) {
        // Every row with the file's path is deleted, and the method reports true if at least one
        // was removed.
        return db.delete(FILES_TABLE_NAME, COLUMN_NAME_PATH + " =?",
                new String[] { file.getPath() }) > 0;
    }

    public StorageFile findByPath(SQLiteDatabase db, String originalPath) {
        // A null or empty path returns null without querying. If several rows share a path, the
        // first row the query returns is used.
        if (!TextUtils.isEmpty(originalPath)) {
            Cursor cursor = db.query(FILES_TABLE_NAME, null,
                    COLUMN_NAME_PATH + " =?", new String[]{originalPath}, null, null, null);
            try {
                if (cursor.moveToNext()) {
                    return readFile(cursor);
                }
            } finally {
                CursorUtil.closeQuietly(cursor);
            }
        }
        return null;
    }

    long sumFileSize(SQLiteDatabase db) {
        try (Cursor cursor = db.rawQuery("SELECT SUM(" + COLUMN_NAME_FILE_SIZE + ") FROM " + FILES_TABLE_NAME, null)) {
            // An aggregate query returns one row even on an empty table, so moveToFirst succeeds
            // and reads the SUM column.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    List<StorageFile> queryPendingFiles(SQLiteDatabase db) {
        // Storage-location codes 2 and 4, used here and by queryFailedFiles, are also codes
        // getFilesToEvict never evicts.
        return queryByStorageLocation(db, 2);
    }

    List<StorageFile> queryUploadedFiles(SQLiteDatabase db) {
        return queryByStorageLocation(db, 6);
    }

    List<StorageFile> queryFailedFiles(SQLiteDatabase db) {
        return queryByStorageLocation(db, 4);
    }

    Cursor queryLeastRecentlyAccessed(SQLiteDatabase db) {
        // The cursor covers every row, including deleted ones and every storage location, ordered
        // oldest access first. The caller owns it and must close it.
        return db.query(FILES_TABLE_NAME, null, null, null, null, null,
                COLUMN_NAME_LAST_ACCESSED + " ASC");
    }

    public void saveFile(SQLiteDatabase db, StorageFile file) {
        // The file refreshes its info first, so the stored size and modification time are current.
        file.updateFileInfo();
        ContentValues values = toContentValues(file);
        values.put(COLUMN_NAME_LAST_ACCESSED, System.currentTimeMillis());
        values.put(COLUMN_NAME_LAST_MODIFIED, file.getLastModifiedTime());
        values.put(COLUMN_NAME_FILE_SIZE, file.getSize());
        // The row for this path is updated in place, and a new row is inserted only when none
        // matched. Repeated saves of the same path therefore keep a single row and refresh its
        // last-access time to now.
        int updated = db.update(FILES_TABLE_NAME, values, COLUMN_NAME_PATH + " =?",
                new String[] { file.getPath() });
        if (updated == 0) {
            db.insert(FILES_TABLE_NAME, null, values);
        }
    }

    StorageFile readFile(Cursor cursor) {
        // Columns are looked up by name, so their order in the cursor does not matter.
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so cursors
        // passed here must select every column, as the null projections in this class do.
        String prevPath = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_PATH));
        String localUriStr = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_LOCAL_URI));
        String sessionUriStr = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_SESSION_URI));
        long lastAccessedTime = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_LAST_ACCESSED));
        long lastModifiedTime = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_LAST_MODIFIED));
        long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NAME_FILE_SIZE));
        int storageLocation = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_STORAGE_LOCATION));
        boolean deleted = toBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_NAME_DELETED)));
        String error = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_ERROR));
        String generation = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_GENERATION));
        String customMetadata = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_CUSTOM_METADATA));
        HashMap<String, String> customMetadataMap = parseMetadata(customMetadata);
        return new StorageFile(prevPath, parseUri(localUriStr), parseUri(sessionUriStr),
                lastAccessedTime, lastModifiedTime, fileSize, storageLocation, deleted, error,
                generation, customMetadataMap);
    }

    void touchLastAccessed(SQLiteDatabase db, String originalPath) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_LAST_ACCESSED, System.currentTimeMillis());
        // A path with no row updates nothing and raises no error.
        db.update(FILES_TABLE_NAME, values, COLUMN_NAME_PATH + " =?",
                new String[] { originalPath });
    }

    void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The only step adds the last-modified column for databases older than version 9, and
        // existing rows get 0.
        if (oldVersion < 9) {
            db.execSQL("ALTER TABLE " + FILES_TABLE_NAME + " ADD COLUMN " +
                    COLUMN_NAME_LAST_MODIFIED + " NUMBER DEFAULT 0");
        }
    }
}
