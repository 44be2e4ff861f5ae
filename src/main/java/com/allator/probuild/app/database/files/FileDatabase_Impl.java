/*
 * Room implementation of FileDatabase backing a single "files" table. f builds an open helper
 * whose delegate creates, drops, validates and opens the schema, and e builds the invalidation
 * tracker for that table. getFileDao lazily creates one FileDao_Impl, shared across threads.
 */
package com.allator.probuild.app.database.files;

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
public final class FileDatabase_Impl extends FileDatabase {
  // Volatile so that a DAO built by one thread in getFileDao is seen fully built by other threads
  // reading it without the lock.
  private volatile FileDao _fileDao;

  // Creates the invalidation tracker for the "files" table
  @Override
  protected InvalidationTracker e() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "files");
  }

  // Builds the open helper that creates, opens and validates the schema
  @Override
  protected SupportSQLiteOpenHelper f(DatabaseConfiguration config) {
    // 2 is the schema version given to the delegate; the first string after the delegate is the
    // same identity hash written into room_master_table below.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      // Creates the tables
      @Override
      public void a(SupportSQLiteDatabase _db) {
        // id is an auto-incrementing primary key, url must be present and metadata may be null; IF
        // NOT EXISTS lets this run against a file that already has the table.
        _db.f("CREATE TABLE IF NOT EXISTS `files` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL, `metadata` TEXT)");
        _db.f("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the schema identity hash; INSERT OR REPLACE overwrites any earlier value
        // instead of failing on the existing key.
        _db.f("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '272dcbf58209bf8b327970b308af2b65')");
      }

      // Drops the tables and forwards to the registered callbacks
      @Override
      public void b(SupportSQLiteDatabase _db) {
        _db.f("DROP TABLE IF EXISTS `files`");
        // mCallbacks is null when no callbacks were registered, so each forwarding loop is guarded
        // by this check.
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).b(_db);
          }
        }
      }

      // Forwards to the registered callbacks
      @Override
      protected void c(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      // Stores the opened database and forwards to the registered callbacks
      @Override
      public void d(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker initialised before any callback runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).c(_db);
          }
        }
      }

      @Override
      public void f(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks that the existing table matches the expected schema
      @Override
      protected RoomOpenHelper.ValidationResult g(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsFiles = new HashMap<String, TableInfo.Column>(3);
        // Column arguments are name, type, not-null flag, primary-key position (1 for id, 0 for
        // the others), default value and where the definition came from.
        _columnsFiles.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFiles.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        _columnsFiles.put("metadata", new TableInfo.Column("metadata", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFiles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFiles = new TableInfo("files", _columnsFiles, _foreignKeysFiles, _indicesFiles);
        final TableInfo _existingFiles = TableInfo.read(_db, "files");
        // Any difference in columns, types, nullability or keys gives a failed result whose
        // message shows both the expected and the found layout.
        if (! _infoFiles.equals(_existingFiles)) {
          return new RoomOpenHelper.ValidationResult(false, "files(com.allator.probuild.app.database.files.FileEntity).\n"
                  + " Expected:\n" + _infoFiles + "\n"
                  + " Found:\n" + _existingFiles);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void e(SupportSQLiteDatabase _db) {
      }
    }, "272dcbf58209bf8b327970b308af2b65", "5ab443028e7d2bb9b8b0013eb44fe9ff");
    // The helper is made by the configured factory from a configuration carrying the context, a
    // name and the callback above.
    final SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    builder.name(config.c);
    builder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _helper = builder.build();
    return config.sqliteOpenHelperFactory.create(_helper);
  }

  @Override
  public FileDao getFileDao() {
    // Fast path without locking once the DAO exists; the second null check inside the lock stops
    // two racing threads from each building one.
    if (_fileDao != null) {
      return _fileDao;
    } else {
      synchronized(this) {
        if(_fileDao == null) {
          _fileDao = new FileDao_Impl(this);
        }
        return _fileDao;
      }
    }
  }
}
