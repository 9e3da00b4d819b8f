/*
 * Maps request-tag records between RequestTagInfoImpl objects and rows of the "requesttag" table
 * in an SQLCipher database, built on BaseProvider helpers. getContentValues and getInfoImpl
 * convert in each direction using the same column names as COLUMNS. Lookups and deletes build
 * "column=?" clauses with string arguments. The upsert methods lock the database object and work
 * inside a transaction: they update by id and insert only when no row was updated.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IRequestTagProvider;
import com.cms.db.model.RequestTagInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class RequestTagProviderImpl extends BaseProvider implements IRequestTagProvider {

	/**
	 * Projection passed to the query helpers; these names must match those written in
	 * getContentValues and read in getInfoImpl.
	 */
	private static final String[] COLUMNS = {
		"id",
		"requestid",
		"tagid",
		"userid",
		"name", 
		"client"
	};

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues valuse = new ContentValues();
		// The cast assumes t is a RequestTagInfoImpl, so any other type throws ClassCastException.
		// The id is included, so an insert keeps the caller's id.
		RequestTagInfoImpl info = (RequestTagInfoImpl)t;
		valuse.put("id", info.getId());
		valuse.put("requestid", info.getRequestId());
		valuse.put("tagid", info.getTagId());
		valuse.put("userid", info.getUserId());
		valuse.put("name", info.getName());
		valuse.put("client", info.getClient());
		return valuse;
	}

	@Override
	protected RequestTagInfoImpl getInfoImpl(Cursor c) {
		RequestTagInfoImpl info = new RequestTagInfoImpl();
		info.setId(c.getInt("id"));
		info.setRequestId(c.getLong("requestid"));
		info.setTagId(c.getInt("tagid"));
		info.setUserId(c.getInt("userid"));
		info.setName(c.getString("name"));
		info.setClient(c.getInt("client"));
		return info;
	}

	@Override
	public boolean existsRequestTag(int id) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] {Integer.toString(id)};
		return existsItem("requesttag", selection, selectionArgs);
	}

	@Override
	public int updateRequestTag(RequestTagInfoImpl info) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] {Integer.toString(info.getId())};
		SQLiteDatabase db = this.getDb();
		// Locking on db keeps this transaction from interleaving with other callers that
		// synchronize on the same database object.
		synchronized (db) {
			int retCount = 0;
			db.beginTransaction();
			try {
				ContentValues values = getContentValues(info);
				retCount = updateWithTransaction(db, "requesttag", whereClause, whereArgs, values);
				// No row had this id, so the same values are inserted instead. The insert's return
				// value becomes the result, so an insert returning 12 makes the method return 12
				// rather than a row count of 1.
				if (retCount == 0) {
					long id = insertWithTransaction(db, "requesttag", null, values);
					retCount = (int)id;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return retCount;
		}
	}

	@Override
	public int updateRequestTags(Collection<RequestTagInfoImpl> infos) {
		if (infos == null || infos.size() == 0) return 0;
		String whereClause = String.format("%s=?", "id");
		// One slot, reused for every tag and overwritten before each update.
		String[] whereArgs = new String[1];
		int retCount = 0;
		SQLiteDatabase db = this.getDb();
		synchronized (db) {
			// Every tag shares this one transaction, so an exception from any tag ends it without
			// setTransactionSuccessful.
			db.beginTransaction();
			try {
				for (RequestTagInfoImpl tag : infos) {
					ContentValues values = getContentValues(tag);
					whereArgs[0] = Integer.toString(tag.getId());
					int count = updateWithTransaction(db, "requesttag", whereClause, whereArgs, values);
					if (count == 0) {
						long id = insertWithTransaction(db, "requesttag", null, values);
						count = (int)id;
					}
					// Counts each tag whose update count or insert result is non-negative.
					if (count >= 0) retCount ++;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return retCount;
	}

	@Override
	public RequestTagInfoImpl getRequestTagById(int id) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] {Integer.toString(id)};
		return getSingleItem("requesttag", COLUMNS, selection, selectionArgs, null, null, null);
	}

	@Override
	public DbResult<RequestTagInfoImpl> getRequestTags(long requestId, int userId) {
		String selection = String.format("%s=? and %s=?", "requestid", "userid");
		String[] selectionArgs = new String[] {Long.toString(requestId), Integer.toString(userId)};
		return getDbResult("requesttag", COLUMNS, selection, selectionArgs, null, null, null);
	}

	@Override
	public int deleteRequestTag(int id) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] {Integer.toString(id)};
		return delete("requesttag", whereClause, whereArgs);
	}

	@Override
	public int deleteRequestTags(int... ids) {
		// An empty ids array deletes nothing and returns 0.
		if (ids.length == 0) return 0;
		String whereClause = null;
		String[] whereArgs = null;

		if (ids.length == 1) {
			whereClause = String.format("%s=?", "id");
			whereArgs = new String[] {Integer.toString(ids[0])};
		} else if(ids.length > 1) {
			// With several ids, the values are written into the clause itself rather than bound.
			// For ids {3,7,9} the clause becomes "id  IN (3,7,9)" and whereArgs stays null.
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < ids.length; i++) {
				sb.append(ids[i]);
				if (i < ids.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			whereClause = String.format("%s %s", "id", sb.toString());
		}
		return delete("requesttag", whereClause, whereArgs);
	}

	@Override
	public int deleteRequestTags(long requestId, int userId) {
		// Removes every tag row for one request and user, the same filter that getRequestTags
		// uses.
		String whereClause = String.format("%s=? and %s=?", "requestid", "userid");
		String[] whereArgs = new String[]{ Long.toString(requestId), Integer.toString(userId) };
		return delete("requesttag", whereClause, whereArgs);
	}

}
