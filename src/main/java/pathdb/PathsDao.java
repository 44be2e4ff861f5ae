/*
 * Stores sync paths in the SQLite table "paths", one row per combination of type, user key and
 * path, with the time of the last save and a limit. Queries return SyncPath objects ordered by
 * lastSynced ascending, so the rows synced longest ago come first. Saving updates the matching row
 * and inserts a new one only when no row matched. The class also creates the table and upgrades it
 * from schema version 1.
 */
package pathdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.database.SyncManager;
import app.database.SyncManager.SyncPath;

import java.util.ArrayList;
import java.util.List;

public class PathsDao
{
    public List queryAllPaths(final SQLiteDatabase db)
    {
        List result = new ArrayList();

        try (Cursor cursor = db.query(
            "paths",
            null,
            null,
            null,
            null,
            null,
            "lastSynced ASC"))
        {
            // getColumnIndex returns -1 for a column that does not exist.
            int userKeyIndex = cursor.getColumnIndex("userKey");
            int typeIndex = cursor.getColumnIndex("type");
            int pathIndex = cursor.getColumnIndex("path");
            int limitIndex = cursor.getColumnIndex("lastLimit");

            // Rows arrive oldest sync first, because of the lastSynced ASC ordering.
            while (cursor.moveToNext())
            {
                String userKey = cursor.getString(userKeyIndex);
                String type = cursor.getString(typeIndex);
                String path = cursor.getString(pathIndex);
                int lastLimit = cursor.getInt(limitIndex);

                result.add(new SyncManager.SyncPath(userKey, type, path, lastLimit));
            }
        }

        return result;
    }

    public List queryPaths(final SQLiteDatabase db, final String userKey, final String type)
    {
        List result = new ArrayList();

        // Only path and lastLimit are read; userKey and type in the results come from the
        // arguments.
        try (Cursor cur = db.query(
                "paths",
                new String[] { "path", "lastLimit" },
                "type =? AND userKey =?",
                new String[] {type, userKey},
                null,
                null,
                "lastSynced ASC"))
        {
            int pathIndex = cur.getColumnIndex("path");
            int limitIndex = cur.getColumnIndex("lastLimit");

            while (cur.moveToNext())
            {
                String path = cur.getString(pathIndex);
                int lastLimit = cur.getInt(limitIndex);

                result.add(new SyncManager.SyncPath(userKey, type, path, lastLimit));
            }
        }

        return result;
    }

    public void upsertPath(final SQLiteDatabase db, final SyncPath path)
    {
        ContentValues cv = new ContentValues();
        cv.put("type", path.getKind());
        cv.put("userKey", path.getUserKey());
        cv.put("path", path.getPath());
        // Each save stamps the current time, which moves the path to the end of the lastSynced
        // ordering.
        cv.put("lastSynced", System.currentTimeMillis());
        cv.put("lastLimit", path.getLimit());

        // Saving the same type, user and path twice updates one row instead of adding a second.
        int updated = db.update(
            "paths",
            cv,
            "type =? AND userKey =? AND path =?",
            new String[] {path.getKind(), path.getUserKey(), path.getPath()});

        // update returns the number of rows it changed, and zero means no matching row exists yet.
        if (updated == 0)
        {
            db.insert("paths", null, cv);
        }
    }

    public void deletePath(final SQLiteDatabase db, final SyncPath path)
    {
        // A row is deleted only when all three of type, user key and path match.
        db.delete(
            "paths",
            "type =? AND userKey =? AND path =?",
            new String[] {path.getKind(), path.getUserKey(), path.getPath()});
    }

    // Create the database with the base table to persist things
    public void createTable(final SQLiteDatabase db)
    {
        // New databases get lastLimit at once, so they never need the upgrade step.
        db.execSQL("CREATE TABLE paths (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, type TEXT, userKey TEXT, lastSynced NUMBER, lastLimit NUMBER );");
    }

    // Adds the lastLimit column when upgrading from version 1
    public void upgradeTable(final SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Only version 1 is migrated; its existing rows take lastLimit -1 from the column default.
        if (oldVersion == 1)
            db.execSQL("ALTER TABLE paths ADD COLUMN lastLimit INTEGER DEFAULT -1");
    }
}
