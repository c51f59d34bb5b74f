package com.galmebex.edn.cens.app.LocalDatabase;

import android.content.Context;

/**
 * Holds one shared database instance for the process.
 */
public abstract class FiveCodeDatabase extends android.arch.b.b.f {

	private static FiveCodeDatabase instance;

	public static FiveCodeDatabase getInstance(Context context) {
		if (instance == null) {
			synchronized (FiveCodeDatabase.class) {
				// Each call while the instance is still null builds a new database named "CensDB";
				// the null test sits outside the lock.
				instance = android.arch.b.b.e.a(context, FiveCodeDatabase.class, "CensDB").a();
			}
		}

		return instance;
	}

	public abstract FirstCategoryDao firstCategoryDao();
	public abstract FiveCodeDao fiveCodeDao();
}
