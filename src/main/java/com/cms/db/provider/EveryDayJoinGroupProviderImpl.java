/*
 * Maps rows of the corpEveryDayJoingroup table to EveryDayJoinGroupImpl objects and back, using
 * the query, insert, update and delete helpers inherited from BaseProvider. getContentValues and
 * getInfoImpl are the two conversions between a model and a row. The public methods supply only
 * the table name, the projection in COLUMNS and where clauses keyed on groupid. updateGroups is
 * the batch path and upserts each group inside one transaction, while getMaxTime reports the
 * largest updatetime stored.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IEveryDayJoinGroupProvider;
import com.cms.db.model.EveryDayJoinGroupImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class EveryDayJoinGroupProviderImpl extends BaseProvider implements
		IEveryDayJoinGroupProvider {

	/**
	 * Projection passed to the single-item and list queries; each name must match a key written in
	 * getContentValues and read in getInfoImpl.
	 */
	private static final String[] COLUMNS = new String[] {
            //群id
			"groupid",//int
			//群名称
			"groupname",//txt
			//排序
			"sort",//int
			//更新日期
			"updatetime",//txt
			//是否删除
			"del",//int
	};

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		EveryDayJoinGroupImpl it = (EveryDayJoinGroupImpl) t;
				values.put("groupid", it.getGroupId());
		        values.put("groupname", it.getGroupName());
		        values.put("sort", it.getSort());
		        values.put("updatetime", it.getUpdatetime());
		        values.put("del", it.getIsdel());
				
		return values;
	}

	@Override
	protected EveryDayJoinGroupImpl getInfoImpl(Cursor cursor) {
		EveryDayJoinGroupImpl role = new EveryDayJoinGroupImpl();
				role.setGroupId(cursor.getInt("groupid"));
		role.setGroupName(cursor.getString("groupname"));
		role.setSort(cursor.getInt("sort"));
		role.setUpdatetime(cursor.getString("updatetime"));
		role.setIsdel(cursor.getInt("del"));
				return role;
	}

	@Override
	public EveryDayJoinGroupImpl getGroupById(int groupId) {
		String selection = "groupid" + "=?";
		String[] selectionArgs = new String[] {
				Integer.toString(groupId)
		};
		EveryDayJoinGroupImpl info = getSingleItem("corpEveryDayJoingroup",
				COLUMNS, selection, selectionArgs, null, null, null);

		return info;
	}

	@Override
	public long addGroup(EveryDayJoinGroupImpl info) {		
		String nullColumnHack = null;
		return insert(
				"corpEveryDayJoingroup",
				nullColumnHack, info);
	}

	@Override
	public int updateGroup(EveryDayJoinGroupImpl info) {
		String whereClause = "groupid" + "=?";
		String [] whereArgs = new String [] {
			Integer.toString(info.getGroupId())
		};
		return update("corpEveryDayJoingroup", whereClause, whereArgs, info);
	}

	@Override
	public int updateGroups(Collection<EveryDayJoinGroupImpl> groups) {
		String whereClause = "groupid" + "=?";
		// One args array is reused for the whole batch; slot 0 is overwritten with each group's id
		// before that group's update runs.
		String [] whereArgs = new String [1];
		SQLiteDatabase db = getDb();
		// The batch runs in one transaction guarded by the db object's monitor. The finally block
		// always ends it, so if any step throws before setTransactionSuccessful, none of the
		// batch's changes are committed.
		synchronized (db) {
			db.beginTransaction();
			int count = 0;
			try {
				for(EveryDayJoinGroupImpl r : groups) {
					whereArgs[0] = Integer.toString(r.getGroupId());
					// update the row, insert it when no row matched
					long ret = updateWithTransaction(db, "corpEveryDayJoingroup", whereClause, whereArgs, r);
					if(ret == 0) {
						ret = insertWithTransaction(db, "corpEveryDayJoingroup", null, r);
					}
					// Counts each group whose update or insert result is not negative.
					if(ret >= 0)
						count++;
				}
				db.setTransactionSuccessful();
			} finally {
			    db.endTransaction();
			}
			return count;
		}
	}

	@Override
	public int deleteGroups(int... groupIds) {
		StringBuilder whereClause = new StringBuilder();
		// Ids are ints appended straight into the SQL, so no quoting is needed. For id 5 the
		// clause is groupid=5. With no ids nothing is deleted.
		if(groupIds.length == 0) {
			return 0;
		}
		if(groupIds.length == 1) {
			whereClause.append("groupid").append("=").append(groupIds[0]);
		} else if(groupIds.length > 1) {
			String joinString = Util.arrayJoin2(",", groupIds);
			whereClause.append("groupid");
			whereClause.append(" IN "+"(").append(joinString).append(")");
		}
		
		return delete("corpEveryDayJoingroup", whereClause.toString(), null);
	}

	@Override
	public DbResult<EveryDayJoinGroupImpl> getAllGroups() {
		// Ascending by sort, with groupid breaking ties so groups with equal sort values still
		// come back in a fixed order.
		String orderBy = "sort" + ","
				+ "groupid";
		return getDbResult("corpEveryDayJoingroup", COLUMNS, null,
				null, null, null, orderBy);
	}

	@Override
	public String getMaxTime() {
		// A one-element array lets the anonymous callback hand back its result; it stays "" when
		// the table has no rows.
		final String[] time = new String[] {
			""
		};
		
		// limit 0,1 takes a single row at offset 0. Because updatetime is text, the row returned
		// has the largest string in text order.
		String sql = String.format("select %s from %s order by %s desc limit 0,1", 
				"updatetime",
				"corpEveryDayJoingroup", 
				"updatetime"
			);
		rawQuery(sql, null, new Callback() {
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getString(0);
				}
			}
		});

		return time[0];
	}
	
	@Override
	public void deleteAll() {
		// Passes neither a where clause nor args, so no row is filtered out.
		delete("corpEveryDayJoingroup", null, null);
	}

}
