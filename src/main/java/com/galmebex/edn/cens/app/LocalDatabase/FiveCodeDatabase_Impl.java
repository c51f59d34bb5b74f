/*
 * Concrete Room database for the FirstCategory and FiveCode tables. createOpenHelper wires in a
 * RoomOpenHelper delegate that creates, drops and checks those tables and forwards create and open
 * events to registered callbacks. onOpen also stores the open database and sets up change tracking
 * for both tables. clearAllTables empties both tables in one transaction, and the two DAO
 * accessors each build their DAO lazily, once per database instance. The table and column
 * definitions here must agree with the DAO SQL and the entity fields, or validateMigration throws.
 */
package com.galmebex.edn.cens.app.LocalDatabase;

import android.arch.persistence.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public class FiveCodeDatabase_Impl extends FiveCodeDatabase {
  /**
   * Volatile, so that the unlocked null check in the accessor sees a DAO fully published by
   * another thread.
   */
  private volatile FirstCategoryDao _firstCategoryDao;

  private volatile FiveCodeDao _fiveCodeDao;

  @Override
  protected android.arch.persistence.db.SupportSQLiteOpenHelper createOpenHelper(android.arch.persistence.room.DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version the helper works with.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase mDb) {
        // AUTOINCREMENT on id pairs with the insert's nullif(?, 0), so ids freed by deleted rows
        // are never handed out again.
        mDb.execSQL("CREATE TABLE IF NOT EXISTS `FirstCategory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cate_id` TEXT, `cate_name` TEXT)");
        // Apart from id, is_selected is the only NOT NULL column, which is why the DAO always
        // binds it as 0 or 1 and never as null.
        mDb.execSQL("CREATE TABLE IF NOT EXISTS `FiveCode` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cate_id` TEXT, `cate_code` TEXT, `c_name` TEXT, `e_name` TEXT, `g_name` TEXT, `upper_id` TEXT, `type` TEXT, `create_date` TEXT, `update_date` TEXT, `is_selected` INTEGER NOT NULL)");
        // Room's master table holds the schema identity string written on the next line, so a
        // later open can check whether the file matches this schema.
        mDb.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        mDb.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5e4b0088c79a5dfb9108444a38257171\")");
      }

      @Override
      public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase mDb) {
        // Discards both tables together with every row they held.
        mDb.execSQL("DROP TABLE IF EXISTS `FirstCategory`");
        mDb.execSQL("DROP TABLE IF EXISTS `FiveCode`");
      }

      @Override
      protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase mDb) {
        // The null check guards the callback list before each registered callback is told that the
        // database was created.
        if (FiveCodeDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = FiveCodeDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            FiveCodeDatabase_Impl.this.mCallbacks.get(_i).onCreate(mDb);
          }
        }
      }

      @Override
      public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase mDb) {
        // The opened database is stored as the one later work runs against, and change tracking is
        // then set up on it for the tables named in createInvalidationTracker.
        FiveCodeDatabase_Impl.this.mDatabase = mDb;
        FiveCodeDatabase_Impl.this.internalInitInvalidationTracker(mDb);
        if (FiveCodeDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = FiveCodeDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            FiveCodeDatabase_Impl.this.mCallbacks.get(_i).onOpen(mDb);
          }
        }
      }

      @Override
      protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase _db) {
        // Builds the expected shape of FirstCategory, with each Column giving its name, SQL type,
        // not-null flag and primary-key position, then compares it with what the file actually
        // holds; any difference throws with both descriptions.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsFirstCategory = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(3);
        _columnsFirstCategory.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFirstCategory.put("cate_id", new android.arch.persistence.room.util.TableInfo.Column("cate_id", "TEXT", false, 0));
        _columnsFirstCategory.put("cate_name", new android.arch.persistence.room.util.TableInfo.Column("cate_name", "TEXT", false, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysFirstCategory = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesFirstCategory = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoFirstCategory = new android.arch.persistence.room.util.TableInfo("FirstCategory", _columnsFirstCategory, _foreignKeysFirstCategory, _indicesFirstCategory);
        final android.arch.persistence.room.util.TableInfo _existingFirstCategory = android.arch.persistence.room.util.TableInfo.read(_db, "FirstCategory");
        if (! _infoFirstCategory.equals(_existingFirstCategory)) {
          throw new IllegalStateException("Migration didn't properly handle FirstCategory(com.galmebex.edn.cens.app.LocalDatabase.FirstCategory).\n"
                  + " Expected:\n" + _infoFirstCategory + "\n"
                  + " Found:\n" + _existingFirstCategory);
        }
        // FiveCode gets the same check: id is the sole key at position 1, and is_selected is not
        // null with key position 0.
        final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsFiveCode = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(11);
        _columnsFiveCode.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFiveCode.put("cate_id", new android.arch.persistence.room.util.TableInfo.Column("cate_id", "TEXT", false, 0));
        _columnsFiveCode.put("cate_code", new android.arch.persistence.room.util.TableInfo.Column("cate_code", "TEXT", false, 0));
        _columnsFiveCode.put("c_name", new android.arch.persistence.room.util.TableInfo.Column("c_name", "TEXT", false, 0));
        _columnsFiveCode.put("e_name", new android.arch.persistence.room.util.TableInfo.Column("e_name", "TEXT", false, 0));
        _columnsFiveCode.put("g_name", new android.arch.persistence.room.util.TableInfo.Column("g_name", "TEXT", false, 0));
        _columnsFiveCode.put("upper_id", new android.arch.persistence.room.util.TableInfo.Column("upper_id", "TEXT", false, 0));
        _columnsFiveCode.put("type", new android.arch.persistence.room.util.TableInfo.Column("type", "TEXT", false, 0));
        _columnsFiveCode.put("create_date", new android.arch.persistence.room.util.TableInfo.Column("create_date", "TEXT", false, 0));
        _columnsFiveCode.put("update_date", new android.arch.persistence.room.util.TableInfo.Column("update_date", "TEXT", false, 0));
        _columnsFiveCode.put("is_selected", new android.arch.persistence.room.util.TableInfo.Column("is_selected", "INTEGER", true, 0));
        final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysFiveCode = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
        final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesFiveCode = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
        final android.arch.persistence.room.util.TableInfo _infoFiveCode = new android.arch.persistence.room.util.TableInfo("FiveCode", _columnsFiveCode, _foreignKeysFiveCode, _indicesFiveCode);
        final android.arch.persistence.room.util.TableInfo _existingFiveCode = android.arch.persistence.room.util.TableInfo.read(_db, "FiveCode");
        if (! _infoFiveCode.equals(_existingFiveCode)) {
          throw new IllegalStateException("Migration didn't properly handle FiveCode(com.galmebex.edn.cens.app.LocalDatabase.FiveCode).\n"
                  + " Expected:\n" + _infoFiveCode + "\n"
                  + " Found:\n" + _existingFiveCode);
        }
      }
    }, "5e4b0088c79a5dfb9108444a38257171", "5ddda094837501b7b8adaadb542b571d");
    // The helper configuration carries the database name from the builder and uses the
    // RoomOpenHelper above as its callback, so table creation and the schema checks run when the
    // factory-made helper opens the file.
    final android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final android.arch.persistence.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.arch.persistence.room.InvalidationTracker createInvalidationTracker() {
    // Lists both tables so that changes to either one are reported to observers.
    return new android.arch.persistence.room.InvalidationTracker(this, "FirstCategory", "FiveCode");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread before any work is done, since the deletes below block on disk I/O.
    super.assertNotMainThread();
    final android.arch.persistence.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or, if a delete
      // throws, endTransaction rolls back and both keep their rows.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `FirstCategory`");
      _db.execSQL("DELETE FROM `FiveCode`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public FirstCategoryDao firstCategoryDao() {
    // The first check skips locking once the DAO exists. The second check, inside the lock, stops
    // two threads that both saw null from creating two instances.
    if (_firstCategoryDao != null) {
      return _firstCategoryDao;
    } else {
      synchronized(this) {
        if(_firstCategoryDao == null) {
          _firstCategoryDao = new FirstCategoryDaoImpl(this);
        }
        return _firstCategoryDao;
      }
    }
  }

  @Override
  public FiveCodeDao fiveCodeDao() {
    // Same lazy creation as firstCategoryDao, giving one FiveCodeDaoImpl per database instance.
    if (_fiveCodeDao != null) {
      return _fiveCodeDao;
    } else {
      synchronized(this) {
        if(_fiveCodeDao == null) {
          _fiveCodeDao = new FiveCodeDaoImpl(this);
        }
        return _fiveCodeDao;
      }
    }
  }
}
