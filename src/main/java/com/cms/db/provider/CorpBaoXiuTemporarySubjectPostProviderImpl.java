/*
 * Keeps temporary reply posts in the corpbaoxiu_temportary_subject_posts table, keyed by postId
 * and linked to a subject by theradId. getContentValues and getInfoImpl map between
 * CorpBaoXiuTemportarySubjectPostInfoImpl and a row for the inherited BaseProvider helpers.
 * updateForumSubjectPosts runs an update-or-insert batch in one transaction under the database
 * lock. getForumPostInfoByGlobalNo joins the users table to add the poster's name and avatar, then
 * hands back a fresh copy of the first match.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorpBaoXiuTemporarySubjectPostProvider;
import com.cms.db.model.CorpBaoXiuTemportarySubjectPostInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorpBaoXiuTemporarySubjectPostProviderImpl extends BaseProvider implements
        ICorpBaoXiuTemporarySubjectPostProvider
{

    /**
     * Projection for single-row reads; getInfoImpl reads these names, so its cursor must contain
     * all of them.
     */
    private static final String[] COLUMNS = { "attachmentIds", "client", "contents", "createDate", "globalNO", "isDel",
            "postId", "theradId", "updateTime", "userId" };

    @Override
    protected <T> ContentValues getContentValues(T t)
    {
        ContentValues values = new ContentValues();
        // The cast throws ClassCastException for any other model type; getter names differ from
        // the column keys, e.g. getThreadId is stored under theradId.
        CorpBaoXiuTemportarySubjectPostInfoImpl post = (CorpBaoXiuTemportarySubjectPostInfoImpl)t;

        values.put("attachmentIds", post.getAttachmentids());
        values.put("client", post.getClient());
        values.put("contents", post.getContents());
        values.put("createDate", post.getCreatedate());
        values.put("globalNO", post.getGlobalno());
        values.put("isDel", post.getIsdel());
        values.put("postId", post.getPostId());
        values.put("theradId", post.getThreadId());
        values.put("updateTime", post.getUpdatetime());
        values.put("userId", post.getUserid());
        return values;
    }

    @Override
    protected CorpBaoXiuTemportarySubjectPostInfoImpl getInfoImpl(Cursor cursor)
    {
        CorpBaoXiuTemportarySubjectPostInfoImpl post = new CorpBaoXiuTemportarySubjectPostInfoImpl();
        post.setAttachmentids(cursor.getString(cursor.getColumnIndex("attachmentIds")));
        post.setClient(cursor.getInt(cursor.getColumnIndex("client")));
        post.setContents(cursor.getString(cursor.getColumnIndex("contents")));
        post.setCreatedate(cursor.getString(cursor.getColumnIndex("createDate")));
        post.setGlobalno(cursor.getInt(cursor.getColumnIndex("globalNO")));
        post.setIsdel(cursor.getInt(cursor.getColumnIndex("isDel")));
        post.setPostId(cursor.getInt(cursor.getColumnIndex("postId")));
        post.setThreadId(cursor.getInt(cursor.getColumnIndex("theradId")));
        post.setUpdatetime(cursor.getString(cursor.getColumnIndex("updateTime")));
        post.setUserid(cursor.getInt(cursor.getColumnIndex("userId")));
        return post;
    }

    /**
     * Reads the username and avator columns, which only the joined cursor built by
     * getForumPostInfoByGlobalNo contains, so call it only on cursors that include them.
     */
    private CorpBaoXiuTemportarySubjectPostInfoImpl getUserName(CorpBaoXiuTemportarySubjectPostInfoImpl commentInfo,
            Cursor cursor)
    {
        commentInfo.setUserName(cursor.getString(cursor.getColumnIndex("username")));
        commentInfo.setAvator(cursor.getString(cursor.getColumnIndex("avator")));
        return commentInfo;
    }

    public CorpBaoXiuTemportarySubjectPostInfoImpl getForumSubjectPostInfoById(int postId)
    {
        String selection = "postId=?";
        String[] selectionArgs = { Integer.toString(postId) };
        return getSingleItem("corpbaoxiu_temportary_subject_posts", COLUMNS, selection, selectionArgs, null, null, null);
    }

    public int updateForumSubjectPosts(Collection<CorpBaoXiuTemportarySubjectPostInfoImpl> posts)
    {
        String whereClause = "postId=?";
        String[] whereArgs = new String[1];
        SQLiteDatabase db = getDb();
        // Holding the db monitor keeps other code synchronizing on the same object out while this
        // transaction is open.
        synchronized (db)
        {
            db.beginTransaction();
            int i = 0;
            try
            {
                // Update existing rows; insert when no row matched
                for (CorpBaoXiuTemportarySubjectPostInfoImpl group : posts)
                {
                    whereArgs[0] = Integer.toString(group.getPostId());
                    long rowId = updateWithTransaction(db, "corpbaoxiu_temportary_subject_posts", whereClause,
                            whereArgs, group);
                    // A result of 0 is read as no row with this postId, so the post is inserted
                    // instead.
                    if (rowId == 0)
                        rowId = insertWithTransaction(db, "corpbaoxiu_temportary_subject_posts", null, group);
                    // Each post whose update or insert returned 0 or more is counted; a negative
                    // result is skipped and the loop goes on.
                    if (rowId >= 0)
                        i++;
                }
                // Skipped when the loop throws, so endTransaction then rolls back every write in
                // the batch.
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            return i;
        }
    }

    public int updateForumSubjectPost(CorpBaoXiuTemportarySubjectPostInfoImpl postImpl)
    {
        String whereClause = "postId=?";
        String[] whereArgs = { Integer.toString(postImpl.getPostId()) };
        // Single-post update keyed by postId, with no insert when nothing matches.
        return update("corpbaoxiu_temportary_subject_posts", whereClause, whereArgs, postImpl);
    }

    public int deleteForumSubjectPosts(int... postIds)
    {
        // Returns before building a clause, so an empty call never reaches delete.
        if (postIds.length == 0)
            return 0;
        StringBuilder whereClause = new StringBuilder();
        if (postIds.length == 1)
        {
            // Ids are ints and go into the clause unquoted, e.g. {12} yields postId=12 and more
            // ids yield postId IN (...).
            whereClause.append("postId").append("=").append(postIds[0]);
        }
        else if (postIds.length > 1)
        {
            whereClause.append("postId");
            whereClause.append(" IN (").append(Util.arrayJoin(",", postIds)).append(")");
        }
        return delete("corpbaoxiu_temportary_subject_posts", whereClause.toString(), null);
    }

    public CorpBaoXiuTemportarySubjectPostInfoImpl getForumPostInfoByGlobalNo(int threadId, int GlobalNo)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("select a.*,b.").append("username").append(",b.").append("avator");
        sb.append(" from ").append("corpbaoxiu_temportary_subject_posts");
        // The left join keeps a post even when no users row has a matching uid; username and
        // avator are then null.
        sb.append(" a left join ").append("users").append(" b ");
        sb.append(" on a.").append("userId").append("=").append(" b.")
                .append("uid");
        sb.append(" where a.").append("theradId").append("=? ");
        sb.append(" and a.").append("globalNO").append("=?");
        // Both ids are bound in the order of the two ? marks: theradId first, then globalNO.
        String[] args = { Integer.toString(threadId), Integer.toString(GlobalNo) };

        final DbResult<CorpBaoXiuTemportarySubjectPostInfoImpl> res = new DbResult<CorpBaoXiuTemportarySubjectPostInfoImpl>(
                0, 0);

        this.rawQuery(sb.toString(), args, new Callback()
        {
            @Override
            public void callback(Cursor cursor)
            {
                // Every matching row is collected and merged with its user columns, though only
                // the first is returned.
                while (cursor.moveToNext())
                {
                    CorpBaoXiuTemportarySubjectPostInfoImpl commentInfo = getInfoImpl(cursor);
                    commentInfo = getUserName(commentInfo, cursor);
                    res.addItem(commentInfo);
                }
            }
        });
        CorpBaoXiuTemportarySubjectPostInfoImpl impl = null;
        // Returns null when no row matched.
        if (res.getList() != null && res.getList().size() > 0)
        {
            CorpBaoXiuTemportarySubjectPostInfoImpl subjectPostInfo = res.getList().get(0);
            // The first row is copied into a new object rather than handed out from the result
            // list.
            impl = converTo(subjectPostInfo);
        }

        return impl;
    }

    /**
     * Copies the ten table fields plus userName and avator one by one; a field added to the model
     * but not here is lost in the copy.
     */
    private CorpBaoXiuTemportarySubjectPostInfoImpl converTo(CorpBaoXiuTemportarySubjectPostInfoImpl from)
    {
        CorpBaoXiuTemportarySubjectPostInfoImpl to = new CorpBaoXiuTemportarySubjectPostInfoImpl();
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
