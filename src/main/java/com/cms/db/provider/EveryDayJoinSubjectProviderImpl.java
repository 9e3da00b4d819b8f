/*
 * Stores forum subjects in the corpEveryDayJoin_subject table, using BaseProvider's query, update,
 * insert and delete helpers. getContentValues and getInfoImpl map a model object to and from a
 * row, one column at a time. The public methods build where clauses keyed on theradId or forumId
 * and hand them to those helpers. Bulk writes hold the database lock and run in one transaction as
 * an update-then-insert upsert. Listing splits a forum's rows into pinned ones, where isTop is 1,
 * and the rest, each sorted newest first by updateTime.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IEveryDayJoinSubjectProvider;
import com.cms.db.model.EveryDayJoinSubjectInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class EveryDayJoinSubjectProviderImpl extends
        BaseProvider implements IEveryDayJoinSubjectProvider {
    /**
     * Projection passed to the single-item and paged reads. It names the same thirteen columns
     * that getInfoImpl reads and getContentValues writes, so a column added to one must be added
     * to the other two.
     */
    private final static String[] COLUMNS = {
            "attachmentids", "content",
            "createDate", "forumId",
            "isDel", "isTop",
            "lastPostMan", "lookNum",
            "postNum", "theradId",
            "title", "updateTime",
            "userId"};

    /**
     * Casts the generic row object to the subject model, so a call with any other type fails with
     * ClassCastException. The keys written here are the table's column names and must stay in step
     * with COLUMNS.
     */
    @Override
    protected <T> ContentValues getContentValues(T info) {
        ContentValues values = new ContentValues();
        EveryDayJoinSubjectInfoImpl t = (EveryDayJoinSubjectInfoImpl) info;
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

    /**
     * Builds a new model from the cursor's current row by column name. It reads that one row and
     * does not move the cursor, so the caller positions it first.
     */
    @Override
    protected EveryDayJoinSubjectInfoImpl getInfoImpl(Cursor cursor) {
        EveryDayJoinSubjectInfoImpl t = new EveryDayJoinSubjectInfoImpl();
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
    public EveryDayJoinSubjectInfoImpl getForumSubjectInfoById(int subjectId) {
        // Looks the subject up by its theradId, bound as a string argument, and casts whatever
        // getSingleItem returns for that match to the subject model.
        String selection = "theradId" + "=?";

        String[] selectionArgs = {Integer.toString(subjectId)};
        EveryDayJoinSubjectInfoImpl info = (EveryDayJoinSubjectInfoImpl) getSingleItem("corpEveryDayJoin_subject",
                COLUMNS, selection, selectionArgs,
                null, null, null);
        return info;
    }

    @Override
    public int updateForumSubjects(
            Collection<EveryDayJoinSubjectInfoImpl> subjects) {
        String whereClause = "theradId" + "=?";
        String[] whereArgs = new String[1];
        SQLiteDatabase db = getDb();
        int count = 0;
        // Holding the database object's monitor keeps other code that locks the same object from
        // interleaving its writes with this transaction.
        synchronized (db) {
            // All rows are written or none are: if the loop throws, setTransactionSuccessful is
            // skipped and endTransaction in finally rolls the whole batch back.
            db.beginTransaction();
            try {
                // update existing rows, insert those that are not there yet
                for (EveryDayJoinSubjectInfoImpl group : subjects) {
                    // The one-element argument array is reused, so it is refilled with this
                    // subject's theradId before each update.
                    whereArgs[0] = Integer.toString(group.getTheradId());
                    long res = updateWithTransaction(db,
                            "corpEveryDayJoin_subject", whereClause, whereArgs, group);
                    // An update result of 0 is taken to mean no row with this theradId exists yet,
                    // so the subject is inserted instead.
                    if (res == 0) {
                        res = insertWithTransaction(db,
                                "corpEveryDayJoin_subject", null, group);
                    }

                    // Updated and inserted subjects both count, while a negative insert result
                    // does not. For example, three subjects of which two already exist and one is
                    // new return 3.
                    if (res >= 0)
                        count++;
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return count;
    }

    @Override
    public int deleteForumSubjects(int... subjectIds) {
        // An empty id list deletes nothing and returns 0 without touching the database.
        if (subjectIds.length == 0) {
            return 0;
        }
        StringBuilder whereClause = new StringBuilder();
        // The ids are ints written straight into the clause, so no argument array is needed. One
        // id gives theradId=7, and several give theradId IN (...) with the ids joined by
        // Util.arrayJoin using a comma.
        if (subjectIds.length == 1) {
            whereClause.append("theradId").append("=")
                    .append(subjectIds[0]);
        } else if (subjectIds.length > 1) {
            whereClause.append("theradId");

            whereClause.append(" IN (")
                    .append(Util.arrayJoin(",", subjectIds)).append(")");
        }
        return delete("corpEveryDayJoin_subject", whereClause.toString(),
                null);
    }

    @Override
    public String getMaxTime(int sectionId) {
        // A one-element array lets the anonymous callback hand the value back. If the forum has no
        // rows, the result stays the empty string.
        final String[] time = {""};
        // Finds the largest updateTime for the forum by sorting descending and keeping only the
        // first row; limit 0,1 means offset 0, count 1.
        String sql = String.format("select %s from %s where forumId=" + sectionId + " order by %s desc limit 0,1", "updateTime", "corpEveryDayJoin_subject", "updateTime");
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

    @Override
    public String getMinTime(int sectionId) {
        final String[] time = {""};
        // Works like getMaxTime but sorts ascending, so the earliest updateTime comes back.
        String sql = String.format("select %s from %s where forumId=" + sectionId + " order by %s asc limit 0,1", "updateTime", "corpEveryDayJoin_subject", "updateTime");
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

    @Override
    public List<EveryDayJoinSubjectInfoImpl> getAllForumSubjects(int sectionId, String start,
                                                                 String end, int page, int pageSize) {
        StringBuilder selection = new StringBuilder();
        String orderBy = "updateTime" + " DESC";
        List<String> selectionArgs = new ArrayList<>();
        // The forum id is the first argument and must stay first to match the first placeholder.
        // The start and end values follow in the order their clauses are appended.
        selectionArgs.add(Integer.toString(sectionId));

        selection.append("forumId").append("=? ");
        // Pinned subjects are left out here; getAllTopForumSubjects returns them separately.
        selection.append(" and ").append("isTop").append("<>1 ");
        // Each bound is optional. start is inclusive and end is exclusive, so back-to-back windows
        // such as [a,b) and [b,c) never return the same subject twice.
        if (start != null) {
            selection.append(" and ").append("updateTime").append(">=?");
            selectionArgs.add(start);
        }
        if (end != null) {
            selection.append(" and ").append("updateTime").append("<?");
            selectionArgs.add(end);
        }
        // getDbResult returns the rows newest first and cut to the requested page.
        DbResult<EveryDayJoinSubjectInfoImpl> result = getDbResult("corpEveryDayJoin_subject", COLUMNS,
                selection.toString(), selectionArgs.toArray(new String[0]), null,
                null, orderBy, page, pageSize);
        List<EveryDayJoinSubjectInfoImpl> infos = result.getList();
        return infos;
    }

    @Override
    public List<EveryDayJoinSubjectInfoImpl> getAllForumSubjects(String start, String end, int page, int pageSize) {
        StringBuilder selection = new StringBuilder();
        String orderBy = "updateTime" + " DESC";
        List<String> selectionArgs = new ArrayList<>();
        // The always-true 1=1 lets every later condition begin with "and", whether or not any
        // condition came before it.
        selection.append(" 1=1 ");
        selection.append(" and ").append("isTop").append("<>1 ");
        if (start != null) {
            selection.append(" and ").append("updateTime").append(">=?");
            selectionArgs.add(start);
        }
        if (end != null) {
            selection.append(" and ").append("updateTime").append("<?");
            selectionArgs.add(end);
        }
        // With neither bound set there are no placeholders, so null is passed instead of an empty
        // array.
        DbResult<EveryDayJoinSubjectInfoImpl> result = getDbResult("corpEveryDayJoin_subject", COLUMNS,
                selection.toString(), selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]), null,
                null, orderBy, page, pageSize);
        List<EveryDayJoinSubjectInfoImpl> infos = result.getList();
        return infos;
    }

    @Override
    public int updateForumSubject(EveryDayJoinSubjectInfoImpl subjectImpl) {
        // Updates the row with this subject's theradId and returns what update reports. Nothing is
        // inserted when no row matches.
        String whereClause = "theradId" + "=?";
        String[] whereArgs = {Integer.toString(subjectImpl.getTheradId())};
        int res = update("corpEveryDayJoin_subject", whereClause, whereArgs, subjectImpl);
        return res;
    }

    @Override
    public List<EveryDayJoinSubjectInfoImpl> queryForumSubjects(int sectionId, String keyword) {
        // The keyword is placed inside quoted LIKE literals, so each single quote is doubled to
        // keep the literal closed where intended. For example, it's becomes it''s.
        if (keyword != null) {
            keyword = keyword.replace("'", "''");
        }
        StringBuilder selection = new StringBuilder();
        // Pinned subjects come first, then the rest, each group sorted newest first.
        String orderBy = "isTop" + " DESC,"
                + "updateTime" + " DESC";
        selection.append(" 1=1 ");
        selection.append(" and forumId='" + sectionId + "' ");
        // A keyword matches when it appears anywhere in the title or the content. With a null
        // keyword, every subject of the forum is returned.
        if (keyword != null) {
            selection.append(" and (").append("title")
                    .append(" like '%").append(keyword).append("%'");
            selection.append(" or ").append("content")
                    .append(" like '%").append(keyword).append("%')");
        }
        DbResult<EveryDayJoinSubjectInfoImpl> result = getDbResult("corpEveryDayJoin_subject", COLUMNS,
                selection.toString(), null, null,
                null, orderBy, 0, 0);
        List<EveryDayJoinSubjectInfoImpl> infos = result.getList();
        return infos;
    }

    @Override
    public List<EveryDayJoinSubjectInfoImpl> getAllTopForumSubjects(int sectionId) {
        String orderBy = "updateTime" + " DESC";
        StringBuilder selection = new StringBuilder();
        String[] selectionArgs = {Integer.toString(sectionId)};
        selection.append("forumId").append("=? ");
        // Returns only the pinned subjects, the ones getAllForumSubjects leaves out.
        selection.append(" and ").append("isTop").append("=1");
        DbResult<EveryDayJoinSubjectInfoImpl> result = getDbResult("corpEveryDayJoin_subject", COLUMNS,
                selection.toString(), selectionArgs,
                null, null, orderBy,
                0, 0);
        List<EveryDayJoinSubjectInfoImpl> infos = result.getList();
        return infos;
    }

    @Override
    public void deleteAll() {
        // Passes no where clause and no arguments, so nothing limits which rows of the table are
        // removed.
        delete("corpEveryDayJoin_subject", null, null);

    }

}
