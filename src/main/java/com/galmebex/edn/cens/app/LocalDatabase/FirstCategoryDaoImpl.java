/*
 * Holds prepared statements for the FirstCategory table, built once in the constructor against the
 * database passed in. One is an insert adapter that binds an entity's id, cate_id and cate_name in
 * column order. The other is a shared statement that deletes every row.
 */
package com.galmebex.edn.cens.app.LocalDatabase;

import android.arch.persistence.room.SharedSQLiteStatement;

public class FirstCategoryDaoImpl implements FirstCategoryDao {
  private final android.arch.persistence.room.RoomDatabase __db;

  private final android.arch.persistence.room.EntityInsertionAdapter<FirstCategory> __insertionAdapterOfFirstCategory;

  private final SharedSQLiteStatement __deletionAdapterOfFirstCategory;

  public FirstCategoryDaoImpl(android.arch.persistence.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFirstCategory = new android.arch.persistence.room.EntityInsertionAdapter<FirstCategory>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so that SQLite assigns the next autoincrement
        // key; any other id is inserted as given, and a duplicate aborts the insert.
        return "INSERT OR ABORT INTO `FirstCategory`(`id`,`cate_id`,`cate_name`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, FirstCategory value) {
        stmt.bindLong(1, value.getId());
        // A null string is bound as SQL NULL explicitly, which leaves the nullable TEXT column
        // empty.
        if (value.getCateId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCateId());
        }
        if (value.getCateName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCateName());
        }
      }
    };
    // A shared statement can be acquired and released for reuse, so the delete is not recompiled
    // on each call.
    this.__deletionAdapterOfFirstCategory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM FirstCategory";
      }
    };
  }
}
