package com.cyveren.recipe.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyveren.lib.db.DBHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Objects of one type kept as JSON rows of one table, each under its own key.
 */
class JsonRespository<T> {

	private static final Gson GSON = new Gson();

	private final SQLiteDatabase db;
	private final JsonTable table;
	private final Class<T> type;

	JsonRespository(Context context, JsonTable table, Class<T> type) {
		this.db = DBHelper.open(context, RecipeDBConfig.CONFIG);
		this.table = table;
		this.type = type;
	}

	/**
	 * Saving a key again updates its row in place, so the rows keep their order.
	 */
	void put(int key, T item) {
		synchronized (table) {
			table.key.setValue(String.valueOf(key));
			table.json.setValue(GSON.toJson(item));
			ContentValues values = table.toContentValues();
			if (db.update(table.getName(), values, "key=?", args(key)) == 0) {
				db.insert(table.getName(), null, values);
			}
		}
	}

	T get(int key) {
		ArrayList<T> found = query("key=?", args(key), null, null);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The rows in the order given (e.g. "_id DESC"), limit as SQL takes it, or null for all.
	 */
	ArrayList<T> list(String order, String limit) {
		return query(null, null, order, limit);
	}

	void delete(int key) {
		db.delete(table.getName(), "key=?", args(key));
	}

	void deleteAll() {
		db.delete(table.getName(), null, null);
	}

	private ArrayList<T> query(String where, String[] whereArgs, String order, String limit) {
		ArrayList<T> items = new ArrayList<T>();
		Cursor cursor = db.query(table.getName(), new String[] { table.json.getFiledName() }, where, whereArgs, null,
				null, order, limit);
		try {
			while (cursor.moveToNext()) {
				items.add(GSON.fromJson(table.json.getValue(cursor), type));
			}
		} finally {
			cursor.close();
		}
		return items;
	}

	private static String[] args(int key) {
		return new String[] { String.valueOf(key) };
	}
}
