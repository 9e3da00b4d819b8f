/*
 * Keeps society membership rows in the "societyuser" table, keyed by the pair of societyid and
 * userid. getInfoImpl and getContentValues translate between rows and SocietyUserInfoImpl, and
 * every read and write here goes through them. Both updateSocietyUser overloads run an
 * update-then-insert inside one transaction while holding the lock of the database object, so
 * other code synchronizing on that object cannot interleave. getSocietyUserByState joins the
 * membership rows with user, sector, role and department tables to fill display fields that the
 * plain column mapping does not carry.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISocietyUserProvider;
import com.cms.db.model.SocietyUserInfoImpl;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SocietyUserProviderImpl extends BaseProvider implements ISocietyUserProvider {

	/**
	 * Column list for the plain single-table reads in getSocietyUser and getMaxTime; it must stay
	 * in step with the names read in getInfoImpl.
	 */
	private static final String[] COLUMNS = new String[] {
			"isNotreply", "societyid", "updatetime", "userid", "userstate", "usertype" };

	/**
	 * Reads by column name, so it also works on the joined cursor of getSocietyUserByState, where
	 * U.* supplies these same names.
	 */
	@Override
	protected SocietyUserInfoImpl getInfoImpl(Cursor cursor) {
		SocietyUserInfoImpl info = new SocietyUserInfoImpl();
		info.setIsNotreply(cursor
				.getInt("isNotreply"));
		info.setSocietyid(cursor
				.getInt("societyid"));
		info.setUpdatetime(cursor
				.getString("updatetime"));
		info.setUserid(cursor.getInt("userid"));
		info.setUserstate(cursor
				.getInt("userstate"));
		info.setUsertype(cursor
				.getInt("usertype"));
		return info;
	}

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		// The cast throws a ClassCastException for any other type, so only SocietyUserInfoImpl
		// objects can be written through this provider.
		SocietyUserInfoImpl tt = (SocietyUserInfoImpl) t;
		values.put("isNotreply",
				tt.getIsNotreply());
		values.put("societyid", tt.getSocietyid());
		values.put("updatetime",
				tt.getUpdatetime());
		values.put("userid", tt.getUserid());
		values.put("userstate",
				tt.getUserstate());
		values.put("usertype",
				tt.getUsertype());
		return values;
	}

	@Override
	public int updateSocietyUser(SocietyUserInfoImpl userInfo) {
		int result = 0;
		// A null argument skips all database work and returns 0.
		if (userInfo != null) {
			String selection = String.format("%s=? and %s = ?",
					"societyid", "userid");
			final String selectionArgs[] = new String[2];

			SQLiteDatabase db = getDb();
			synchronized (db) {
				db.beginTransaction();
				try {
					ContentValues values = getContentValues(userInfo);
					selectionArgs[0] = Long.toString(userInfo
							.getSocietyid());
					selectionArgs[1] = Long.toString(userInfo
							.getUserid());
					// A zero result from the update is taken to mean no row with this societyid
					// and userid exists yet, so the same values are inserted instead.
					int id = updateWithTransaction(db,
							"societyuser", selection,
							selectionArgs, values);
					if (id == 0) {
						id = (int) insertWithTransaction(
								db, "societyuser", null,
								values);
					}

					// A negative id from the insert is not counted, so the result is 1 when the
					// write succeeds and 0 otherwise.
					if (id >= 0) {
						result++;
					}
					// Marking success before the return lets the finally block commit rather than
					// roll back.
					db.setTransactionSuccessful();
					return result;
				} finally {
					db.endTransaction();
				}
			}
		}
		return result;
	}

	@Override
	public DbResult<SocietyUserInfoImpl> getSocietyUser(int societyId,
			int userId) {
		return getDbResult(
				"societyuser",
				COLUMNS,
				String.format("%s = ? and %s = ?", "societyid",
						"userid"), new String[] { societyId + "",
						userId + "" }, null, null, null);
	}

	@Override
	public int updateSocietyUser(
			ArrayList<SocietyUserInfoImpl> userList) {
		int result = 0;
		if (userList != null) {
			String selection = String.format("%s=? and %s = ?",
					"societyid", "userid");
			// One argument array is reused for every item; it is refilled before each update so
			// each row matches its own key.
			final String selectionArgs[] = new String[2];

			SQLiteDatabase db = getDb();
			synchronized (db) {
				db.beginTransaction();
				try {
					for (SocietyUserInfoImpl userInfo : userList) {
						ContentValues values = getContentValues(userInfo);
						selectionArgs[0] = Long.toString(userInfo
								.getSocietyid());
						selectionArgs[1] = Long.toString(userInfo
								.getUserid());
						int id = updateWithTransaction(db,
								"societyuser", selection,
								selectionArgs, values);
						if (id == 0) {
							id = (int) insertWithTransaction(
									db, "societyuser", null,
									values);
						}

						// Counts each item whose update or insert gave a non-negative id; for a
						// list of three where one insert yields -1, the result is 2.
						if (id >= 0) {
							result++;
						}
					}
					db.setTransactionSuccessful();
					return result;
				} finally {
					db.endTransaction();
				}
			}
		}
		return result;
	}

	@Override
	public DbResult<SocietyUserInfoImpl> getSocietyUserByState(
			int societyId, int userState) {
		DbResult<SocietyUserInfoImpl> result = new DbResult<SocietyUserInfoImpl>(
				0, 0);
		String username = "username";
		String avator = "avator";
		String sex = "sex";

		// Membership rows are kept even without a matching user, sector, role or department
		// because every join is a left join; the missing fields then read as null.
		String tableName = String.format(
				"%s U left join %s U1 on U.%s = U1.%s "
						+ "left join %s S on U.%s = S.%s "
						+ "left join %s R on S.%s = R.%s "
						+ "left join %s D on S.%s = D.%s",
				"societyuser", "users", "userid", "uid", "sectors", "userid",
				"userid", "roles", "roleid", "roleId", "departs", "departid",
				"departid");
		// The whole select list is passed to query as a single string element.
		String colum = String.format(
				"U.*,U1.%s,U1.%s,R.%s,D.%s,U1.%s", avator, username, "roleName",
				"departname", sex);
		SQLiteDatabase db = getDb();
		synchronized (db) {
			Cursor cursor = null;
			try {
				// userState is formatted straight into the SQL while societyId is bound; only rows
				// with ismain = 1 are kept, newest updatetime first, and distinct drops identical
				// joined rows.
				cursor = db.query(true, tableName, new String[] { colum },
						String.format("%s = ? and %s = %s and %s = 1",
								"societyid", "userstate", userState, "ismain"),
						new String[] { "" + societyId }, null, null,
						"updatetime DESC ", null);
				// The count is taken from the cursor before iterating, so it equals the number of
				// items added below.
				result.setCount(cursor.getCount());
				while (cursor.moveToNext()) {
					SocietyUserInfoImpl t = getInfoImpl(cursor);
					t.setHead(cursor.getString(avator));
					t.setName(cursor.getString(username));
					t.setSex(cursor.getInt(sex));
					String departName = cursor.getString("departname");
					String roleName = cursor.getString("roleName");
					// Null parts become empty strings, so department "Sales" with no role gives
					// position "Sales".
					t.setPosition((departName == null ? "" : departName)
							+ (roleName == null ? "" : roleName));
					result.addItem(t);
				}
			} finally {
				close(cursor);
			}
		}
		return result;
	}

	@Override
	public DbResult<SocietyUserInfoImpl> getMaxTime(int society) {
		// Returns every row of the society with the newest updatetime first, so the first item
		// holds the latest time.
		String selection = String.format("%s = ?", "societyid");
		String orderBy = String.format("%s DESC", "updatetime");
		return getDbResult("societyuser", COLUMNS, selection,
				new String[] { "" + society }, null, null, orderBy);
	}
}
