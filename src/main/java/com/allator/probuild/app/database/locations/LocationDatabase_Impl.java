/*
 * Room implementation of LocationDatabase backing a single "locations" table, one row per key with
 * team, user, timesheet and location text. createOpenHelper builds a version-3 delegate that
 * creates, drops, validates and opens the schema. createInvalidationTracker watches the same
 * table. clearAllTables empties it and then shrinks the database file.
 */
package com.allator.probuild.app.database.locations;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LocationDatabase_Impl extends LocationDatabase {
  // Creates the invalidation tracker for the "locations" table
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "locations");
  }

  // Builds the open helper that creates, opens and validates the schema
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // 3 is the schema version; the first hash string after the delegate matches the one written
    // into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      // Creates the tables
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is required text, and key is the primary key, so inserting a second row
        // with the same key fails unless the insert resolves conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `locations` (`key` TEXT NOT NULL, `teamKey` TEXT NOT NULL, `userKey` TEXT NOT NULL, `timesheetKey` TEXT NOT NULL, `location` TEXT NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single identity row, id 42, refreshing its hash on each
        // create.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bbf0c5969e71c2671950bfa9ce4d6017')");
      }

      // Drops the tables and forwards to the registered callbacks
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `locations`");
        // mCallbacks is null when none were registered, so each forwarding loop checks it first.
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Forwards to the registered callbacks
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Stores the opened database and forwards to the registered callbacks
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the tracker initialised before any callback runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers before a migration; this schema defines no FTS table of
        // its own.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks that the existing table matches the expected schema
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsLocations = new HashMap<String, TableInfo.Column>(5);
        // Column arguments are name, type, not-null flag, primary-key position (1 only for key),
        // default value and definition source.
        _columnsLocations.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, 1));
        _columnsLocations.put("teamKey", new TableInfo.Column("teamKey", "TEXT", true, 0, null, 1));
        _columnsLocations.put("userKey", new TableInfo.Column("userKey", "TEXT", true, 0, null, 1));
        _columnsLocations.put("timesheetKey", new TableInfo.Column("timesheetKey", "TEXT", true, 0, null, 1));
        _columnsLocations.put("location", new TableInfo.Column("location", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocations = new TableInfo("locations", _columnsLocations, _foreignKeysLocations, _indicesLocations);
        final TableInfo _existingLocations = TableInfo.read(_db, "locations");
        // A mismatch in any column, nullability or primary key fails validation with the expected
        // and found layouts in the message.
        if (! _infoLocations.equals(_existingLocations)) {
          return new RoomOpenHelper.ValidationResult(false, "locations(com.allator.probuild.app.database.locations.LocationEntity).\n"
                  + " Expected:\n" + _infoLocations + "\n"
                  + " Found:\n" + _existingLocations);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "bbf0c5969e71c2671950bfa9ce4d6017", "01eef3388a8a6199da070ae174214d40");
    // The helper is built by the configured factory from the context, the configured name and the
    // callback above.
    final SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    builder.name(config.name);
    builder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _helper = builder.build();
    return config.sqliteOpenHelperFactory.create(_helper);
  }

  // Deletes every row of "locations" in one transaction, then checkpoints and compacts the file
  @Override
  public void clearAllTables() {
    // Room's check throws when this is called on the main thread, since the delete, checkpoint and
    // vacuum can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction so the table is emptied all at once or, if the delete
      // throws, not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `locations`");
      super.setTransactionSuccessful();
    } finally {
      // Ended in finally so the transaction is always closed; without setTransactionSuccessful
      // having run, the delete rolls back.
      super.endTransaction();
      // The FULL checkpoint copies write-ahead-log pages into the main file; the cursor is closed
      // at once because its result is not used.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so compaction is skipped when an enclosing
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
