/*
 * Mirrors the corpneedgroup table of groups, each keyed by groupid and carrying a sort value and a
 * del flag. Records are added with insert, or changed one at a time or in a batch. The batch
 * updates or inserts each record within one transaction while holding the database lock. Groups
 * are removed by id or all at once. getAllGroups lists them in display order, and getMaxTime gives
 * the newest updatetime.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorpNeedGroupProvider;
import com.cms.db.model.CorpNeedGroupImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorpNeedGroupProviderImpl extends BaseProvider implements ICorpNeedGroupProvider {
    /**
     * The same five columns that getContentValues writes and getInfoImpl reads. A new column has
     * to be added to all three.
     */
    private static final String[] COLUMNS = new String[] {
        "groupid",
        "groupname",
        "sort",
        "updatetime",
        "del"
    };

    @Override
    protected <T> ContentValues getContentValues(T obj) {
        ContentValues cv = new ContentValues();
        CorpNeedGroupImpl info = (CorpNeedGroupImpl) obj;
        cv.put("groupid", info.getGroupId());
        cv.put("groupname", info.getGroupName());
        cv.put("sort", info.getSort());
        cv.put("updatetime", info.getUpdatetime());
        // The value from getIsdel is stored under the column name del, and getInfoImpl reads it
        // back from that same column.
        cv.put("del", info.getIsdel());
        return cv;
    }

    @Override
    protected CorpNeedGroupImpl getInfoImpl(Cursor c) {
    	CorpNeedGroupImpl item = new CorpNeedGroupImpl();
    	item.setGroupId(c.getInt("groupid"));
    	item.setGroupName(c.getString("groupname"));
    	item.setSort(c.getInt("sort"));
    	item.setUpdatetime(c.getString("updatetime"));
    	item.setIsdel(c.getInt("del"));
        return item;
    }

	@Override
	public CorpNeedGroupImpl getGroupById(int GroupId) {
		String selection = "groupid" + "=?";
        String[] selectionArgs = { Integer.toString(GroupId) };
        return getSingleItem("corpneedgroup", COLUMNS, selection, selectionArgs, null, null, null);
	}

	@Override
	public long addGroup(CorpNeedGroupImpl group) {
		// A plain insert with no check for an existing groupid. updateGroups is the method that
		// tries an update before inserting.
		return insert("corpneedgroup",null,group);
	}

	@Override
	public int updateGroup(CorpNeedGroupImpl group) {
		String whereClause = "groupid" + "=?";
        String[] whereArgs = { Integer.toString(group.getGroupId()) };
        return update("corpneedgroup", whereClause, whereArgs, group);
	}
	
	@Override
	public int updateGroups(Collection<CorpNeedGroupImpl> groups) {
		  String whereClause = "groupid" + "=?";
	        String[] whereArgs = new String[1];
	        
	        int result = 0;
	        SQLiteDatabase db = getDb();
	        // Locking the shared database object keeps batch writers that use the same object from
	        // interleaving their transactions.
	        synchronized (db) {
	            db.beginTransaction();
	            try {
	                for (CorpNeedGroupImpl c : groups) {
	                    // The single-element argument array is reused and refilled with each
	                    // group's id.
	                    whereArgs[0] = Integer.toString(c.getGroupId());
	                    // update the existing row, insert when none matched
	                    long ret = updateWithTransaction(db, "corpneedgroup", whereClause, whereArgs, c);
	                    if (ret == 0) {
	                        ret = insertWithTransaction(db, "corpneedgroup", null, c);
	                    }
	                    // A group counts when the update changed rows or the insert did not return
	                    // a negative value. An empty collection returns 0.
	                    if (ret >= 0) {
	                        ++result;
	                    }
	                }

	                // Reached only when no group threw. Otherwise the finally block ends the
	                // transaction without success, and the batch is rolled back.
	                db.setTransactionSuccessful();
	            } finally {
	                db.endTransaction();
	            }
	            return result;
	        }
	}

	@Override
	public int deleteGroups(int... groupIds) {
		if (groupIds.length == 0) {
			return 0;
		}
		 StringBuilder whereClause = new StringBuilder();
	        // One id gives "groupid=7". Several give "groupid IN (...)" using arrayJoin2. With no
	        // ids nothing is deleted and 0 is returned.
	        if (groupIds.length == 1) {
	            whereClause.append("groupid").append("=").append(groupIds[0]);
	        } else if (groupIds.length > 1) {
	            whereClause.append("groupid");
	            whereClause.append(" IN (").append(Util.arrayJoin2(",", groupIds)).append(")");
	        }
	        return delete("corpneedgroup", whereClause.toString(), null);
	}

	@Override
	public DbResult<CorpNeedGroupImpl> getAllGroups() {
		 // Groups are ordered by sort, with groupid breaking ties. For example, ids 8 and 3 that
		 // both have sort 1 come back as 3, then 8.
		 final String orderBy = "sort" + "," + "groupid";
		return getDbResult("corpneedgroup", COLUMNS, null, null, null, null, orderBy );
	}
	@Override
	public String getMaxTime() {
		// The one-element array carries the callback's result out. An empty table leaves "" to be
		// returned.
		final String[] time = new String[1];time[0] = "";
		String sql = String.format("select %s from %s order by %s desc limit 0,1" , "updatetime" , "corpneedgroup","updatetime");
		Callback callback = new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()){
					time[0] =cursor.getString(0);
				}
			}
		};
		rawQuery(sql, null,callback);
		return time[0];
	}
	
	@Override
	public void deleteAll() {
		// Passes no where clause and no arguments, so the delete is not limited to any groupid.
		delete("corpneedgroup", null, null);
	}
}
