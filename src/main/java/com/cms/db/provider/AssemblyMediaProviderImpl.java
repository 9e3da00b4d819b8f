/*
 * Maps meeting media records to and from rows of the assemblymedia table, with lookups, upserts
 * and deletes by media id, by a list of ids, or by requestid. getContentValues and getInfoImpl are
 * the row converters and must agree with COLUMNS; requestid is read as a long while the other
 * numeric columns are ints. Upserts update by id and insert when nothing matched, inside one
 * transaction while holding the database object's monitor. The int-list overloads build an inline
 * IN clause when given more than one id.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IAssemblyMediaProvider;
import com.cms.db.model.AssemblyMediaInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 会议整理媒体表CRUD操作
 *
 */
public class AssemblyMediaProviderImpl extends BaseProvider implements IAssemblyMediaProvider {
	/**
	 * The eleven columns written by getContentValues and read by getInfoImpl; a new column must be
	 * added to all three.
	 */
	private static final String[] COLUMNS = new String[] { "createtime", "id",
			"mediapath", "mediatype", "requestid", "timelength", "userid",
			"filename", "fileext", "updatetime", "client" };
	
	/**
	 * Unchecked cast: an argument that is not an AssemblyMediaInfoImpl throws ClassCastException.
	 * The id is included so an insert after an unmatched update keeps that id.
	 */
	@Override
	protected <T> ContentValues getContentValues(T info) {
		ContentValues cv = new ContentValues();
		AssemblyMediaInfoImpl rmi = (AssemblyMediaInfoImpl) info;
		cv.put("createtime", rmi.getCreateTime());
		cv.put("id", rmi.getId());
		cv.put("mediapath", rmi.getMediaPath());
		cv.put("mediatype", rmi.getMediaType());
		cv.put("requestid", rmi.getRequestId());
		cv.put("timelength", rmi.getTimeLength());
		cv.put("userid", rmi.getUserId());
		cv.put("filename", rmi.getFileName());
		cv.put("fileext", rmi.getFileExt());
		cv.put("updatetime", rmi.getUpdateTime());
		cv.put("client", rmi.getClient());
		return cv;
	}

	@Override
	protected AssemblyMediaInfoImpl getInfoImpl(Cursor cursor) {
		AssemblyMediaInfoImpl rmi = new AssemblyMediaInfoImpl();
		rmi.setCreateTime(cursor.getString("createtime"));
		rmi.setId(cursor.getInt("id"));
		rmi.setMediaPath(cursor.getString("mediapath"));
		rmi.setMediaType(cursor.getInt("mediatype"));
		// requestid is read as a long, matching the long parameter of getRequestMedias(long) and
		// deleteRequestMedias(long).
		rmi.setRequestId(cursor.getLong("requestid"));
		rmi.setTimeLength(cursor.getInt("timelength"));
		rmi.setUserId(cursor.getInt("userid"));
		rmi.setFileName(cursor.getString("filename"));
		rmi.setFileExt(cursor.getString("fileext"));
		rmi.setUpdateTime(cursor.getString("updatetime"));
		rmi.setClient(cursor.getInt("client"));
		return rmi;
	}

