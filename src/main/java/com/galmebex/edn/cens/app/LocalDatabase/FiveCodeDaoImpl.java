/*
 * Runs FiveCode operations against the Room database passed to the constructor. The constructor
 * builds an insert adapter, an update adapter and a shared delete statement once and keeps them
 * for reuse. insert and deleteAll each wrap their write in a transaction ended in finally, so a
 * failure rolls back instead of leaving a partial change. findByCateCode runs a LIKE query and
 * maps each cursor row, read by column name, into a new FiveCode. The column order in each SQL
 * string must match the placeholder indexes the bind methods use.
 */
package com.galmebex.edn.cens.app.LocalDatabase;

import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class FiveCodeDaoImpl implements FiveCodeDao {
  private final android.arch.persistence.room.RoomDatabase __db;

  private final android.arch.persistence.room.EntityInsertionAdapter<FiveCode> __insertionAdapterOfFiveCode;

  private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<FiveCode> __updateAdapterOfFiveCode;

  private final SharedSQLiteStatement __deleteStatement;

  public FiveCodeDaoImpl(android.arch.persistence.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFiveCode = new android.arch.persistence.room.EntityInsertionAdapter<FiveCode>(__db) {
      @Override
      public String createQuery() {
        // Eleven placeholders in column order. nullif(?, 0) lets an id of 0 become NULL so that
        // SQLite picks the autoincrement key, while a nonzero id that already exists aborts the
        // insert.
        return "INSERT OR ABORT INTO `FiveCode`(`id`,`cate_id`,`cate_code`,`c_name`,`e_name`,`g_name`,`upper_id`,`type`,`create_date`,`update_date`,`is_selected`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, FiveCode value) {
        // Placeholder 1 is the id, which always goes through bindLong because an int cannot be
        // null.
        stmt.bindLong(1, value.getId());
        if (value.getCateId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCateId());
        }
        if (value.getCateCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCateCode());
        }
        if (value.getCName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCName());
        }
        if (value.getEName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEName());
        }
        if (value.getGName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGName());
        }
        if (value.getUpperId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUpperId());
        }
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getType());
        }
        if (value.getCreateDate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCreateDate());
        }
        if (value.getUpdateDate() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUpdateDate());
        }
        final int _tmp;
        // The boolean becomes 1 or 0 to fit the NOT NULL INTEGER column.
        _tmp = value.isSelected() ? 1 : 0;
        stmt.bindLong(11, _tmp);
      }
    };
    this.__updateAdapterOfFiveCode = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<FiveCode>(__db) {
      @Override
      public String createQuery() {
        // Twelve placeholders: 1 to 11 set every column and 12 is the WHERE id, so the row is
        // matched by the id the object already carries.
        return "UPDATE OR ABORT `FiveCode` SET `id` = ?,`cate_id` = ?,`cate_code` = ?,`c_name` = ?,`e_name` = ?,`g_name` = ?,`upper_id` = ?,`type` = ?,`create_date` = ?,`update_date` = ?,`is_selected` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, FiveCode value) {
        // The nine nullable text columns in SQL order, so array index i maps to placeholder i + 2;
        // for example, cate_id at index 0 binds to 2 and update_date at index 8 binds to 10.
        final String[] _columns = {value.getCateId(), value.getCateCode(), value.getCName(), value.getEName(), value.getGName(),
            value.getUpperId(), value.getType(), value.getCreateDate(), value.getUpdateDate()};
        stmt.bindLong(1, value.getId());
        for (int _i = 0; _i < _columns.length; _i++) {
          if (_columns[_i] == null) {
            stmt.bindNull(_i + 2);
          } else {
            stmt.bindString(_i + 2, _columns[_i]);
          }
        }
        stmt.bindLong(11, value.isSelected() ? 1 : 0);
        // The same id fills the WHERE clause, so setting id in the SET list leaves the key
        // unchanged.
        stmt.bindLong(12, value.getId());
      }
    };
    this.__deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM FiveCode";
        return query;
      }
    };
  }

  @Override
  public void insert(FiveCode... fiveCode) {
    // Every entity in the varargs array is inserted in one transaction. If any row aborts,
    // setTransactionSuccessful is skipped and endTransaction rolls back the rows inserted before
    // it as well.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFiveCode.insert(fiveCode);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back for reuse even when the delete throws.
    final android.arch.persistence.db.SupportSQLiteStatement _stmt = __deleteStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteStatement.release(_stmt);
    }
  }

  @Override
  public List<FiveCode> findByCateCode(String code) {
    // LIKE uses SQL pattern rules: a code containing % or _ can match several values, and a code
    // without wildcards matches whole values only, ignoring ASCII case as SQLite's LIKE does.
    // Results come back sorted by e_name.
    final String _sql = "SELECT * FROM FiveCode WHERE cate_code LIKE ? ORDER BY e_name ASC;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code binds NULL, and LIKE NULL matches no row, so the call returns an empty list.
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // IllegalArgumentException instead of reading the wrong field.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCateId = _cursor.getColumnIndexOrThrow("cate_id");
      final int _cursorIndexOfCateCode = _cursor.getColumnIndexOrThrow("cate_code");
      final int _cursorIndexOfCName = _cursor.getColumnIndexOrThrow("c_name");
      final int _cursorIndexOfEName = _cursor.getColumnIndexOrThrow("e_name");
      final int _cursorIndexOfGName = _cursor.getColumnIndexOrThrow("g_name");
      final int _cursorIndexOfUpperId = _cursor.getColumnIndexOrThrow("upper_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("create_date");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("update_date");
      final int _cursorIndexOfSelected = _cursor.getColumnIndexOrThrow("is_selected");
      // The list is presized to the row count, and an empty result gives an empty list rather than
      // null.
      final List<FiveCode> _result = new ArrayList<FiveCode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FiveCode _item;
        _item = new FiveCode();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpCateId;
        _tmpCateId = _cursor.getString(_cursorIndexOfCateId);
        _item.setCateId(_tmpCateId);
        final String _tmpCateCode;
        _tmpCateCode = _cursor.getString(_cursorIndexOfCateCode);
        _item.setCateCode(_tmpCateCode);
        final String _tmpCName;
        _tmpCName = _cursor.getString(_cursorIndexOfCName);
        _item.setCName(_tmpCName);
        final String _tmpEName;
        _tmpEName = _cursor.getString(_cursorIndexOfEName);
        _item.setEName(_tmpEName);
        final String _tmpGName;
        _tmpGName = _cursor.getString(_cursorIndexOfGName);
        _item.setGName(_tmpGName);
        final String _tmpUpperId;
        _tmpUpperId = _cursor.getString(_cursorIndexOfUpperId);
        _item.setUpperId(_tmpUpperId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpCreateDate;
        _tmpCreateDate = _cursor.getString(_cursorIndexOfCreateDate);
        _item.setCreateDate(_tmpCreateDate);
        final String _tmpUpdateDate;
        _tmpUpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
        _item.setUpdateDate(_tmpUpdateDate);
        final boolean _tmpSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp != 0;
        _item.setSelected(_tmpSelected);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the query are closed and released even if mapping throws, so the pooled
      // RoomSQLiteQuery can be reused.
      _cursor.close();
      _statement.release();
    }
  }
}
