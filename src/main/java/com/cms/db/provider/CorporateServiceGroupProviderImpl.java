/*
 * Manages the corporateservicegroup table, mapping rows to CorporateServiceGroupImpl through the
 * two hooks. It supports single lookup, insert and update by groupid, and a transactional
 * update-or-insert batch. It can also delete by id list or delete every row, list all groups
 * sorted for display, and report the newest updatetime. All SQL goes through BaseProvider helpers,
 * and only the batch method locks the shared db object itself.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorporateServiceGroupProvider;
import com.cms.db.model.CorporateServiceGroupImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorporateServiceGroupProviderImpl extends BaseProvider implements ICorporateServiceGroupProvider {


    /**
     * getGroupById and getAllGroups select these columns, and getInfoImpl reads each one by name.
     */
    private static final String []COLUMNS={
        "groupid",
        "groupname",
        "sort",
        "updatetime",
        "del"
    };

    @Override
    protected <T> ContentValues getContentValues(T item) {
        ContentValues cv=new ContentValues();
        CorporateServiceGroupImpl impl=(CorporateServiceGroupImpl)item;
        
        cv.put("groupid", impl.getGroupId());
        cv.put("groupname", impl.getGroupName());
        cv.put("sort", impl.getSort());
        
        cv.put("updatetime", impl.getUpdatetime());
        // The del column is written from getIsdel and read back into setIsdel.
        cv.put("del", impl.getIsdel());
        
        return cv;
    }

    
    @Override
    protected CorporateServiceGroupImpl getInfoImpl(Cursor cursor) {
        
    	CorporateServiceGroupImpl impl=new CorporateServiceGroupImpl();
        impl.setGroupId(cursor.getInt("groupid"));
        impl.setGroupName(cursor.getString("groupname"));
        impl.setSort(cursor.getInt("sort"));
        
        impl.setUpdatetime(cursor.getString("updatetime"));
        impl.setIsdel(cursor.getInt("del"));
        return impl;
    }

    public CorporateServiceGroupImpl getGroupById(int id) {
        String selection="groupid=?";
        String[] selectionArgs={Integer.toString(id)};
        
        return (CorporateServiceGroupImpl)getSingleItem("corporateservicegroup", COLUMNS, selection, selectionArgs, null, null, null);
    }

    /**
     * A plain insert with no existence check. Calling it for a groupid already stored relies on
     * the table's constraints, so updateGroups is the path for syncing.
     */
    public long addGroup(CorporateServiceGroupImpl group) {
        
        return insert("corporateservicegroup", null, group);
    }

    public int updateGroup(CorporateServiceGroupImpl group) {
        String where="groupid=?";
        String[] whereArgs={Integer.toString(group.getGroupId())};
        // Returns the update helper's result. A group with no stored row is not inserted here.
        return update("corporateservicegroup", where, whereArgs, group);
    }

    /**
     * Update-or-insert each group by groupid in one transaction. The return value counts groups
     * whose write result was not negative.
     */
    public int updateGroups(Collection<CorporateServiceGroupImpl> list) {
    	
    	String where = "groupid=?";
        String[] whereArgs = new String[1];

        SQLiteDatabase db = getDb();
        synchronized (db) {
            long ret;
            db.beginTransaction();
            int count = 0;
            try {
                for (CorporateServiceGroupImpl del : list) {
                	whereArgs[0] = Integer.toString(del.getGroupId());
                    ret = updateWithTransaction(db,"corporateservicegroup", where, whereArgs,
                    		del);
                    // Zero updated rows means the group is not stored yet, so it is inserted.
                    if (ret == 0) {
                        ret = insertWithTransaction(db,"corporateservicegroup", null,
                        		del);
                    }
                    if (ret >= 0)
                        ++count;
                }
                // Skipped on any exception, so endTransaction then rolls back the whole batch.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return count;
        }
    }

    public int deleteGroups(int... ids) {
    	
        if (ids.length == 0) {
            return 0;
        }
    	StringBuilder whereClause = new StringBuilder();
        // Example: ids {2} gives "groupid=2". Several ids give "groupid IN (" plus
        // Util.arrayJoin2(",", ids) plus ")". An empty call already returned 0 above.
        if (ids.length == 1) {
            whereClause.append("groupid")
                    .append("=").append(ids[0]);
        } else if (ids.length > 1) {
            whereClause.append("groupid");
            whereClause.append(" IN (").append(Util.arrayJoin2(",", ids)).append(")");
        }
        return delete("corporateservicegroup", whereClause.toString(), null);
    }

    public DbResult<CorporateServiceGroupImpl> getAllGroups() {
    
    	
        // Groups sort by sort ascending, with ties broken by groupid. Example: rows (sort 1, id
        // 9), (sort 1, id 3) and (sort 0, id 7) come out as 7, 3, 9.
        String orderBy="sort,groupid";
        DbResult<CorporateServiceGroupImpl>result=getDbResult("corporateservicegroup", COLUMNS, null, null, null, null, orderBy);
        
        return result;
    }

    public void deleteAll() {
        // A null where clause makes the delete match every row of the table.
        delete("corporateservicegroup",null,null);
        
    }

	public String getMaxTime() {
		// Stays "" when the table has no groups; otherwise it holds the top updatetime from the
		// descending, limit 0,1 query.
		final String[] time={""};
		
		String sql=String.format("select %s from %s order by %s desc limit 0,1",
				"updatetime","corporateservicegroup","updatetime");
		
		rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					 time[0]=cursor.getString(0);
				}
			}
		});
		
		return time[0];
	}

}
