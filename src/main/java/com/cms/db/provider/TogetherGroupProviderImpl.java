/*
 * Keeps group rows in the corptogethergroup table through the BaseProvider helpers.
 * getContentValues and getInfoImpl map a TogetherGroupImpl to and from the five columns in
 * COLUMNS. Single groups are read, added or updated by groupid, and updateGroups upserts a whole
 * batch in one transaction. getAllGroups lists groups by sort, and getMaxTime reports the newest
 * updatetime.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ITogetherGroupProvider;
import com.cms.db.model.TogetherGroupImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/***
 * 组信息
 * 
 */
public class TogetherGroupProviderImpl extends BaseProvider implements
		ITogetherGroupProvider {

	private static final String[] COLUMNS = { "groupid",
			"groupname", "sort", "updatetime",
			"del" };

	@Override
	protected <T> ContentValues getContentValues(T obj) {
		ContentValues values = new ContentValues();
		// Any object that is not a TogetherGroupImpl throws ClassCastException at this cast.
		TogetherGroupImpl info = (TogetherGroupImpl) obj;
		values.put("groupid", info.getGroupId());
		values.put("groupname", info.getGroupName());
		values.put("sort", info.getSort());
		values.put("updatetime", info.getUpdatetime());
		// The object's isdel value is stored in the column named del.
		values.put("del", info.getIsdel());
		return values;
	}

	/**
	 * Reads each field by column name, so the cursor must carry every column in COLUMNS.
	 */
	@Override
	protected TogetherGroupImpl getInfoImpl(Cursor cursor) {
		TogetherGroupImpl role = new TogetherGroupImpl();
		role.setGroupId(cursor.getInt("groupid"));
		role.setGroupName(cursor.getString("groupname"));
		role.setSort(cursor.getInt("sort"));
		role.setUpdatetime(cursor.getString("updatetime"));
		role.setIsdel(cursor.getInt("del"));
		return role;
	}

	/***
	 * 获取 组信息
	 */
	@Override
	public TogetherGroupImpl getGroupById(int groupId) {
		String selection = "groupid=?";
		String[] selectionArgs = { Integer.toString(groupId) };
		return getSingleItem("corptogethergroup",
				COLUMNS, selection, selectionArgs, null, null, null);
	}

	/***
	 * 添加组
	 */
	@Override
	public long addGroup(TogetherGroupImpl groupImpl) {
		String nullColumnHack = null;
		return insert("corptogethergroup",
				nullColumnHack, groupImpl);
	}

	/***
	 * 更新组
	 */
	@Override
	public int updateGroup(TogetherGroupImpl groupImpl) {
		// Updates only. A group with no existing row is not inserted here.
		String where = "groupid=?";
		String[] whereArgs = { Integer.toString(groupImpl.getGroupId()) };
		return update("corptogethergroup", where,
				whereArgs, groupImpl);
	}

	/**
	 * Upserts in one transaction under a lock on the shared database object. Each group is updated
	 * by groupid and inserted when the update changes zero rows. Every non-negative result is
	 * counted. An exception skips setTransactionSuccessful, so the whole batch is rolled back.
	 */
	@Override
	public int updateGroups(Collection<TogetherGroupImpl> groups) {
		String where = "groupid=?";
		String[] whereArgs = new String[1];
		int count = 0;
		long result = 0;
		final SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (TogetherGroupImpl group : groups) {
					// The shared argument array is refilled with each group's id before its
					// update.
					whereArgs[0] = Integer.toString(group.getGroupId());
					result = updateWithTransaction(db,
							"corptogethergroup", where,
							whereArgs, group);
					if (result == 0) {
						result = insertWithTransaction(db,
								"corptogethergroup",
								null, group);
					}
					if (result >= 0) count++;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return count;
		}
	}


	/***
	 * 删除组信息
	 */
	@Override
	public int deleteGroups(int... groupIds) {
		if (groupIds.length == 0) {
			return 0;
		}
		StringBuilder where = new StringBuilder();
		// The int ids go straight into the clause, and several ids are joined by Util.arrayJoin2.
		// An empty array deletes nothing and returns 0.
		if (groupIds.length == 1) {
			where.append("groupid").append("=")
					.append(groupIds[0]);
		} else if (groupIds.length > 1) {
			where.append("groupid");
			where.append(" IN (").append(Util.arrayJoin2(",", groupIds))
					.append(")");
		}
		return delete("corptogethergroup",
				where.toString(), null);
	}


	@Override
	public DbResult<TogetherGroupImpl> getAllGroups() {
		// Groups are ordered by sort, and groupid breaks ties between equal sort values.
		String orderBy = "sort,groupid";
		return getDbResult("corptogethergroup",COLUMNS, null, null, null, null,
				orderBy);
	}

	/***
	 * 获取最新时间 （组）
	 */
	@Override
	public String getMaxTime() {
		final String[] time = { "" };
		String sql = String.format(
				"select %s from %s order by %s desc limit 0,1",
				"updatetime",
				"corptogethergroup",
				"updatetime");
		// Sorts updatetime descending and keeps the first value. The initial empty string comes
		// back when there are no groups.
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

	/***
	 * 清空 组信息
	 */
	@Override
	public void deleteAll() {
		delete("corptogethergroup", null, null);
	}
}
