/*
 * Abstract table definition: subclasses supply its name and SQL, and it merges each field's value
 * into one ContentValues row.
 */
package com.cyveren.lib.db;

import android.content.ContentValues;

import java.util.ArrayList;

public abstract class Table {
    public abstract String getName();

    public abstract String getCreateTableSQL();

    public abstract String getUpdateTableSQL();

    protected ArrayList<DBTableField> fields = new ArrayList<DBTableField>();

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        for (DBTableField f : fields) {
            // putAll replaces existing keys, so a later field with the same column name overwrites
            // an earlier one.
            cv.putAll(f.toContentValues());
        }
        return cv;
    }

    /**
     * Shared _id column declared as an autoincrementing integer primary key. Its toContentValues
     * returns null rather than a value.
     */
    protected static final DBTableField ID = new DBTableField() {


        @Override
        public ContentValues toContentValues() {
            return null;
        }

        @Override
        public String getCreateFieldSQL() {
            return " " + getFiledName() + " INTEGER PRIMARY KEY AUTOINCREMENT ";
        }

        @Override
        public String getFiledName() {
            return "_id";
        }
    };

}
