/*
 * Describes a table with the base ID column, a unique integer key and a JSON text column, for the
 * JSON repositories. Each field writes its own column SQL.
 */
package com.cyveren.recipe.repository;

import com.cyveren.lib.db.DBTableField;
import com.cyveren.lib.db.Table;

/**
 * A table whose rows each keep one object as JSON under an integer key.
 */
class JsonTable extends Table {

	private final String name;
	/**
	 * UNIQUE lets a key own at most one row, which put relies on when it tries an update before an
	 * insert.
	 */
	final DBTableField key = field("key", "INTEGER UNIQUE");
	final DBTableField json = field("json", "TEXT");

	JsonTable(String name) {
		this.name = name;
		fields.add(key);
		fields.add(json);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getCreateTableSQL() {
		return "CREATE TABLE " + name + " (" + ID.getCreateFieldSQL() + "," + key.getCreateFieldSQL() + ","
				+ json.getCreateFieldSQL() + ")";
	}

	@Override
	public String getUpdateTableSQL() {
		// The update SQL only drops the table, so no stored rows are kept.
		return "DROP TABLE IF EXISTS " + name;
	}

	private static DBTableField field(final String name, final String type) {
		return new DBTableField() {
			@Override
			public String getCreateFieldSQL() {
				return " " + name + " " + type + " ";
			}

			@Override
			public String getFiledName() {
				return name;
			}
		};
	}
}
