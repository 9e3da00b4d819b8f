/*
 * Each call runs on the wrapped Android database, so results and exceptions are Android SQLite's,
 * and each query's cursor is wrapped in a SQLiteCursor.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;

/**
 * Stand-in for SQLCipher's SQLiteDatabase, handing every call on to android.database.sqlite.
 * It does NOT encrypt: the database file is plain SQLite and the password is ignored.
 */
public class SQLiteDatabase {

	public static final int CONFLICT_NONE = android.database.sqlite.SQLiteDatabase.CONFLICT_NONE;

	/**
	 * Real SQLCipher loads its native libraries here; the stand-in needs none.
	 */
	public static void loadLibs(Context context) {
	}

	/**
	 * Only named by the app (it passes null), so it has no members.
	 */
	public interface CursorFactory {
	}

	private final android.database.sqlite.SQLiteDatabase db;

	/**
	 * Package-private: opened only through this package's SQLiteOpenHelper, unlike SQLCipher,
	 * which also offers static openOrCreateDatabase methods taking a password.
	 */
	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public boolean inTransaction() {
		return db.inTransaction();
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	public void close() {
		db.close();
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public long replace(String table, String nullColumnHack, ContentValues initialValues) {
		return db.replace(table, nullColumnHack, initialValues);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public Cursor query(boolean distinct, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		return new SQLiteCursor(db.query(distinct, table, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit));
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return new SQLiteCursor(db.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy));
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return new SQLiteCursor(db.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy, limit));
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return new SQLiteCursor(db.rawQuery(sql, selectionArgs));
	}
}
