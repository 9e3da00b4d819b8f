/*
 * Stores and reads forum posts in the forum_posts table, where each post belongs to a thread
 * through the theradId column and has a per-thread sequence number in globalNO. getContentValues
 * and getInfoImpl convert between rows and ForumPostInfoImpl, and getUserName adds author fields
 * when a query joins users. Writes include a single update, a transactional update-or-insert
 * batch, and deletion by ids or by thread. Reads page through a thread's posts before a given
 * globalNO, look a post up by id or by thread and globalNO, and report a thread's newest or oldest
 * updateTime and its highest globalNO.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IForumPostProvider;
import com.cms.db.model.ForumPostInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 提供数据库访问
 * 
 * 
 */
public class ForumPostProviderImpl extends BaseProvider implements IForumPostProvider {

    /**
     * Projection for the single-row lookups; the thread column is named theradId throughout this
     * table.
     */
    private final static String[] COLUMNS = { "attachmentIds", "client", "contents", "createDate",
            "globalNO", "isDel", "postId", "theradId", "updateTime", "userId",
            "isenshrined" };

    @Override
    protected <T> ContentValues getContentValues(T info) {
        ContentValues values = new ContentValues();
        // Any object other than a ForumPostInfoImpl fails this cast with ClassCastException.
        ForumPostInfoImpl t = (ForumPostInfoImpl) info;
        values.put("attachmentIds", t.getAttachmentids());
        values.put("client", t.getClient());
        values.put("contents", t.getContents());
        values.put("createDate", t.getCreatedate());
        values.put("globalNO", t.getGlobalno());
        values.put("isDel", t.getIsdel());
        values.put("postId", t.getPostId());
        values.put("theradId", t.getThreadId());
        values.put("updateTime", t.getUpdatetime());
        values.put("userId", t.getUserid());
        values.put("isenshrined", t.getIsenshrined());
        return values;
    }

    @Override
    protected ForumPostInfoImpl getInfoImpl(Cursor cursor) {

        ForumPostInfoImpl t = new ForumPostInfoImpl();
        t.setAttachmentids(cursor.getString("attachmentIds"));
        t.setClient(cursor.getInt("client"));
        t.setContents(cursor.getString("contents"));
        t.setCreatedate(cursor.getString("createDate"));
        t.setGlobalno(cursor.getInt("globalNO"));
        t.setIsdel(cursor.getInt("isDel"));
        t.setPostId(cursor.getInt("postId"));
        t.setThreadId(cursor.getInt("theradId"));
        t.setUpdatetime(cursor.getString("updateTime"));
        t.setUserid(cursor.getInt("userId"));
        t.setIsenshrined(cursor.getInt("isenshrined"));
        return t;
    }

    /**
     * Reads username, avator and sex by name, so the cursor must come from a query that selected
     * those columns from users.
     */
    private ForumPostInfoImpl getUserName(ForumPostInfoImpl t, Cursor cursor) {
        t.setUserName(cursor.getString("username"));
        t.setAvator(cursor.getString("avator"));
        t.setSex(cursor.getInt("sex"));
        return t;
    }

    @Override
    public ForumPostInfoImpl getForumPostInfoById(int postId) {

        String selection = "postId=?";
        String[] selectionArgs = { Integer.toString(postId) };

        return getSingleItem("forum_posts", COLUMNS, selection, selectionArgs, null, null, null);

    }

