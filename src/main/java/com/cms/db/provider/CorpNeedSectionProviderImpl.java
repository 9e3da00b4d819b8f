/*
 * Stores and reads need-board sections in the corpneed_section table through the BaseProvider
 * helpers. getContentValues and getInfoImpl map one CorpNeedSectionImpl to and from the thirteen
 * column names in COLUMNS, and the read methods pass COLUMNS so each of those fields is filled.
 * updateForumSections updates each item by forumId inside one transaction, held under a lock on
 * the database object, and inserts the item when the update reports 0. getMaxTime and getMinTime
 * read the largest and smallest stored updateTime, and the paged getAllForumSections filters on
 * updateTime with bounds that callers supply.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorpNeedSectionProvider;
import com.cms.db.model.CorpNeedSectionImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 同事圈模块的需求板块提供接口实现类
 */
public class CorpNeedSectionProviderImpl extends BaseProvider implements
        ICorpNeedSectionProvider {

    /**
     * Column list passed to every read; keep it in step with the names getContentValues writes and
     * getInfoImpl reads, since getInfoImpl fetches each value by name.
     */
    private static final String[] COLUMNS = new String[] {"allPostNum",
            "allThreadNum", "forumDescription",
            "forumId", "forumModerators",
            "forumName",
            "forumPic", "groupId",
            "isDel", "sort",
            "todayNum",
            "updateTime", "forummoderatornames"};

    /**
     * The cast means any entity that is not a CorpNeedSectionImpl fails with ClassCastException
     * before anything is written.
     */
    @Override
    protected <T> ContentValues getContentValues(T entity) {
        ContentValues values = new ContentValues();
        CorpNeedSectionImpl t = (CorpNeedSectionImpl) entity;
        values.put("allPostNum", t.getAllPostNum());
        values.put("allThreadNum", t.getAllThreadNum());
        values.put("forumDescription",
                t.getForumDescription());
        values.put("forumId", t.getForumId());
        values.put("forumModerators",
                t.getForumModerators());
        values.put("forumName", t.getForumName());
        values.put("forumPic", t.getForumPic());
        values.put("groupId", t.getGroupId());
        values.put("isDel", t.getIsDel());
        values.put("sort", t.getSort());
        values.put("todayNum", t.getTodayNum());
        values.put("updateTime", t.getUpdateTime());
        // The moderator names use a lowercase column name, and getInfoImpl reads that same name
        // back into the forummoderatornames field.
        values.put("forummoderatornames", t.getForumModeratorNames());
        return values;
    }

    @Override
    protected CorpNeedSectionImpl getInfoImpl(Cursor cursor) {
        CorpNeedSectionImpl role = new CorpNeedSectionImpl();
        role.setAllPostNum(cursor.getInt("allPostNum"));
        role.setAllThreadNum(cursor.getInt("allThreadNum"));
        role.setForumDescription(cursor
                .getString("forumDescription"));
        role.setForumId(cursor.getInt("forumId"));
        role.setForumModerators(cursor
                .getString("forumModerators"));
        role.setForumName(cursor.getString("forumName"));
        role.setForumPic(cursor.getString("forumPic"));
        role.setGroupId(cursor.getInt("groupId"));
        role.setIsDel(cursor.getInt("isDel"));
        role.setSort(cursor.getInt("sort"));
        role.setTodayNum(cursor.getInt("todayNum"));
        role.setUpdateTime(cursor
                .getString("updateTime"));
        // Set directly on the public field rather than through a setter.
        role.forummoderatornames = cursor.getString("forummoderatornames");
        return role;
    }

    /**
     * The id is bound rather than inlined, so 12 gives the selection forumId=? with the arguments
     * {"12"}.
     */
    public CorpNeedSectionImpl getForumSectionById(int forumId) {
        String selection = "forumId"+"=?";
        String[] selectionArgs = new String[] {
                Integer.toString(forumId)
        };
        return getSingleItem("corpneed_section", COLUMNS, selection,
                selectionArgs, null, null, null);
    }

    @Override
    public long addForumSction(CorpNeedSectionImpl group) {
        return insert("corpneed_section", null, group);
    }

    @Override
    public DbResult<CorpNeedSectionImpl> getAllForumSections() {
        // ORDER BY COL1 ASC 升序排列
        // ORDER BY COL1 DESC 降序排列
        String orderBy = "sort" + ","
                + "forumId";
        // No filter is given, so all rows are requested, ordered by sort and then forumId, both
        // ascending by SQL default; sections with equal sort values are ordered by id.
        return getDbResult("corpneed_section", COLUMNS, null, null,
                null, null, orderBy);
    }

    @Override
    public int updateForumSection(CorpNeedSectionImpl section) {
        String whereClause = "forumId"+"=?";
        String[] whereArgs = new String[] {
                Integer.toString(section.getForumId()),
        };
        // Only rows whose forumId matches are targeted; this method never falls back to insert,
        // while updateForumSections does.
        return update("corpneed_section", whereClause, whereArgs, section);
    }

    @Override
    public int updateForumSections(Collection<CorpNeedSectionImpl> sections) {
        String whereClause = "forumId"+"=?";
        // A single array is reused for every item, with the current forumId written into slot 0
        // just before each update.
        String[] whereArgs = new String[1];
        int count = 0;
        SQLiteDatabase db = getDb();
        // Locks on the shared database object so that other code which also synchronizes on it
        // cannot interleave writes with this transaction.
        synchronized (db) {
            // If any call inside throws, endTransaction in finally runs without
            // setTransactionSuccessful, and SQLite rolls the whole batch back.
            db.beginTransaction();
            try {
                for (CorpNeedSectionImpl group : sections) {
                    whereArgs[0] = Integer
                            .toString(group.getForumId());
                    // Update first; a result of 0 is taken to mean no row has this forumId, and
                    // the section is then inserted, so the batch acts as an upsert keyed by
                    // forumId.
                    long ret = updateWithTransaction(
                            db,
                            "corpneed_section", whereClause, whereArgs, group);
                    // 未更新到记录时插入新记录
                    if (ret == 0)
                        ret = insertWithTransaction(db,
                                "corpneed_section", null, group);
                    // CONFLICT_NONE is 0, so an item counts when the final update or insert result
                    // is non-negative; three items with two updated and one inserted give a count
                    // of 3.
                    if (ret >= SQLiteDatabase.CONFLICT_NONE) {
                        count++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return count;
    }

    @Override
    public int deleteForumSection(int... categorys) {
        // Ids are ints and are appended directly, so {7} gives forumId=7 and {3,4,5} gives forumId
        // IN (3,4,5) via Util.arrayJoin; with no ids the clause stays empty and is still passed to
        // delete.
        StringBuilder whereClause = new StringBuilder();
        if (categorys.length == 1) {
            whereClause.append("forumId").
                append("=").append(categorys[0]);
        } else if (categorys.length > 1) {
            whereClause.append("forumId");
            whereClause.append(" IN (").append(Util.arrayJoin(
                    ",", categorys)).append(")");
        }
        return delete("corpneed_section",
                whereClause.toString(), null);
    }
    
    @Override
    public String getMaxTime() {
        // One-element array so the anonymous Callback can store the value; it starts as the empty
        // string, which is returned when the query yields no row.
        final String[] time = {""};
        // Descending order with limit 0,1 (offset 0, one row) yields the largest stored
        // updateTime.
        String sql = 
                String.format("select %s from %s order by %s desc limit 0,1", 
                        "updateTime", "corpneed_section", "updateTime");
        rawQuery(sql, null, new Callback(){
            @Override
            public void callback(Cursor cursor) {
                if(cursor.moveToNext()){
                    time[0] = cursor.getString(0);
                }
            }
        });
        return time[0];
    }

    @Override
    public String getMinTime() {
        final String[] time = {""};
        // Same query as getMaxTime but ascending, so it yields the smallest stored updateTime, or
        // the empty string when there are no rows.
        String sql = 
                String.format("select %s from %s order by %s asc limit 0,1", 
                        "updateTime", "corpneed_section", "updateTime");
        rawQuery(sql, null, new Callback(){
            @Override
            public void callback(Cursor cursor) {
                if(cursor.moveToNext()){
                    time[0] = cursor.getString(0);
                }
            }
        });
        return time[0];
    }

    @Override
    public List<CorpNeedSectionImpl> getAllForumSections(int groupId,
            String maxTime, String minTime, int pageNo, int pageSize) {
        StringBuilder selection = new StringBuilder();
        // ORDER BY COL1 ASC 升序排列
        // ORDER BY COL1 DESC 降序排列
        String orderBy = "sort";
        String[] selectionArgs  = null;
        List<String> args = new ArrayList<String>();
        // A groupId of -1 means no group filter; each later condition gets a leading "and" only if
        // an earlier one was added, so groupId 5, maxTime T1 and minTime T2 give "groupId=?  and
        // updateTime>=? and updateTime<?" with the arguments {"5","T1","T2"}.
        if(groupId !=-1){
            args.add(Integer.toString(groupId));
            selection.append("groupId").append("="+"? ");
        }
        // maxTime acts as an inclusive lower bound on updateTime.
        if(maxTime!=null){
            if(groupId !=-1){
                selection.append(" and ").append("updateTime").append(">=")
                .append("?");
            }else{
                selection.append("updateTime").append(">=")
                .append("?");
            }
            args.add(maxTime);
        }
        // minTime acts as an exclusive upper bound, joined with "and" when either earlier
        // condition exists.
        if(minTime!=null){
            if(groupId !=-1 || maxTime!=null){
                selection.append(" and ").append("updateTime").append("<")
                .append("?");
            }else{
                selection.append("updateTime").append("<")
                .append("?");
            }
            args.add(minTime);
        }
        // selectionArgs stays null when no filter was added; the selection is then an empty
        // string.
        if(!args.isEmpty()){
            selectionArgs = args.toArray(new String[args.size()]);
        }
        // Ordered by sort only; pageNo and pageSize are handed to getDbResult unchanged.
        DbResult<CorpNeedSectionImpl> result = getDbResult("corpneed_section", COLUMNS, selection.toString(),
                selectionArgs, null, null, orderBy, pageNo, pageSize);
        List<CorpNeedSectionImpl> infos = result.getList();
        return infos;
    }
    
    @Override
    public List<CorpNeedSectionImpl> queryAllForumSections(int groupId,
            String keyword) {
        if(keyword!=null){
            // The keyword is written into a quoted SQL literal instead of being bound, so single
            // quotes are doubled; it's becomes it''s.
            keyword = keyword.replace("'", "''");
        }
        StringBuilder selection = new StringBuilder();
        String orderBy = "updateTime"+" DESC";
        String[] selectionArgs  = null;
        // With a group, groupId is bound and the name match is added in parentheses, as in " and
        // (forumName like '%ab%' escape '/') " for keyword ab; with groupId -1 only the name match
        // is used, and with neither the selection is empty.
        if(groupId !=-1){
            selectionArgs = new String[] {
                    Integer.toString(groupId)
            };
            selection.append("groupId").append("="+"? ");
            if(keyword!=null){
                selection.append(" and (").append("forumName").append(" like ").
                    append("'%"+keyword+"%' escape '/') ");
            }
            
        }else if(keyword!=null){
            selection.append("(").append("forumName").append(" like ").
                append("'%"+keyword+"%' escape '/') ");
        }
        // Newest first by updateTime, with 0 and 0 passed as the page number and size.
        DbResult<CorpNeedSectionImpl> result = getDbResult("corpneed_section", COLUMNS, selection.toString(),
                selectionArgs, null, null, orderBy,0, 0);
        List<CorpNeedSectionImpl> infos = result.getList();
        return infos;
    }

    @Override
    public List<CorpNeedSectionImpl> queryGroupId(int groupId) {
        StringBuilder selection = new StringBuilder();
        String orderBy = "updateTime"+" DESC";
        String[] selectionArgs  = null;
        selectionArgs = new String[] {
                Integer.toString(groupId)
        };
        // The parameter is bound against the forumId column, and the matches come back newest
        // first by updateTime.
        selection.append("forumId").append("="+"? ");
        DbResult<CorpNeedSectionImpl> result = getDbResult("corpneed_section", COLUMNS, selection.toString(),
                selectionArgs, null, null, orderBy,0, 0);
        List<CorpNeedSectionImpl> infos = result.getList();
        return infos;
    }

    @Override
    public void deleteAll() {
        // Passes a null where clause and no arguments to delete for corpneed_section.
        delete("corpneed_section", null, null);
    }
}
