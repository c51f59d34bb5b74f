/*
 * Declares a single clear operation for types that can empty themselves.
 */
package com.galmebex.edn.cens.app.LocalDatabase;

public interface Clearable {
	void clear();
}