    @Override
    public int updateForumPosts(Collection<ForumPostInfoImpl> collection) {

        String whereClause = "postId=?";
        String[] whereArgs = new String[1];

        SQLiteDatabase db = getDb();
        // Each post is updated by postId or inserted when absent, and the batch commits only if
        // the loop finishes; an exception skips setTransactionSuccessful, and the finally block
        // then ends the transaction without committing.
        synchronized (db) {
            db.beginTransaction();
            int count = 0;
            try {
                for (ForumPostInfoImpl group : collection) {

                    whereArgs[0] = Integer.toString(group.getPostId());
                    long num = updateWithTransaction(db, "forum_posts", whereClause, whereArgs, group);
                    // Zero updated rows means the post is not stored yet, so it is inserted.
                    if (num == 0) {
                        num = insertWithTransaction(db, "forum_posts", null, group);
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
    public int updateForumPost(ForumPostInfoImpl postImpl) {
        String whereClause = "postId=?";
        String[] whereArgs = { Integer.toString(postImpl.getPostId()) };
        return update("forum_posts", whereClause, whereArgs, postImpl);
    }

    /**
     * A single id gives a clause like "postId=9". Several ids give an IN list built by
     * Util.arrayJoin. With no ids nothing is deleted and 0 is returned.
     */
    @Override
    public int deleteForumPosts(int... postIds) {

        StringBuilder whereClause = new StringBuilder();
        // An empty id array falls through to the else branch and returns 0 without calling delete.
        if (postIds.length == 1) {
            whereClause.append("postId").append("=").append(postIds[0]);
        } else if (postIds.length > 1) {
            whereClause.append("postId");
            whereClause.append(" IN (").append(Util.arrayJoin(",", postIds)).append(")");
        } else {
            return 0;
        }
        return delete("forum_posts", whereClause.toString(), null);

    }

    @Override
    public int deleteForumPostsBy(int threadId) {
        // Removes every post of the thread in one statement; the int id is appended directly to
        // the where clause.
        return delete("forum_posts", "theradId=" + threadId, null);
    }

    @Override
    public String getMaxTime(int threadId) {
        final String times[] = { "" };
        // threadId is appended to the format pattern itself before formatting; being an int, it
        // adds only digits and possibly a minus sign, which String.format keeps as literal text.
        String sql = String.format("select %s from %s where theradId=" + threadId + " order by %s desc limit 0,1", "updateTime", "forum_posts",
                "updateTime");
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
    public String getMinTime(int threadId) {
        // With no posts in the thread, the empty initial value is returned.
        final String times[] = { "" };
        // Ascending order with limit 0,1 picks the oldest updateTime in the thread.
        String sql = String.format("select %s  from %s where theradId=" + threadId + " order by %s asc limit 0,1", "updateTime",
                "forum_posts", "updateTime");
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
    public List<ForumPostInfoImpl> getAllForumPosts(int threadId, int globalNo, boolean includeThisGlobalNo, int page, int pageSize) {
        String orderBy = " order by a.globalNO DESC";
        String limit = null;
        // Pages are numbered from 1: page 3 with pageSize 20 gives offset (3-1)*20 = 40 and the
        // limit clause 40,20. When both values are 0 or less, no limit is added and every matching
        // post is returned.
        if (page > 0 || pageSize > 0) {
            limit = String.format("%s,%s", (page - 1) * pageSize, pageSize);
        }
        StringBuffer sb = new StringBuffer();
        // A left join keeps posts whose userId has no row in users; their author columns come back
        // empty.
        sb.append("select a.*,b.").append("username").append(",b.").append("avator").append(",b.").append("sex").append(" from ")
                .append("forum_posts").append(" a left join ").append("users").append(" b ").append(" on a.").append("userId").append("=")
                .append(" b.").append("uid").append(" where a.").append("theradId").append("=? ");

        // Picks posts strictly before globalNo, or up to and including it when includeThisGlobalNo
        // is set; with globalNo 50 and the flag off, posts 49 and lower are returned, newest
        // first.
        sb.append(" and a.").append("globalNO").append(includeThisGlobalNo ? "<=?" : "<?");
        sb.append(orderBy);
        sb.append(limit == null ? "" : " limit " + limit);
        // Argument order matches the placeholders: theradId first, then globalNO.
        String[] args = { Integer.toString(threadId), Integer.toString(globalNo) };
        final DbResult<ForumPostInfoImpl> res = new DbResult<ForumPostInfoImpl>(0, 0);
        rawQuery(sb.toString(), args, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                while (cursor.moveToNext()) {
                    ForumPostInfoImpl commentInfo = getInfoImpl(cursor);
                    commentInfo = getUserName(commentInfo, cursor);
                    res.addItem(commentInfo);
                }
            }
        });
        return res.getList();
    }

    @Override
    public ForumPostInfoImpl getForumPostInfoByGlobalNo(int threadId, int GlobalNo) {
        // A globalNO value is looked up within a thread, so both columns are needed to find one
        // post.
        String selection = "theradId=? and globalNO=?";
        String[] selectionArgs = { Integer.toString(threadId), Integer.toString(GlobalNo) };

        return getSingleItem("forum_posts", COLUMNS, selection, selectionArgs, null, null, null);
    }

    @Override
    public int getMaxGlobalNo(int threadId) {
        // An int array starts at 0, so 0 is returned when the thread has no posts.
        final int times[] = new int[1];
        // Sorting globalNO descending with limit 0,1 yields the highest sequence number in the
        // thread.
        String sql = String.format("select %s from %s where theradId=" + threadId + " order by %s desc limit 0,1", "globalNO", "forum_posts",
                "globalNO");
        rawQuery(sql, null, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    times[0] = cursor.getInt(0);
                }

            }
        });
        return times[0];
    }

}
