/*
 * Empty DAO type returned by FiveCodeDatabase.firstCategoryDao; it declares no operations.
 */
package com.galmebex.edn.cens.app.LocalDatabase;

public interface FirstCategoryDao {
}
