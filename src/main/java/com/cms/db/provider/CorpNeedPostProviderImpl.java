/*
 * Stores posts in the corpneed_posts table, each keyed by postId, placed in a thread by theradId
 * and numbered by globalNO. Records are written one at a time or in a batch that updates or
 * inserts each one while holding the database lock. Posts are removed by id or by thread.
 * Per-thread queries give the newest and oldest updateTime, the highest globalNO, and a single
 * post by number. getAllForumPosts returns a page of posts at or below a given number, highest
 * first, joined to users for the author's name, avatar and sex.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorpNeedPostProvider;
import com.cms.db.model.CorpNeedPostInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/*
 * 工作需求中的post信息
 */
public class CorpNeedPostProviderImpl extends BaseProvider implements ICorpNeedPostProvider {
	/**
	 * The thread column is named theradId here and in every query in this class. The mapping reads
	 * and writes it through getThreadId and setThreadId.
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
	protected <T> ContentValues getContentValues(T obj) {
		ContentValues cv = new ContentValues();
		// The cast means any object that is not a CorpNeedPostInfoImpl fails here with a
		// ClassCastException.
		CorpNeedPostInfoImpl info = (CorpNeedPostInfoImpl) obj;
		cv.put("attachmentIds", info.getAttachmentids());
		cv.put("client", info.getClient());
		cv.put("contents", info.getContents());
		cv.put("createDate", info.getCreatedate());
		cv.put("globalNO", info.getGlobalno());
		cv.put("isDel", info.getIsdel());
		cv.put("postId", info.getPostId());
		cv.put("theradId", info.getThreadId());
		cv.put("updateTime", info.getUpdatetime());
		cv.put("userId", info.getUserid());
		return cv;
	}

	@Override
	protected CorpNeedPostInfoImpl getInfoImpl(Cursor c) {
		CorpNeedPostInfoImpl item = new CorpNeedPostInfoImpl();
		item.setAttachmentids(c.getString("attachmentIds"));
		item.setClient(c.getInt("client"));
		item.setContents(c.getString("contents"));
		item.setCreatedate(c.getString("createDate"));
		item.setGlobalno(c.getInt("globalNO"));
		item.setIsdel(c.getInt("isDel"));
		item.setPostId(c.getInt("postId"));
		item.setThreadId(c.getInt("theradId"));
		item.setUpdatetime(c.getString("updateTime"));
		item.setUserid(c.getInt("userId"));
		return item;
	}

	/**
	 * Reads username, avator and sex, which only the join in getAllForumPosts selects. It fills
	 * the given record and returns that same object.
	 */
	private CorpNeedPostInfoImpl getUserName(CorpNeedPostInfoImpl info,Cursor c){
    	info.setUserName(c.getString("username"));
    	info.setAvator(c.getString("avator"));
    	info.setSex(c.getInt("sex"));
		return info;
    }
	@Override
	public CorpNeedPostInfoImpl getForumPostInfoById(int postId) {
		String selection = "postId" + "=?";
		String[] selectionArgs = { Integer.toString(postId) };
		return getSingleItem("corpneed_posts", COLUMNS, selection, selectionArgs, null, null, null);
	}

