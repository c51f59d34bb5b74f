/*
 * Operations on FiveCode rows: lookup by category code, bulk insert, and deletion of every row.
 */
package com.galmebex.edn.cens.app.LocalDatabase;

import java.util.List;

public interface FiveCodeDao {

	List<FiveCode> findByCateCode(String code);

	void insert(FiveCode... fiveCode);

	void deleteAll();
}