	public boolean existsRequestMedia(int mediaId) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(mediaId) };
		return existsItem("assemblymedia", selection,
				selectionArgs);
	}

	/**
	 * Updates by id and inserts when no row changed; returns the affected-row count or the insert
	 * result narrowed from long to int, under the same lock-and-transaction pattern as the batch
	 * method.
	 */
	public int updateRequestMedia(AssemblyMediaInfoImpl info) {
		int ret = 0;
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(info.getId()) };
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues cv = getContentValues(info);
				ret = updateWithTransaction(db, "assemblymedia", whereClause,
						whereArgs, cv);
				if (ret == 0) {
					ret = (int) insertWithTransaction(db,
							"assemblymedia", null, cv);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return ret;
	}

	/**
	 * Every item is upserted in one shared transaction that rolls back entirely if any write
	 * throws; returns how many items had a non-negative result, or 0 for null or empty input.
	 */
	public int updateRequestMedias(Collection<AssemblyMediaInfoImpl> requestMedias) {
		int ret = 0;
		if (requestMedias == null || requestMedias.size() == 0)
			return ret;
		String whereClause = String.format("%s=?", "id");
		// One slot, overwritten with each item's id.
		String[] whereArgs = new String[1];
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				ret = 0;
				for (AssemblyMediaInfoImpl info : requestMedias) {
					ContentValues cv = getContentValues(info);
					whereArgs[0] = Integer.toString(info.getId());
					int r = updateWithTransaction(db, "assemblymedia",
							whereClause, whereArgs, cv);
					if (r == 0) {
						r = (int) insertWithTransaction(db,
								"assemblymedia", null, cv);
					}
					if (r >= 0)
						ret++;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return ret;
	}

	public AssemblyMediaInfoImpl getRequestMediaById(int responsibleMediaId) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer
				.toString(responsibleMediaId) };
		AssemblyMediaInfoImpl ret = null;
		ret = (AssemblyMediaInfoImpl) getSingleItem("assemblymedia", COLUMNS,
				selection, selectionArgs, null, null, null);
		return ret;
	}

	/**
	 * Java picks this overload over the varargs one for any single int or long argument, since
	 * widening int to long is tried before varargs; getRequestMedias(5) therefore matches
	 * requestid 5, not media id 5.
	 */
	public DbResult<AssemblyMediaInfoImpl> getRequestMedias(long requestId) {
		String selection = String.format("%s=?", "requestid");
		String[] selectionArgs = new String[] { Long.toString(requestId) };
		String orderBy = String.format("%s DESC", "createtime");
		return getDbResult("assemblymedia", COLUMNS, selection, selectionArgs, null, null,
				orderBy);
	}
	
	/**
	 * Ids 3, 7 and 9 become the inlined selection id IN (3,7,9) with null args, ordered by
	 * createtime highest first. A single id reaches this overload only through an explicit array,
	 * because a lone int binds to the long overload.
	 */
	public DbResult<AssemblyMediaInfoImpl> getRequestMedias(int... mediaIds) {
		String selection = null;
		String[] selectionArgs = null;
		String orderBy = String.format("%s DESC", "createtime");
		if (mediaIds.length == 1) {
			selection = String.format("%s=?", "id");
			selectionArgs = new String[] { Integer.toString(mediaIds[0]) };
		} else if (mediaIds.length > 1) {
			StringBuilder b = new StringBuilder(" IN (");
			for (int i = 0; i < mediaIds.length; i++) {
				b.append(mediaIds[i]);
				if (i < mediaIds.length - 1) {
					b.append(",");
				}
			}
			b.append(")");
			selection = String.format("%s %s", "id", b.toString());
		}
		return getDbResult("assemblymedia", COLUMNS, selection,
				selectionArgs, null, null, orderBy);
	}

	public int deleteRequestMedia(int mediaId) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(mediaId) };
		return delete("assemblymedia", whereClause, whereArgs);
	}

	/**
	 * A lone int argument also binds here by widening, so deleteRequestMedias(5) removes the media
	 * whose requestid is 5.
	 */
	public int deleteRequestMedias(long requestId) {
		String whereClause = String.format("%s=?", "requestid");
		String[] whereArgs = new String[] { Long.toString(requestId) };
		return delete("assemblymedia", whereClause, whereArgs);
	}

	/**
	 * Same id-list rules as getRequestMedias(int...), except that no ids deletes nothing.
	 */
	public int deleteRequestMedias(int... mediaIds) {
		if (mediaIds.length == 0)
			return 0;
		String whereClause = null;
		String[] whereArgs = null;
		if (mediaIds.length == 1) {
			whereClause = String.format("%s=?", "id");
			whereArgs = new String[] { Integer.toString(mediaIds[0]) };
		} else if (mediaIds.length > 1) {
			StringBuilder b = new StringBuilder(" IN (");
			for (int i = 0; i < mediaIds.length; i++) {
				b.append(mediaIds[i]);
				if (i < mediaIds.length - 1) {
					b.append(",");
				}
			}
			b.append(")");
			whereClause = String.format("%s %s", "id", b.toString());
		}
		return delete("assemblymedia", whereClause, whereArgs);
	}
}
