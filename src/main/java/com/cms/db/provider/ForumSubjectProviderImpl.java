/*
 * Keeps forum thread rows in the encrypted forum_subject table and reads them back as
 * ForumSubjectInfoImpl objects. getContentValues and getInfoImpl translate between objects and
 * rows, and the inherited BaseProvider helpers call them for every insert, update and query.
 * Threads are keyed by theradId for single lookups, batch upserts and deletes, and grouped by
 * forumId for section listings. The two listing methods page through non-pinned threads inside an
 * updateTime window and then fill newTipCount from the notification provider.
 * getAllTopForumSubjects returns the pinned threads of a section.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IForumSubjectProvider;
import com.cms.db.INotificationProvider;
import com.cms.db.model.ForumSubjectInfoImpl;
import com.cms.db.model.NotificationInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ForumSubjectProviderImpl extends BaseProvider implements
        IForumSubjectProvider {
    /**
     * Column list used by every query here; it must name the same columns that getContentValues
     * writes and getInfoImpl reads.
     */
    private static final String[] COLUMNS = {"attachmentids", "content", "createDate", "forumId", "isDel", "isTop", "lastPostMan", "lookNum", "postNum", "theradId", "title", "updateTime", "userId", "isenshrined"};

    /**
     * Maps each field of a ForumSubjectInfoImpl to its same-named column, so an upsert rewrites
     * every column, isenshrined included. The cast means passing any other type throws
     * ClassCastException.
     */
    @Override
    protected <T> ContentValues getContentValues(T item) {
        ContentValues value = new ContentValues();
        ForumSubjectInfoImpl t = (ForumSubjectInfoImpl) item;
        value.put("attachmentids", t.getAttachmentids());
        value.put("content", t.getContent());
        value.put("createDate", t.getCreateDate());
        value.put("forumId", t.getForumId());
        value.put("isDel", t.getIsDel());
        value.put("isTop", t.getIsTop());
        value.put("lastPostMan", t.getLastPostMan());
        value.put("lookNum", t.getLookNum());
        value.put("postNum", t.getPostNum());
        value.put("theradId", t.getTheradId());
        value.put("title", t.getTitle());
        value.put("updateTime", t.getUpdateTime());
        value.put("userId", t.getUserId());
        value.put("isenshrined", t.isenshrined);
        return value;
    }

    /**
     * Rebuilds one thread from the cursor's current row by column name, so the cursor must have
     * been opened with all of COLUMNS.
     */
    @Override
    protected ForumSubjectInfoImpl getInfoImpl(Cursor cursor) {
        ForumSubjectInfoImpl t = new ForumSubjectInfoImpl();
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
        t.isenshrined = cursor.getInt("isenshrined");
        return t;
    }

    @Override
    public ForumSubjectInfoImpl getForumSubjectInfoById(int subjectId) {
        String selection = "theradId=?";
        String[] selectionArgs = {Integer.toString(subjectId)};
        return (ForumSubjectInfoImpl) getSingleItem("forum_subject", COLUMNS, selection, selectionArgs, null, null, null);
    }

    /**
     * Upserts each subject by theradId inside one transaction, returning how many were written.
     * Example: three subjects, two already stored, give two updates and one insert, and the method
     * returns 3 if no call reports a negative result.
     */
    @Override
    public int updateForumSubjects(Collection<ForumSubjectInfoImpl> subjects) {
        String whereClause = "theradId=?";
        // One argument array is reused: it is refilled for each subject before that subject's
        // update call.
        String[] whereArgs = new String[1];

        SQLiteDatabase db = getDb();
        // Locking on the database object serialises this batch with other code here that locks the
        // same object, such as the other providers' batch methods.
        synchronized (db) {
            db.beginTransaction();

            int i = 0;
            try {
                for (final ForumSubjectInfoImpl group : subjects) {
                    whereArgs[0] = Integer.toString(group.getTheradId());

                    long j = updateWithTransaction(db, "forum_subject", whereClause, whereArgs, group);
                    // A zero result means no row had this theradId, so the subject is inserted
                    // instead of being dropped.
                    if (j == 0) {
                        j = insertWithTransaction(db, "forum_subject", null, group);
                    }

                    if (j >= 0) {
                        i++;
                    }
                }

                // Marked successful only after the whole loop, so an exception partway leaves the
                // transaction unmarked and endTransaction does not commit it.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            return i;
        }
    }

    /**
     * Returns 0 at once for an empty argument list. One id builds theradId=5; several build
     * theradId IN (1,2,3) from the ids joined with commas.
     */
    @Override
    public int deleteForumSubjects(int... subjectIds) {
        if (subjectIds.length == 0) {
            return 0;
        }
        StringBuilder whereClause = new StringBuilder();

        if (subjectIds.length == 1) {
            whereClause.append("theradId").append("=")
                    .append(subjectIds[0]);

        } else if (subjectIds.length > 1) {
            whereClause.append("theradId");
            whereClause.append(" IN (")
                    .append(Util.arrayJoin(",", subjectIds)).append(")");
        }
        return delete("forum_subject", whereClause.toString(), null);
    }

    @Override
    public int deleteForumSubjects(int forumId) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("forumId").append("=")
                .append(forumId);
        return delete("forum_subject", whereClause.toString(), null);
    }

    /**
     * Returns the greatest updateTime among this section's threads, or an empty string when the
     * section has none, because time keeps its initial value if the cursor has no row.
     */
    @Override
    public String getMaxTime(int sectionId) {
        final String[] time = {""};
        String sql = String.format("select %s from %s where forumId=" + sectionId + " order by %s desc limit 0,1", "updateTime", "forum_subject", "updateTime");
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
     * Mirror of getMaxTime with ascending order, so it returns the section's least updateTime, or
     * an empty string for an empty section.
     */
    @Override
    public String getMinTime(int sectionId) {
        final String[] time = {""};
        String sql = String.format("select %s from %s where forumId=" + sectionId + " order by %s asc limit 0,1", "updateTime", "forum_subject", "updateTime");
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
     * Pages through a section's non-pinned threads, newest first. A non-null maxTime keeps rows
     * with updateTime at or after it, and a non-null minTime keeps rows strictly before it.
     */
    @Override
    public List<ForumSubjectInfoImpl> getAllForumSubjects(int sectionId, String maxTime, String minTime, int page, int pageSize) {
        StringBuilder selection = new StringBuilder();
        String orderBy = "updateTime" + " " + "DESC";
        String[] selectionArgs = {Integer.toString(sectionId)};
        selection.append("forumId").append("=? ");
        selection.append(" and ").append("isTop").append("<>1 ");

        if (maxTime != null) {
            // Doubling each single quote keeps the time inside one SQL string literal: it's
            // becomes 'it''s'.
            selection.append(" and ").append("updateTime").append(">=").append("'").append(maxTime.replace("'", "''")).append("'");

        }
        if (minTime != null) {
            selection.append(" and ").append("updateTime").append("<").append("'").append(minTime.replace("'", "''")).append("'");
        }

        DbResult<ForumSubjectInfoImpl> result = getDbResult("forum_subject", COLUMNS, selection.toString(), selectionArgs, null, null, orderBy, page, pageSize);
        List<ForumSubjectInfoImpl> infos = result.getList();
        // 处理消息未提示的回复数
        if (infos != null && infos.size() > 0) {
            // newTipCount is taken from the notification whose id equals the thread's theradId,
            // looked up once per returned thread.
            INotificationProvider notifyProvider = DBHelper.getInstance().getProvider(INotificationProvider.class);
            for (ForumSubjectInfoImpl info : infos) {
                NotificationInfoImpl ninfo = notifyProvider.getNotificationById(info.getTheradId());
                info.newTipCount = ninfo.getStatus();
            }
        }
        return infos;
    }

    /**
     * Same filtering, paging and newTipCount step as the section overload, except that 1=1
     * replaces the forumId test, so threads from all sections are listed.
     */
    @Override
    public List<ForumSubjectInfoImpl> getAllForumSubjects(String maxTime, String minTime, int page, int pageSize) {
        StringBuilder selection = new StringBuilder();
        String orderBy = "updateTime" + " " + "DESC";
        selection.append(" 1=1 ");
        selection.append(" and ").append("isTop").append("<>1 ");

        if (maxTime != null) {
            selection.append(" and ").append("updateTime").append(">=").append("'").append(maxTime.replace("'", "''")).append("'");

        }
        if (minTime != null) {
            selection.append(" and ").append("updateTime").append("<").append("'").append(minTime.replace("'", "''")).append("'");
        }

        DbResult<ForumSubjectInfoImpl> result = getDbResult("forum_subject", COLUMNS, selection.toString(), null, null, null, orderBy, page, pageSize);
        List<ForumSubjectInfoImpl> infos = result.getList();
        // 处理消息未提示的回复数
        if (infos != null && infos.size() > 0) {
            INotificationProvider notifyProvider = DBHelper.getInstance().getProvider(INotificationProvider.class);
            for (ForumSubjectInfoImpl info : infos) {
                NotificationInfoImpl ninfo = notifyProvider.getNotificationById(info.getTheradId());
                info.newTipCount = ninfo.getStatus();
            }
        }
        return infos;
    }

    /**
     * Single-row update by theradId, with no insert when the row is missing; the result comes
     * straight from the inherited update.
     */
    @Override
    public int updateForumSubject(ForumSubjectInfoImpl subjectImpl) {
        String whereClause = "theradId=?";
        String[] whereArgs = {Integer.toString(subjectImpl.getTheradId())};
        return update("forum_subject", whereClause, whereArgs, subjectImpl);
    }

    /**
     * Searches one section for the keyword anywhere in title or content, with pinned threads first
     * and then the newest.
     */
    @Override
    public List<ForumSubjectInfoImpl> queryForumSubjects(int sectionId, String keyword) {
        if (keyword != null) {
            keyword = keyword.replace("'", "''");
        }
        StringBuilder selection = new StringBuilder();
        String orderBy = "isTop DESC" + "," + "updateTime DESC";
        selection.append(" 1=1 ");
        selection.append(" and forumId='"+sectionId+"' ");
        // The parentheses group the two LIKE tests so the forumId condition applies to both of
        // them.
        selection.append(" and (").append("title").append(" like '%").append(keyword).append("%'");
        selection.append(" or ").append("content").append(" like '%").append(keyword).append("%')");
        DbResult<ForumSubjectInfoImpl> result = getDbResult("forum_subject", COLUMNS, selection.toString(), null, null, null, orderBy, 0, 0);
        List<ForumSubjectInfoImpl> infos = result.getList();
        return infos;
    }

    /**
     * Pinned threads (isTop=1) of one section, newest first; getAllForumSubjects lists only
     * threads whose isTop is not 1.
     */
    @Override
    public List<ForumSubjectInfoImpl> getAllTopForumSubjects(int sectionId) {
        String orderBy = "updateTime" + " " + "DESC";
        StringBuilder selection = new StringBuilder();
        String[] selectionArgs = {Integer.toString(sectionId)};
        selection.append("forumId").append("=? ");
        selection.append(" and ").append("isTop").append("=1");

        DbResult<ForumSubjectInfoImpl> result = getDbResult("forum_subject", COLUMNS, selection.toString(), selectionArgs, null, null, orderBy, 0, 0);
        List<ForumSubjectInfoImpl> infos = result.getList();
        return infos;
    }

    @Override
    public void deleteAll() {
        delete("forum_subject", null, null);

    }
}
