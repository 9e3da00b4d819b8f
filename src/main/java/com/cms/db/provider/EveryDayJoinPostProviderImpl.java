/*
 * Stores posts in corpEveryDayJoin_posts; theradId ties each post to a thread and globalNO numbers
 * it within that thread. Single posts are read by postId, or by thread and globalNO, and batches
 * are upserted inside one transaction. getAllForumPosts is the paged list path: it left-joins the
 * users table and, through getUserName, attaches each poster's name, avatar and sex, highest
 * globalNO first. getMaxTime, getMinTime and getMaxGlobalNo return the extreme updateTime or
 * globalNO stored for one thread.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IEveryDayJoinPostProvider;
import com.cms.db.model.EveryDayJoinPostInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class EveryDayJoinPostProviderImpl extends BaseProvider implements
		IEveryDayJoinPostProvider {

	/**
	 * Projection for single-item queries; each name must match a key used in getContentValues and
	 * getInfoImpl.
	 */
	private static final String[] COLUMNS = new String[] {
        //附件
		"attachmentIds",//txt
		"client",//int
		//内容
		"contents",//txt
		//创建时间
		"createDate",//txt
		//楼层号
		"globalNO",//int
		//是否删除
		"isDel",//int
		//主键
		"postId",//int
		//主题贴id
		"theradId",//int
		//更新时间
		"updateTime",//txt
		//发帖人
		"userId",//int
	};

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		EveryDayJoinPostInfoImpl it = (EveryDayJoinPostInfoImpl) t;
				values.put("attachmentIds", it.getAttachmentids());
		        values.put("client", it.getClient());
		        values.put("contents", it.getContents());
		        values.put("createDate", it.getCreatedate());
		        values.put("globalNO", it.getGlobalno());
		        values.put("isDel", it.getIsdel());
		        values.put("postId", it.getPostId());
		        values.put("theradId", it.getThreadId());
		        values.put("updateTime", it.getUpdatetime());
		        values.put("userId", it.getUserid());
				
		return values;
	}

	@Override
	protected EveryDayJoinPostInfoImpl getInfoImpl(Cursor cursor) {
		EveryDayJoinPostInfoImpl role = new EveryDayJoinPostInfoImpl();
				role.setAttachmentids(cursor.getString("attachmentIds"));
		role.setClient(cursor.getInt("client"));
		role.setContents(cursor.getString("contents"));
		role.setCreatedate(cursor.getString("createDate"));
		role.setGlobalno(cursor.getInt("globalNO"));
		role.setIsdel(cursor.getInt("isDel"));
		role.setPostId(cursor.getInt("postId"));
		role.setThreadId(cursor.getInt("theradId"));
		role.setUpdatetime(cursor.getString("updateTime"));
		role.setUserid(cursor.getInt("userId"));
				return role;
	}

	// fills in the poster's fields from the joined users columns
	private EveryDayJoinPostInfoImpl getUserName(EveryDayJoinPostInfoImpl t, Cursor cursor){
		// These columns exist only in the joined query built by getAllForumPosts; a cursor over
		// the plain COLUMNS projection lacks them.
		t.setUserName(cursor.getString("username"));
		t.setAvator(cursor.getString("avator"));
		t.setSex(cursor.getInt("sex"));
		return t;
	}

	@Override
	public EveryDayJoinPostInfoImpl getForumPostInfoById(int postId) {
		String selection = "postId" + "=?";
		String[] selectionArgs = new String[] {
				Integer.toString(postId)
		};
		EveryDayJoinPostInfoImpl info = getSingleItem("corpEveryDayJoin_posts",
				COLUMNS, selection, selectionArgs, null, null, null);

		return info;
	}

	@Override
	public int updateForumPosts(Collection<EveryDayJoinPostInfoImpl> posts) {
		String whereClause = "postId" + "=?";
		// Reused for every post in the batch; slot 0 is overwritten with the current postId.
		String [] whereArgs = new String [1];
		SQLiteDatabase db = getDb();
		// One transaction holds the whole batch. If an update or insert throws,
		// setTransactionSuccessful is skipped and endTransaction discards the batch's changes.
		synchronized (db) {
			db.beginTransaction();
			int count = 0;
			try {
				for(EveryDayJoinPostInfoImpl r : posts) {
					whereArgs[0] = Integer.toString(r.getPostId());
					// update the row, insert it when no row matched
					long ret = updateWithTransaction(db, "corpEveryDayJoin_posts", whereClause, whereArgs, r);
					if(ret == 0) {
						ret = insertWithTransaction(db, "corpEveryDayJoin_posts", null, r);
					}
					// Counts each post whose update or insert result is not negative.
					if(ret >= 0)
						count++;
				}
				db.setTransactionSuccessful();
			} finally {
			    db.endTransaction();
			}
			return count;
		}
	}

	@Override
	public int updateForumPost(EveryDayJoinPostInfoImpl postImpl) {
		String whereClause = "postId" + "=?";
		String [] whereArgs = new String [] {
			Integer.toString(postImpl.getPostId())
		};
		return update("corpEveryDayJoin_posts", whereClause, whereArgs, postImpl);
	}

	@Override
	public int deleteForumPosts(int... postIds) {
		if(postIds.length == 0) {
			return 0;
		}
		StringBuilder whereClause = new StringBuilder();
		if(postIds.length == 1) {
			whereClause.append("postId").append("=").append(postIds[0]);
		} else if(postIds.length > 1) {
			String joinString = Util.arrayJoin(",", postIds);
			whereClause.append("postId");
			whereClause.append(" IN "+"(").append(joinString).append(")");
		}
		return delete("corpEveryDayJoin_posts", whereClause.toString(), null);
	}
	@Override
	public int deleteForumPostsBy(int workId) {
		// workId is an int appended straight into the clause, so every post whose theradId equals
		// it is removed.
		return delete("corpEveryDayJoin_posts", "theradId"+"="+workId, null);
	}

	@Override
	public String getMaxTime(int threadId) {
		// Holder the callback writes into; it stays "" when the thread has no posts.
		final String[] time = new String[] {
			""
		};
		
		// threadId is concatenated into the pattern before String.format fills the three %s slots.
		// The single row returned carries the largest updateTime string in this thread.
		String sql = String.format("select %s from %s where "+"theradId"+"="+threadId+" order by %s desc limit 0,1", 
				"updateTime",
				"corpEveryDayJoin_posts", 
				"updateTime"
			);
		rawQuery(sql, null, new Callback() {
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getString(0);
				}
			}
		});

		return time[0];
	}
	
	@Override
	public String getMinTime(int threadId) {
		final String[] time = new String[] {
			""
		};
		
		// Same query sorted ascending, so the row returned holds the smallest updateTime string in
		// the thread.
		String sql = String.format("select %s  from %s where "+"theradId"+"="+threadId+" order by %s asc limit 0,1", 
				"updateTime",
				"corpEveryDayJoin_posts", 
				"updateTime"
			);
		rawQuery(sql, null, new Callback() {
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getString(0);
				}
			}
		});

		return time[0];
	}
	@Override
	public List<EveryDayJoinPostInfoImpl> getAllForumPosts(int threadId,
			int globalNo, boolean includeThisGlobalNo, int page, int pageSize) {
		// Posts come back with the highest globalNO first.
		String orderBy = " order by "+"a."+"globalNO"+" DESC";
		String limit = null;
		// page counts from 1: page 2 with pageSize 20 gives limit 20,20, which skips the first 20
		// rows. When page and pageSize are both 0, no limit clause is added.
		if( page > 0 || pageSize > 0){
			limit = String.format("%s,%s", (page - 1) * pageSize, pageSize);
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("select a.*,b.").append("username");
		sb.append(",b.").append("avator")
				.append(",b.").append("sex");
		// The left join keeps posts whose userId has no matching uid in users; their user fields
		// are then null in the row.
		sb.append(" from ").append("corpEveryDayJoin_posts")
		.append(" a left join ").append("users")
				.append(" b ").append(" on a.").append("userId")
				.append("=").append(" b.").append("uid");
		
		sb.append(" where a.").append("theradId")
			.append("=? ");
		// With globalNo 50, includeThisGlobalNo true keeps globalNO 50 and lower, and false keeps
		// 49 and lower.
		sb.append(" and a.").append("globalNO")
		.append(includeThisGlobalNo ?"<=?":"<?");
		sb.append(orderBy);
		sb.append(limit == null ? "" : " limit " + limit);

		String[] args = new String[] {
				Integer.toString(threadId),Integer.toString(globalNo)
		};
		// The DbResult is only an accumulator here; its list is what the method returns.
		final DbResult<EveryDayJoinPostInfoImpl> res = new DbResult<EveryDayJoinPostInfoImpl>(
				0, 0);
		rawQuery(sb.toString(), args, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				while (cursor.moveToNext()) {
					// Both conversions read the same cursor row: getInfoImpl fills the post
					// columns, then getUserName adds the joined user columns.
					EveryDayJoinPostInfoImpl commentInfo = getInfoImpl(cursor);
					commentInfo = getUserName(commentInfo, cursor);
					res.addItem(commentInfo);
				}
			}
		});

		return res.getList();
	}

	@Override
	public EveryDayJoinPostInfoImpl getForumPostInfoByGlobalNo(int threadId,
			int globalNo) {
		String selection = "theradId" + "=? and "
				+ "globalNO" + "=?";
		String[] selectionArgs = new String[] { Integer.toString(threadId),Integer.toString(globalNo) };
		EveryDayJoinPostInfoImpl info = getSingleItem(
				"corpEveryDayJoin_posts", COLUMNS, selection,
				selectionArgs, null, null, null);
		return info;
	}

	@Override
	public int getMaxGlobalNo(final int workId) {
		// Stays 0 when the thread has no posts.
		final int[] time = new int[]{
			0
		};
		
		// workId is inlined as an int; taking the first row of a descending sort yields the
		// thread's highest globalNO.
		String sql = String.format("select %s from %s where "+"theradId"+"="+workId+" order by %s desc limit 0,1", 
				"globalNO",
				"corpEveryDayJoin_posts", 
				"globalNO"
			);
		rawQuery(sql, null, new Callback() {
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getInt(0);
				}
			}
		});

		return time[0];
	}
	
}
