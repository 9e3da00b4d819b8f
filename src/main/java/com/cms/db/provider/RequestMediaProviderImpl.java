/*
 * Maps request media records between RequestMediaInfoImpl objects and rows of the requestmedia
 * table, using the inherited BaseProvider helpers for queries, deletes and transactions.
 * getContentValues turns an object into column values for writes and getInfoImpl rebuilds one from
 * a cursor row. Writes are upserts keyed on id: each tries an update, inserts the same values when
 * no row matched, and runs inside a transaction while holding a lock on the database object.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IRequestMediaProvider;
import com.cms.db.model.RequestMediaInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class RequestMediaProviderImpl extends BaseProvider implements
		IRequestMediaProvider {

	/**
	 * The columns selected by the read queries; they are the same eleven names that
	 * getContentValues writes and getInfoImpl reads, so a new column has to be added in all three
	 * places.
	 */
	private static final String[] COLUMNS = new String[] { "createtime", "id",
			"mediapath", "mediatype", "requestid", "timelength", "userid",
			"filename", "fileext","updatetime","client" };

	@Override
	protected <T> ContentValues getContentValues(T info) {
		ContentValues cv = new ContentValues();
		RequestMediaInfoImpl media = (RequestMediaInfoImpl) info;
		cv.put("createtime", media.getCreateTime());
		cv.put("id", media.getId());
		cv.put("mediapath", media.getMediaPath());
		cv.put("mediatype", media.getMediaType());
		cv.put("requestid", media.getRequestId());
		cv.put("timelength", media.getTimeLength());
		cv.put("userid", media.getUserId());
		cv.put("filename", media.getFileName());
		cv.put("fileext", media.getFileExt());
		cv.put("updatetime", media.getUpdateTime());
		cv.put("client", media.getClient());
		return cv;
	}

	@Override
	protected RequestMediaInfoImpl getInfoImpl(Cursor c) {
		// Values are read by column name, so the cursor must come from a query that selected every
		// name in COLUMNS; requestid is read as a long to match the long requestId parameters
		// below.
		RequestMediaInfoImpl media = new RequestMediaInfoImpl();
		media.setCreateTime(c.getString("createtime"));
		media.setId(c.getInt("id"));
		media.setMediaPath(c.getString("mediapath"));
		media.setMediaType(c.getInt("mediatype"));
		media.setRequestId(c.getLong("requestid"));
		media.setTimeLength(c.getInt("timelength"));
		media.setUserId(c.getInt("userid"));
		media.setFileName(c.getString("filename"));
		media.setFileExt(c.getString("fileext"));
		media.setUpdateTime(c.getString("updatetime"));
		media.setClient(c.getInt("client"));
		return media;
	}

	@Override
	public boolean existsRequestMedia(int mediaId) {
		String where = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(mediaId) };
		return existsItem("requestmedia", where, whereArgs);
	}

	@Override
	public int updateRequestMedia(RequestMediaInfoImpl media) {
		// Acts as an upsert on id: it returns the update count, or the insert's result cast to int
		// when no existing row matched.
		String where = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(media.getId()) };
		SQLiteDatabase db = getDb();
		// Locking on the database object stops other code that locks the same object from starting
		// its own transaction between begin and end.
		synchronized (db){
			db.beginTransaction();
			try {
				ContentValues cv = getContentValues(media);
				int count = updateWithTransaction(db,
						"requestmedia", where, whereArgs, cv);
				if (count == 0)
					count = (int) insertWithTransaction(db,
							"requestmedia", null, cv);
				db.setTransactionSuccessful();
				return count;
			} finally{
				// Ending in finally closes the transaction on every path; if an exception skips
				// setTransactionSuccessful, the write is rolled back.
				db.endTransaction();
			}
		}
	}

	@Override
	public int updateRequestMedias(Collection<RequestMediaInfoImpl> medias) {
		if (medias == null || medias.size() == 0)
			return 0;
		String where = String.format("%s=?", "id");
		String[] whereArgs = new String[1];
		int successCount = 0;
		SQLiteDatabase db = getDb();
		synchronized (db){
			db.beginTransaction();
			try {
				// All items share one transaction, so an exception on any item also rolls back the
				// rows written for earlier items.
				for (RequestMediaInfoImpl media : medias) {
					ContentValues cv = getContentValues(media);
					// The single-slot whereArgs array is reused and overwritten with each item's
					// id.
					whereArgs[0] = Integer.toString(media.getId());
					int count = updateWithTransaction(db,
							"requestmedia", where, whereArgs,
							cv);
					if (count == 0)
						count = (int) insertWithTransaction(db,
								"requestmedia", null, cv);
					// Each item whose update or insert result is not negative counts once, so two
					// updated rows plus one inserted row give 3.
					if (count >= 0)
						successCount++;
				}
				db.setTransactionSuccessful();
				return successCount;
			} finally{
				db.endTransaction();
			}
		}
	}

	@Override
	public RequestMediaInfoImpl getRequestMediaById(int mediaId) {
		String where = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(mediaId) };
		return getSingleItem("requestmedia", COLUMNS, where, whereArgs, null,
				null, null);
	}

	@Override
	public DbResult<RequestMediaInfoImpl> getRequestMedias(long requestId) {
		String where = String.format("%s=?", "requestid");
		String[] whereArgs = new String[] { Long.toString(requestId) };
		String orderBy = String.format("%s DESC", "createtime");
		return getDbResult("requestmedia", COLUMNS, where,
				whereArgs, null, null, orderBy);
	}

	@Override
	public int deleteRequestMedia(int mediaId) {
		String where = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(mediaId) };
		return delete("requestmedia", where, whereArgs);
	}

	@Override
	public int deleteRequestMedias(long requestId) {
		String where = String.format("%s=?", "requestid");
		String[] whereArgs = new String[] { Long.toString(requestId) };
		return delete("requestmedia", where, whereArgs);
	}

	@Override
	public DbResult<RequestMediaInfoImpl> getRequestMedias( int... mediaIds) {
		String where = null;
		String[] whereArgs = null;
		String orderBy = String.format("%s DESC", "createtime");

		// One id is bound as a parameter; several are appended as integer literals, so ids {4, 9}
		// give the clause "id  IN (4,9)" with whereArgs left null.
		if (mediaIds.length == 1) {
			where = String.format("%s=?", "id");
			whereArgs = new String[] { Integer.toString(mediaIds[0]) };

		} else if (mediaIds.length > 1) {

			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < mediaIds.length; i++) {
				sb.append(mediaIds[i]);
				if (i < mediaIds.length - 1)
					sb.append(",");
			}
			sb.append(")");

			where = String.format("%s %s", "id", sb.toString());
		}

		return getDbResult("requestmedia", COLUMNS, where,
				whereArgs, null, null, orderBy);
	}

	@Override
	public int deleteRequestMedias(int... mediaIds) {
		if (mediaIds.length == 0)
			return 0;
		String where = null;
		String[] whereArgs = null;
		// Builds the where clause the same way as getRequestMedias(int...). An empty array deletes
		// nothing.
		if (mediaIds.length == 1) {
			where = String.format("%s=?", "id");
			whereArgs = new String[] { Integer.toString(mediaIds[0]) };
		} else if (mediaIds.length > 1) {

			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < mediaIds.length; i++) {
				sb.append(mediaIds[i]);
				if (i < mediaIds.length - 1)
					sb.append(",");
			}
			sb.append(")");

			where = String.format("%s %s", "id", sb.toString());
		}
		return delete("requestmedia", where, whereArgs);
	}

}
