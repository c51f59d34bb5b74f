package com.galmebex.edn.cens.app.LocalDatabase;

import android.arch.b.b.j;

public class FirstCategoryDaoImpl implements FirstCategoryDao {
  private final android.arch.b.b.f __db;

  private final android.arch.b.b.c_2<FirstCategory> __insertionAdapterOfFirstCategory;

  private final j __deletionAdapterOfFirstCategory;

  public FirstCategoryDaoImpl(android.arch.b.b.f __db) {
    this.__db = __db;
    this.__insertionAdapterOfFirstCategory = new android.arch.b.b.c_2<FirstCategory>(__db) {
      @Override
      public String a() {
        // nullif(?, 0) turns an id of 0 into null, so SQLite assigns a new autoincrement id; a
        // nonzero id is stored as given and aborts when it already exists.
        return "INSERT OR ABORT INTO `FirstCategory`(`id`,`cate_id`,`cate_name`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void a(android.arch.b.a.f stmt, FirstCategory value) {
        stmt.a(1, value.getId());
        // Null strings are bound as SQL NULL, since those columns allow it.
        if (value.getCateId() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getCateId());
        }
        if (value.getCateName() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getCateName());
        }
      }
    };
    this.__deletionAdapterOfFirstCategory = new j(__db) {
      @Override
      public String a() {
        // Removes every row of FirstCategory.
        return "DELETE FROM FirstCategory";
      }
    };
  }
}
