/*
 * Stores the need module's comment posts in corpneed_temportary_subject_posts, keyed by postId,
 * and maps them to CorpNeedTemportarySubjectPostInfoImpl through the BaseProvider helpers.
 * getContentValues and getInfoImpl map the ten names in COLUMNS. updateForumSubjectPosts upserts a
 * batch by postId in one transaction under a lock on the database object.
 * getForumPostInfoByGlobalNo left-joins users to add username and avator to a post found by
 * theradId and globalNO, then returns a new copy of the first matching row.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorpNeedTemporarySubjectPostProvider;
import com.cms.db.model.CorpNeedTemportarySubjectPostInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 需求模块的临时对象评论数据库提供接口实现类
 *
 */
public class CorpNeedTemporarySubjectPostProviderImpl extends BaseProvider implements
        ICorpNeedTemporarySubjectPostProvider {

    /**
     * Holds only the post's own columns; username and avator come only from the join in
     * getForumPostInfoByGlobalNo.
     */
    private static final String[] COLUMNS = new String[] {
            "attachmentIds",
            "client",
            "contents",
            "createDate",
            "globalNO",
            "isDel",
            "postId",
            "theradId",
            "updateTime",
            "userId"
    };
    

    @Override
    protected <T> ContentValues getContentValues(T entity) {
        ContentValues values = new ContentValues();
        // The cast throws ClassCastException for any other entity, and the model's threadId is
        // written to the theradId column.
        CorpNeedTemportarySubjectPostInfoImpl t = (CorpNeedTemportarySubjectPostInfoImpl) entity;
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
        return values;
    }
    

    @Override
    protected CorpNeedTemportarySubjectPostInfoImpl getInfoImpl(Cursor cursor) {
        CorpNeedTemportarySubjectPostInfoImpl t = new CorpNeedTemportarySubjectPostInfoImpl();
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
        return t;
    }

    /**
     * Adds the joined user fields to a post that is already mapped; it needs a cursor from the
     * join query, since COLUMNS has neither username nor avator.
     */
    private CorpNeedTemportarySubjectPostInfoImpl getUserName(
            CorpNeedTemportarySubjectPostInfoImpl t, Cursor cursor) {
        t.setUserName(cursor.getString("username"));
        t.setAvator(cursor.getString("avator"));
        return t;
    }

    @Override
    public CorpNeedTemportarySubjectPostInfoImpl getForumSubjectPostInfoById(
            int postId) {
        // The id is bound, so 12 gives postId=? with the arguments {"12"}.
        String selection = "postId"+"=?";
        String[] selectionArgs = new String[] {
                Integer.toString(postId)
        };
        return getSingleItem("corpneed_temportary_subject_posts", COLUMNS, selection,
                selectionArgs, null, null, null);
    }

    @Override
    public int updateForumSubjectPosts(
            Collection<CorpNeedTemportarySubjectPostInfoImpl> posts) {
        String whereClause = "postId"+"=?";
        String[] whereArgs = new String[1];
        int count = 0;
        SQLiteDatabase db = getDb();
        // Locks on the shared database object so other writers that synchronize on it cannot
        // interleave with this batch.
        synchronized (db) {
            // If any call throws, endTransaction in finally runs without the success mark and the
            // whole batch is rolled back.
            db.beginTransaction();
            try {
                for (CorpNeedTemportarySubjectPostInfoImpl group : posts) {
                    whereArgs[0] = Integer
                            .toString(group.getPostId());
                    // Update by postId first; a result of 0 is read as no existing row, and the
                    // same post is then inserted.
                    long ret = updateWithTransaction(db,
                            "corpneed_temportary_subject_posts", whereClause, whereArgs,
                            group);
                    // 未更新到记录时插入新记录
                    if (ret == 0)
                        ret = insertWithTransaction(db,
                                "corpneed_temportary_subject_posts", null, group);
                    // CONFLICT_NONE is 0, so each post whose final update or insert result is
                    // non-negative adds one to the count.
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

    @Override
    public int updateForumSubjectPost(
            CorpNeedTemportarySubjectPostInfoImpl post) {
        String whereClause = "postId"+"=?";
        String[] whereArgs = new String[] {
                Integer.toString(post.getPostId()),
        };
        // Only updates by postId; no insert follows when no row matches.
        return update("corpneed_temportary_subject_posts", whereClause, whereArgs, post);
    }

    /**
     * Ids are appended as ints, for example {12} gives "postId=12". Several ids become an IN list,
     * and an empty array deletes nothing.
     */
    @Override
    public int deleteForumSubjectPosts(int... categorys) {
        if (categorys.length == 0) {
            return 0;
        }
        StringBuilder whereClause = new StringBuilder();
        if (categorys.length == 1) {
            whereClause.append("postId").
                append("=").append(categorys[0]);
        } else if (categorys.length > 1) {
            whereClause.append("postId");
            whereClause.append(" IN (").append(Util.arrayJoin(
                    ",", categorys)).append(")");
        }
        return delete("corpneed_temportary_subject_posts",
                whereClause.toString(), null);
    }

    @Override
    public CorpNeedTemportarySubjectPostInfoImpl getForumPostInfoByGlobalNo(int theradId,
            int globalNo) {
        StringBuffer sb = new StringBuffer();
        // A left join, so a post is still returned when no users row has a uid equal to its
        // userId; a.* supplies the post columns that getInfoImpl reads by name.
        sb.append("select a.*,b.").append("username").append(",b.").
            append("avator").
            append(" from ").append("corpneed_temportary_subject_posts").
            append(" a left join ").
            append("users").append(" b ").append(" on a.").
            append("userId").append("=").
            append(" b.").append("uid").
            append(" where a.").append("theradId").append("=? ");
        sb.append(" and a.").append("globalNO").append("=?");
        // The values follow the order of the placeholders: theradId first, then globalNo.
        String[] args = new String[] {
                Integer.toString(theradId),
                Integer.toString(globalNo)
        };
        
        final DbResult<CorpNeedTemportarySubjectPostInfoImpl> res = new DbResult<CorpNeedTemportarySubjectPostInfoImpl>(0,0);
        rawQuery(sb.toString(), args, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                // Maps and collects every matching row with its user fields, though only the first
                // one is used below.
                while (cursor.moveToNext()) {
                    CorpNeedTemportarySubjectPostInfoImpl commentInfo = getInfoImpl(cursor);
                    commentInfo = getUserName(commentInfo, cursor);
                    res.addItem(commentInfo);
                }
            }
        });
        CorpNeedTemportarySubjectPostInfoImpl impl = null;
        // Returns null when nothing matched; otherwise a copy of the first collected row.
        if(res.getList()!=null&&res.getList().size()>0){
            CorpNeedTemportarySubjectPostInfoImpl subjectPostInfo = res.getList().get(0);
            impl = converTo(subjectPostInfo);
        }
        return impl;
    }
    /**
     * Copies the ten column fields plus username and avator into a new object.
     */
    private CorpNeedTemportarySubjectPostInfoImpl converTo(
            CorpNeedTemportarySubjectPostInfoImpl from) {
        CorpNeedTemportarySubjectPostInfoImpl to = new CorpNeedTemportarySubjectPostInfoImpl();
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
