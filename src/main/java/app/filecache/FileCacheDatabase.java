/*
 * Opens the "files.db" SQLite database at schema version 9 and offers the file-cache operations of
 * FileCacheDao, taking a readable or writable handle for each call. It limits how often a lookup
 * rewrites the last-access time, and it picks least recently accessed files to evict when the
 * total size passes a limit. SQLiteOpenHelper's create and upgrade callbacks hand the table setup
 * to the DAO.
 */
package app.filecache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allator.probuild.barestorage.StorageFile;

import java.util.ArrayList;
import java.util.List;

public class FileCacheDatabase extends SQLiteOpenHelper {
    private final FileCacheDao dao = new FileCacheDao();

    public FileCacheDatabase(Context context) {
        // Version 9 matches the oldVersion < 9 step in upgradeTable, so raising this number needs
        // a matching upgrade step there.
        super(context, "files.db", null, 9);
    }

    public void delete(StorageFile file) {
        dao.deleteFile(getWritableDatabase(), file);
    }

    public List<StorageFile> listPendingFiles() {
        return dao.queryPendingFiles(getReadableDatabase());
    }

    public List<StorageFile> listFailedFiles() {
        return dao.queryFailedFiles(getReadableDatabase());
    }

    public StorageFile getFileByPath(String path) {
        StorageFile file = dao.findByPath(getReadableDatabase(), path);
        // The access time is rewritten only if more than 10000 ms have passed. A file touched 5 s
        // ago is not written; one touched 12 s ago is. The returned StorageFile still carries the
        // old access time.
        if (file != null && (System.currentTimeMillis() - file.getLastAccessedTime()) > 10000) {
            dao.touchLastAccessed(getWritableDatabase(), path);
            timber.log.Timber.d("Updating last accessed for: %s", path);
        }
        return file;
    }

    /**
     * Eviction starts only above maxSize + bufferSize, then drops files until the total is at most
     * maxSize: with 100 and 20, a total of 130 triggers eviction down to 100. minAge is an age in
     * milliseconds.
     */
    public List<StorageFile> getFilesToEvict(long maxSize, long bufferSize, final long minAge) {
        List<StorageFile> files = new ArrayList<>();
        long storageSize = dao.sumFileSize(getReadableDatabase());
        if (storageSize > maxSize + bufferSize) {
            timber.log.Timber.d("Storage above max size: " + storageSize + "/" + maxSize);
            try (Cursor cursor = dao.queryLeastRecentlyAccessed(getReadableDatabase())) {
                int accessedIndex = cursor.getColumnIndex(FileCacheDao.COLUMN_NAME_LAST_ACCESSED);
                // The loop stops once the running total is at most maxSize or the rows run out. If
                // too few files are evictable, the total can stay above maxSize.
                while (cursor.moveToNext() && storageSize > maxSize) {
                    StorageFile file = dao.readFile(cursor);
                    // files in storage locations 8, 2 and 4 are never evicted
                    if (file.getStorageLocation() != 8 &&
                            file.getStorageLocation() != 2 &&
                            file.getStorageLocation() != 4) {
                        // Rows whose last access is 0, the upgrade default, are never chosen. With
                        // a minAge of 60000, a file last accessed 30 s ago is kept.
                        long lastTime = cursor.getLong(accessedIndex);
                        if (lastTime > 0 && System.currentTimeMillis() - lastTime >= minAge) {
                            storageSize -= file.getSize();
                            // Files are only collected here; the caller must delete them, for
                            // example through delete.
                            files.add(file);
                        }
                    }
                }
            }
        }
        return files;
    }

    public List<StorageFile> listUploadedFiles() {
        return dao.queryUploadedFiles(getReadableDatabase());
    }

    public void update(StorageFile file) {
        dao.saveFile(getWritableDatabase(), file);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        dao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dao.upgradeTable(db, oldVersion, newVersion);
    }
}
