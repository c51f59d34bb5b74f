package com.galmebex.edn.cens.app.LocalDatabase;

import android.arch.b.b.h;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Creates the schema, validates it and hands out lazily built DAOs.
 */
public class FiveCodeDatabase_Impl extends FiveCodeDatabase {
  private volatile FirstCategoryDao _firstCategoryDao;

  private volatile FiveCodeDao _fiveCodeDao;

  @Override
  protected android.arch.b.a.c_2 b(android.arch.b.b.a_2 configuration) {
    // The 1 passed here is the schema version this callback is built for.
    final h _openCallback = new h(configuration, new h.a_2(1) {
      @Override
      public void b(android.arch.b.a.b_2 mDb) {
        // Creates both tables and stores the identity hash, so a later open can tell whether the
        // schema has changed.
        mDb.c("CREATE TABLE IF NOT EXISTS `FirstCategory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cate_id` TEXT, `cate_name` TEXT)");
        mDb.c("CREATE TABLE IF NOT EXISTS `FiveCode` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cate_id` TEXT, `cate_code` TEXT, `c_name` TEXT, `e_name` TEXT, `g_name` TEXT, `upper_id` TEXT, `type` TEXT, `create_date` TEXT, `update_date` TEXT, `is_selected` INTEGER NOT NULL)");
        mDb.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the hash; INSERT OR REPLACE keeps a single row whatever number of times
        // this runs.
        mDb.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5e4b0088c79a5dfb9108444a38257171\")");
      }

      @Override
      public void a(android.arch.b.a.b_2 mDb) {
        // Drops both tables; the data in them is lost.
        mDb.c("DROP TABLE IF EXISTS `FirstCategory`");
        mDb.c("DROP TABLE IF EXISTS `FiveCode`");
      }

      @Override
      protected void d(android.arch.b.a.b_2 mDb) {
        if (FiveCodeDatabase_Impl.this.c != null) {
          for (int _i = 0, _size = FiveCodeDatabase_Impl.this.c.size(); _i < _size; _i++) {
            FiveCodeDatabase_Impl.this.c.get(_i).a(mDb);
          }
        }
      }

      @Override
      public void c(android.arch.b.a.b_2 mDb) {
        // Keeps the opened handle before the registered callbacks run, so they see a ready
        // database.
        FiveCodeDatabase_Impl.this.a = mDb;
        FiveCodeDatabase_Impl.this.a(mDb);
        if (FiveCodeDatabase_Impl.this.c != null) {
          for (int _i = 0, _size = FiveCodeDatabase_Impl.this.c.size(); _i < _size; _i++) {
            FiveCodeDatabase_Impl.this.c.get(_i).b(mDb);
          }
        }
      }

      @Override
      protected void e(android.arch.b.a.b_2 _db) {
        final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsFirstCategory = new HashMap<String, android.arch.b.b.b.a_2.a_3>(3);
        // The trailing number is the primary key position: 1 for id, 0 for every other column.
        _columnsFirstCategory.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
        _columnsFirstCategory.put("cate_id", new android.arch.b.b.b.a_2.a_3("cate_id", "TEXT", false, 0));
        _columnsFirstCategory.put("cate_name", new android.arch.b.b.b.a_2.a_3("cate_name", "TEXT", false, 0));
        final HashSet<android.arch.b.b.b.a_2.b_2> _foreignKeysFirstCategory = new HashSet<android.arch.b.b.b.a_2.b_2>(0);
        final HashSet<android.arch.b.b.b.a_2.d_2> _indicesFirstCategory = new HashSet<android.arch.b.b.b.a_2.d_2>(0);
        final android.arch.b.b.b.a_2 _infoFirstCategory = new android.arch.b.b.b.a_2("FirstCategory", _columnsFirstCategory, _foreignKeysFirstCategory, _indicesFirstCategory);
        final android.arch.b.b.b.a_2 _existingFirstCategory = android.arch.b.b.b.a_2.a(_db, "FirstCategory");
        if (! _infoFirstCategory.equals(_existingFirstCategory)) {
          throw new IllegalStateException("Migration didn't properly handle FirstCategory(com.galmebex.edn.cens.app.LocalDatabase.FirstCategory).\n"
                  + " Expected:\n" + _infoFirstCategory + "\n"
                  + " Found:\n" + _existingFirstCategory);
        }
        final HashMap<String, android.arch.b.b.b.a_2.a_3> _columnsFiveCode = new HashMap<String, android.arch.b.b.b.a_2.a_3>(11);
        _columnsFiveCode.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
        _columnsFiveCode.put("cate_id", new android.arch.b.b.b.a_2.a_3("cate_id", "TEXT", false, 0));
        _columnsFiveCode.put("cate_code", new android.arch.b.b.b.a_2.a_3("cate_code", "TEXT", false, 0));
        _columnsFiveCode.put("c_name", new android.arch.b.b.b.a_2.a_3("c_name", "TEXT", false, 0));
        _columnsFiveCode.put("e_name", new android.arch.b.b.b.a_2.a_3("e_name", "TEXT", false, 0));
        _columnsFiveCode.put("g_name", new android.arch.b.b.b.a_2.a_3("g_name", "TEXT", false, 0));
        _columnsFiveCode.put("upper_id", new android.arch.b.b.b.a_2.a_3("upper_id", "TEXT", false, 0));
        _columnsFiveCode.put("type", new android.arch.b.b.b.a_2.a_3("type", "TEXT", false, 0));
        _columnsFiveCode.put("create_date", new android.arch.b.b.b.a_2.a_3("create_date", "TEXT", false, 0));
        _columnsFiveCode.put("update_date", new android.arch.b.b.b.a_2.a_3("update_date", "TEXT", false, 0));
        // is_selected is the only non-id column marked not null, matching the INTEGER NOT NULL in
        // the create statement.
        _columnsFiveCode.put("is_selected", new android.arch.b.b.b.a_2.a_3("is_selected", "INTEGER", true, 0));
        final HashSet<android.arch.b.b.b.a_2.b_2> _foreignKeysFiveCode = new HashSet<android.arch.b.b.b.a_2.b_2>(0);
        final HashSet<android.arch.b.b.b.a_2.d_2> _indicesFiveCode = new HashSet<android.arch.b.b.b.a_2.d_2>(0);
        final android.arch.b.b.b.a_2 _infoFiveCode = new android.arch.b.b.b.a_2("FiveCode", _columnsFiveCode, _foreignKeysFiveCode, _indicesFiveCode);
        final android.arch.b.b.b.a_2 _existingFiveCode = android.arch.b.b.b.a_2.a(_db, "FiveCode");
        if (! _infoFiveCode.equals(_existingFiveCode)) {
          throw new IllegalStateException("Migration didn't properly handle FiveCode(com.galmebex.edn.cens.app.LocalDatabase.FiveCode).\n"
                  + " Expected:\n" + _infoFiveCode + "\n"
                  + " Found:\n" + _existingFiveCode);
        }
      }
    }, "5e4b0088c79a5dfb9108444a38257171", "5ddda094837501b7b8adaadb542b571d");
    final android.arch.b.a.c_2.b_2 _sqliteConfig = android.arch.b.a.c_2.b_2.a(configuration.b)
        .a(configuration.c)
        .a(_openCallback)
        .a();
    final android.arch.b.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected android.arch.b.b.d_2 c() {
    // Lists the tables whose changes are tracked for invalidation.
    return new android.arch.b.b.d_2(this, "FirstCategory", "FiveCode");
  }

  @Override
  public FirstCategoryDao firstCategoryDao() {
    // Checks once without the lock and again inside it, so only one DAO is built; the field is
    // volatile so the unlocked read sees a fully built object.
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
