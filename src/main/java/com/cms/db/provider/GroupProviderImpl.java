/*
 * Maps group records of the "groups" table to and from GroupInfoImpl objects and runs the per-user
 * group queries on top of the BaseProvider helpers. getContentValues and getInfoImpl are the
 * overridden conversion hooks, so the column names used in them, in COLUMNS and in every selection
 * must stay identical. Reads are scoped by groupid or userid. updateGroups upserts a batch inside
 * one transaction while holding the database object's monitor. The two max queries return the
 * newest updatetime and the highest sort for one user.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IGroupProvider;
import com.cms.db.model.GroupInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 用户组助手
 */
public class GroupProviderImpl extends BaseProvider implements IGroupProvider {

	/**
	 * Projection passed to the single-row and list queries here; a column left out of it cannot be
	 * read by name in getInfoImpl.
	 */
	private static final String[] COLUMNS = new String[] { "groupid",
			"userid", "groupname", "sort", "updatetime", "del" };

	/**
	 * Flattens a GroupInfoImpl into one value per table column, groupid included, so an insert
	 * stores the caller's group id. Any other type passed in fails the cast.
	 */
	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		GroupInfoImpl groupInfo = (GroupInfoImpl) t;
		values.put("groupid", groupInfo.getGroupId());
		values.put("userid", groupInfo.getUserId());
		values.put("groupname", groupInfo.getGroupName());
		values.put("sort", groupInfo.getSort());
		values.put("updatetime", groupInfo.getUpdateTime());
		values.put("del", groupInfo.getIsDel());
		return values;
	}

	/**
	 * Rebuilds a group from the current cursor row by column name; the cursor must already be
	 * positioned on a row.
	 */
	@Override
	protected GroupInfoImpl getInfoImpl(Cursor cursor) {
		GroupInfoImpl info = new GroupInfoImpl();
		info.setGroupId(cursor.getInt("groupid"));
		info.setUserId(cursor.getInt("userid"));
		info.setGroupName(cursor.getString("groupname"));
		info.setSort(cursor.getInt("sort"));
		info.setUpdateTime(cursor.getString("updatetime"));
		info.setIsDel(cursor.getInt("del"));
		return info;
	}

	/**
	 * Binds the id as a selection argument rather than splicing it into the SQL, and returns the
	 * one group getSingleItem builds from the match.
	 */
	@Override
	public GroupInfoImpl getGroupById(int GroupId) {
		String where = "groupid=?";
		String[] selectionArgs = new String[1];
		selectionArgs[0] = Integer.toString(GroupId);
		return (GroupInfoImpl) getSingleItem("groups", COLUMNS, where, selectionArgs, null,
				null, null);
	}

	/**
	 * With a null nullColumnHack the content values must not be empty, which holds because
	 * getContentValues always puts all six columns.
	 */
	@Override
	public long addGroup(GroupInfoImpl info) {
		String nullColumnHack = null;
		return insert("groups", nullColumnHack, info);
	}

	/**
	 * Updates by groupid only and returns whatever update reports; unlike updateGroups there is no
	 * insert fallback when no row matches.
	 */
	@Override
	public int updateGroup(GroupInfoImpl info) {
		String where = "groupid=?";
		String[] selectionArgs = new String[1];
		selectionArgs[0] = Integer.toString(info.getGroupId());
		return update("groups", where, selectionArgs, info);
	}

	/**
	 * Upserts every group in one transaction. A single selectionArgs array is reused across
	 * iterations, which works because each update completes before the next id is written into it.
	 */
	@Override
	public int updateGroups(Collection<GroupInfoImpl> groupInfos) {
		int count = 0;
		String where = "groupid=?";
		String[] selectionArgs = new String[1];
		SQLiteDatabase db = getDb();
		// Locking on the database object serializes this transaction with other code that
		// synchronizes on the same instance.
		synchronized (db) {
			db.beginTransaction();
			try {
				for (GroupInfoImpl groupInfo : groupInfos) {
					selectionArgs[0] = Integer
							.toString(groupInfo.getGroupId());
					long result = updateWithTransaction(db, "groups", where,
							selectionArgs, groupInfo);
					// no existing row matched: insert it instead
					if (result == 0)
						result = insertWithTransaction(db, "groups", null,
								groupInfo);
					// A group counts once whether it was updated or inserted, e.g. three groups
					// with one new one give 3, provided no result is negative.
					if (result >= 0)
						count++;
				}
				// Marking success before endTransaction commits the whole batch; an exception from
				// any entry skips this line, and the finally block then ends the transaction
				// without committing it.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return count;
	}

	/**
	 * The user id is bound, while group ids are written into the SQL. {3} gives "userid=? AND
	 * groupid=3", {3,7} gives an IN list joined by Util.arrayJoin, and no ids leaves only
	 * "userid=?", which removes all of that user's groups.
	 */
	@Override
	public int deleteGroups(int userId, int... groupIds) {
		String[] selectionArgs = new String[] { Integer.toString(userId) };
		StringBuilder where = new StringBuilder(1024);
		where.append("userid").append("=?");
		if (groupIds.length == 1) {
			where.append(" AND ").append("groupid").append("=")
					.append(groupIds[0]);
		} else if (groupIds.length > 1) {
			where.append(" AND ").append("groupid").append(" IN (")
					.append(Util.arrayJoin(",", groupIds)).append(")");
		}
		return delete("groups", where.toString(), selectionArgs);
	}

	@Override
	public DbResult<GroupInfoImpl> getAllGroups(int userId) {
		String where = String.format("%s=?", "userid");
		String[] selectionArgs = new String[] { Integer.toString(userId) };
		// Orders by sort, then by groupid to break ties between equal sort values.
		String sort = String.format("%s,%s", "sort", "groupid");
		return getDbResult("groups", COLUMNS, where, selectionArgs, null, null,
				sort);
	}

	/**
	 * Takes the first row after sorting the user's updatetime strings in descending order. If
	 * there are no rows, the empty string preset in time[0] is returned.
	 */
	@Override
	public String getMaxTime(int userId) {
		// One-element array so the anonymous callback can hand its value back to this method.
		final String[] time = new String[] { "" };
		String sql = String.format(
				"select %s from %s where %s=%s order by %s desc limit 0,1",
				"updatetime", "groups",
				"userid", userId, "updatetime");
		rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getString(0);
				}
			}
		});
		return time[0];
	}

	/**
	 * Reads max(sort) from the single aggregate row. result[0] starts at 0 and keeps that value if
	 * the cursor yields no row.
	 */
	@Override
	public int getMaxSort(int userId) {
		StringBuilder builder = new StringBuilder();
		builder.append("select max(").append("sort").append(")");
		builder.append(" from ").append("groups");
		builder.append(" where ").append("userid").append("=")
				.append(userId);
		final int[] result = new int[1];
		rawQuery(builder.toString(), null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					result[0] = cursor.getInt(0);
				}
			}
		});
		return result[0];
	}
}
