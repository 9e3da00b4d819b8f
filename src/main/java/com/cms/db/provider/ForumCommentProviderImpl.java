/*
 * Stores and reads forum comments in the forum_comments table, converting each row to a
 * ForumCommentInfoImpl and back through getContentValues and getInfoImpl. Writes come as a single
 * update, a transactional update-or-insert batch, or deletion by a list of ids.
 * getAllForumComments joins each comment to its author in the users table, and getUserName adds
 * the author's name, avatar and sex columns that only that join supplies. getMaxTime and
 * getMinTime report the newest and oldest updateTime across every comment.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IForumCommentProvider;
import com.cms.db.model.ForumCommentInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 评论数据提供类
 * 
 * 
 */
public class ForumCommentProviderImpl extends BaseProvider implements IForumCommentProvider {

    /**
     * Used only by the lookup by commentId; it leaves out the joined author columns, so items from
     * that lookup carry no user name, avatar or sex.
     */
    private final static String[] COLUMNS = { "attachmentIds", "client", "commentId", "contents",
            "createdate", "isDel", "postId", "updateTime", "userId" };

    @Override
    protected <T> ContentValues getContentValues(T info) {
        ContentValues values = new ContentValues();
        // Any object that is not a ForumCommentInfoImpl fails this cast with ClassCastException.
        ForumCommentInfoImpl t = (ForumCommentInfoImpl) info;
        values.put("attachmentIds", t.getAttachmentIds());
        values.put("client", t.getClient());
        values.put("commentId", t.getCommentId());
        values.put("contents", t.getContents());
        values.put("createdate", t.getCreateDate());
        values.put("isDel", t.getIsDel());
        values.put("postId", t.getPostId());
        values.put("updateTime", t.getUpdateTime());
        values.put("userId", t.getUserId());
        return values;
    }

    @Override
    protected ForumCommentInfoImpl getInfoImpl(Cursor cursor) {

        ForumCommentInfoImpl t = new ForumCommentInfoImpl();
        t.setAttachmentIds(cursor.getString("attachmentIds"));
        t.setClient(cursor.getInt("client"));
        t.setCommentId(cursor.getInt("commentId"));
        t.setContents(cursor.getString("contents"));
        t.setCreateDate(cursor.getString("createdate"));
        t.setIsDel(cursor.getInt("isDel"));
        t.setPostId(cursor.getInt("postId"));
        t.setUpdateTime(cursor.getString("updateTime"));
        t.setUserId(cursor.getInt("userId"));
        return t;
    }

    /**
     * Reads the three author columns by name, so it only works on a cursor from the users join; a
     * cursor from the plain forum_comments table lacks these columns.
     */
    private ForumCommentInfoImpl getUserName(ForumCommentInfoImpl t, Cursor cursor) {
        t.setUserName(cursor.getString("username"));
        t.setAvator(cursor.getString("avator"));
        t.setSex(cursor.getInt("sex"));
        return t;
    }

    @Override
    public ForumCommentInfoImpl getForumCommentInfoById(int commentId) {

        String selection = "commentId=?";
        String[] selectionArgs = { Integer.toString(commentId) };

        return getSingleItem("forum_comments", COLUMNS, selection, selectionArgs, null, null, null);

    }

    @Override
    public int updateForumComments(Collection<ForumCommentInfoImpl> collection) {

        String whereClause = "commentId=?";
        String[] whereArgs = new String[1];

        SQLiteDatabase db = getDb();
        // Same pattern as the other batch writers: update by commentId, insert when no row
        // matched, all within one transaction that rolls back together if an exception escapes
        // before it is marked successful.
        synchronized (db) {
            db.beginTransaction();
            int count = 0;
            try {
                for (ForumCommentInfoImpl group : collection) {

                    whereArgs[0] = Integer.toString(group.getCommentId());
                    long num = updateWithTransaction(db, "forum_comments", whereClause, whereArgs, group);
                    // An update touching zero rows means the comment is new locally, so it is
                    // inserted.
                    if (num == 0) {
                        num = insertWithTransaction(db, "forum_comments", null, group);
                    }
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

    @Override
    public int updateForumComment(ForumCommentInfoImpl commentImpl) {
        String whereClause = "commentId=?";
        String[] whereArgs = { Integer.toString(commentImpl.getCommentId()) };
        // Unlike the batch method, nothing is inserted when no row matches; the caller gets the
        // affected-row count, 0 in that case.
        return update("forum_comments", whereClause, whereArgs, commentImpl);
    }

    /**
     * A single id gives a clause like "commentId=5". Several ids give an IN list built by
     * Util.arrayJoin. With no ids nothing is deleted and 0 is returned.
     */
    @Override
    public int deleteForumComments(int... commentIds) {

        if (commentIds.length == 0) {
            return 0;
        }
        StringBuilder whereClause = new StringBuilder();
        if (commentIds.length == 1) {
            whereClause.append("commentId").append("=").append(commentIds[0]);
        } else if (commentIds.length > 1) {
            whereClause.append("commentId");
            whereClause.append(" IN (").append(Util.arrayJoin(",", commentIds)).append(")");
        }
        return delete("forum_comments", whereClause.toString(), null);

    }

    @Override
    public String getMaxTime() {
        // The final array is the only way the anonymous callback can hand back a value; if the
        // table is empty, the empty initial value is returned.
        final String times[] = { "" };
        String sql = String.format("select %s from %s order by %s desc limit 0,1", "updateTime", "forum_comments", "updateTime");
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
    public List<ForumCommentInfoImpl> getAllForumComments(int postId) {
        StringBuffer sb = new StringBuffer();
        // Builds a plain join, so a comment whose userId has no matching uid in users is left out
        // of the result; rows come oldest first by updateTime.
        sb.append("select a.*,b.").append("username").append(",b.").append("avator").append(",b.").append("sex").append(" from ")
                .append("forum_comments").append(" a,").append("users").append(" b ").append(" where a.").append("userId").append("=").append(" b.")
                .append("uid").append(" and a.").append("postId").append("=?")
                .append(" order by ").append("updateTime").append(" asc ");
        final DbResult<ForumCommentInfoImpl> res = new DbResult<ForumCommentInfoImpl>(0, 0);
        // Bound to the single ? placeholder that filters on postId.
        String[] args = { Integer.toString(postId) };
        rawQuery(sb.toString(), args, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                while (cursor.moveToNext()) {
                    ForumCommentInfoImpl commentInfo = getInfoImpl(cursor);
                    // getInfoImpl fills the comment fields, then getUserName adds the author
                    // fields from the same row.
                    commentInfo = getUserName(commentInfo, cursor);
                    res.addItem(commentInfo);
                }
            }
        });
        return res.getList();
    }

    @Override
    public String getMinTime() {
        final String times[] = { "" };
        // Ascending order with limit 0,1 gives the oldest updateTime, the counterpart of
        // getMaxTime.
        String sql = String.format("select %s from %s order by %s asc limit 0,1", "updateTime", "forum_comments", "updateTime");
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

}
