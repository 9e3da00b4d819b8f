/*
 * Stores the posts of a subject in the corpEveryDayJoin_temportary_subject_posts table, using
 * BaseProvider's helpers for reads and writes. getContentValues and getInfoImpl map the ten post
 * columns to and from the model. Single posts are found by postId. The batch write updates by
 * postId and inserts when nothing matched, all in one locked transaction. Lookup by subject and
 * globalNO instead runs a raw left join with the users table, so the result also carries the
 * author's username and avator.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IEveryDayJoinTemporarySubjectPostProvider;
import com.cms.db.model.EveryDayJoinTemportarySubjectPostInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class EveryDayJoinTemporarySubjectPostProviderImpl extends
        BaseProvider implements IEveryDayJoinTemporarySubjectPostProvider {

    /**
     * Projection for the single-post read. It holds only the ten post columns, not the user
     * columns that the join query adds.
     */
    private final static String[] COLUMNS = {
            "attachmentIds",
            "client",
            "contents",
            "createDate",
            "globalNO",
            "isDel",
            "postId",
            "theradId",
            "updateTime",
            "userId"};

    /**
     * Keys match COLUMNS. Note that the theradId column is filled from getThreadId, so renaming
     * either side alone breaks the mapping.
     */
    @Override
    protected <T> ContentValues getContentValues(T info) {
        ContentValues values = new ContentValues();
        EveryDayJoinTemportarySubjectPostInfoImpl t = (EveryDayJoinTemportarySubjectPostInfoImpl) info;
        values.put("attachmentIds",
                t.getAttachmentids());
        values.put("client",
                t.getClient());
        values.put("contents",
                t.getContents());
        values.put("createDate",
                t.getCreatedate());
        values.put("globalNO",
                t.getGlobalno());
        values.put("isDel",
                t.getIsdel());
        values.put("postId",
                t.getPostId());
        values.put("theradId",
                t.getThreadId());
        values.put("updateTime",
                t.getUpdatetime());
        values.put("userId",
                t.getUserid());
        return values;
    }

    /**
     * Reads the row at the cursor's current position into a new post. username and avator are not
     * read here because plain table rows do not have them.
     */
    @Override
    protected EveryDayJoinTemportarySubjectPostInfoImpl getInfoImpl(
            Cursor cursor) {
        EveryDayJoinTemportarySubjectPostInfoImpl t = new EveryDayJoinTemportarySubjectPostInfoImpl();
        t.setAttachmentids(cursor
                .getString("attachmentIds"));
        t.setClient(cursor
                .getInt("client"));
        t.setContents(cursor
                .getString("contents"));
        t.setCreatedate(cursor
                .getString("createDate"));
        t.setGlobalno(cursor
                .getInt("globalNO"));
        t.setIsdel(cursor
                .getInt("isDel"));
        t.setPostId(cursor
                .getInt("postId"));
        t.setThreadId(cursor
                .getInt("theradId"));
        t.setUpdatetime(cursor
                .getString("updateTime"));
        t.setUserid(cursor
                .getInt("userId"));
        return t;
    }

    /**
     * Adds the author fields that only the join in getForumPostInfoByGlobalNo selects. A cursor
     * without those columns gives this method nothing to read.
     */
    private EveryDayJoinTemportarySubjectPostInfoImpl getUserName(EveryDayJoinTemportarySubjectPostInfoImpl t, Cursor cursor) {
        t.setUserName(cursor.getString("username"));
        t.setAvator(cursor.getString("avator"));
        return t;
    }

    @Override
    public EveryDayJoinTemportarySubjectPostInfoImpl getForumSubjectPostInfoById(
            int postId) {
        // Finds a post by postId through getSingleItem, with the id bound as a string argument.
        String selection = "postId"
                + "=?";
        String[] selectionArgs = {Integer.toString(postId)};
        EveryDayJoinTemportarySubjectPostInfoImpl info = (EveryDayJoinTemportarySubjectPostInfoImpl) getSingleItem(
                "corpEveryDayJoin_temportary_subject_posts", COLUMNS, selection, selectionArgs,
                null, null, null);
        return info;
    }

    @Override
    public int updateForumSubjectPosts(
            Collection<EveryDayJoinTemportarySubjectPostInfoImpl> posts) {
        String whereClause = "postId"
                + "=?";
        String[] whereArgs = new String[1];
        SQLiteDatabase db = getDb();
        int count = 0;
        // Locks the shared database object and runs the batch as one transaction, so a throw
        // inside the loop rolls every post back through endTransaction.
        synchronized (db) {
            db.beginTransaction();
            try {
                // update existing rows, insert those that are not there yet
                for (EveryDayJoinTemportarySubjectPostInfoImpl group : posts) {
                    // The single argument slot is refilled with each post's postId before its
                    // update.
                    whereArgs[0] = Integer.toString(group.getPostId());
                    long res = updateWithTransaction(db,
                            "corpEveryDayJoin_temportary_subject_posts", whereClause, whereArgs,
                            group);
                    // An update result of 0 means no row had this postId, so the post is inserted.
                    if (res == 0) {
                        res = insertWithTransaction(db,
                                "corpEveryDayJoin_temportary_subject_posts", null, group);
                    }

                    // Counts updated and inserted posts; a negative insert result is not counted.
                    if (res >= 0) {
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
    public int updateForumSubjectPost(
            EveryDayJoinTemportarySubjectPostInfoImpl postImpl) {
        // Only updates. Unlike updateForumSubjectPosts, a post with no existing row is not
        // inserted.
        String whereClause = "postId"
                + "=?";
        String[] whereArgs = {Integer.toString(postImpl.getPostId())};
        int res = update("corpEveryDayJoin_temportary_subject_posts", whereClause, whereArgs,
                postImpl);
        return res;
    }

    @Override
    public int deleteForumSubjectPosts(int... postIds) {
        // With no ids, nothing is deleted and 0 is returned.
        if (postIds.length == 0) {
            return 0;
        }
        StringBuilder whereClause = new StringBuilder();

        // The ids are ints written straight into the clause: postId=12 for one id, or postId IN
        // (...) with the ids joined by commas through Util.arrayJoin for several.
        if (postIds.length == 1) {
            whereClause
                    .append("postId")
                    .append("=").append(postIds[0]);
        } else if (postIds.length > 1) {
            whereClause.append("postId");
            whereClause.append(" IN (").append(Util.arrayJoin(",", postIds))
                    .append(")");
        }
        return delete("corpEveryDayJoin_temportary_subject_posts", whereClause.toString(), null);

    }

    @Override
    public EveryDayJoinTemportarySubjectPostInfoImpl getForumPostInfoByGlobalNo(
            int threadId, int GlobalNo) {
        // join the post with its author's name and avatar
        StringBuffer sb = new StringBuffer();
        // The left join keeps the post even when no users row has a uid equal to its userId; in
        // that case the username and avator columns come back as SQL NULL.
        sb.append("select a.*,b.").append("username").append(",b.")
                .append("avator").append(" from ")
                .append("corpEveryDayJoin_temportary_subject_posts").append(" a left join ")
                .append("users").append(" b ").append(" on a.")
                .append("userId").append("=").append(" b.").append("uid")
                .append(" where a.").append("theradId").append("=? ");
        sb.append(" and a.").append("globalNO").append("=?");
        // The arguments follow placeholder order: theradId first, globalNO second.
        String[] args = {Integer.toString(threadId), Integer.toString(GlobalNo)};

        // DbResult serves here only as a list that collects rows from the callback, since the
        // callback cannot assign a local variable.
        final DbResult<EveryDayJoinTemportarySubjectPostInfoImpl> res = new DbResult<EveryDayJoinTemportarySubjectPostInfoImpl>(
                0, 0);

        rawQuery(sb.toString(), args, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                // Every matching row is read and given its author fields, but only the first one
                // is returned.
                while (cursor.moveToNext()) {
                    EveryDayJoinTemportarySubjectPostInfoImpl commentInfo = getInfoImpl(cursor);
                    commentInfo = getUserName(commentInfo, cursor);
                    res.addItem(commentInfo);
                }
            }
        });

        EveryDayJoinTemportarySubjectPostInfoImpl impl = null;
        // If no post matches, the method returns null.
        if (res.getList() != null && res.getList().size() > 0) {
            EveryDayJoinTemportarySubjectPostInfoImpl subjectPostInfo = res
                    .getList().get(0);
            // The first row is copied field by field into a new object before it is returned.
            impl = converTo(subjectPostInfo);
        }
        return impl;
    }

    /**
     * Copies the ten stored fields plus username and avator into a new post. A field added to the
     * model is lost here unless it is copied too.
     */
    private EveryDayJoinTemportarySubjectPostInfoImpl converTo(EveryDayJoinTemportarySubjectPostInfoImpl from) {
        EveryDayJoinTemportarySubjectPostInfoImpl to = new EveryDayJoinTemportarySubjectPostInfoImpl();
        to.setAttachmentids(from.getAttachmentids());
        to.setClient(from.getClient());
        to.setContents(from.getContents());
        to.setCreatedate(from.getCreatedate());
        to.setGlobalno(from.getGlobalno());
        to.setIsdel(from.getIsdel());
        to.setPostId(from.getPostId());
        to.setThreadId(from.getThreadId());
        to.setUpdatetime(from.getUpdatetime());
        to.setUserid(from.getUserid());
        to.setUserName(from.getUserName());
        to.setAvator(from.getAvator());
        return to;
    }

}