	@Override
	public int updateForumPosts(Collection<CorpNeedPostInfoImpl> post) {
		String whereClause = "postId" + "=?";
        String[] whereArgs = new String[1];
        
        int result = 0;
        SQLiteDatabase db = getDb();
        // Locking the shared database object keeps batch writers that use the same object from
        // interleaving their transactions.
        synchronized (db) {
            db.beginTransaction();
            try {
                for (CorpNeedPostInfoImpl c : post) {
                    // The single-element argument array is reused and refilled with each post's
                    // id.
                    whereArgs[0] = Integer.toString(c.getPostId());
                    // update the existing row, insert when none matched
                    long ret = updateWithTransaction(db, "corpneed_posts", whereClause, whereArgs, c);
                    if (ret == 0) {
                        ret = insertWithTransaction(db, "corpneed_posts", null, c);
                    }
                    // A post counts when the update changed rows or the insert did not return a
                    // negative value. An empty collection returns 0.
                    if (ret >= 0) {
                        ++result;
                    }
                }

                // Reached only when no post threw. Otherwise the finally block ends the
                // transaction without success, and nothing from the batch is kept.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return result;
        }
	}

	@Override
	public int updateForumPost(CorpNeedPostInfoImpl post) {
		String whereClause = "postId" + "=?";
        String[] whereArgs = { Integer.toString(post.getPostId()) };
        // Only updates. A postId with no matching row is not inserted, and the method returns
        // whatever update reports.
        return update("corpneed_posts", whereClause, whereArgs, post);
	}

	@Override
	public int deleteForumPosts(int... postId) {
		StringBuilder whereClause = new StringBuilder();
        // Ids are written into the clause as digits, for example "postId=12" or "postId IN
        // (12,13)". With no ids nothing is deleted.
        if (postId.length == 0) {
            return 0;
        }
        if (postId.length == 1) {
            whereClause.append("postId").append("=").append(postId[0]);
        } else if (postId.length > 1) {
            whereClause.append("postId");
            whereClause.append(" IN (").append(Util.arrayJoin(",", postId)).append(")");
        }

        // The clause already holds the ids, so no bind arguments are passed.
        return delete("corpneed_posts", whereClause.toString(), null);
	}
	
	@Override
	public int deleteForumPostsBy(int threadid) {
		// Removes every post of one thread. The id is written into the clause, so 4 gives
		// "theradId=4".
		return delete("corpneed_posts", "theradId" + "=" + threadid, null);
	}
	
	@Override
	public String getMaxTime(int threadid) {
		// The one-element array carries the callback's result out. A thread with no posts returns
		// "".
		final String[] time = new String[1];time[0]="";
		// Takes the latest updateTime within one thread: threadid goes into the SQL as digits, and
		// descending order with limit 0,1 keeps one row.
		String sql = String.format("select %s from %s where theradId="+threadid+" order by %s desc limit 0,1" , "updateTime" , "corpneed_posts","updateTime");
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
	public String getMinTime(int threadid){
		final String[] time = new String[1];time[0]="";
		// The same query sorted ascending, which gives the thread's oldest updateTime.
		String sql = String.format("select %s  from %s where theradId="+threadid+" order by %s asc limit 0,1" , "updateTime" , "corpneed_posts","updateTime");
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
	public List<CorpNeedPostInfoImpl> getAllForumPosts(int threadid,int GlobalNo,boolean include,int page,int pageCount){
		String orderBy = " order by a."+"globalNO"+" DESC";
		String limit = null;
		// Paging applies when page or pageCount is positive. The offset is (page - 1) * pageCount,
		// so page 3 with pageCount 10 gives limit "20,10", which is rows 21 to 30 of the ordered
		// list. When both are zero or less, no limit is added.
		if (page > 0 || pageCount > 0) {
			int offset = (page - 1) * pageCount;
			limit = String.format("%s,%s",offset,pageCount);
		}
		StringBuffer sb = new StringBuffer();
 		// The left join keeps posts whose userId has no users row. For those posts the joined user
 		// columns are null.
 		sb.append("select a.*,b.").append("username").append(",b.").append("avator").append(",b.").append("sex").append(" from ").append("corpneed_posts").append(" a").append(" left join ").append("users").append(" b ");
        sb.append(" on a.").append("userId").append("=").append(" b.").append("uid");
        sb.append(" where a.").append("theradId").append("=? ");
        // include sets the bound. With GlobalNo 50, true keeps globalNO up to and including 50,
        // and false keeps only values below 50. Under the descending order, the first row returned
        // is the highest number inside that bound.
        sb.append(" and a.").append("globalNO").append(include?"<=?":"<?");
        sb.append(orderBy);
        sb.append(limit==null?"":" limit "+limit);
        // Arguments bind in the order the two ? placeholders appear: the thread id first, then the
        // globalNO bound.
        String[] args = {Integer.toString(threadid),Integer.toString(GlobalNo)};
        final DbResult<CorpNeedPostInfoImpl> res= new DbResult<CorpNeedPostInfoImpl>(0, 0);
        Callback callback = new Callback() {
            @Override
            public void callback(Cursor cursor) {
                while (cursor.moveToNext()) {
                	CorpNeedPostInfoImpl commentInfo = getInfoImpl(cursor);
                	// Each row is mapped in two steps: getInfoImpl fills the post columns, then
                	// getUserName adds the joined user columns.
                	commentInfo = getUserName(commentInfo, cursor);
                    res.addItem(commentInfo);
                }
            }
        };
        rawQuery(sb.toString(), args, callback);
        return res.getList();
	}
	@Override
	public CorpNeedPostInfoImpl getForumPostInfoByGlobalNo(int threadId,int GlobalNo) {
		// A post is found by its globalNO within its thread, so both values are bound.
		String selection = "theradId" + "=? and "+"globalNO" + "=?";
		String[] selectionArgs = { Integer.toString(threadId),Integer.toString(GlobalNo) };
		return getSingleItem("corpneed_posts", COLUMNS, selection, selectionArgs, null, null, null);
	}
	
	@Override
	public int getMaxGlobalNo(int threadid){
		// A new int array starts at 0, so a thread with no posts returns 0.
		final int[] time = new int[1];
		// Takes the highest globalNO in the thread by sorting descending and keeping one row.
		String sql = String.format("select %s from %s where theradId="+threadid+" order by %s desc limit 0,1" , "globalNO" , "corpneed_posts","globalNO");
		Callback callback = new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()){
					time[0] =cursor.getInt(0);
				}
			}
		};
		rawQuery(sql, null,callback);
		return time[0];
	}
}
