/*
 * Stores and reads forum-style subject rows in the corpbaoxiu_subject table, keyed by theradId and
 * grouped by forumId. getContentValues and getInfoImpl map between CorpBaoXiuSubjectInfoImpl and a
 * row, and the inherited BaseProvider query, update and delete helpers are called with the table
 * name and COLUMNS. Writes go either one at a time or, in updateForumSubjects, as an
 * update-or-insert batch inside one transaction while holding the database object's monitor. Reads
 * split subjects into pinned (isTop=1) and other ones, filter by updateTime text bounds, and
 * search title and content by keyword.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorpBaoXiuSubjectProvider;
import com.cms.db.model.CorpBaoXiuSubjectInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorpBaoXiuSubjectProviderImpl extends BaseProvider implements ICorpBaoXiuSubjectProvider
{
    /**
     * Column projection used by the reads here; getInfoImpl looks each field up by name, so any
     * column it reads must stay in this list.
     */
    private static final String[] COLUMNS = { "attachmentids", "content", "createDate", "forumId", "isDel", "isTop",
            "lastPostMan", "lookNum", "postNum", "theradId", "title", "updateTime", "userId" };

    @Override
    protected <T> ContentValues getContentValues(T t)
    {
        ContentValues values = new ContentValues();
        // The cast throws ClassCastException if any other model type is passed in; the keys below
        // match the names in COLUMNS one for one.
        CorpBaoXiuSubjectInfoImpl subject = (CorpBaoXiuSubjectInfoImpl)t;

        values.put("attachmentids", subject.getAttachmentids());
        values.put("content", subject.getContent());
        values.put("createDate", subject.getCreateDate());
        values.put("forumId", subject.getForumId());
        values.put("isDel", subject.getIsDel());
        values.put("isTop", subject.getIsTop());
        values.put("lastPostMan", subject.getLastPostMan());
        values.put("lookNum", subject.getLookNum());
        values.put("postNum", subject.getPostNum());
        values.put("theradId", subject.getTheradId());
        values.put("title", subject.getTitle());
        values.put("updateTime", subject.getUpdateTime());
        values.put("userId", subject.getUserId());
        return values;
    }

    @Override
    protected CorpBaoXiuSubjectInfoImpl getInfoImpl(Cursor cursor)
    {
        CorpBaoXiuSubjectInfoImpl subject = new CorpBaoXiuSubjectInfoImpl();
        subject.setAttachmentids(cursor.getString(cursor.getColumnIndex("attachmentids")));
        subject.setContent(cursor.getString(cursor.getColumnIndex("content")));
        subject.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
        subject.setForumId(cursor.getInt(cursor.getColumnIndex("forumId")));
        subject.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
        subject.setIsTop(cursor.getInt(cursor.getColumnIndex("isTop")));
        subject.setLastPostMan(cursor.getInt(cursor.getColumnIndex("lastPostMan")));
        subject.setLookNum(cursor.getInt(cursor.getColumnIndex("lookNum")));
        subject.setPostNum(cursor.getInt(cursor.getColumnIndex("postNum")));
        subject.setTheradId(cursor.getInt(cursor.getColumnIndex("theradId")));
        subject.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        subject.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
        subject.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
        return subject;
    }

    public CorpBaoXiuSubjectInfoImpl getForumSubjectInfoById(int subjectId)
    {
        // The id is bound as an argument, so it is converted to text and never spliced into the
        // SQL.
        String selection = "theradId=?";
        String[] selectionArgs = { Integer.toString(subjectId) };

        return getSingleItem("corpbaoxiu_subject", COLUMNS, selection, selectionArgs, null, null, null);
    }

    public int updateForumSubjects(Collection<CorpBaoXiuSubjectInfoImpl> subjects)
    {
        String whereClause = "theradId=?";
        String[] whereArgs = new String[1];
        SQLiteDatabase db = getDb();
        // Locking the shared db object keeps other blocks that synchronize on it from starting
        // their own work in the middle of this batch.
        synchronized (db)
        {
            db.beginTransaction();
            int i = 0;
            try
            {
                // Update existing rows; insert when no row matched
                for (CorpBaoXiuSubjectInfoImpl group : subjects)
                {
                    whereArgs[0] = Integer.toString(group.getTheradId());
                    long rowId = updateWithTransaction(db, "corpbaoxiu_subject", whereClause, whereArgs, group);
                    // A result of 0 is read as no row with this theradId, so the subject is
                    // inserted instead.
                    if (rowId == 0)
                        rowId = insertWithTransaction(db, "corpbaoxiu_subject", null, group);
                    // Counts each subject whose update or insert returned 0 or more; a negative
                    // result is skipped but does not stop the batch.
                    if (rowId >= 0)
                        i++;
                }
                // Only reached if the loop finished without throwing; an exception skips it, so
                // endTransaction in the finally block rolls the whole batch back.
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            // Returned after endTransaction, so the count reflects the committed batch.
            return i;
        }
    }

    public int deleteForumSubjects(int... subjectIds)
    {
        StringBuilder whereClause = new StringBuilder();
        // Ids are ints and go into the clause unquoted, e.g. {5} gives theradId=5, and several ids
        // give theradId IN (...) with the joined list.
        if (subjectIds.length == 1)
        {
            whereClause.append("theradId").append("=").append(subjectIds[0]);
        }
        else if (subjectIds.length > 1)
        {
            whereClause.append("theradId");
            whereClause.append(" IN (").append(Util.arrayJoin(",", subjectIds)).append(")");
        }
        else
        {
            // An empty id list returns 0 without touching the database, so delete never runs with
            // an empty clause.
            return 0;
        }
        return delete("corpbaoxiu_subject", whereClause.toString(), null);
    }

    public String getMaxTime(int sectionId)
    {
        // A one-element array lets the anonymous callback assign the result; it stays "" when the
        // forum has no subjects.
        final String[] time = { "" };
        // sectionId is an int concatenated before String.format runs, so it cannot add format
        // specifiers; with sectionId 3 the statement reads select updateTime from
        // corpbaoxiu_subject where forumId=3 order by updateTime desc limit 0,1.
        String sql = String.format("select %s from %s where forumId=" + sectionId + " order by %s desc limit 0,1",
                "updateTime", "corpbaoxiu_subject", "updateTime");
        this.rawQuery(sql, null, new Callback()
        {
            @Override
            public void callback(Cursor cursor)
            {
                // Only the first row is read; ordering is on the stored text, so the greatest
                // value is chosen lexicographically.
                if (cursor.moveToNext())
                {
                    time[0] = cursor.getString(0);
                }
            }
        });
        return time[0];
    }

    public String getMinTime(int sectionId)
    {
        final String[] time = { "" };
        // Same query as getMaxTime but ascending, so the first row holds the smallest updateTime
        // text.
        String sql = String.format("select %s from %s where forumId=" + sectionId + " order by %s asc limit 0,1",
                "updateTime", "corpbaoxiu_subject", "updateTime");
        this.rawQuery(sql, null, new Callback()
        {
            @Override
            public void callback(Cursor cursor)
            {
                if (cursor.moveToNext())
                {
                    time[0] = cursor.getString(0);
                }
            }
        });
        return time[0];
    }

    public List<CorpBaoXiuSubjectInfoImpl> getAllForumSubjects(int sectionId, String maxTime, String minTime, int page,
            int pageSize)
    {
        StringBuilder selection = new StringBuilder();
        String orderBy = "updateTime DESC";
        // Only forumId is bound; the time bounds are inlined below as quoted literals.
        String[] selectionArgs = { Integer.toString(sectionId) };
        {
            selection.append("forumId").append("=? "); // forumid
            // Excludes pinned subjects, which getAllTopForumSubjects returns separately; in SQL a
            // NULL isTop also fails this test, so such rows are left out.
            selection.append(" and ").append("isTop").append("<>1 "); // istop
            // Single quotes are doubled to keep the literals intact
            if (maxTime != null)
                selection.append(" and ").append("updateTime")
                        .append(">='").append(maxTime.replace("'", "''")).append("'");
            // maxTime is an inclusive lower bound and minTime an exclusive upper bound, so a row
            // whose updateTime equals minTime is left out while one equal to maxTime is kept;
            // either bound is skipped when null.
            if (minTime != null)
                selection.append(" and ").append("updateTime")
                        .append("<'").append(minTime.replace("'", "''")).append("'");
        }
        // page and pageSize are passed through unchanged, with the newest updateTime first.
        DbResult<CorpBaoXiuSubjectInfoImpl> result = getDbResult("corpbaoxiu_subject", COLUMNS,
                selection.toString(), selectionArgs, null, null, orderBy, page, pageSize);

        List<CorpBaoXiuSubjectInfoImpl> infos = result.getList();
        return infos;
    }

    public List<CorpBaoXiuSubjectInfoImpl> getAllForumSubjects(String maxTime, String minTime, int page, int pageSize)
    {
        StringBuilder selection = new StringBuilder();
        String orderBy = "updateTime DESC";
        {
            // 1=1 gives a fixed start for the following and clauses; unlike the other overload
            // there is no forum filter, so subjects from every forum are returned.
            selection.append(" 1=1 ");
            selection.append(" and ").append("isTop").append("<>1 ");
            // Single quotes are doubled to keep the literals intact
            if (maxTime != null)
                selection.append(" and ").append("updateTime")
                        .append(">='").append(maxTime.replace("'", "''")).append("'");
            if (minTime != null)
                selection.append(" and ").append("updateTime")
                        .append("<'").append(minTime.replace("'", "''")).append("'");
        }
        DbResult<CorpBaoXiuSubjectInfoImpl> result = getDbResult("corpbaoxiu_subject", COLUMNS,
                selection.toString(), null, null, null, orderBy, page, pageSize);

        List<CorpBaoXiuSubjectInfoImpl> infos = result.getList();
        return infos;
    }

    public int updateForumSubject(CorpBaoXiuSubjectInfoImpl subjectImpl)
    {
        String whereClause = "theradId=?";
        String[] whereArgs = { Integer.toString(subjectImpl.getTheradId()) };

        // Plain update keyed by theradId with no insert fallback; the returned int comes straight
        // from update.
        return update("corpbaoxiu_subject", whereClause, whereArgs, subjectImpl);
    }

    public List<CorpBaoXiuSubjectInfoImpl> queryForumSubjects(int sectionId, String keyword)
    {
        if (keyword != null)
        {
            // Doubling quotes keeps the keyword inside its literal; LIKE wildcards such as % and _
            // are not escaped, so they still match any text.
            keyword = keyword.replace("'", "''");
        }
        StringBuilder selection = new StringBuilder();
        // Pinned subjects come first, then the newest by updateTime within each group.
        String orderBy = "isTop DESC,updateTime DESC";
        {
            selection.append(" 1=1 ");
            // sectionId is an int, so inlining it inside quotes cannot break the literal.
            selection.append(" and forumId='" + sectionId + "' ");
            // A null keyword is appended as the text null, so the search then looks for that word;
            // the parentheses group the title and content tests so the forumId and theradId>0
            // conditions apply to both.
            selection.append(" and (").append("title").append(" like '%").append(keyword)
                    .append("%'");
            selection.append(" or ").append("content").append(" like '%").append(keyword)
                    .append("%') and theradId>0");
        }

        DbResult<CorpBaoXiuSubjectInfoImpl> result = getDbResult("corpbaoxiu_subject", COLUMNS,
                selection.toString(), null, null, null, orderBy, 0, 0);
        List<CorpBaoXiuSubjectInfoImpl> infos = result.getList();
        return infos;
    }

    public List<CorpBaoXiuSubjectInfoImpl> getAllTopForumSubjects(int sectionId)
    {
        String orderBy = "updateTime DESC";
        StringBuilder selection = new StringBuilder();
        String[] selectionArgs = { Integer.toString(sectionId) };
        {
            selection.append("forumId").append("=? "); // forumid

            // The complement of the isTop<>1 filter used in getAllForumSubjects.
            selection.append(" and ").append("isTop").append("=1"); // istop
        }
        DbResult<CorpBaoXiuSubjectInfoImpl> result = getDbResult("corpbaoxiu_subject", COLUMNS,
                selection.toString(), selectionArgs, null, null, orderBy, 0, 0);
        List<CorpBaoXiuSubjectInfoImpl> infos = result.getList();
        return infos;
    }

    public void deleteAll()
    {
        // Passes no where clause or arguments, so the condition covers the whole table.
        delete("corpbaoxiu_subject", null, null);
    }
}
