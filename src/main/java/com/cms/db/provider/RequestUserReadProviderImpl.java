/*
 * Keeps per-user read markers for a detailed report in the requestuserread table, holding the
 * highest comment and reply values seen. Rows are keyed by requestid + userid, and every query,
 * the upsert and the delete use that pair. getContentValues and getInfoImpl convert between the
 * model and a row. The upsert method tries an update first and inserts when nothing matched, all
 * inside one transaction locked on the database object.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.IRequestUserReadProvider;
import com.cms.db.model.RequestUserReadInfoImpl;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class RequestUserReadProviderImpl extends BaseProvider implements
		IRequestUserReadProvider {
	
	/**
	 * Projection used by getRequestUserRead; it has the same four columns that getContentValues
	 * writes.
	 */
	private static final String[] COLUMNS = new String[] {
		"maxcomment",
		"maxreply",
		"requestid",
		"userid"
	};

	@Override
	protected <T> ContentValues getContentValues(T entry) {
		// These values serve both the update and the fallback insert, so the key columns are
		// written as well.
		ContentValues cv = new ContentValues();
		RequestUserReadInfoImpl rur = (RequestUserReadInfoImpl) entry;
		cv.put("maxcomment", rur.getMaxComment());
		cv.put("maxreply", rur.getMaxReply());
		cv.put("requestid", rur.getRequestId());
		cv.put("userid", rur.getUserId());
		return cv;
	}

	@Override
	protected RequestUserReadInfoImpl getInfoImpl(Cursor c) {
		RequestUserReadInfoImpl rur = new RequestUserReadInfoImpl();
		rur.setMaxComment(c.getInt("maxcomment"));
		rur.setMaxReply(c.getInt("maxreply"));
		rur.setRequestId(c.getLong("requestid"));
		rur.setUserId(c.getInt("userid"));
		return rur;
	}

	/**
	 * 返回是否存在指定的用户的记录
	 * @param requestId - 详报Id
	 * @param userId- 用户Id
	 */
	@Override
	public boolean existsRequestUserRead(long requestId, int userId) {
		// requestid + userid is the row key shared by every method of this class.
		String selection = String.format("%s=? and %s=?", 
				"requestid",
				"userid");
		String[] selectionArgs = {Long.toString(requestId),Integer.toString(userId)};
		return existsItem("requestuserread", selection, selectionArgs);
	}

	/**
	 * 更新指定的用户的评论，回复的最大Id
	 * @param userRead - @link {@link RequestUserReadInfoImpl}
	 */
	@Override
	public int updateRequestUserRead(RequestUserReadInfoImpl userRead) {
		String whereClause = String.format("%s=? and %s=?", 
				"requestid",
				"userid");
		String[] whereArgs = {Long.toString(userRead.getRequestId()),Integer.toString(userRead.getUserId())};
		int affectedCount = 0;
		SQLiteDatabase db = this.getDb();
		
		// Locking on the db instance keeps other code that synchronizes on it out of this
		// read-then-write sequence.
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues cv = getContentValues(userRead);
				affectedCount = updateWithTransaction(db, "requestuserread", whereClause, whereArgs, cv);
				
				// Zero updated rows means this pair has no row yet, so the same values are
				// inserted, and the insert result cast to int is returned.
				if (affectedCount == 0) {
					affectedCount = (int)insertWithTransaction(db, "requestuserread", null, cv);
				}
				
				// Without this call, endTransaction rolls back both the update and the insert.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		return affectedCount;
	}

	/**
	 * 获取指定用户的记录
	 * @param requestId - 详报Id
	 * @param userId - 用户Id
	 */
	@Override
	public RequestUserReadInfoImpl getRequestUserRead(long requestId, int userId) {
		String selection = String.format("%s=? and %s=?", 
				"requestid",
				"userid");
		String[] selectionArgs = {Long.toString(requestId),Integer.toString(userId)};
		// getSingleItem returns an untyped item, hence the cast to the model type.
		RequestUserReadInfoImpl rur = (RequestUserReadInfoImpl) getSingleItem("requestuserread", COLUMNS,
				selection, selectionArgs, null, null, null);
		return rur;
	}

	/**
	 * 删除指定的用户的记录
	 * @param requestId - 详报Id
	 * @param userId - 用户Id
	 */
	@Override
	public int deleteRequestUserRead(long requestId, int userId) {
		String whereClause = String.format("%s=? and %s=?", 
				"requestid",
				"userid");
		String[] whereArgs = {Long.toString(requestId),Integer.toString(userId)};
		return delete("requestuserread", whereClause, whereArgs);
	}

}
