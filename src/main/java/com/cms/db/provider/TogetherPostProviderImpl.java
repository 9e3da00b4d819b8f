/*
 * Stores and queries forum post rows in the Together_posts table through the BaseProvider helpers.
 * getContentValues and getInfoImpl map a TogetherPostInfoImpl to and from the ten columns in
 * COLUMNS. These include theradId, which ties each post to a thread, and globalNO, which orders
 * posts within it. Batch updates upsert by postId inside one transaction. Most reads are per
 * thread: the newest and oldest updateTime, the highest globalNO, a lookup by globalNO, and a
 * paged list that joins each post to its author in users.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ITogetherPostProvider;
import com.cms.db.model.TogetherPostInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class TogetherPostProviderImpl extends BaseProvider implements
		ITogetherPostProvider {

	/**
	 * Columns read by the single-post lookups. Keep them in step with the keys in getContentValues
	 * and getInfoImpl.
	 */
	private static final String[] COLUMNS = { "attachmentIds",
			"client", "contents", "createDate",
			"globalNO", "isDel", "postId",
			"theradId", "updateTime", "userId", };

	@Override
	protected <T> ContentValues getContentValues(T obj) {
		ContentValues values = new ContentValues();
		TogetherPostInfoImpl info = (TogetherPostInfoImpl) obj;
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
	 * Reads each field by column name, so the cursor must carry every column in COLUMNS. The
	 * author fields are left unset here.
	 */
	@Override
	protected TogetherPostInfoImpl getInfoImpl(Cursor cursor) {
		TogetherPostInfoImpl t = new TogetherPostInfoImpl();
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
	 * Needs a cursor carrying username, avator and sex, which only the join in getAllForumPosts
	 * selects. Because that join is a left join, a post with no matching users row still appears,
	 * and these values are read from null columns.
	 */
	private TogetherPostInfoImpl getUserName(TogetherPostInfoImpl t,
			Cursor cursor) {
		t.setUserName(cursor.getString("username"));
		t.setAvator(cursor.getString("avator"));
		t.setSex(cursor.getInt("sex"));
		return t;
	}

	@Override
	public TogetherPostInfoImpl getForumPostInfoById(int postId) {
		String selection = "postId=?";
		String[] selectionArgs = { Integer.toString(postId) };
		return getSingleItem("Together_posts",
				COLUMNS, selection, selectionArgs, null, null, null);
	}

	/**
	 * Upserts every post in one transaction under a lock on the shared database object. Each post
	 * is updated by postId and inserted when the update changes zero rows, and each non-negative
	 * result is counted. An exception skips setTransactionSuccessful, so the batch is rolled back.
	 */
	@Override
	public int updateForumPosts(Collection<TogetherPostInfoImpl> infos) {
		String where = "postId=?";
		String[] whereArgs = new String[1];
		int count = 0;
		long result = 0;
		final SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (TogetherPostInfoImpl info : infos) {
					whereArgs[0] = Integer.toString(info.getPostId());
					result = updateWithTransaction(db,
							"Together_posts",
							where, whereArgs, info);
					if (result == 0) {
						result = insertWithTransaction(db,
								"Together_posts",
								null, info);
					}
					if (result >= 0) {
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

	/**
	 * Updates only. It never inserts a post that has no row yet.
	 */
	@Override
	public int updateForumPost(TogetherPostInfoImpl info) {
		String where = "postId=?";
		String[] whereArgs = { Integer.toString(info.getPostId()) };
		return update("Together_posts", where,
				whereArgs, info);
	}

	@Override
	public int deleteForumPosts(int... postId) {
		if (postId.length == 0) {
			return 0;
		}
		StringBuilder where = new StringBuilder();
		// The int ids go straight into the clause. One id gives an equality test, and several give
		// an IN list. An empty array deletes nothing.
		if (postId.length == 1) {
			where.append("postId").append("=").append(postId[0]);
		} else if (postId.length > 1) {
			where.append("postId");
			where.append(" IN (").append(Util.arrayJoin(",", postId))
					.append(")");
		}
		return delete("Together_posts",
				where.toString(), null);
	}

	/****
	 * 删除
	 */
	@Override
	public int deleteForumPostsBy(int threadId) {
		// Removes every post of one thread. The int is appended straight into the clause, so no
		// arguments are bound.
		return delete("Together_posts",
				"theradId=" + threadId, null);
	}

	@Override
	public String getMaxTime(int threadId) {
		final String[] time = { "" };
		// threadId is joined into the format string before String.format fills the %s slots.
		// Returns the newest updateTime of the thread, or the initial empty string when the thread
		// has no posts.
		String sql = String.format("select %s from %s where theradId="+threadId+" order by %s desc limit 0,1",
				"updateTime",
				"Together_posts",
				"updateTime");
		rawQuery(sql, null, new Callback() {

			@Override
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
		final String[] time = { "" };
		// Same query as getMaxTime with an ascending sort, which gives the thread's oldest
		// updateTime.
		String sql = String.format("select %s  from %s where theradId="+threadId+" order by %s asc limit 0,1",
				"updateTime",
				"Together_posts",
				"updateTime");
		rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getString(0);
				}
			}
		});
		return time[0];
	}

	@Override
	public List<TogetherPostInfoImpl> getAllForumPosts(int threadId,
			int globalNo, boolean includeThisGlobalNo, int page, int pageSize) {

		// Highest globalNO first, so the first page starts at the highest number allowed by the
		// globalNO filter.
		String orderBy = " order by a.globalNO DESC";

		String limit = null;

		// Paging applies when either value is positive, and the offset is (page - 1) * pageSize.
		// For example, page 3 with pageSize 20 gives "40,20": skip 40 rows and return up to 20.
		// When both values are 0 or less, no limit is added and every matching post is returned.
		if (page > 0 || pageSize > 0) {
			limit = String.format("%s,%s", (page - 1) * pageSize, pageSize);
		}
		StringBuffer sb = new StringBuffer();
		sb.append("select a.*,b.").append("username").append(",b.")
		.append("avator").append(",b.")
		.append("sex").append(" from ")
		.append("Together_posts")
				.append(" a left join ").append("users")
				.append(" b ");
		sb.append(" on a.").append("userId").append("=")
				.append(" b.").append("uid");
		sb.append(" where a.").append("theradId").append("=? ");
		// includeThisGlobalNo picks <= or <. With globalNo 50, true returns post 50 and lower, and
		// false returns only posts below 50.
		sb.append(" and a.").append("globalNO").append(includeThisGlobalNo?"<=?":"<?");
		sb.append(orderBy);
		sb.append(limit == null ? "" : " limit " + limit);
		
		final DbResult<TogetherPostInfoImpl> res = new DbResult<TogetherPostInfoImpl>(
				0, 0);
		// Bound in order: threadId for theradId, then globalNo for the globalNO test.
		String[] args = { Integer.toString(threadId),
				Integer.toString(globalNo) };
		rawQuery(sb.toString(), args, new BaseProvider.Callback() {

			@Override
			public void callback(Cursor cursor) {
				while (cursor.moveToNext()) {
					TogetherPostInfoImpl info = getInfoImpl(cursor);
					info = getUserName(info, cursor);
					res.addItem(info);
				}
			}
		});
		return res.getList();
	}

	@Override
	public TogetherPostInfoImpl getForumPostInfoByGlobalNo(int threadId,
			int GlobalNo) {
		// Finds a post by its thread and globalNO instead of by postId.
		String selection = "theradId=? and globalNO=?";
		String[] selectionArgs = { Integer.toString(threadId), Integer.toString(GlobalNo) };
		return getSingleItem("Together_posts",
				COLUMNS, selection, selectionArgs, null, null, null);
	}

	@Override
	public int getMaxGlobalNo(int threadId) {
		// Holds the highest globalNO of the thread, read through the callback. It stays 0 when the
		// thread has no posts.
		final int[] time = new int[1];
		String sql = String.format("select %s from %s where theradId="+threadId+" order by %s desc limit 0,1",
				"globalNO",
				"Together_posts",
				"globalNO");
		rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getInt(0);
				}
			}
		});
		return time[0];
	}

}
