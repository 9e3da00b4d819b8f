/*
 * Keeps per-user tags on a request in the "assemblytag" table, using the same BaseProvider pattern
 * as the reply provider. getContentValues and getInfoImpl convert between an AssemblyTagInfoImpl
 * and a row. The write methods upsert by id in a transaction while holding the database object's
 * lock. The reads and deletes filter by id or by the pair of request and user.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IAssemblyTagProvider;
import com.cms.db.model.AssemblyTagInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class AssemblyTagProviderImpl extends BaseProvider implements
		IAssemblyTagProvider {
	/**
	 * Projection used by getSingleItem and getDbResult; getInfoImpl reads these columns back by
	 * name.
	 */
	private static final String[] COLUMNS = new String[] { "id", "requestid",
			"tagid", "userid", "name", "client" };

	/**
	 * Casts the argument, so only AssemblyTagInfoImpl is accepted. The id column is written too,
	 * so an insert keeps the caller's id.
	 */
	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues cv = new ContentValues();
		AssemblyTagInfoImpl data = (AssemblyTagInfoImpl) t;
		cv.put("id", data.getId());
		cv.put("requestid", data.getRequestId());
		cv.put("tagid", data.getTagId());
		cv.put("userid", data.getUserId());
		cv.put("name", data.getName());
		cv.put("client", data.getClient());
		return cv;
	}

	@Override
	protected AssemblyTagInfoImpl getInfoImpl(Cursor c) {
		AssemblyTagInfoImpl data = new AssemblyTagInfoImpl();
		data.setId(c.getInt("id"));
		data.setRequestId(c.getLong("requestid"));
		data.setTagId(c.getInt("tagid"));
		data.setUserId(c.getInt("userid"));
		data.setName(c.getString("name"));
		data.setClient(c.getInt("client"));
		return data;
	}

	public boolean existsRequestTag(int id) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(id) };
		return existsItem("assemblytag", whereClause, whereArgs);
	}

	/**
	 * Updates the tag with the same id, or inserts it when the update touches no row. It returns
	 * that count or the cast insert result. endTransaction in finally discards the work if
	 * anything throws first.
	 */
	public int updateRequestTag(AssemblyTagInfoImpl requestTag) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(requestTag.getId()) };
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues cv = getContentValues(requestTag);
				int n = updateWithTransaction(db, "assemblytag", whereClause, whereArgs, cv);
				if (n == 0) {
					n = (int)insertWithTransaction(db, "assemblytag", null, cv);
				}
				db.setTransactionSuccessful();
				return n;
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * A null or empty collection returns 0 without opening a transaction. Otherwise every element
	 * is upserted in one transaction, so a thrown error undoes the whole batch. The count includes
	 * each element whose update or insert returned zero or more.
	 */
	public int updateRequestTags(Collection<AssemblyTagInfoImpl> requestTags) {
		if (requestTags == null || requestTags.size() == 0)
			return 0;
		int n = 0;
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[1];
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (AssemblyTagInfoImpl e : requestTags) {
					ContentValues cv = getContentValues(e);
					whereArgs[0] = Integer.toString(e.getId());
					int a = updateWithTransaction(db, "assemblytag", whereClause, whereArgs, cv);
					if (a == 0) {
						a = (int)insertWithTransaction(db, "assemblytag", null, cv);
					}
					if (a >= 0) {
						n++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return n;
	}

	public AssemblyTagInfoImpl getRequestTagById(int id) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] {
				Integer.toString(id) };
		return (AssemblyTagInfoImpl) getSingleItem("assemblytag", COLUMNS, selection,
				selectionArgs, null, null, null);
	}

	/**
	 * Matches on both requestid and userid, with no ordering and no paging.
	 */
	public DbResult<AssemblyTagInfoImpl> getRequestTags(long requestId, int userId) {
		String selection = String.format("%s=? and %s=?", "requestid", "userid");
		String[] selectionArgs = new String[] {
				Long.toString(requestId), Integer.toString(userId) };

		return getDbResult("assemblytag", COLUMNS, selection,
				selectionArgs, null, null, null);
	}

	public int deleteRequestTag(int id) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(id) };
		return delete("assemblytag", whereClause, whereArgs);
	}

	/**
	 * One id uses a bound argument. Several become an integer IN list. With no ids, nothing is
	 * deleted and 0 is returned.
	 */
	public int deleteRequestTags(int...ids) {
		if (ids.length == 0)
			return 0;
		String whereClause = null;
		String[] whereArgs = null;
		if (ids.length == 1) {
			whereClause = String.format("%s=?", "id");
			whereArgs = new String[] { Integer.toString(ids[0]) };
		} else if (ids.length > 1){
			// Built from ints, so only numeric literals enter the clause. For example, {5,6} gives
			// "id  IN (5,6)" with no bound arguments.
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
		
		return delete("assemblytag", whereClause, whereArgs);
	}
	
	/**
	 * Deletes every tag one user has on one request and returns the number of rows removed.
	 */
	public int deleteRequestTags(long requestId, int userId) {
		String whereClause = String.format("%s=? and %s=?", "requestid", "userid");
		String[] whereArgs = new String[] { Long.toString(requestId), Integer.toString(userId) };
		return delete("assemblytag", whereClause, whereArgs);
	}


}
