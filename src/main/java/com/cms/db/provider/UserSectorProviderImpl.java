/*
 * Manages user-to-department assignments in the sectors table, where each row links a userid to a
 * departid with a roleid and a main flag. The query methods build a selection from the user id and
 * the ismain flag and delegate to BaseProvider.getDbResult, which maps rows through getInfoImpl; a
 * user id of 0 drops the user filter. Writes go through addSectors, a single-transaction batch
 * insert, and deleteSectors, which removes every row of one user.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.UserSectorInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class UserSectorProviderImpl extends BaseProvider implements IUserSectorProvider {
	/**
	 * The fixed size of four must match the number of assignments in the static block below, or it
	 * throws at class load or leaves null entries.
	 */
	private static final String[] COLUMNS = new String[4];
	
	static {
		int i = 0;
		COLUMNS[i++] = "userid";
		COLUMNS[i++] = "departid";
		COLUMNS[i++] = "roleid";
		COLUMNS[i++] = "ismain";
	}

	@Override
	public DbResult<UserSectorInfoImpl> getSectors(int userId) {
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		// A userId of 0 leaves the selection null, so every row in the table is returned.
		if (userId != 0) {
			selection = "userid" + "=?";
			selectionArgs = new String[1];
			selectionArgs[0] = Integer.toString(userId);
		}
		return getDbResult("sectors", COLUMNS, 
				selection, selectionArgs, groupBy, having, orderBy);
	}
	
	@Override
	public DbResult<UserSectorInfoImpl> getSectorsExcept(int userId) {
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		// Here 0 also means no filter, so nothing is excluded and the query returns every user's
		// rows.
		if (userId != 0) {
			selection = "userid" + "!=?";
			selectionArgs = new String[1];
			selectionArgs[0] = Integer.toString(userId);
		}
		return getDbResult("sectors", COLUMNS, 
				selection, selectionArgs, groupBy, having, orderBy);
	}
	
	@Override
	public DbResult<UserSectorInfoImpl> getMainSectors(int userId) {
		// With userId 0 only the main flag filters, giving the main assignments of all users;
		// ismain is matched against "1", the value getContentValues stores for true.
		if (userId == 0) {
			String selection = "ismain" + "=?";
			String[] selectionArgs = new String[1];
			selectionArgs[0] = Integer.toString(1);
			return getDbResult("sectors", COLUMNS, 
					selection, selectionArgs, null, null, null);
		}
		else {
			String selection = "userid" + "=? AND " 
					+ "ismain" + "=?";
			String[] selectionArgs = new String[2];
			selectionArgs[0] = Integer.toString(userId);
			selectionArgs[1] = Integer.toString(1);
			return getDbResult("sectors", COLUMNS, 
					selection, selectionArgs, null, null, null);
		}
	}
	
	@Override
	public DbResult<UserSectorInfoImpl> getSelectedMainSectors(int userId) {
		// Unlike getMainSectors, userId 0 here drops the ismain filter too and returns every row;
		// a non-zero id gives the same result as getMainSectors.
		if (userId == 0) {
			String selection = null;
			String[] selectionArgs = null;
			return getDbResult("sectors", COLUMNS, 
					selection, selectionArgs, null, null, null);
		}
		else {
			String selection = "userid" + "=? AND " 
					+ "ismain" + "=?";
			String[] selectionArgs = new String[2];
			selectionArgs[0] = Integer.toString(userId);
			selectionArgs[1] = Integer.toString(1);
			return getDbResult("sectors", COLUMNS, 
					selection, selectionArgs, null, null, null);
		}
	}
	
	@Override
    public int addSectors(Collection<UserSectorInfoImpl> sectorList) {
		SQLiteDatabase db = getDb();
		int count = 0;
		synchronized (db) {
			db.beginTransaction();
			try {
				for (UserSectorInfoImpl userSectorInfo : sectorList) {
					// The result is narrowed to int and widened back to long; only a positive
					// value counts as added, stricter than the non-negative checks in the vote
					// providers.
					long num = (int) insertWithTransaction(db, "sectors", null, userSectorInfo);
					if (num > 0) {
						++count;
					}
				}
				// All inserts of the batch commit together; a thrown exception rolls back every
				// one of them.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return count;
	}
	
	@Override
	public int deleteSectors(int userId) {
		String whereClause = "userid" + "=?";
		String[] whereArgs = new String[1];
		whereArgs[0] = Integer.toString(userId);
		return delete("sectors", whereClause, whereArgs);
	}

	@Override
	protected <T> ContentValues getContentValues(T info) {
		ContentValues values = new ContentValues();
		UserSectorInfoImpl userSectorInfo = (UserSectorInfoImpl)info;
		values.put("userid", userSectorInfo.getUserId());
		values.put("departid", userSectorInfo.getDepartId());
		values.put("roleid", userSectorInfo.getRoleId());
		// The boolean is stored as 1 or 0, which the "ismain=?" queries with "1" match and
		// getBoolean reads back.
		values.put("ismain", userSectorInfo.isMain() ? 1 : 0);
		return values;
	}

	@Override
	protected UserSectorInfoImpl getInfoImpl(Cursor cursor) {
		UserSectorInfoImpl userSectorInfo = new UserSectorInfoImpl();
		userSectorInfo.setUserId(cursor.getInt("userid"));
		userSectorInfo.setDepartId(cursor.getInt("departid"));
		userSectorInfo.setRoleId(cursor.getInt("roleid"));
		userSectorInfo.setIsMain(cursor.getBoolean("ismain"));
		return userSectorInfo;
	}

}
