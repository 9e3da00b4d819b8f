/*
 * Persists posts in the "corpbaoxiu_posts" table and reads them back, keyed on postId and grouped
 * by the "theradId" column. getContentValues and getInfoImpl convert between
 * CorpBaoXiuPostInfoImpl and table columns for the inherited insert, update and query helpers.
 * getAllForumPosts adds a left join on "users", and getUserName copies the three joined user
 * fields onto each post. updateForumPosts upserts a batch in one transaction, while the getMax and
 * getMin methods read a single extreme value per thread through rawQuery callbacks.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorpBaoXiuPostProvider;
import com.cms.db.model.CorpBaoXiuPostInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorpBaoXiuPostProviderImpl extends BaseProvider implements
		ICorpBaoXiuPostProvider {
	/**
	 * Projection for single-item reads; it has no username, avator or sex, so posts from
	 * getForumPostInfoById or getForumPostInfoByGlobalNo come without user fields.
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
		"userId",
	};
	@SuppressWarnings("unchecked")
	@Override
	protected <T> ContentValues getContentValues(T infoImpl) {
		ContentValues values = new ContentValues();
		// The cast assumes only CorpBaoXiuPostInfoImpl instances reach this provider; any other
		// type throws ClassCastException.
		CorpBaoXiuPostInfoImpl info = (CorpBaoXiuPostInfoImpl) infoImpl;
		values.put("attachmentIds", info.getAttachmentids());
		values.put("client", info.getClient());
		values.put("contents", info.getContents());
		values.put("createDate", info.getCreatedate());
		values.put("globalNO", info.getGlobalno());
		values.put("isDel",info.getIsdel());
		values.put("postId",info.getPostId());
		// The thread id is stored under the column spelled "theradId", the same spelling every
		// query in this class uses.
		values.put("theradId",info.getThreadId());
		values.put("updateTime",info.getUpdatetime());
		values.put("userId",info.getUserid());
		return values;
	}

	@Override
	protected CorpBaoXiuPostInfoImpl getInfoImpl(Cursor cursor) {
		CorpBaoXiuPostInfoImpl t = new CorpBaoXiuPostInfoImpl();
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
	 * Works only on a cursor that carries the joined username, avator and sex columns, as built by
	 * getAllForumPosts; it fills the given bean in place and returns that same object.
	 */
	private CorpBaoXiuPostInfoImpl getUserName(CorpBaoXiuPostInfoImpl bean, Cursor cursor){
		bean.setUserName(cursor.getString("username"));
		bean.setAvator(cursor.getString("avator"));
		bean.setSex(cursor.getInt("sex"));
		return bean;
	}
	
	public CorpBaoXiuPostInfoImpl getForumPostInfoById(int postId) {
		String selection = "postId=?";
		String[] selectionArgs = new String[] { Integer.toString(postId) };
		return (CorpBaoXiuPostInfoImpl) getSingleItem("corpbaoxiu_posts", COLUMNS, selection,
				selectionArgs, null, null, null);
	}
	public int updateForumPosts(Collection<CorpBaoXiuPostInfoImpl> posts) {
		String whereClause = "postId=?";
		String[] whereArgs = new String[1];
		SQLiteDatabase db = getDb();
		// Locking the shared db object keeps other code that locks the same object from
		// interleaving with this batch.
		synchronized (db) {
			int rows = 0;
			// The transaction makes the batch commit as one; if the loop throws before
			// setTransactionSuccessful, endTransaction in finally does not commit it.
			db.beginTransaction();
			try {
				for (CorpBaoXiuPostInfoImpl group : posts) {
					whereArgs[0] = Integer.toString(group.getPostId());
					long result = updateWithTransaction(db, "corpbaoxiu_posts", whereClause, whereArgs, group);
					// An update result of 0 is taken to mean no row has this postId, so the post
					// is inserted instead, making the loop an upsert keyed on postId.
					if (result == 0) {
						result = insertWithTransaction(db, "corpbaoxiu_posts", null, group);
					}
					// Non-negative results are counted, so a negative insert result is left out of
					// the returned total.
					if (result >= 0) {
						rows++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return rows;
		}
	}
	public int deleteForumPostsBy(int threadId) {
		// The int threadId is written straight into the clause, so every post of that thread is
		// targeted and delete's count is returned.
		return delete("corpbaoxiu_posts", "theradId" + "=" + threadId, null);
	}
	public int updateForumPost(CorpBaoXiuPostInfoImpl postImpl) {
		String whereClause = "postId=?";
		String[] whereArgs = new String[] { Integer.toString(postImpl.getPostId())};
		// Only the row with the post's own postId is changed.
		return update("corpbaoxiu_posts", whereClause, whereArgs, postImpl);
	}

	/**
	 * One id uses "=" and several use "IN (...)". With no ids nothing is deleted.
	 */
	public int deleteForumPosts(int ... postIds) {
		if (postIds.length == 0) {
			return 0;
		}
		StringBuilder whereClause = new StringBuilder();
		if (postIds.length == 1) {
			whereClause.append("postId").append("=").append(postIds[0]);
		} else if (postIds.length > 1) {
			whereClause.append("postId");
			// The ids are joined by Util.arrayJoin with "," as the separator and wrapped in IN
			// (...).
			whereClause.append(" IN (").append(Util.arrayJoin(",", postIds)).append(")");
		}
		return delete("corpbaoxiu_posts", whereClause.toString(), null);
	}
	
	/**
	 * 获取最大时间
	 */
	public String getMaxTime(int threadId) {
		// The value stays "" when the thread has no posts, since the callback then never assigns
		// it.
		final String[] time = new String[] { "" };
		String sql = String
				.format("select %s from %s where theradId="+threadId+" order by %s desc limit 0,1", "updateTime",
						"corpbaoxiu_posts", "updateTime");
		rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor c) {
				// Only the first row is read; with "desc limit 0,1" it holds the thread's largest
				// updateTime.
				while (c.moveToNext()) {
					time[0] = c.getString(0);
					break;
				}
			}
		});
		return time[0];
	}
	
	/**
	 * 获取最小时间
	 */
	public String getMinTime(int threadId) {
		final String[] time = new String[] { "" };
		String sql = String
				.format("select %s  from %s where theradId="+threadId+" order by %s asc limit 0,1", "updateTime",
						"corpbaoxiu_posts", "updateTime");
		rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor c) {
				// With "asc limit 0,1" the first row holds the thread's smallest updateTime.
				while (c.moveToNext()) {
					time[0] = c.getString(0);
					break;
				}
			}
		});
		return time[0];
	}
	public List<CorpBaoXiuPostInfoImpl> getAllForumPosts(int threadId,int globalNo,boolean includeThisGlobalNo,
			int page, int pageSize) {
		// Newest-first by globalNO; together with the upper bound on globalNO below, each call
		// pages downward from a given number.
		String orderBy = " order by a.globalNO DESC";
		String limit = null;
		// A limit is built only when page or pageSize is positive; e.g. page 3 with pageSize 20
		// gives "40,20", skipping 40 rows and returning up to 20, while page 0 with pageSize 0
		// leaves the query unlimited.
		if (page > 0 || pageSize > 0) {
			limit = String.format("%s,%s", (page - 1) * pageSize, pageSize);
		}
		StringBuffer sb = new StringBuffer();
		// The left join keeps posts whose userId has no matching uid in users; their username,
		// avator and sex come back null.
		sb.append("select a.*,b.").append("username").append(",b.").append("avator").append(",b.").append("sex")
				.append(" from ").append("corpbaoxiu_posts").append(" a left join ").append("users").append(" b ")
				.append(" on a.").append("userId").append("=").append(" b.").append("uid")
				.append(" where a.").append("theradId").append("=? ");
		// includeThisGlobalNo picks "<=" or "<"; e.g. globalNo 100 with false returns posts
		// numbered 99 and below, and with true also returns post 100.
		sb.append(" and a.").append("globalNO").append((includeThisGlobalNo?"<=?":"<?"));
		sb.append(orderBy);
		sb.append((limit==null?"":" limit " +limit));
		// The order of the arguments matches the placeholders: threadId first, then globalNo.
		String[] args = new String[]{Integer.toString(threadId),Integer.toString(globalNo)};
		final DbResult<CorpBaoXiuPostInfoImpl> res = new DbResult<CorpBaoXiuPostInfoImpl>(0, 0);
		rawQuery(sb.toString(),args, new Callback() {
			@Override
			public void callback(Cursor c) {
				while(c.moveToNext()) {
					// getInfoImpl reads the a.* columns by name, then getUserName adds the joined
					// user columns from the same row.
					CorpBaoXiuPostInfoImpl t = getInfoImpl(c);
					t = getUserName(t, c);
					res.addItem(t);
				}
			}
		});
		return res.getList();
	}
	public CorpBaoXiuPostInfoImpl getForumPostInfoByGlobalNo(int threadId, int GlobalNo) {
		// Looks up one post by its globalNO within a thread rather than by postId.
		String selection = "theradId=? and globalNO=?";
		String[] selectionArgs = new String[] { Integer.toString(threadId), Integer.toString(GlobalNo) };
		return (CorpBaoXiuPostInfoImpl) getSingleItem("corpbaoxiu_posts", COLUMNS, selection,
				selectionArgs, null, null, null);
	}
	public int getMaxGlobalNo(int threadId) {
		// An int array defaults to 0, so 0 is returned when the thread has no posts.
		final int[] time = new int[1];
		String sql = String
				.format("select %s from %s where theradId="+threadId+" order by %s desc limit 0,1", "globalNO",
						"corpbaoxiu_posts", "globalNO");
		rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor c) {
				// Only the first row is read; with "desc limit 0,1" it is the thread's highest
				// globalNO.
				while (c.moveToNext()) {
					time[0] = c.getInt(0);
					break;
				}
			}
		});
		return time[0];
	}
	
	
}
