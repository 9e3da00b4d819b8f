package net.sqlcipher.database;

import android.database.CursorWrapper;

import net.sqlcipher.Cursor;

/**
 * Stand-in: the cursor of the SQLCipher stand-in, an android.database cursor with the by-name
 * getters of net.sqlcipher.Cursor. It does not decrypt anything.
 */
public class SQLiteCursor extends CursorWrapper implements Cursor {

	public SQLiteCursor(android.database.Cursor cursor) {
		super(cursor);
	}

	@Override
	public int getInt(String columnName) {
		return getInt(getColumnIndex(columnName));
	}

	@Override
	public long getLong(String columnName) {
		return getLong(getColumnIndex(columnName));
	}

	@Override
	public double getDouble(String columnName) {
		return getDouble(getColumnIndex(columnName));
	}

	@Override
	public String getString(String columnName) {
		return getString(getColumnIndex(columnName));
	}

	@Override
	public boolean getBoolean(String columnName) {
		return getInt(columnName) != 0;
	}
}
