/*
 * Describes one table column: subclasses supply its name and creation SQL, and the object carries
 * one string value.
 */
package com.cyveren.lib.db;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DBTableField {

    public abstract String getCreateFieldSQL();

    public abstract String getFiledName();

    public String value;

    public void setValue(String value) {
        this.value = value;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(getFiledName(), value);
        return cv;
    }

    public String getValue(Cursor cursor) {
        // getColumnIndex returns -1 when the cursor lacks this column.
        return cursor.getString(cursor.getColumnIndex(getFiledName()));
    }
}
