/*
 * Abstract SQLiteOpenHelper taking a database name and version, always passing a null cursor
 * factory so SQLite's default cursor is used.
 */
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base SQLite open helper.
 */
public abstract class AppDatabaseHelper extends SQLiteOpenHelper {

    public AppDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }
}
