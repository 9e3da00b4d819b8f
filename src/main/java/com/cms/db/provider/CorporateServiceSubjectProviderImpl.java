/*
 * Stores and reads forum subjects in the corporateservice_subject table of an SQLCipher database,
 * built on BaseProvider's generic helpers. getContentValues turns a
 * CorporateServiceSubjectInfoImpl into column values for writes, and getInfoImpl rebuilds one from
 * the current cursor row for reads. Lookups, upserts and deletes all match on theradId, while
 * forumId scopes listings and time bounds. Listings keep pinned subjects (isTop=1) apart from
 * ordinary ones, so callers page the ordinary ones by updateTime and fetch the pinned ones
 * separately.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorporateServiceSubjectProvider;
import com.cms.db.model.CorporateServiceSubjectInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorporateServiceSubjectProviderImpl extends BaseProvider implements ICorporateServiceSubjectProvider {


    /**
     * Lists the same thirteen columns that getContentValues writes and getInfoImpl reads, so a
     * column added in one place must be added in all three.
     */
    private static final String[] COLUMNS = {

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


    /**
     * The generic argument is cast to CorporateServiceSubjectInfoImpl, so any other model type
     * fails with a ClassCastException.
     */
    @Override
    protected <T> ContentValues getContentValues(T t) {
        ContentValues values = new ContentValues();

        CorporateServiceSubjectInfoImpl subjectInfoImpl = (CorporateServiceSubjectInfoImpl) t;

        values.put("attachmentids", subjectInfoImpl.getAttachmentids());
        values.put("content", subjectInfoImpl.getContent());
        values.put("createDate", subjectInfoImpl.getCreateDate());
        values.put("forumId", subjectInfoImpl.getForumId());
        values.put("isDel", subjectInfoImpl.getIsDel());
        values.put("isTop", subjectInfoImpl.getIsTop());
        values.put("lastPostMan", subjectInfoImpl.getLastPostMan());
        values.put("lookNum", subjectInfoImpl.getLookNum());
        values.put("postNum", subjectInfoImpl.getPostNum());
        values.put("theradId", subjectInfoImpl.getTheradId());
        values.put("title", subjectInfoImpl.getTitle());
        values.put("updateTime", subjectInfoImpl.getUpdateTime());
        values.put("userId", subjectInfoImpl.getUserId());

        return values;
    }

    /**
     * Builds a new model from the row the cursor currently points at, reading text columns as
     * strings and ids, counters and flags as ints; it does not move the cursor.
     */
    @Override
    protected CorporateServiceSubjectInfoImpl getInfoImpl(Cursor cursor) {
        CorporateServiceSubjectInfoImpl subjectInfoImpl = new CorporateServiceSubjectInfoImpl();

        subjectInfoImpl.setAttachmentids(cursor.getString("attachmentids"));
        subjectInfoImpl.setContent(cursor.getString("content"));
        subjectInfoImpl.setCreateDate(cursor.getString("createDate"));
        subjectInfoImpl.setForumId(cursor.getInt("forumId"));
        subjectInfoImpl.setIsDel(cursor.getInt("isDel"));
        subjectInfoImpl.setIsTop(cursor.getInt("isTop"));
        subjectInfoImpl.setLastPostMan(cursor.getInt("lastPostMan"));
        subjectInfoImpl.setLookNum(cursor.getInt("lookNum"));
        subjectInfoImpl.setPostNum(cursor.getInt("postNum"));
        subjectInfoImpl.setTheradId(cursor.getInt("theradId"));
        subjectInfoImpl.setTitle(cursor.getString("title"));
        subjectInfoImpl.setUpdateTime(cursor.getString("updateTime"));
        subjectInfoImpl.setUserId(cursor.getInt("userId"));

        return subjectInfoImpl;
    }

    @Override
    public CorporateServiceSubjectInfoImpl getForumSubjectInfoById(int threadId) {
        String selection = "theradId" + "=?";
        String[] selectionArgs = new String[]{Integer.toString(threadId)};
        return getSingleItem("corporateservice_subject", COLUMNS, selection, selectionArgs, null, null,
                null);
    }


    /**
     * Upserts a batch in one transaction: each subject is first updated by theradId, and it is
     * inserted only when that update touches zero rows. The result counts subjects whose update or
     * insert result was not negative, so three subjects where two exist and one is new give 3.
     */
    @Override
    public int updateForumSubjects(Collection<CorporateServiceSubjectInfoImpl> subjects) {

        String whereClause = "theradId" + "=?";
        String[] whereArgs = new String[1];
        SQLiteDatabase db = getDb();

        // Locking the shared database object keeps this batch from interleaving with other code
        // that synchronizes on the same instance.
        synchronized (db) {
            db.beginTransaction();
            int ret = 0;
            try {
                for (CorporateServiceSubjectInfoImpl group : subjects) {
                    whereArgs[0] = Integer.toString(group.getTheradId());
                    long row = updateWithTransaction(db, "corporateservice_subject", whereClause,
                            whereArgs, group);
                    if (row == 0) {
                        row = insertWithTransaction(db, "corporateservice_subject", null, group);
                    }
                    if (row >= 0) {
                        ret += 1;
                    }
                }
                // Marking success after the loop commits all rows together; if any step throws,
                // endTransaction runs without the mark and the whole batch is rolled back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return ret;
        }


    }

    @Override
    public int deleteForumSubjects(int... threadIds) {
        // With no ids, 0 is returned without touching the database.
        if (threadIds.length == 0) {
            return 0;
        }
        StringBuilder whereClause = new StringBuilder();
        // One id gives theradId=5, while several, such as 5 and 8, give theradId IN (...) with the
        // ids joined by Util.arrayJoin using a comma.
        if (threadIds.length == 1) {
            whereClause.append("theradId").append("=")
                    .append(threadIds[0]);
        } else if (threadIds.length > 1) {
            whereClause.append("theradId");
            whereClause.append(" IN (").append(Util.arrayJoin(",", threadIds)).append(")");
        }
        return delete("corporateservice_subject", whereClause.toString(), null);
    }

    /**
     * Takes the first row of a descending sort on updateTime, so it yields the highest updateTime
     * in the forum. The one-element array lets the anonymous callback hand the value back, and a
     * forum with no subjects yields the empty string.
     */
    @Override
    public String getMaxTime(int forumId) {
        final String[] time = {""};

        String sql = String.format("select %s from %s where forumId=" + forumId + " order by %s desc " +
                        "limit 0,1",
                "updateTime", "corporateservice_subject",
                "updateTime"
        );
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
     * Mirrors getMaxTime with an ascending sort, so it yields the lowest updateTime, or the empty
     * string when the forum has no subjects.
     */
    @Override
    public String getMinTime(int forumId) {
        final String[] time = {""};
        String sql = String.format("select %s from %s where forumId=" + forumId + " order by %s asc limit 0,1",
                "updateTime", "corporateservice_subject",
                "updateTime"
        );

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
     * Pages the non-pinned subjects of one forum, newest updateTime first. maxDate is an inclusive
     * lower bound and minDate an exclusive upper bound, so the window is maxDate <= updateTime <
     * minDate, and a null date drops that bound.
     */
    @Override
    public List<CorporateServiceSubjectInfoImpl> getAllForumSubjects(int forumId, String maxDate, String minDate, int pageNo, int pageSize) {
        StringBuilder sb = new StringBuilder();
        String orderBy = "updateTime" + " DESC";
        
        String[] args = new String[] { Integer.toString(forumId) };
        sb.append("forumId").append("=? ");
        sb.append(" and ").append("isTop").append("<>1 ");
        
        // quotes are doubled so the dates stay inside their SQL string literals
    	if( maxDate != null )
    		sb.append(" and ").append("updateTime").append(">=").append("'").append(maxDate.replace("'", "''")).append("'");
    	if( minDate != null )
    		sb.append(" and ").append("updateTime").append("<").append("'").append(minDate.replace("'", "''")).append("'");
        
        
        DbResult<CorporateServiceSubjectInfoImpl> ret = getDbResult("corporateservice_subject", COLUMNS, sb.toString(), args, null, null, orderBy, pageNo, pageSize);
        List<CorporateServiceSubjectInfoImpl> res = ret.getList();
        return res;
    }

    /**
     * Applies the same window and paging as the forum-scoped overload, but across all forums; the
     * leading 1=1 lets every later condition start with and.
     */
    @Override
    public List<CorporateServiceSubjectInfoImpl> getAllForumSubjects(String maxDate, String minDate, int pageNo, int pageSize) {
        StringBuilder sb = new StringBuilder();
        String orderBy = "updateTime" + " DESC";

        sb.append(" 1=1 ");
        sb.append(" and ").append("isTop").append("<>1 ");

        // quotes are doubled so the dates stay inside their SQL string literals
        if( maxDate != null )
            sb.append(" and ").append("updateTime").append(">=").append("'").append(maxDate.replace("'", "''")).append("'");
        if( minDate != null )
            sb.append(" and ").append("updateTime").append("<").append("'").append(minDate.replace("'", "''")).append("'");


        DbResult<CorporateServiceSubjectInfoImpl> ret = getDbResult("corporateservice_subject", COLUMNS, sb.toString(), null, null, null, orderBy, pageNo, pageSize);
        List<CorporateServiceSubjectInfoImpl> res = ret.getList();
        return res;
    }

    /**
     * Updates one subject matched by theradId; unlike updateForumSubjects, it never inserts a
     * missing subject.
     */
    @Override
    public int updateForumSubject(CorporateServiceSubjectInfoImpl subject) {
        String whereClause = "theradId" + "=?";
        String[] whereArgs = new String[]{Integer.toString(subject.getTheradId())};
        return update("corporateservice_subject", whereClause, whereArgs, subject);
    }

    /**
     * Searches one forum for title or content containing keyword, with pinned subjects first and
     * then the newest updateTime. Quotes are doubled so that a'b matches the literal text a'b, and
     * a null keyword is appended as the text null.
     */
    @Override
    public List<CorporateServiceSubjectInfoImpl> queryForumSubjects(int forumId, String keyword) {
        if( keyword != null ) keyword = keyword.replace("'", "''");

        StringBuilder sb = new StringBuilder();
        String orderBy = "isTop" + " DESC," + "updateTime" + " DESC";

        sb.append(" 1=1 ");
        sb.append(" and forumId='" +  forumId + "' ");
        sb.append(" and (").append("title").append(" like '%").append(keyword).append("%'");
        sb.append(" or ").append("content").append(" like '%").append(keyword).append("%')");

        DbResult<CorporateServiceSubjectInfoImpl> ret = getDbResult("corporateservice_subject", COLUMNS, sb.toString(), null, null, null, orderBy, 0, 0);
        List<CorporateServiceSubjectInfoImpl> res = ret.getList();
        return res;
    }

    /**
     * Lists one forum's pinned subjects, newest updateTime first.
     */
    @Override
    public List<CorporateServiceSubjectInfoImpl> getAllTopForumSubjects(int forumId) {
        String orderBy = "updateTime" + " DESC";

        StringBuilder sb = new StringBuilder();
        String[] args = new String[] { Integer.toString(forumId) };
        sb.append("forumId").append("=? ");
        sb.append(" and ").append("isTop").append("=1");

        DbResult<CorporateServiceSubjectInfoImpl> ret = getDbResult("corporateservice_subject", COLUMNS, sb.toString(), args, null, null, orderBy, 0, 0);
        List<CorporateServiceSubjectInfoImpl> res = ret.getList();
        return res;
    }

    /**
     * A null where clause makes delete remove every row in the table.
     */
    @Override
    public void deleteAll() {
        delete("corporateservice_subject", null, null);
    }


}
