/*
 * Maps DiskFilesInfoImpl objects to and from rows of the DiskFiles table, and offers lookups,
 * paged reads, upserts, bulk inserts and deletes built on BaseProvider helpers. getContentValues
 * and getInfoImpl are the two converters that the base helpers and this class's writers use, so
 * they must stay in step with COLUMNS. Lookups match on fileid, while upserts and deletes match on
 * the pair of id and fileid. Each write that spans several steps locks the database object and
 * runs in one transaction, so an exception inside it rolls back every row of that call.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IDiskFilesProvider;
import com.cms.db.model.DiskFilesInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 
 *  工作圈 -网盘
 *
 */
public class DiskFilesProviderImpl extends BaseProvider implements
		IDiskFilesProvider {

	/**
	 * Projection passed to the reads in this class; a column added to DiskFiles must also be added
	 * here, in getContentValues and in getInfoImpl, or it will not round-trip.
	 */
	private final static String[] COLUMNS = { "id", "fileid", "filename",
			"fileurl", "filesize", "filetype", "uploaduserid",
			"uploadusername", "teamusers", "uploaddate", "rootid",
			"downloadPosition", "updatetime" };

	@Override
	protected <T> ContentValues getContentValues(T t) {
		// Copies every field, including id, so an insert with these values writes the object's own
		// id instead of leaving the table to pick one.
		ContentValues values = new ContentValues();
		DiskFilesInfoImpl file = (DiskFilesInfoImpl) t;
		values.put("id", file.getId());
		values.put("fileid", file.getFileId());
		values.put("filename", file.getFileName());
		values.put("fileurl", file.getFileUrl());
		values.put("filesize", file.getFileSize());
		values.put("filetype", file.getFileType());
		values.put("uploaduserid", file.getUploadUserId());
		values.put("uploadusername", file.getUploadUserName());
		values.put("teamusers", file.getTeamUsers());
		values.put("uploaddate", file.getUploadDate());
		values.put("rootid", file.getRootId());
		values.put("downloadPosition", file.getDownloadPosition());
		values.put("updatetime", file.getUpdatetime());
		return values;
	}

	@Override
	protected DiskFilesInfoImpl getInfoImpl(Cursor cursor) {
		// Builds a new object for the current cursor row; the cursor must already sit on a row and
		// must include every column read here by name.
		DiskFilesInfoImpl file = new DiskFilesInfoImpl();
		file.setId(cursor.getInt("id"));
		file.setFileId(cursor.getInt("fileid"));
		file.setFileName(cursor.getString("filename"));
		file.setFileUrl(cursor.getString("fileurl"));
		file.setFileSize(cursor.getInt("filesize"));
		file.setFileType(cursor.getString("filetype"));
		file.setUploadUserId(cursor.getInt("uploaduserid"));
		file.setUploadUserName(cursor.getString("uploadusername"));
		file.setTeamUsers(cursor.getString("teamusers"));
		file.setUploadDate(cursor.getString("uploaddate"));
		file.setRootId(cursor.getInt("rootid"));
		file.setDownloadPosition(cursor.getInt("downloadPosition"));
		file.setUpdatetime(cursor.getString("updatetime"));

		return file;
	}

	/**
	 * 数据库中是否已存在该文件记录
	 * @param fileId 文件或文件夹标识
	 */
	@Override
	public boolean existsDiskFile(int fileId) {
		// Matches on fileid only, so any row carrying that file id counts, whatever its id.
		String selection = "fileid=?";
		String[] selectionArgs = { Integer.toString(fileId) };
		return existsItem("DiskFiles", selection,
				selectionArgs);
	}

	@Override
	public DiskFilesInfoImpl getDiskFilesById(int itemId) {
		String selection = "fileid=?";
		String[] selectionArgs = { Integer.toString(itemId) };
		// Looks up by the fileid column, not by the id column.
		return (DiskFilesInfoImpl) getSingleItem("DiskFiles",
				COLUMNS, selection, selectionArgs, null, null, null);
	}

	@Override
	public DbResult<DiskFilesInfoImpl> getAllDiskFiles() {
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		// All nulls mean no filter, grouping or ordering, so rows come back in whatever order
		// SQLite yields them.
		return getDbResult("DiskFiles", COLUMNS, selection,
				selectionArgs, groupBy, having, orderBy);
	}

	@Override
	public DbResult<DiskFilesInfoImpl> getDiskFiles(int page, int size,
			DiskFilesInfoImpl file, boolean isFirstLoad) {
		String selection = null;
		String[] args = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		// Newest updatetime first; page and size are handed to getDbResult, which does the
		// slicing.
		orderBy = String.format(" %s DESC", "updatetime");
		if (file != null) {
			args = new String[1];
			file.getUpdatetime();
			selection = String.format(" %s>=? ",
					"id");
			args[0] = "0";
		}
		DbResult<DiskFilesInfoImpl> recvRes = getDbResult(
				"DiskFiles", COLUMNS, selection,
				args, groupBy, having, orderBy, page,
				size);
		return recvRes;
	}

	@Override
	public int updateDiskFiles(DiskFilesInfoImpl file) {
		int result = 0;
		// For the update path a row must match both id and fileid.
		String where = String.format("%s=? and %s=?", "id", "fileid");
		String[] whereValue = new String[2];
		SQLiteDatabase db = getDb();
		// Synchronizing on the database object serializes this transaction with any other code
		// that locks the same object.
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues item = getContentValues(file);
				whereValue[0] = Integer.toString(file.getId());
				whereValue[1] = Integer.toString(file.getFileId());
				result = updateWithTransaction(db, "DiskFiles",
						where, whereValue, item);
				// When no row was updated, the record is treated as new and the same values are
				// inserted; result then holds the insert's return value cast to int rather than a
				// row count.
				if (result == 0) {
					result = (int) insertWithTransaction(db, "DiskFiles", null, item);
				}
				// Without this call, endTransaction rolls back both the update and the insert.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

	@Override
	public int addDiskFile(DiskFilesInfoImpl file) {
		int result = 0;
		return result;
	}

	@Override
	public int addDiskFiles(Collection<DiskFilesInfoImpl> elements) {
		int count = 0;
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (DiskFilesInfoImpl group : elements) {
					int idx = (int) insertWithTransaction(db,
							"DiskFiles", null, group);
					// Only positive insert results are counted, so the return value is the number
					// of rows the helper reported as inserted.
					if (idx > 0) {
						count++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		return count;
	}

	@Override
	public int deleteDiskFile(DiskFilesInfoImpl file) {
		int id = file.getId();
		int fileid = file.getFileId();
		String filename = file.getFileName();
		// A row is removed only when id, fileid and filename all match; the return value is the
		// count from delete.
		String where = "id=? and fileid=? and filename=?";
		String[] whereValue = { Integer.toString(id), Integer.toString(fileid), filename };
		return delete("DiskFiles", where, whereValue);

	}

	@Override
	public int deleteAllDiskFiles() {
		return 0;
	}

	@Override
	public int updateDiskFiles(List<DiskFilesInfoImpl> files) {
		int result = 0;
		// A null or empty list returns 0 before any transaction is opened.
		if (files == null || files.size() == 0) {
			return result;
		}
		String where = String.format("%s=? and %s=?", "id", "fileid");
		// One argument array is reused across the loop and refilled before each update.
		String[] whereValue = new String[2];
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				int r = -1;
				for (DiskFilesInfoImpl file : files) {
					ContentValues item = getContentValues(file);
					whereValue[0] = Integer.toString(file.getId());
					whereValue[1] = Integer.toString(file.getFileId());
					r = updateWithTransaction(db, "DiskFiles",
							where, whereValue, item);
					if (r == 0) {
						r = (int) insertWithTransaction(db,
								"DiskFiles", null, item);
					}
					// Any non-negative result is counted, whether it came from the update or from
					// the insert.
					if (r >= 0) {
						result++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}
}
