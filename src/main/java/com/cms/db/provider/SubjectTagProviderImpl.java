/*
 * Keeps tag rows in the subjecttag table, each linking a tag and its name to an object id and a
 * user. Writes map a SubjectTagInfoImpl through getContentValues and upsert it by id inside a
 * transaction, under a lock on the database object. Reads use the COLUMNS projection through
 * BaseProvider helpers that build objects with getInfoImpl. Deletes work by a single id, by a list
 * of ids, or by object and user together.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISubjectTagProvider;
import com.cms.db.model.SubjectTagInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SubjectTagProviderImpl extends BaseProvider implements ISubjectTagProvider {

	/**
	 * Projection for reads. The names match the keys in getContentValues and getInfoImpl.
	 */
	private final static String[] COLUMNS = { "id", "objectid", "tagid", "userid", "name", "client" };

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		// The argument is cast, so only a SubjectTagInfoImpl may be passed.
		SubjectTagInfoImpl requestTag = (SubjectTagInfoImpl) t;
		values.put("id", requestTag.getId());
		values.put("objectid", requestTag.getObjectid());
		values.put("tagid", requestTag.getTagId());
		values.put("userid", requestTag.getUserId());
		values.put("name", requestTag.getName());
		values.put("client", requestTag.getClient());
		return values;
	}

	@Override
	protected SubjectTagInfoImpl getInfoImpl(Cursor cursor) {
		SubjectTagInfoImpl requestTagInfo = new SubjectTagInfoImpl();
		requestTagInfo.setId(cursor.getInt("id"));
		// objectid is read as a long, matching the long requestId bound in the queries.
		requestTagInfo.setObjectid(cursor.getLong("objectid"));
		requestTagInfo.setTagId(cursor.getInt("tagid"));
		requestTagInfo.setUserId(cursor.getInt("userid"));
		requestTagInfo.setName(cursor.getString("name"));
		requestTagInfo.setClient(cursor.getInt("client"));
		return requestTagInfo;
	}

	@Override
	public boolean existsRequestTag(int id) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(id) };
		return existsItem("subjecttag", selection, selectionArgs);
	}

	@Override
	public int updateRequestTag(SubjectTagInfoImpl requestTag) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(requestTag.getId()) };

		int i = 0;
		SQLiteDatabase mDb = getDb();
		synchronized (mDb) {
			mDb.beginTransaction();
			try {
				ContentValues values = getContentValues(requestTag);
				i = updateWithTransaction(mDb, "subjecttag", whereClause, whereArgs, values);
				// Updates by id and inserts only when no row matched. After an insert, i is the
				// narrowed insert result rather than a row count.
				if (i == 0)
					i = (int) insertWithTransaction(mDb, "subjecttag", null, values);
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
		}
		return i;
	}

	@Override
	public int updateRequestTags(Collection<SubjectTagInfoImpl> requestTags) {
		int ret = 0;
		if (requestTags == null || requestTags.size() == 0)
			return ret;

		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[1];

		int i = 0;
		SQLiteDatabase mDb = getDb();
		synchronized (mDb) {
			// One transaction covers the whole batch, so an exception rolls back every entry. ret
			// counts entries whose update or insert gave a non-negative result.
			mDb.beginTransaction();
			try {
				for (SubjectTagInfoImpl requestTag : requestTags) {
					ContentValues values = getContentValues(requestTag);
					whereArgs[0] = Integer.toString(requestTag.getId());
					i = updateWithTransaction(mDb, "subjecttag", whereClause, whereArgs, values);
					if (i == 0)
						i = (int) insertWithTransaction(mDb, "subjecttag", null, values);
					if (i >= 0)
						ret++;
				}
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
		}
		return ret;
	}

	@Override
	public SubjectTagInfoImpl getRequestTagById(int id) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(id) };
		return getSingleItem("subjecttag", COLUMNS, selection, selectionArgs, null, null, null);
	}

	@Override
	public DbResult<SubjectTagInfoImpl> getRequestTags(long requestId, int userId) {
		// Object and user must both match. No order is given, so rows come in whatever order
		// SQLite returns them.
		String selection = String.format("%s=? and %s=?", "objectid", "userid");
		String[] selectionArgs = new String[] { Long.toString(requestId), Integer.toString(userId) };
		return getDbResult("subjecttag", COLUMNS, selection, selectionArgs, null, null, null);
	}

	@Override
	public int deleteRequestTag(int id) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(id) };
		return delete("subjecttag", whereClause, whereArgs);
	}

	@Override
	public int deleteRequestTags(int... ids) {
		String whereClause = null;
		String[] whereArgs = null;
		// One id is bound. Several are written into an IN list, so 2 and 5 give "id  IN (2,5)". No
		// ids means nothing is deleted.
		if (ids.length == 0)
			return 0;
		if (ids.length == 1) {
			whereClause = String.format("%s=?", "id");
			whereArgs = new String[] { Integer.toString(ids[0]) };
		} else if (ids.length > 1) {
			StringBuilder s = new StringBuilder(" IN (");
			for (int i = 0; i < ids.length; i++) {
				s.append(ids[i]);
				if (i < ids.length - 1) {
					s.append(",");
				}
			}
			s.append(")");
			whereClause = String.format("%s %s", "id", s.toString());
		}
		return delete("subjecttag", whereClause, whereArgs);
	}

	@Override
	public int deleteRequestTags(long requestId, int userId) {
		// Removes only the given user's tags on that object.
		String whereClause = String.format("%s=? and %s=?", "objectid", "userid");
		String[] whereArgs = new String[] { Long.toString(requestId), Integer.toString(userId) };
		return delete("subjecttag", whereClause, whereArgs);
	}

}
