/*
 * Keeps the comments in the corpneed_comments table, keyed by commentId and grouped by postId, and
 * reads them back. Writes go through getContentValues, either one comment at a time by commentId
 * or as a batch. The batch updates or inserts each record inside one transaction while holding the
 * database lock. Deletions build an id clause, and the two time queries return the newest or
 * oldest updateTime. getAllForumComments joins users, and getUserName adds each author's name,
 * avatar and sex to the comment.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorpNeedCommentProvider;
import com.cms.db.model.CorpNeedCommentInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorpNeedCommentProviderImpl extends BaseProvider implements ICorpNeedCommentProvider {
    /**
     * Columns fetched by the single-comment lookup. The list has no user columns, so a record from
     * getForumCommentInfoById has no username, avatar or sex set.
     */
    private static final String[] COLUMNS = new String[] {
        "attachmentIds",
        "client",
        "commentId",
        "contents",
        "createdate",
        "isDel",
        "postId",
        "updateTime", 
        "userId"
    };

    @Override
    protected <T> ContentValues getContentValues(T obj) {
        ContentValues cv = new ContentValues();
        // The cast means any object that is not a CorpNeedCommentInfoImpl fails here with a
        // ClassCastException.
        CorpNeedCommentInfoImpl info = (CorpNeedCommentInfoImpl) obj;
        cv.put("attachmentIds", info.getAttachmentIds());
        cv.put("client", info.getClient());
        cv.put("commentId", info.getCommentId());
        cv.put("contents", info.getContents());
        cv.put("createdate", info.getCreateDate());
        cv.put("isDel", info.getIsDel());
        cv.put("postId", info.getPostId());
        cv.put("updateTime", info.getUpdateTime());
        cv.put("userId", info.getUserId());
        return cv;
    }

    @Override
    protected CorpNeedCommentInfoImpl getInfoImpl(Cursor c) {
    	CorpNeedCommentInfoImpl item = new CorpNeedCommentInfoImpl();
        item.setAttachmentIds(c.getString("attachmentIds"));
        item.setClient(c.getInt("client"));
        item.setCommentId(c.getInt("commentId"));
        item.setContents(c.getString("contents"));
        item.setCreateDate(c.getString("createdate"));
        item.setIsDel(c.getInt("isDel"));
        item.setPostId(c.getInt("postId"));
        item.setUpdateTime(c.getString("updateTime"));
        item.setUserId(c.getInt("userId"));
        return item;
    }

    /**
     * Reads username, avator and sex, which only the join in getAllForumComments selects. It fills
     * the record it is given and returns that same object.
     */
    private CorpNeedCommentInfoImpl getUserName(CorpNeedCommentInfoImpl info,Cursor c){
    	info.setUserName(c.getString("username"));
    	info.setAvator(c.getString("avator"));
    	info.setSex(c.getInt("sex"));
		return info;
    }
    @Override
    public CorpNeedCommentInfoImpl getForumCommentInfoById(int commentId) {
        String selection = "commentId" + "=?";
        String[] selectionArgs = { Integer.toString(commentId) };
        // The id is bound as an argument, so commentId 7 becomes "commentId=?" with the argument
        // "7".
        return getSingleItem("corpneed_comments", COLUMNS, selection, selectionArgs, null, null, null);
    }
    
    @Override
    public int updateForumComments(Collection<CorpNeedCommentInfoImpl> comment) {
        String whereClause = "commentId" + "=?";
        String[] whereArgs = new String[1];
        
        int result = 0;
        SQLiteDatabase db = getDb();
        // Locking the shared database object keeps concurrent batch writers that use the same
        // object from interleaving their transactions.
        synchronized (db) {
            db.beginTransaction();
            try {
                for (CorpNeedCommentInfoImpl c : comment) {
                    // The single-element argument array is reused and refilled with each comment's
                    // id before its update.
                    whereArgs[0] = Integer.toString(c.getCommentId());
                    // update the existing row, insert when none matched
                    long ret = updateWithTransaction(db, "corpneed_comments", whereClause, whereArgs, c);
                    if (ret == 0) {
                        ret = insertWithTransaction(db, "corpneed_comments", null, c);
                    }
                    // A comment counts when the update changed rows or the insert did not return a
                    // negative value. An empty collection returns 0.
                    if (ret >= 0) {
                        ++result;
                    }
                }

                // Reached only if no record threw. Otherwise endTransaction in the finally block
                // rolls back every change in the batch.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return result;
        }
    }
    
    @Override
    public int updateForumComment(CorpNeedCommentInfoImpl comment) {
    	String whereClause = "commentId" + "=?";
        String[] whereArgs = { Integer.toString(comment.getCommentId()) };
        // Only updates. Unlike the batch method, a commentId with no matching row is not inserted,
        // and the method returns whatever update reports.
        return update("corpneed_comments", whereClause, whereArgs, comment);
    }

    @Override
    public int deleteForumComments(int... commentId) {
        if (commentId.length == 0) {
            return 0;
        }
        StringBuilder whereClause = new StringBuilder();
        // Ids are written into the clause as digits. A single id 5 gives "commentId=5", and ids 1,
        // 2 and 3 give "commentId IN (1,2,3)". With no ids nothing is deleted and 0 is
        // returned.
        if (commentId.length == 1) {
            whereClause.append("commentId").append("=").append(commentId[0]);
        } else if (commentId.length > 1) {
            whereClause.append("commentId");
            whereClause.append(" IN (").append(Util.arrayJoin(",", commentId)).append(")");
        }

        // The clause already holds the id values, so no bind arguments are passed.
        return delete("corpneed_comments", whereClause.toString(), null);
    }
    @Override
	public String getMaxTime() {
		// The one-element array lets the callback write back a result. The empty string is
		// returned when the table has no rows.
		final String[] time = new String[1];time[0]="";
		// Takes the latest updateTime across the whole table, not per post, by sorting descending
		// and keeping one row.
		String sql = String.format("select %s from %s order by %s desc limit 0,1" , "updateTime" , "corpneed_comments","updateTime");
		Callback callback = new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()){
					time[0] =cursor.getString(0);
				}
			}
		};
		rawQuery(sql, null,callback);
		return time[0];
	}
  @Override
	public String getMinTime() {
		final String[] time = new String[1];time[0]="";
		// The same query sorted ascending, which gives the oldest updateTime. An empty table
		// returns "".
		String sql = String.format("select %s from %s order by %s asc limit 0,1" , "updateTime" , "corpneed_comments","updateTime");
		Callback callback = new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()){
					time[0] =cursor.getString(0);
				}
			}
		};
		rawQuery(sql, null,callback);
		return time[0];
	}
	@Override
	public List<CorpNeedCommentInfoImpl> getAllForumComments(int postId) {
		StringBuffer sb = new StringBuffer();
 		// Listing both tables in from and matching userId to uid in where makes an inner join. A
 		// comment whose userId has no users row is left out of the result.
 		sb.append("select a.*,b.").append("username").append(",b.").append("avator").append(",b.").append("sex").append(" from ").append("corpneed_comments").append(" a,").append("users").append(" b ");
        sb.append(" where a.").append("userId").append("=").append(" b.").append("uid");
        sb.append(" and a.").append("postId").append("=?");
        // Ascending order returns a post's comments oldest first.
        sb.append(" order by ").append("updateTime").append(" asc ");
        final DbResult<CorpNeedCommentInfoImpl> res= new DbResult<CorpNeedCommentInfoImpl>(0, 0);
        String[] args = {Integer.toString(postId)};
        Callback callback = new Callback() {
            @Override
            public void callback(Cursor cursor) {
                while (cursor.moveToNext()) {
                	CorpNeedCommentInfoImpl commentInfo = getInfoImpl(cursor);
                	// Each row is mapped in two steps: getInfoImpl fills the comment columns, then
                	// getUserName adds the joined user columns to the same object.
                	commentInfo = getUserName(commentInfo, cursor);
                    res.addItem(commentInfo);
                }
            }
        };
        rawQuery(sb.toString(), args, callback);
        return res.getList();
	}
}
