/*
 * Storage contract for sync paths: lookup by user and type, listing, saving and deleting.
 */
package pathdb;

import app.database.SyncManager.SyncPath;

import java.util.List;

public interface PathsStore
{
    List getPaths(String userKey, String type);

    List getAllPaths();

    void savePath(SyncPath syncPath);

    void deletePath(SyncPath syncPath);
}
