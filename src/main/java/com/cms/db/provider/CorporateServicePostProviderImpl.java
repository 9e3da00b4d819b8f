/*
 * Stores and reads forum-style posts in the corporateservice_posts table through the BaseProvider
 * helpers. Each CorporateServicePostInfoImpl is turned into ContentValues on write and rebuilt
 * from a Cursor on read. Writes either update one post by postId or upsert a batch inside one
 * transaction. Deletes work by post ids or by whole thread. Reads fetch one post, the newest or
 * oldest updateTime or highest globalNO of a thread, or a page of a thread's posts joined with
 * their authors from the users table. COLUMNS, getContentValues and getInfoImpl name the same ten
 * columns, including the theradId spelling, and must change together.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorporateServicePostProvider;
import com.cms.db.model.CorporateServicePostInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorporateServicePostProviderImpl extends BaseProvider
		implements ICorporateServicePostProvider {

	/**
	 * Projection for single-row lookups; its names must match the keys written in getContentValues
	 * and read in getInfoImpl.
	 */
	private final static String[] COLUMNS = { "attachmentIds",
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
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		// Callers must pass a CorporateServicePostInfoImpl; any other type fails this cast with a
		// ClassCastException.
		CorporateServicePostInfoImpl temp = (CorporateServicePostInfoImpl) t;
		values.put("attachmentIds", temp.getAttachmentids());
		values.put("client", temp.getClient());
		values.put("contents", temp.getContents());
		values.put("createDate",
				temp.getCreatedate());
		values.put("globalNO", temp.getGlobalno());
		values.put("isDel", temp.getIsdel());
		values.put("postId", temp.getPostId());
		values.put("theradId", temp.getThreadId());
		values.put("updateTime",
				temp.getUpdatetime());
		values.put("userId", temp.getUserid());

		return values;
	}

	/**
	 * Builds a post from the current cursor row by column name, so the cursor must hold all ten
	 * post columns; getAllForumPosts relies on a.* to supply them.
	 */
	@Override
	protected CorporateServicePostInfoImpl getInfoImpl(Cursor cursor) {
		CorporateServicePostInfoImpl info = new CorporateServicePostInfoImpl();
		info.setAttachmentids(cursor.getString("attachmentIds"));
		info.setClient(cursor.getInt("client"));
		info.setContents(cursor.getString("contents"));
		info.setCreatedate(cursor.getString("createDate"));
		info.setGlobalno(cursor.getInt("globalNO"));
		info.setIsdel(cursor.getInt("isDel"));
		info.setPostId(cursor.getInt("postId"));
		info.setThreadId(cursor.getInt("theradId"));
		info.setUpdatetime(cursor.getString("updateTime"));
		info.setUserid(cursor.getInt("userId"));
		return info;
	}

	/**
	 * Adds author fields from the users side of the join in getAllForumPosts; only cursors from
	 * that query carry username, avator and sex. Returns the same object it was given.
	 */
	private CorporateServicePostInfoImpl getUserName(
			CorporateServicePostInfoImpl info, Cursor cursor) {
		info.setUserName(cursor
				.getString("username"));
		info.setAvator(cursor
				.getString("avator"));
		info.setSex(cursor
				.getInt("sex"));
		return info;
	}

	/**
	 * Looks up one post by postId with a bound argument; the result when no row matches is
	 * whatever getSingleItem gives.
	 */
	@Override
	public CorporateServicePostInfoImpl getForumPostInfoById(int postId) {
		String sql = "postId=?";
		String[] selectionArgs = { Integer.toString(postId) };
		CorporateServicePostInfoImpl info = getSingleItem(
				"corporateservice_posts", COLUMNS, sql,
				selectionArgs, null, null, null);
		return info;
	}

	/**
	 * Upserts a batch: each post is first updated by postId and inserted only when the update
	 * touches no row, all in one transaction so the batch commits or rolls back as a whole.
	 * Returns how many posts ended with a non-negative result from update or insert.
	 */
	@Override
	public int updateForumPosts(Collection<CorporateServicePostInfoImpl> posts) {
		int count = 0;
		String sql = "postId=?";
		String[] selectionArgs = new String[1];
		SQLiteDatabase db = getDb();
		// Locking on the shared database object keeps other code that locks it from interleaving
		// with this transaction.
		synchronized (db) {
			db.beginTransaction();
			try {
				for (CorporateServicePostInfoImpl postInfo : posts) {
					// The one-element args array is reused, so it is refilled with each post's id
					// before its update.
					selectionArgs[0] = Integer.toString(postInfo.getPostId());
					long rowId = updateWithTransaction(db,
							"corporateservice_posts", sql,
							selectionArgs, postInfo);
					// nothing updated: the post is new, so insert it
					if (rowId == 0) {
						rowId = insertWithTransaction(db,
								"corporateservice_posts", null,
								postInfo);
					}
					if (rowId >= 0) {
						count++;
					}
				}
				// Reached only when every post was processed without an exception; otherwise
				// endTransaction rolls the whole batch back.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return count;
	}

	/**
	 * Updates the row with this post's postId; unlike updateForumPosts it never inserts, so a post
	 * not yet stored just yields update's count.
	 */
	@Override
	public int updateForumPost(CorporateServicePostInfoImpl postImpl) {
		String where = "postId=?";
		final String[] Args = { Integer.toString(postImpl.getPostId()) };

		return update("corporateservice_posts", where, Args,
				postImpl);
	}

	@Override
	public int deleteForumPosts(int... postids) {
		if (postids.length == 0) {
			return 0;
		}
		StringBuilder whereis = new StringBuilder();
		// One id gives "postId=5"; several are joined by Util.arrayJoin inside "postId IN (...)".
		// With no ids nothing is deleted.
		if (postids.length == 1) {
			whereis.append("postId").append("=")
					.append(postids[0]);
		} else if (postids.length > 1) {
			whereis.append("postId");
			whereis.append(" IN (").append(Util.arrayJoin(",", postids))
					.append(")");
		}
		// The ids are written into the where clause as numbers, so no bind arguments are passed.
		int rows = delete("corporateservice_posts",
				whereis.toString(), null);
		return rows;
	}

	@Override
	public int deleteForumPostsBy(int threadId) {
		// Removes every post of one thread; the id is placed directly into the clause.
		String sql = "theradId=" + threadId;
		int rows = delete("corporateservice_posts", sql, null);
		return rows;
	}

	/**
	 * Returns the latest updateTime of a thread's posts, or an empty string when the thread has
	 * none. The one-element array lets the anonymous callback hand its value back out.
	 */
	@Override
	public String getMaxTime(int threadId) {
		final String[] time = new String[1];
		time[0] = "";
		String sql = String
				.format("select %s from %s where theradId="+threadId+" order by %s desc limit 0,1",
						"updateTime",
						"corporateservice_posts",
						"updateTime");
		String[] whereArgs = null;
		rawQuery(sql, whereArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getString(0);
				}
			}
		});

		return time[0];
	}

	/**
	 * Mirror of getMaxTime: ascending order yields the earliest updateTime, again an empty string
	 * when no post matches.
	 */
	@Override
	public String getMinTime(int threadId) {
		final String[] time = new String[1];
		time[0] = "";
		String sql = String
				.format("select %s  from %s where theradId="+threadId+" order by %s asc limit 0,1",
						"updateTime",
						"corporateservice_posts",
						"updateTime");
		String[] whereArgs = null;
		rawQuery(sql, whereArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getString(0);
				}
			}
		});

		return time[0];
	}

	/**
	 * Returns a thread's posts with globalNO below startGlobalNo, or up to and including it when
	 * isGeGlobalNo is true, highest globalNO first. A limit is added when page or pageSize is
	 * positive: page 3 with pageSize 20 gives offset (3-1)*20 = 40, so limit 40,20.
	 */
	@Override
	public List<CorporateServicePostInfoImpl> getAllForumPosts(int threadId,
			int startGlobalNo, boolean isGeGlobalNo, int page, int pageSize) {
		String order = " order by a." + "globalNO"
				+ " DESC";
		String limit = null;
		if (page > 0 || pageSize > 0) {
			limit = String.format("%s,%s", ((page - 1) * pageSize), pageSize);
		}

		// posts joined with their authors' name, avatar and sex
		StringBuffer sql = new StringBuffer();
		// The left join keeps posts whose userId has no matching users row; for those the author
		// columns are NULL in the result.
		sql.append("select a.*,b.").append("username").append(",b.")
				.append("avator").append(",b.")
				.append("sex").append(" from ")
				.append("corporateservice_posts")
				.append(" a left join ").append("users")
				.append(" b ").append(" on a.")
				.append("userId").append("=")
				.append(" b.").append("uid").append(" where a.")
				.append("theradId").append("=? ");
		sql.append(" and a.").append("globalNO")
				.append(isGeGlobalNo ? "<=?" : "<?");
		sql.append(order);
		sql.append(limit == null ? "" : " limit " + limit);

		String[] args = { Integer.toString(threadId),
				Integer.toString(startGlobalNo) };

		final DbResult<CorporateServicePostInfoImpl> res = new DbResult<CorporateServicePostInfoImpl>(
				0, 0);
		rawQuery(sql.toString(), args, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				while (cursor.moveToNext()) {
					CorporateServicePostInfoImpl commentInfo = getInfoImpl(cursor);
					// getInfoImpl reads the post columns, then getUserName adds the joined author
					// columns from the same row.
					commentInfo = getUserName(commentInfo, cursor);
					res.addItem(commentInfo);
				}
			}
		});
		return res.getList();
	}

	/**
	 * Finds a post by its thread and its globalNO together, both bound as arguments.
	 */
	@Override
	public CorporateServicePostInfoImpl getForumPostInfoByGlobalNo(int theradID,
			int GlobalNo) {
		String sql = "theradId" + "=? and "
				+ "globalNO" + "=?";
		String[] selectionArgs = { Integer.toString(theradID),
				Integer.toString(GlobalNo) };
		CorporateServicePostInfoImpl info = getSingleItem(
				"corporateservice_posts", COLUMNS, sql,
				selectionArgs, null, null, null);
		return info;
	}

	/**
	 * Returns the highest globalNO in a thread, or 0 when the thread has no posts, since the int
	 * array starts at zero.
	 */
	@Override
	public int getMaxGlobalNo(int threadId) {
		final int[] time = new int[1];
		String sql = String.format(
				"select %s from %s where theradId="+threadId+" order by %s desc limit 0,1",
				"globalNO",
				"corporateservice_posts",
				"globalNO");
		String[] whereArgs = null;
		rawQuery(sql, whereArgs, new Callback() {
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
