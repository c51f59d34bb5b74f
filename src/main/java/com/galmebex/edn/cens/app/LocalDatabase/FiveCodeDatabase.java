/*
 * Room database named CensDB that holds the FirstCategory and FiveCode tables. getInstance builds
 * it when no instance is stored yet and keeps it in a static field for later calls, and the two
 * abstract accessors hand out the DAOs.
 */
package com.galmebex.edn.cens.app.LocalDatabase;

import android.content.Context;

public abstract class FiveCodeDatabase extends android.arch.persistence.room.RoomDatabase {

	private static FiveCodeDatabase instance;

	public static FiveCodeDatabase getInstance(Context context) {
		if (instance == null) {
			synchronized (FiveCodeDatabase.class) {
				instance = android.arch.persistence.room.Room.databaseBuilder(context, FiveCodeDatabase.class, "CensDB").build();
			}
		}

		return instance;
	}

	public abstract FirstCategoryDao firstCategoryDao();
	public abstract FiveCodeDao fiveCodeDao();
}
