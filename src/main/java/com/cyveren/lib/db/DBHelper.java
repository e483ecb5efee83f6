/*
 * Keeps one helper for the app's context and hands out its writable database. A new database gets
 * each table of the config created; on a higher version, each table's update SQL runs and then the
 * tables are created again.
 */
package com.cyveren.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of a DBConfig: its tables are created the first time, and renewed when its
 * version grows.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static DBHelper helper;

	private final Context app;
	private final DBConfig config;

	private DBHelper(Context app, DBConfig config) {
		super(app, config.getName(), null, config.getVer());
		this.app = app;
		this.config = config;
	}

	public static synchronized SQLiteDatabase open(Context context, DBConfig config) {
		// The application context lets the helper outlive any one screen; a later call with the
		// same context reuses the helper and its first config.
		Context app = context.getApplicationContext();
		if (helper == null || helper.app != app) {
			if (helper != null) {
				helper.close();
			}
			helper = new DBHelper(app, config);
		}
		return helper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Table table : config.getTables()) {
			db.execSQL(table.getCreateTableSQL());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Table table : config.getTables()) {
			db.execSQL(table.getUpdateTableSQL());
		}
		onCreate(db);
	}
}
