/*
 * Stores group rows in the "corpbaoxiugroup" table and reads them back through the inherited
 * BaseProvider helpers. getContentValues turns a CorpBaoXiuGroupImpl into column values for each
 * insert and update, and getInfoImpl rebuilds one from a cursor row for each read. Single-row
 * methods are keyed on groupid. updateGroups upserts a whole batch inside one transaction, and
 * getMaxTime returns the largest updatetime string stored.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorpBaoXiuGroupProvider;
import com.cms.db.model.CorpBaoXiuGroupImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorpBaoXiuGroupProviderImpl extends BaseProvider implements
		ICorpBaoXiuGroupProvider {
	/**
	 * Projection used by the read methods; getInfoImpl reads these columns by name, so a column
	 * added to getContentValues must also be listed here to come back from a query.
	 */
	private static final String[] COLUMNS = new String[] {
		"groupid",
		"groupname",
		"sort",
		"updatetime",
		"del"
	};
	@SuppressWarnings("unchecked")
	@Override
	protected <T> ContentValues getContentValues(T infoImpl) {
		ContentValues values = new ContentValues();
		// The cast assumes only CorpBaoXiuGroupImpl instances reach this provider; any other type
		// throws ClassCastException.
		CorpBaoXiuGroupImpl info = (CorpBaoXiuGroupImpl) infoImpl;
		values.put("groupid", info.getGroupId());
		values.put("groupname", info.getGroupName());
		values.put("sort", info.getSort());
		values.put("updatetime",info.getUpdatetime());
		values.put("del",info.getIsdel());
		return values;
	}

	@Override
	protected CorpBaoXiuGroupImpl getInfoImpl(Cursor cursor) {
		CorpBaoXiuGroupImpl role = new CorpBaoXiuGroupImpl();
        role.setGroupId(cursor.getInt("groupid"));
        role.setGroupName(cursor.getString("groupname"));
        role.setSort(cursor.getInt("sort"));
        role.setUpdatetime(cursor.getString("updatetime"));
        role.setIsdel(cursor.getInt("del"));
		return role;
	}
	
	public CorpBaoXiuGroupImpl getGroupById(int GroupId) {
		String selection = "groupid=?";
		String[] selectionArgs = new String[] { Integer.toString(GroupId) };
		return (CorpBaoXiuGroupImpl) getSingleItem("corpbaoxiugroup", COLUMNS, selection,
				selectionArgs, null, null, null);
	}

	public long addGroup(CorpBaoXiuGroupImpl group) {
		String nullColumnHack = null;
		return insert("corpbaoxiugroup", nullColumnHack, group);
	}

	public int updateGroup(CorpBaoXiuGroupImpl group) {
		String whereClause = "groupid=?";
		String[] whereArgs = new String[] { Integer.toString(group.getGroupId())};
		// Only the row whose groupid matches the group's id is changed, and the count from update
		// is returned unchanged.
		return update("corpbaoxiugroup", whereClause, whereArgs, group);
	}
	public int updateGroups(Collection<CorpBaoXiuGroupImpl> groups) {
		String whereClause = "groupid=?";
		String[] whereArgs = new String[1];
		SQLiteDatabase db = getDb();
		// Locking the shared db object keeps other code that locks the same object from
		// interleaving with this batch.
		synchronized (db) {
			int rows = 0;
			// One transaction commits the whole batch together; endTransaction in the finally
			// block ends it, and without setTransactionSuccessful, for example after an exception
			// mid-loop, the batch is not committed.
			db.beginTransaction();
			try {
				for (CorpBaoXiuGroupImpl group : groups) {
					whereArgs[0] = Integer.toString(group.getGroupId());
					long result = updateWithTransaction(db, "corpbaoxiugroup", whereClause, whereArgs, group);
					// An update result of 0 is taken to mean no row has this groupid yet, so the
					// group is inserted instead, which makes the loop an upsert keyed on groupid.
					if (result == 0) {
						result = insertWithTransaction(db, "corpbaoxiugroup", null, group);
					}
					// Any non-negative result is counted; e.g. three groups where one update
					// matches and two inserts succeed return 3, while a negative insert result is
					// left out.
					if (result >= 0) {
						rows++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return rows;
		}
	}
	public int deleteGroups(int ... groupIds) {
		if (groupIds.length == 0) {
			return 0;
		}
		StringBuilder whereClause = new StringBuilder();
		// One id uses "=" and several use "IN (...)". With no ids nothing is deleted and 0 is
		// returned.
		if (groupIds.length == 1) {
			whereClause.append("groupid").append("=").append(groupIds[0]);
		} else if (groupIds.length > 1) {
			whereClause.append("groupid");
			// The ids are joined by Util.arrayJoin2 with "," as the separator and wrapped in IN
			// (...).
			whereClause.append(" IN (").append(Util.arrayJoin2(",", groupIds)).append(")");
		}
		return delete("corpbaoxiugroup", whereClause.toString(), null);
	}
	public DbResult<CorpBaoXiuGroupImpl> getAllGroups() {
		// Rows are sorted by sort, with groupid breaking ties between equal sort values.
		String orderBy = "sort,groupid";
		return getDbResult("corpbaoxiugroup", COLUMNS, null, null, null,
				null, orderBy);
	}
	/**
	 * 获取最大时间
	 */
	public String getMaxTime() {
		// A one-element array lets the anonymous Callback hand back its value; it stays "" when
		// the table has no rows.
		final String[] time = new String[] { "" };
		String sql = String
				.format("select %s from %s order by %s desc limit 0,1", "updatetime",
						"corpbaoxiugroup", "updatetime");
		rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor c) {
				// Only the first row is read, and with "desc limit 0,1" that row holds the largest
				// updatetime under SQLite's ordering of the stored values.
				while (c.moveToNext()) {
					time[0] = c.getString(0);
					break;
				}
			}
		});
		return time[0];
	}
	public void deleteAll() {
		delete("corpbaoxiugroup", null, null);
	}
}
