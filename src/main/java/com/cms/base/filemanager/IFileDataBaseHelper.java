/*
 * Declares SQLite operations on file records: marking paths visited or cached, deleting records by
 * id, and listing files by extension for several time windows. Callers open a database with
 * beginTransaction, pass it to each call, then hand it to endTransaction.
 */
package com.cms.base.filemanager;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * IFileDataBaseHelper.
 */
public interface IFileDataBaseHelper {
	void visitedFileItem(SQLiteDatabase db, String... visitedPath);

	void cacheFileItem(SQLiteDatabase db, String... cachedUris);

	void deleteFileItem(SQLiteDatabase db, long... fileIds);

	List<FileItemInfo> getFilesByLastExt(SQLiteDatabase db,
			String... exts);

	List<FileItemInfo> getFilesByTodayExt(SQLiteDatabase db,
			String... exts);

	List<FileItemInfo> getFilesByYestodayExt(SQLiteDatabase db,
			String... exts);

	List<FileItemInfo> getFilesByMonthAgoExt(SQLiteDatabase db,
			String... exts);

	List<FileItemInfo> getFilesByLastWeekExt(SQLiteDatabase db,
			String... exts);

	List<FileItemInfo> getFilesByLastMonthExt(SQLiteDatabase db,
			String... exts);

	/**
	 * Variant of the extension query that takes an explicit start and end bound instead of a named
	 * window.
	 */
	List<FileItemInfo> getFilesByLastExt(SQLiteDatabase db, long start,
			long end, String... exts);

	/**
	 * The shown callers pass false before writing and pair each call with endTransaction on the
	 * returned database.
	 */
	SQLiteDatabase beginTransaction(boolean readOnly);

	void endTransaction(SQLiteDatabase database);
}
