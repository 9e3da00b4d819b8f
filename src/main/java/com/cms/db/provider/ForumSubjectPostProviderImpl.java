/*
 * Stores and reads forum post records in the temporary_forum_subject_posts table, converting
 * between ForumSubjectPostInfoImpl models and rows through the getContentValues and getInfoImpl
 * hooks of BaseProvider. Posts are keyed by postId for the lookup, the updates, the transactional
 * batch upsert and the deletes. getForumPostInfoByGlobalNo joins the users table to add the
 * author's name and avatar, then copies the first matching row into a ForumPostInfoImpl.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IForumSubjectPostProvider;
import com.cms.db.model.ForumPostInfoImpl;
import com.cms.db.model.ForumSubjectPostInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ForumSubjectPostProviderImpl extends BaseProvider implements IForumSubjectPostProvider {

    /**
     * Read projection for single-post lookups; the thread id lives in the column named theradId,
     * the name used by every read, write and filter in this class.
     */
    private static final String[] COLUMNS = new String[]{
            "attachmentIds", "client",
            "contents", "createDate",
            "globalNO", "isDel",
            "postId", "theradId",
            "updateTime", "userId"};

    /**
     * Casts to ForumSubjectPostInfoImpl, so another model type throws ClassCastException; the
     * author name and avatar are not written because they come from the users table.
     */
    @Override
    protected <T> ContentValues getContentValues(T t) {
        ContentValues values = new ContentValues();
        ForumSubjectPostInfoImpl info = (ForumSubjectPostInfoImpl) t;
        values.put("attachmentIds", info.getAttachmentids());
        values.put("client", info.getClient());
        values.put("contents", info.getContents());
        values.put("createDate", info.getCreatedate());
        values.put("globalNO", info.getGlobalno());
        values.put("isDel", info.getIsdel());
        values.put("postId", info.getPostId());
        values.put("theradId", info.getThreadId());
        values.put("updateTime", info.getUpdatetime());
        values.put("userId", info.getUserid());

        return values;
    }

    /**
     * Reads only the post table's own columns from the current row; the author fields are filled
     * separately by getUserName when the query joined users.
     */
    @Override
    protected ForumSubjectPostInfoImpl getInfoImpl(Cursor cursor) {
        ForumSubjectPostInfoImpl impl = new ForumSubjectPostInfoImpl();
        impl.setAttachmentids(cursor.getString("attachmentIds"));
        impl.setClient(cursor.getInt("client"));
        impl.setContents(cursor.getString("contents"));
        impl.setCreatedate(cursor.getString("createDate"));
        impl.setGlobalno(cursor.getInt("globalNO"));
        impl.setIsdel(cursor.getInt("isDel"));
        impl.setPostId(cursor.getInt("postId"));
        impl.setThreadId(cursor.getInt("theradId"));
        impl.setUpdatetime(cursor.getString("updateTime"));
        impl.setUserid(cursor.getInt("userId"));
        return impl;
    }

    /**
     * Fills the author fields on the given object and returns it; the cursor must come from a
     * query that selected username and avator, as getForumPostInfoByGlobalNo does.
     */
    private ForumSubjectPostInfoImpl getUserName(ForumSubjectPostInfoImpl impl, Cursor cursor) {
        impl.setUserName(cursor.getString("username"));
        impl.setAvator(cursor.getString("avator"));
        return impl;
    }

    @Override
    public ForumSubjectPostInfoImpl getForumSubjectPostInfoById(int id) {
        String where = "postId" + "=?";
        String[] whereArgs = new String[]{Integer.toString(id)};
        return getSingleItem("temporary_forum_subject_posts", COLUMNS, where,
                whereArgs, null, null, null);
    }

    /**
     * Upserts the batch in one transaction, updating each post by postId and inserting it when the
     * update touched no row; items whose final result is negative are not counted. If any item
     * throws, the transaction is never marked successful and endTransaction discards the whole
     * batch.
     */
    @Override
    public int updateForumSubjectPosts(Collection<ForumSubjectPostInfoImpl> infos) {
        int total = 0;
        String where = "postId" + "=?";
        String[] whereArgs = new String[1];
        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            try {
                long rowId;
                for (ForumSubjectPostInfoImpl info : infos) {
                    whereArgs[0] = Integer.toString(info.getPostId());
                    // try update first
                    rowId = updateWithTransaction(db,
                            "temporary_forum_subject_posts", where, whereArgs, info);
                    if (rowId == 0) {
                        rowId = insertWithTransaction(db,
                                "temporary_forum_subject_posts", null, info);
                    }
                    if (rowId >= 0) {
                        total++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return total;
    }

    @Override
    public int updateForumSubjectPost(ForumSubjectPostInfoImpl info) {
        String where = "postId" + "=?";
        String[] whereArgs = new String[]{Integer.toString(info.getPostId())};
        return update("temporary_forum_subject_posts", where, whereArgs, info);
    }

    /**
     * Returns 0 without touching the database when no ids are given. Ids go into the filter as
     * literal numbers: one id 9 gives postId=9, and several give postId IN (...) joined by
     * Util.arrayJoin.
     */
    @Override
    public int deleteForumSubjectPosts(int... id) {
        if (id.length == 0) {
            return 0;
        }
        StringBuilder sb = new StringBuilder();
        if (id.length == 1) {
            sb.append("postId").append("=").append(id[0]);
        } else if (id.length > 1) {
            sb.append("postId");
            sb.append(" IN (").append(Util.arrayJoin(",", id)).append(")");
        }

        return delete("temporary_forum_subject_posts", sb.toString(), null);
    }

    /**
     * Selects every post column plus the author's username and avator by left-joining users on
     * userId=uid, limited to one thread and one globalNO. Because the join is a left join, a post
     * whose author has no users row is still returned.
     */
    @Override
    public ForumPostInfoImpl getForumPostInfoByGlobalNo(int threadId, int GlobalNo) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("select a.*,b.").append("username").append(",b.").append("avator")
                .append(" from ").append("temporary_forum_subject_posts").append(" a left join ")
                .append("users").append(" b ").append(" on a.").append("userId")
                .append("=").append(" b.").append("uid");

        buffer.append(" where a.").append("theradId").append("=? ");
        buffer.append(" and a.").append("globalNO").append("=?");
        String[] args = new String[]{Integer.toString(threadId), Integer.toString(GlobalNo)};

        // Rows are gathered in a DbResult so the callback can add to it from inside the anonymous
        // class.
        final DbResult<ForumSubjectPostInfoImpl> result = new DbResult<ForumSubjectPostInfoImpl>(0, 0);


        rawQuery(buffer.toString(), args, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                while (cursor.moveToNext()) {
                    ForumSubjectPostInfoImpl commentInfo = getInfoImpl(cursor);
                    commentInfo = getUserName(commentInfo, cursor);
                    result.addItem(commentInfo);
                }
            }
        });
        // Stays null when no post matches; if several rows share the thread and globalNO, only the
        // first is converted.
        ForumPostInfoImpl info = null;
        if (result.getList() != null && result.getList().size() > 0) {
            ForumSubjectPostInfoImpl infoImpl = result.getList().get(0);
            info = converTo(infoImpl);
        }


        return info;
    }

    /**
     * Copies every post field plus the joined author name and avatar into the ForumPostInfoImpl
     * returned to callers.
     */
    private ForumPostInfoImpl converTo(ForumSubjectPostInfoImpl impl) {
        ForumPostInfoImpl info = new ForumPostInfoImpl();
        info.setAttachmentids(impl.getAttachmentids());
        info.setClient(impl.getClient());
        info.setContents(impl.getContents());
        info.setCreatedate(impl.getCreatedate());
        info.setGlobalno(impl.getGlobalno());
        info.setIsdel(impl.getIsdel());
        info.setPostId(impl.getPostId());
        info.setThreadId(impl.getThreadId());
        info.setUpdatetime(impl.getUpdatetime());
        info.setUserid(impl.getUserid());
        info.setAvator(impl.getAvator());
        info.setUserName(impl.getUserName());
        return info;
    }


}
