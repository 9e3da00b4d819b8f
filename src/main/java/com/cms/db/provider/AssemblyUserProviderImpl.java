/*
 * Stores and reads the members of a request in the assemblyer table, where each row is identified
 * by the triple requestid, userid and userstatus. getContentValues turns a model into column
 * values for writes, and getInfoImpl turns a cursor row back into a model. The lookup, upsert and
 * delete methods build their where clauses from those key columns and pass them to the
 * BaseProvider helpers. Both update methods lock on the shared database object and work inside a
 * transaction, trying an update first and inserting only when no row matched.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IAssemblyUserProvider;
import com.cms.db.model.AssemblyUserInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class AssemblyUserProviderImpl extends BaseProvider implements
		IAssemblyUserProvider {

	/**
	 * Projection passed to getSingleItem and getDbResult; each of the seven columns getInfoImpl
	 * reads by name appears in this list.
	 */
	private final static String[] COLUMNS = new String[] { "iscaneditrequest",
			"iscanedituser", "ismustfinish", "ismustreply", "isread",
			"requestid", "sort", "userid", "userstatus", "client" };

	/**
	 * The unchecked cast means a value of any other type throws ClassCastException. The key
	 * columns are written too, so an inserted row carries the same triple that later updates match
	 * on.
	 */
	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		AssemblyUserInfoImpl impl = (AssemblyUserInfoImpl) t;
		values.put("ismustreply", impl.getIsMustReply());
		values.put("isread", impl.getIsRead());
		values.put("requestid", impl.getRequestId());
		values.put("sort", impl.getSort());
		values.put("userid", impl.getUserId());
		values.put("userstatus", impl.getUserStatus());
		values.put("client", impl.getClient());
		return values;
	}

	/**
	 * Builds a fresh model from the cursor's current row without moving the cursor; username,
	 * avatar and sex are left for getAssemblyUserInfoImpl.
	 */
	@Override
	protected AssemblyUserInfoImpl getInfoImpl(Cursor cursor) {
		AssemblyUserInfoImpl info = new AssemblyUserInfoImpl();

		info.setIsMustReply(cursor.getInt("ismustreply"));
		info.setIsRead(cursor.getInt("isread"));
		info.setRequestId(cursor.getLong("requestid"));
		info.setSort(cursor.getInt("sort"));
		info.setUserId(cursor.getInt("userid"));
		info.setUserStatus(cursor.getInt("userstatus"));
		info.setClient(cursor.getInt("client"));
		return info;
	}

	/**
	 * Fills the display fields in place and returns the same object; the cursor must carry
	 * username, avator and sex columns, as the join query below selects.
	 */
	public AssemblyUserInfoImpl getAssemblyUserInfoImpl(
			AssemblyUserInfoImpl ui, Cursor cursor) {

		ui.setUsername(cursor.getString("username"));
		ui.setAvatar(cursor.getString("avator"));
		ui.setSex(cursor.getInt("sex"));
		return ui;
	}

	/**
	 * All three values must match, so (5, 12, 1) finds nothing if user 12 is in request 5 only
	 * with status 2.
	 */
	public boolean existsRequestUser(long requestid, int userid, int userstatus) {
		String where = String.format("%s=? and %s=? and %s=?", "requestid",
				"userid", "userstatus");
		String[] args = new String[] { Long.toString(requestid),
				Integer.toString(userid), Integer.toString(userstatus) };
		return existsItem("assemblyer", where, args);
	}

	public int updateRequestUser(AssemblyUserInfoImpl requestuser) {
		String where = String.format("%s=? and %s=? and %s=?", "requestid",
				"userid", "userstatus");
		String[] args = new String[] { Long.toString(requestuser.getRequestId()),
				Integer.toString(requestuser.getUserId()), Integer.toString(requestuser.getUserStatus())};

		SQLiteDatabase db = getDb();
		// Locking on the database object keeps the update-then-insert pair from interleaving with
		// other code that synchronizes on it.
		synchronized (db) {
			int res = -1;
			db.beginTransaction();
			try {
				ContentValues values = getContentValues(requestuser);
				res = updateWithTransaction(db, "assemblyer", where, args, values);

				// no existing row was updated, so insert a new one
				if (res == 0) {
					long ires = insertWithTransaction(db, "assemblyer", null,
							values);
					res = (int) ires;
				}

				// If an exception skips this, endTransaction rolls back both the update and any
				// insert.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// The update count when a row matched, otherwise the insert result cast to int.
			return res;
		}
	}

	/**
	 * Batch upsert in a single transaction; counts entries whose result is not negative, so two
	 * updated rows and one inserted row give 3.
	 */
	public int updateRequestUsers(Collection<AssemblyUserInfoImpl> requestusers) {
		// Null or empty input returns 0 without opening a transaction.
		if (requestusers == null || requestusers.size() == 0) {
			return 0;
		}

		int num = 0;

		String where = String.format("%s=? and %s=? and %s=?", "requestid",
				"userid", "userstatus");
		// Reused for every entry; each slot is overwritten before that entry's update runs.
		String[] args = new String[3];

		SQLiteDatabase db = getDb();
		synchronized (db) {
			int res = -1;
			db.beginTransaction();
			try {
				for (AssemblyUserInfoImpl entry : requestusers) {
					ContentValues values = getContentValues(entry);

					args[0] = Long.toString(entry.getRequestId());
					args[1] = Integer.toString(entry.getUserId());
					args[2] = Integer.toString(entry.getUserStatus());
					res = updateWithTransaction(db, "assemblyer", where,
							args, values);

					if (res == 0) {
						long ires = insertWithTransaction(db,
								"assemblyer", null, values);
						res = (int) ires;
					}

					if (res >= 0) {
						num++;
					}
				}

				// An exception from any entry skips this, so every earlier write in the batch is
				// discarded too.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return num;
	}

	public AssemblyUserInfoImpl getSingleRequestUser(long requestid, int userid, int userstatus) {
		String where = String.format("%s=? and %s=? and %s=?", "requestid",
				"userid", "userstatus");
		String[] args =new String[] { Long.toString(requestid),
				Integer.toString(userid), Integer.toString(userstatus)};
		return (AssemblyUserInfoImpl) getSingleItem("assemblyer", COLUMNS, where, args,
				null, null, null);
	}

	public DbResult<AssemblyUserInfoImpl> getRequestUsers(long requestid) {
		String where = String.format("%s=?", "requestid");
		return getDbResult("assemblyer", COLUMNS, where, new String[] { Long
				.toString(requestid) }, null, null, null);
	}

	/**
	 * Narrows the previous query to one status.
	 */
	public DbResult<AssemblyUserInfoImpl> getRequestUsers(long requestid, int userstatus) {
		String where = String.format("%s=? and %s=?", "requestid",
				"userstatus");
		return getDbResult("assemblyer", COLUMNS, where, new String[] {
				Long.toString(requestid),
				Integer.toString(userstatus) }, null, null, null);
	}

	public int deleteRequestUser(long requestid, int userid, int userstatus) {
		String where = String.format("%s=? and %s=? and %s=?", "requestid",
				"userid", "userstatus");
	
		String[] args = new String[] { Long.toString(requestid),
				Integer.toString(userid), Integer.toString(userstatus) };
		return delete("assemblyer", where, args);
	}

	/**
	 * Removes every user of the request with that status, whatever the userid.
	 */
	public int deleteRequestUsers(long requestid, int userstatus) {
		String where = String.format("%s=? and %s=?", "requestid",
				"userstatus");
		String[] args = new String[] { Long.toString(requestid),
				Integer.toString(userstatus) };
		return delete("assemblyer", where, args);
	}

	/**
	 * Removes every row for the request regardless of user or status.
	 */
	public int deleteAllRequestUser(long requestid) {
		String where = String.format("%s=?", "requestid");
		String[] args = new String[] { Long.toString(requestid) };
		return delete("assemblyer", where, args);
	}

	/**
	 * Inner join, so a member whose userid has no matching uid in users is left out.
	 */
	public DbResult<AssemblyUserInfoImpl> getRequestUsersAndUserNames(
			long requestid) {

		// joins the assembly users with the users table to get name, avatar and sex
		StringBuffer sql = new StringBuffer();
		// requestid is a long appended as its decimal text, so only digits and a minus sign reach
		// the SQL, and rawQuery gets no bind arguments.
		sql.append("select a.*,b.").append("username").append(",b.")
				.append("avator").append(",b.")
				.append("sex").append(" from ")
				.append("assemblyer").append(" a,")
				.append("users").append(" b ")
				.append(" where a.").append("userid").append("=b.")
				.append("uid").append(" and a.")
				.append("requestid").append("=").append(requestid);

		final DbResult<AssemblyUserInfoImpl> result = new DbResult<AssemblyUserInfoImpl>(
				1, 0);
		rawQuery(sql.toString(), null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				try {
					// The count comes from the cursor before iterating.
					result.setCount(cursor.getCount());
					while (cursor.moveToNext()) {
						// getInfoImpl maps the assemblyer columns from a.*, then the joined user
						// fields are added.
						AssemblyUserInfoImpl info = getInfoImpl(cursor);
						info = getAssemblyUserInfoImpl(info,
								cursor);
						result.addItem(info);
					}
				} finally {
					// Closes the cursor even when mapping a row throws.
					close(cursor);
				}
			}
		});
		return result;
	}

}
