/*
 * Keeps the topic groups of the forum in the forumgroup table, converting rows to ForumGroupImpl
 * objects and back. Groups can be added, updated one at a time, written in a transactional
 * update-or-insert batch, deleted by id list, or wiped entirely. getAllGroups returns every group
 * ordered for display, and getMaxTime gives the newest updatetime stored.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IForumGroupProvider;
import com.cms.db.model.ForumGroupImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 话题分组数据提供者
 * 
 * 
 */
public class ForumGroupProviderImpl extends BaseProvider implements IForumGroupProvider {

    /**
     * Every column this provider writes; both the lookup by id and getAllGroups use it as their
     * projection.
     */
    private final static String[] COLUMNS = { "groupid", "groupname", "sort", "updatetime", "del" };

    @Override
    protected <T> ContentValues getContentValues(T info) {
        ContentValues values = new ContentValues();
        ForumGroupImpl t = (ForumGroupImpl) info;

        values.put("groupid", t.getGroupId());
        values.put("groupname", t.getGroupName());
        values.put("sort", t.getSort());
        values.put("updatetime", t.getUpdatetime());
        // The model's isdel value is stored under the column name del, and getInfoImpl reads it
        // back from the same name.
        values.put("del", t.getIsdel());
        return values;
    }

    @Override
    protected ForumGroupImpl getInfoImpl(Cursor cursor) {

        ForumGroupImpl role = new ForumGroupImpl();
        role.setGroupId(cursor.getInt("groupid"));
        role.setGroupName(cursor.getString("groupname"));
        role.setSort(cursor.getInt("sort"));
        role.setUpdatetime(cursor.getString("updatetime"));
        role.setIsdel(cursor.getInt("del"));
        return role;
    }

    @Override
    public ForumGroupImpl getGroupById(int GroupId) {
        String selection = "groupid=?";
        String[] selectionArgs = { Integer.toString(GroupId) };
        return getSingleItem("forumgroup", COLUMNS, selection, selectionArgs, null, null, null);
    }

    @Override
    public long addGroup(ForumGroupImpl group) {
        // Inserts unconditionally, with no check for an existing groupid; updateGroups is the path
        // that avoids duplicates by updating first.
        return insert("forumgroup", null, group);
    }

    @Override
    public int updateGroup(ForumGroupImpl group) {
        String whereClause = "groupid=?";
        String[] whereArgs = { Integer.toString(group.getGroupId()) };
        return update("forumgroup", whereClause, whereArgs, group);
    }

    @Override
    public int updateGroups(Collection<ForumGroupImpl> collection) {
        String whereClause = "groupid=?";
        String[] whereArgs = new String[1];

        SQLiteDatabase db = getDb();
        // Serializes this batch with other code locked on the same database object; ending the
        // transaction in finally without having marked it successful discards every write in the
        // batch.
        synchronized (db) {
            db.beginTransaction();
            int count = 0;
            try {
                for (ForumGroupImpl group : collection) {

                    whereArgs[0] = Integer.toString(group.getGroupId());
                    long num = updateWithTransaction(db, "forumgroup", whereClause, whereArgs, group);
                    // No row had this groupid, so the group is added instead of updated.
                    if (num == 0) {
                        num = insertWithTransaction(db, "forumgroup", null, group);
                    }
                    // Counts each group that was either updated or inserted; only a negative
                    // result is skipped.
                    if (num >= 0) {
                        count++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return count;
        }
    }

    /**
     * A single id gives a clause like "groupid=3". Several ids give an IN list built by
     * Util.arrayJoin2. With no ids nothing is deleted and 0 is returned.
     */
    @Override
    public int deleteGroups(int... groupIds) {

        if (groupIds.length == 0) {
            return 0;
        }
        StringBuilder whereClause = new StringBuilder();
        if (groupIds.length == 1) {
            whereClause.append("groupid").append("=").append(groupIds[0]);
        } else if (groupIds.length > 1) {
            whereClause.append("groupid");
            whereClause.append(" IN (").append(Util.arrayJoin2(",", groupIds)).append(")");
        }
        return delete("forumgroup", whereClause.toString(), null);

    }

    @Override
    public DbResult<ForumGroupImpl> getAllGroups() {
        // Sorts by sort first; groupid breaks ties between groups with the same sort value.
        String orderBy = "sort,groupid";
        return getDbResult("forumgroup", COLUMNS, null, null, null, null, orderBy);
    }

    @Override
    public String getMaxTime() {
        // Array wrapper so the callback can set the result; with no groups, the empty initial
        // value is returned.
        final String times[] = { "" };
        String sql = String.format("select %s from %s order by %s desc limit 0,1", "updatetime", "forumgroup", "updatetime");
        rawQuery(sql, null, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    times[0] = cursor.getString(0);
                }

            }
        });
        return times[0];
    }

    @Override
    public void deleteAll() {
        // Passes no where clause and no arguments, so no row filter is applied to the forumgroup
        // delete.
        delete("forumgroup", null, null);
    }

}
