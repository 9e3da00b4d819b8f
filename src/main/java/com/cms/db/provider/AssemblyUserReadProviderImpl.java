/*
 * Keeps one row per request and user in the assemblyuserread table, holding that pair's maxcomment
 * and maxreply values. Writes go through getContentValues and reads come back through getInfoImpl,
 * and every lookup, upsert and delete matches on requestid together with userid. The upsert locks
 * on the shared database object and, in one transaction, updates first and inserts only when
 * nothing matched.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.IAssemblyUserReadProvider;
import com.cms.db.model.AssemblyUserReadInfoImpl;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class AssemblyUserReadProviderImpl extends BaseProvider implements IAssemblyUserReadProvider {

	/**
	 * The same four columns that getContentValues writes and getInfoImpl reads.
	 */
	private final static String[] COLUMNS = new String[] { "maxcomment", "maxreply", "requestid", "userid" };

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		AssemblyUserReadInfoImpl impl = (AssemblyUserReadInfoImpl) t;
		values.put("maxcomment", impl.getMaxComment());
		values.put("maxreply", impl.getMaxReply());
		values.put("requestid", impl.getRequestId());
		values.put("userid", impl.getUserId());
		return values;
	}

	@Override
	protected AssemblyUserReadInfoImpl getInfoImpl(Cursor cursor) {
		AssemblyUserReadInfoImpl info = new AssemblyUserReadInfoImpl();

		info.setMaxComment(cursor.getInt("maxcomment"));
		info.setMaxReply(cursor.getInt("maxreply"));
		info.setRequestId(cursor.getLong("requestid"));
		info.setUserId(cursor.getInt("userid"));
		return info;
	}

	public boolean existsRequestUserRead(long requestid, int userid) {
		String where = String.format("%s=? and %s=?", "requestid",
				"userid");
		String[] args = new String[] { Long.toString(requestid),
				Integer.toString(userid) };
		return existsItem("assemblyuserread", where, args);
	}

	/**
	 * Returns the updated row count when the pair already exists, otherwise the insert result cast
	 * to int.
	 */
	public int updateRequestUserRead(AssemblyUserReadInfoImpl userRead) {
		String where = String.format("%s=? and %s=?", "requestid",
				"userid");
		String[] args = new String[] { Long.toString(userRead.getRequestId()),
				Integer.toString(userRead.getUserId())};

		SQLiteDatabase db = getDb();
		// Serializes the update-then-insert pair with other code synchronized on the same database
		// object.
		synchronized (db) {
			int res = -1;
			db.beginTransaction();
			try {
				ContentValues values = getContentValues(userRead);
				res = updateWithTransaction(db, "assemblyuserread", where, args, values);

				// no existing row was updated, so insert a new one
				if (res == 0) {
					long ires = insertWithTransaction(db, "assemblyuserread", null,
							values);
					res = (int) ires;
				}

				// Without this, endTransaction rolls back the update or insert.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return res;
		}
	}

	public AssemblyUserReadInfoImpl getRequestUserRead(long requestid, int userid) {
		String where = String.format("%s=? and %s=?", "requestid",
				"userid");
		String[] args =new String[] { Long.toString(requestid),
				Integer.toString(userid) };
		return (AssemblyUserReadInfoImpl) getSingleItem("assemblyuserread", COLUMNS, where, args,
				null, null, null);
	}

	/**
	 * Removes only the row for this request and user pair.
	 */
	public int deleteRequestUserRead(long requestid, int userid) {
		String where = String.format("%s=? and %s=?",   "requestid",
				"userid");
	
		String[] args = new String[] { Long.toString(requestid),
				Integer.toString(userid) };
		return delete("assemblyuserread", where, args);
	}

}
