/*
 * Keeps the list of invited users in the "inviteuser" table and converts between
 * InviteUserInfoImpl and content values, with every column read as a string. updateInviteUser
 * upserts a batch keyed by userid inside one transaction. getInviteUser reads every row with the
 * newest createdate first, and deleteInviteUser removes one user by id.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IInviteUserProvider;
import com.cms.db.model.InviteUserInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 已经邀请注册的用户
 */
public class InviteUserProviderImpl extends BaseProvider implements
		IInviteUserProvider {

	private static final String[] COLUMNS = new String[] { "createdate",
			"departname", "email", "mobile", "realname", "userid", "active",
			"refuse" };

	@Override
	protected InviteUserInfoImpl getInfoImpl(Cursor cursor) {
		InviteUserInfoImpl info = new InviteUserInfoImpl();
		info.setCreatedate(cursor.getString("createdate"));
		info.setDepartname(cursor.getString("departname"));
		info.setEmail(cursor.getString("email"));
		info.setMobile(cursor.getString("mobile"));
		info.setRealname(cursor.getString("realname"));
		info.setUserid(cursor.getString("userid"));
		info.setIsActive(cursor.getString("active"));
		info.setIsRefuse(cursor.getString("refuse"));
		return info;
	}

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		InviteUserInfoImpl info = (InviteUserInfoImpl) t;
		values.put("createdate", info.getCreatedate());
		values.put("departname", info.getDepartname());
		values.put("email", info.getEmail());
		values.put("mobile", info.getMobile());
		values.put("realname", info.getRealname());
		values.put("userid", info.getUserid());
		values.put("active", info.getIsActive());
		values.put("refuse", info.getIsRefuse());
		return values;
	}

	/**
	 * Upserts by userid: each entry is updated, then inserted if no row matched, all in one
	 * transaction under the database monitor. A null or empty collection returns 0 without
	 * touching the database. An entry counts when its result is non-negative, and the insert
	 * result is cast to int.
	 */
	@Override
	public int updateInviteUser(Collection<InviteUserInfoImpl> atts) {
		int count = 0;
		if (atts == null || atts.size() == 0)
			return count;
		String where = String.format("%s=?", "userid");
		String[] selectionArgs = new String[1];
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (InviteUserInfoImpl entry : atts) {
					ContentValues values = getContentValues(entry);
					selectionArgs[0] = entry.getUserid();
					int result = updateWithTransaction(db,
							"inviteuser", where, selectionArgs,
							values);
					if (result == 0)
						result = (int) insertWithTransaction(db,
								"inviteuser", null, values);
					if (result >= 0)
						count++;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return count;
	}

	@Override
	public DbResult<InviteUserInfoImpl> getInviteUser() {
		// With no selection, every invited user is returned, ordered by createdate descending.
		String sort = String.format("%s DESC", "createdate");
		return getDbResult("inviteuser", COLUMNS, null, null,
				null, null, sort);
	}

	/**
	 * Removes the row whose userid equals the given string; the value is bound, not spliced into
	 * the SQL.
	 */
	@Override
	public int deleteInviteUser(String userId) {
		String where = String.format("%s=?", "userid");
		String[] whereArgs = new String[] { userId };
		return delete("inviteuser", where, whereArgs);
	}

}
