/*
 * SQLite store of file paths with the time each was last visited, one row per path, kept so by a
 * UNIQUE column. Writes either refresh a path's time (visitedFileItem) or insert the path only if
 * it is new (cacheFileItem). Reads return the paths whose time falls in a half-open range, newest
 * first, optionally filtered by file ending. The readers for each period split the past into
 * adjacent ranges built from local midnights. Callers open a database with beginTransaction and
 * pass it to endTransaction, which always marks the transaction successful.
 */
package com.cms.base.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 最近访问（选择过）的文件记录，按访问时间分组查询
 */
public class FileDatabaseHelper extends SQLiteOpenHelper implements IFileDataBaseHelper {

	private static final String DATABASE_NAME = "filemanager.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "visited_file";
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_PATH = "path";
	private static final String COLUMN_TIME = "visit_time";

	public FileDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_PATH + " TEXT NOT NULL UNIQUE, " + COLUMN_TIME + " INTEGER NOT NULL)");
	}

	/**
	 * Version 1 is the only schema, so nothing runs here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void visitedFileItem(SQLiteDatabase db, String... visitedPath) {
		long now = System.currentTimeMillis();
		for (String path : visitedPath) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_TIME, now);
			// Updates first and inserts a new row only when no row has this path, so a path never
			// gets a second row.
			if (db.update(TABLE, values, COLUMN_PATH + "=?", new String[] { path }) == 0) {
				values.put(COLUMN_PATH, path);
				db.insert(TABLE, null, values);
			}
		}
	}

	/**
	 * 记录文件但不改变已有记录的访问时间
	 */
	@Override
	public void cacheFileItem(SQLiteDatabase db, String... cachedUris) {
		long now = System.currentTimeMillis();
		for (String path : cachedUris) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_PATH, path);
			values.put(COLUMN_TIME, now);
			// CONFLICT_IGNORE drops the insert when the path already exists, which leaves its time
			// unchanged.
			db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	@Override
	public void deleteFileItem(SQLiteDatabase db, long... fileIds) {
		for (long fileId : fileIds) {
			db.delete(TABLE, COLUMN_ID + "=?", new String[] { String.valueOf(fileId) });
		}
	}

	@Override
	public List<FileItemInfo> getFilesByLastExt(SQLiteDatabase db, String... exts) {
		return getFilesByLastExt(db, 0, Long.MAX_VALUE, exts);
	}

	@Override
	public List<FileItemInfo> getFilesByTodayExt(SQLiteDatabase db, String... exts) {
		return getFilesByLastExt(db, dayStart(0), Long.MAX_VALUE, exts);
	}

	@Override
	public List<FileItemInfo> getFilesByYestodayExt(SQLiteDatabase db, String... exts) {
		return getFilesByLastExt(db, dayStart(-1), dayStart(0), exts);
	}

	@Override
	public List<FileItemInfo> getFilesByLastWeekExt(SQLiteDatabase db, String... exts) {
		// The ranges chain without overlap: today [0h, ∞), yesterday [-1d, 0h), last week [-7d,
		// -1d), last month [month ago, -7d), older [0, month ago).
		return getFilesByLastExt(db, dayStart(-7), dayStart(-1), exts);
	}

	@Override
	public List<FileItemInfo> getFilesByLastMonthExt(SQLiteDatabase db, String... exts) {
		return getFilesByLastExt(db, monthAgo(), dayStart(-7), exts);
	}

	@Override
	public List<FileItemInfo> getFilesByMonthAgoExt(SQLiteDatabase db, String... exts) {
		return getFilesByLastExt(db, 0, monthAgo(), exts);
	}

	/**
	 * 访问时间在[start, end)内、扩展名为exts之一（未给出时不限）的文件，最近访问的在前
	 */
	@Override
	public List<FileItemInfo> getFilesByLastExt(SQLiteDatabase db, long start, long end, String... exts) {
		StringBuilder selection = new StringBuilder(COLUMN_TIME + ">=? AND " + COLUMN_TIME + "<?");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(start));
		args.add(String.valueOf(end));
		if (exts != null && exts.length > 0) {
			selection.append(" AND (");
			for (int i = 0; i < exts.length; i++) {
				// Each ending becomes a LIKE '%ext' test and the tests are ORed, so "pdf" matches
				// any path ending in pdf, even one with no dot; SQLite LIKE also ignores ASCII
				// case.
				selection.append(i == 0 ? "" : " OR ").append(COLUMN_PATH + " LIKE ?");
				args.add("%" + exts[i]);
			}
			selection.append(")");
		}
		List<FileItemInfo> files = new ArrayList<FileItemInfo>();
		Cursor cursor = db.query(TABLE, new String[] { COLUMN_ID, COLUMN_PATH }, selection.toString(),
				args.toArray(new String[args.size()]), null, null, COLUMN_TIME + " DESC");
		try {
			while (cursor.moveToNext()) {
				files.add(new FileItemInfo(cursor.getLong(0), cursor.getString(1)));
			}
		} finally {
			// Closed in finally, so the cursor is released even if reading a row fails.
			cursor.close();
		}
		return files;
	}

	@Override
	public SQLiteDatabase beginTransaction(boolean readOnly) {
		SQLiteDatabase db = readOnly ? getReadableDatabase() : getWritableDatabase();
		db.beginTransaction();
		return db;
	}

	@Override
	public void endTransaction(SQLiteDatabase database) {
		// Marks success unconditionally, so every change made since beginTransaction is committed.
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * 今天起加days天的零点
	 */
	private static long dayStart(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Example: days -1 gives yesterday's midnight; add rolls over across month ends.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTimeInMillis();
	}

	/**
	 * 一个月前的今天零点
	 */
	private static long monthAgo() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dayStart(0));
		// Month subtraction clamps the day, so from day 31 of a month it lands on the previous
		// month's last day when that month is shorter.
		calendar.add(Calendar.MONTH, -1);
		return calendar.getTimeInMillis();
	}
}
