/*
 * Exposes the PathsStore operations over the database file "paths.db" at schema version 2,
 * delegating all SQL to a PathsDao. Reads use the readable database and writes use the writable
 * one, while onCreate and onUpgrade pass straight to the DAO's create and upgrade methods.
 */
package pathdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.database.SyncManager.SyncPath;
import storage.AppDatabaseHelper;

import java.util.List;

public class PathsDatabase extends AppDatabaseHelper implements PathsStore
{
    private final PathsDao dao;

    @Override
    public List getPaths(String userKey, String type)
    {
        return dao.queryPaths(this.getReadableDatabase(), userKey, type);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        dao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        dao.upgradeTable(db, oldVersion, newVersion);
    }

    public PathsDatabase(Context context)
    {
        // Version 2 makes databases created at version 1 pass through onUpgrade, which adds
        // lastLimit.
        super(context, "paths.db", 2);
        this.dao = new PathsDao();
    }

    @Override
    public List getAllPaths()
    {
        return dao.queryAllPaths(this.getReadableDatabase());
    }

    @Override
    public void savePath(SyncPath syncPath)
    {
        dao.upsertPath(this.getWritableDatabase(), syncPath);
    }

    @Override
    public void deletePath(SyncPath syncPath)
    {
        dao.deletePath(this.getWritableDatabase(), syncPath);
    }
}
