/*
 * Persists need-module threads in corpneed_subject, keyed by theradId, and reads them back as
 * CorpNeedSubjectInfoImpl through the BaseProvider helpers. getContentValues and getInfoImpl map
 * the thirteen names in COLUMNS in both directions, and each read passes COLUMNS.
 * updateForumSubjects upserts a batch by theradId in one transaction under a lock on the database
 * object. Listing splits rows by isTop: both getAllForumSubjects overloads return rows whose isTop
 * is not 1, paged and bounded by updateTime, while getAllTopForumSubjects returns only the isTop=1
 * rows of one forum. getMaxTime and getMinTime give a forum's largest and smallest updateTime.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorpNeedSubjectProvider;
import com.cms.db.model.CorpNeedSubjectInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 同事圈需求模块－需求帖子的接口实现类
 */
public class CorpNeedSubjectProviderImpl extends BaseProvider implements
        ICorpNeedSubjectProvider {

    private static final String[] COLUMNS;
    static{
        // Filled in a static block; the names must match the keys used by getContentValues and
        // getInfoImpl, which looks each value up by name.
        COLUMNS = new String[] {
                "attachmentids",
                "content",
                "createDate",
                "forumId",
                "isDel",
                "isTop",
                "lastPostMan",
                "lookNum",
                "postNum",
                "theradId",
                "title",
                "updateTime",
                "userId"
        };
    }
    
    @Override
    protected <T> ContentValues getContentValues(T entity) {
        ContentValues values = new ContentValues();
        // Any entity that is not a CorpNeedSubjectInfoImpl fails here with ClassCastException.
        CorpNeedSubjectInfoImpl t = (CorpNeedSubjectInfoImpl) entity;
        values.put("attachmentids", t.getAttachmentids());
        values.put("content", t.getContent());
        values.put("createDate", t.getCreateDate());
        values.put("forumId", t.getForumId());
        values.put("isDel", t.getIsDel());
        values.put("isTop", t.getIsTop());
        values.put("lastPostMan", t.getLastPostMan());
        values.put("lookNum", t.getLookNum());
        values.put("postNum", t.getPostNum());
        values.put("theradId", t.getTheradId());
        values.put("title", t.getTitle());
        values.put("updateTime", t.getUpdateTime());
        values.put("userId", t.getUserId());
        return values;
    }

    @Override
    protected CorpNeedSubjectInfoImpl getInfoImpl(Cursor cursor) {
        CorpNeedSubjectInfoImpl t = new CorpNeedSubjectInfoImpl();
        t.setAttachmentids(cursor.getString("attachmentids"));
        t.setContent(cursor.getString("content"));
        t.setCreateDate(cursor.getString("createDate"));
        t.setForumId(cursor.getInt("forumId"));
        t.setIsDel(cursor.getInt("isDel"));
        t.setIsTop(cursor.getInt("isTop"));
        t.setLastPostMan(cursor.getInt("lastPostMan"));
        t.setLookNum(cursor.getInt("lookNum"));
        t.setPostNum(cursor.getInt("postNum"));
        t.setTheradId(cursor.getInt("theradId"));
        t.setTitle(cursor.getString("title"));
        t.setUpdateTime(cursor.getString("updateTime"));
        t.setUserId(cursor.getInt("userId"));
        return t;
    }

    @Override
    public CorpNeedSubjectInfoImpl getForumSubjectInfoById(int theradId) {
        // The id is bound, so 42 gives the selection theradId=? with the arguments {"42"}.
        String selection = "theradId"+"=?";
        String[] selectionArgs = new String[] {
                Integer.toString(theradId)
        };
        return getSingleItem("corpneed_subject", COLUMNS, selection,
                selectionArgs, null, null, null);
    }

    @Override
    public int updateForumSubjects(Collection<CorpNeedSubjectInfoImpl> subjects) {
        String whereClause = "theradId"+"=?";
        String[] whereArgs = new String[1];
        int count = 0;
        SQLiteDatabase db = getDb();
        // Locks on the shared database object so other writers that synchronize on it cannot
        // interleave with this batch.
        synchronized(db)
        {
            // An exception inside the loop skips setTransactionSuccessful, so endTransaction in
            // finally rolls back every item in the batch.
            db.beginTransaction();
            try {
                for (CorpNeedSubjectInfoImpl group : subjects) {
                    whereArgs[0] = Integer.toString(group.getTheradId());
                    // The current theradId is written into the reused slot 0 before each update; a
                    // result of 0 is read as no existing row and triggers an insert of the same
                    // object.
                    long ret = updateWithTransaction(db,
                            "corpneed_subject", whereClause, whereArgs, group);
                    // 未更新到记录时插入新记录
                    if(ret == 0)
                        ret = insertWithTransaction(db,
                                "corpneed_subject", null, group);
                    // CONFLICT_NONE is 0, so an item counts when its final update or insert result
                    // is non-negative.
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

    /**
     * Ids are appended as ints, so a single id gives "theradId=7" and several ids give an IN list
     * from Util.arrayJoin. An empty array deletes nothing.
     */
    @Override
    public int deleteForumSubjects(int... categorys) {
        if (categorys.length == 0) {
            return 0;
        }
        StringBuilder whereClause = new StringBuilder();
        if (categorys.length == 1) {
            whereClause.append("theradId").
                append("=").append(categorys[0]);
        } else if (categorys.length > 1) {
            whereClause.append("theradId");
            whereClause.append(" IN (").append(Util.arrayJoin(
                    ",", categorys)).append(")");
        }
        return delete("corpneed_subject",
                whereClause.toString(), null);
    }

    @Override
    public String getMaxTime(int forumId) {
        // Starts as the empty string, which is returned when the forum has no rows.
        final String[] time = {""};
        String sql = 
                String.format("select %s from %s where forumId="+forumId+" order by %s desc limit 0,1", 
                        "updateTime", "corpneed_subject", "updateTime");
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
    public String getMinTime(int forumId) {
        final String[] time = {""};
        String sql = 
                String.format("select %s from %s where forumId="+forumId+" order by %s asc limit 0,1", 
                        "updateTime", "corpneed_subject", "updateTime");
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
    public List<CorpNeedSubjectInfoImpl> getAllForumSubjects(
            int forumId, String maxTime, String minTime, int pageNo, int pageSize) {
        StringBuilder selection = new StringBuilder();
        String orderBy = "updateTime"+" DESC";
        List<String> args = new ArrayList<String>();
        // forumId is always bound first, so the arguments are never empty and the array is built
        // without a null check.
        args.add(Integer.toString(forumId));
        selection.append("forumId").append("="+"? ");
        // Rows with isTop equal to 1 are left out here; getAllTopForumSubjects returns them. For
        // forumId 3 and maxTime T1 the clause is "forumId=?  and isTop<>1  and updateTime>=?" with
        // the arguments {"3","T1"}.
        selection.append(" and ").append("isTop").append("<>"+"1 ");
        if(maxTime!=null){
            selection.append(" and ").append("updateTime").append(">=")
            .append("?");
            args.add(maxTime);
        }
        // maxTime is an inclusive lower bound and minTime an exclusive upper bound on updateTime.
        if(minTime!=null){
            selection.append(" and ").append("updateTime").append("<")
            .append("?");
            args.add(minTime);
        }
        String[] selectionArgs = args.toArray(new String[args.size()]);
        DbResult<CorpNeedSubjectInfoImpl> result = getDbResult("corpneed_subject", 
                COLUMNS, selection.toString(), selectionArgs, null, null, orderBy, pageNo, pageSize);
        List<CorpNeedSubjectInfoImpl> infos = result.getList();
        return infos;
    }
    
    @Override
    public List<CorpNeedSubjectInfoImpl> getAllForumSubjects(
            String maxTime, String minTime, int pageNo, int pageSize) {
        StringBuilder selection = new StringBuilder();
        String orderBy = "updateTime"+" DESC";
        String[] selectionArgs = null;
        List<String> args = new ArrayList<String>();
        // 1=1 is always true and lets every later condition start with "and"; this overload is not
        // limited to one forum.
        selection.append(" 1=1 ");
        selection.append(" and ").append("isTop").append("<>"+"1 ");
        if(maxTime!=null){
            selection.append(" and ").append("updateTime").append(">=")
            .append("?");
            args.add(maxTime);
        }
        if(minTime!=null){
            selection.append(" and ").append("updateTime").append("<")
            .append("?");
            args.add(minTime);
        }
        // Arguments stay null when neither time bound is given, since the clause then has no
        // placeholders.
        if(!args.isEmpty()){
            selectionArgs = args.toArray(new String[args.size()]);
        }
        DbResult<CorpNeedSubjectInfoImpl> result = getDbResult("corpneed_subject", 
                COLUMNS, selection.toString(), selectionArgs, null, null, orderBy, pageNo, pageSize);
        List<CorpNeedSubjectInfoImpl> infos = result.getList();
        return infos;
    }

    @Override
    public int updateForumSubject(CorpNeedSubjectInfoImpl subject) {
        String whereClause = "theradId"+"=?";
        String[] whereArgs = new String[] {
                Integer.toString(subject.getTheradId()),
        };
        // Only updates by theradId; unlike updateForumSubjects, a missing row is not inserted.
        return update("corpneed_subject", whereClause, whereArgs, subject);
    }

    @Override
    public List<CorpNeedSubjectInfoImpl> queryForumSubjects(int forumId,
            String keyword) {
        if(keyword!=null){
            // The keyword goes into quoted LIKE literals rather than bound arguments, so single
            // quotes are doubled.
            keyword = keyword.replace("'", "''");
        }
        StringBuilder selection = new StringBuilder();
        // Rows with a higher isTop come first, and within each isTop value the newest updateTime
        // comes first.
        String orderBy = "isTop"+" DESC," 
                + "updateTime" +" DESC";
        String[] selectionArgs = null;
        selection.append(" 1=1 ");
        // forumId is inlined as a quoted literal and the title or content match sits in one
        // parenthesised group; forumId 7 and keyword ab give " 1=1  and forumId='7'  and (title
        // like '%ab%' or content like '%ab%') and theradId>0".
        selection.append(" and forumId='"+forumId+"' ");
        selection.append(" and (").append("title").append(" like ").
            append("'%").append(keyword).append("%'");
        selection.append(" or ").append("content").append(" like ").
            append("'%").append(keyword).append("%')")
        .append(" and ").append("theradId").append(">"+"0");
        
        // Nothing is bound, so selectionArgs is null; 0 and 0 are passed as the page number and
        // size.
        DbResult<CorpNeedSubjectInfoImpl> result = getDbResult("corpneed_subject", 
                COLUMNS, selection.toString(), selectionArgs, null, null, orderBy, 0, 0);
        List<CorpNeedSubjectInfoImpl> infos = result.getList();
        return infos;
    }

    @Override
    public List<CorpNeedSubjectInfoImpl> getAllTopForumSubjects(int forumId) {
        String orderBy = "updateTime"+" DESC";
        StringBuilder selection = new StringBuilder();
        String[] selectionArgs = new String[] {
                Integer.toString(forumId)
        };
        selection.append("forumId").append("="+"? ");
        // Only isTop=1 rows of the given forum, newest first, with 0 and 0 as page values.
        selection.append(" and ").append("isTop").append("="+"1");
        DbResult<CorpNeedSubjectInfoImpl> result = getDbResult("corpneed_subject", 
                COLUMNS, selection.toString(), selectionArgs, null, null, orderBy, 0, 0);
        List<CorpNeedSubjectInfoImpl> infos = result.getList();
        return infos;
    }

    @Override
    public void deleteAll() {
        // Passes a null where clause and no arguments to delete for corpneed_subject.
        delete("corpneed_subject", null, null);
    }
}
