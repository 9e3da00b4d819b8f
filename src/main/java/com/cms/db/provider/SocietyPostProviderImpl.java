/*
 * Maps rows of the societypost table to SocietyPostInfoImpl objects and back, and answers queries
 * scoped to one thread. getInfoImpl and getContentValues are the two converters the other methods
 * share: reads build objects from cursor columns, and updateSocietyPost turns each object into
 * column values for an update-or-insert keyed by postid. Reads follow one of two orderings: by
 * updatetime, newest first and strictly before a given time, or by globalno, highest first.
 * Several reads left-join users to attach the author's name, avatar and sex. Direct queries
 * synchronize on the database object and close their cursor in a finally block.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISocietyPostProvider;
import com.cms.db.model.SocietyPostInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SocietyPostProviderImpl extends BaseProvider implements ISocietyPostProvider {
	private final static String COLUMNS[] = { "attids", "client", "contents", "createtime", "globalno", "isdel",
			"postid", "threadid", "updatetime", "userid" };

	@Override
	protected SocietyPostInfoImpl getInfoImpl(Cursor cursor) {
		SocietyPostInfoImpl info = new SocietyPostInfoImpl();
		info.setAttachmentids(cursor.getString("attids"));
		info.setClient(cursor.getInt("client"));
		info.setContents(cursor.getString("contents"));
		info.setCreatetime(cursor.getString("createtime"));
		info.setGlobalno(cursor.getInt("globalno"));
		info.setIsdel(cursor.getInt("isdel"));
		info.setPostid(cursor.getInt("postid"));
		info.setThreadid(cursor.getInt("threadid"));
		info.setUpdatetime(cursor.getString("updatetime"));
		info.setUserid(cursor.getInt("userid"));
		return info;
	}

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		SocietyPostInfoImpl tt = (SocietyPostInfoImpl) t;
		values.put("attids", tt.getAttachmentids());
		values.put("client", tt.getClient());
		values.put("contents", tt.getContents());
		values.put("createtime", tt.getCreatetime());
		values.put("globalno", tt.getGlobalno());
		values.put("isdel", tt.getIsdel());
		values.put("postid", tt.getPostid());
		values.put("threadid", tt.getThreadid());
		values.put("updatetime", tt.getUpdatetime());
		values.put("userid", tt.getUserid());
		return values;
	}

	@Override
	public String getMaxTime(int threadid) {
		final String table = "societypost";
		final String selection = String.format("%s = ?", "threadid");
		final String columns[] = { String.format("max(%s)", "updatetime") };
		final String selectionArgs[] = { threadid + "" };
		SQLiteDatabase db = getDb();

		synchronized (db) {
			Cursor cursor = null;
			try {
				cursor = db.query(true, table, columns, selection, selectionArgs, null, null, null, null);
				if (!cursor.moveToNext())
					return null;

				return cursor.getString(0);
			} finally {
				close(cursor);
			}
		}
	}

	@Override
	public DbResult<SocietyPostInfoImpl> getSocietyPostBeforTime(int threadid, String time, int pageNum) {
		final String table = "societypost A left join users U on A.userid = U.uid";
		String columns[] = { "A.*,U.username" };

		final String orderBy = String.format("%s DESC", "A.updatetime");
		String selection = null;
		String selectionArgs[] = null;
		if (time == null) {
			selection = String.format("%s=? and %s != 1", "A.threadid", "A.isdel");
			selectionArgs = new String[] { Integer.toString(threadid) };
		} else {
			selection = String.format("%s=? and %s < ? and %s != 1", "A.threadid", "A.updatetime", "A.isdel");
			selectionArgs = new String[] { Integer.toString(threadid), time };
		}
		String limit = null;

		DbResult<SocietyPostInfoImpl> result = new DbResult<SocietyPostInfoImpl>(1, pageNum);
		final int page = 1;
		final boolean hasMore = (page > 0 || pageNum > 0);
		if (hasMore) {
			// always the first page
			limit = String.format("%s,%s", pageNum*0, pageNum);	
		}

		SQLiteDatabase db = getDb();
		synchronized (db) {
			Cursor cursor = null;
			try {
				cursor = db.query(true, table, columns, selection, selectionArgs, null, null, orderBy, limit);
				// The count is the number of rows in this page after the limit, not the thread's
				// total.
				result.setCount(cursor.getCount());
				while (cursor.moveToNext()) {
					SocietyPostInfoImpl t = getInfoImpl(cursor);
					t.setUserName(cursor.getString("username"));
					result.addItem(t);
				}
			} finally {
				close(cursor);
			}
			return result;
		}
	}

	@Override
	public int updateSocietyPost(Collection<SocietyPostInfoImpl> users) {
		int count = 0;
		if (users != null) {
			final String whereClause = String.format("%s=?", "postid");
			// One reusable argument slot, overwritten for each post before its update.
			final String[] whereArgs = new String[1];
			SQLiteDatabase db = getDb();
			synchronized (db) {
				db.beginTransaction();
				int result;
				try {
					for (SocietyPostInfoImpl postInfoImpl : users) {
						ContentValues values = getContentValues(postInfoImpl);
						whereArgs[0] = Long.toString(postInfoImpl.getPostid());
						result = updateWithTransaction(db, "societypost", whereClause, whereArgs, values);
						if (result == 0) {
							result = (int) insertWithTransaction(db, "societypost", null, values);
						}
						if (result >= 0) {
							++count;
						}
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
		return count;
	}

	@Override
	public int getMaxGlobalNo(int threadId) {
		final int[] time = new int[1];
		final String sql = String.format("select %s from %s where threadid=" + threadId + " order by %s desc limit 0,1", "globalno", "societypost", "globalno");
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getInt(0);
				}
			}
		});
		return time[0];
	}

	@Override
	public String getMinTime(int threadId) {
		final String[] time = { "" };
		final String sql = String.format("select %s  from %s where threadid=" + threadId + " order by %s asc limit 0,1", "updatetime", "societypost", "updatetime");
		super.rawQuery(sql, null, new Callback() {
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
	public List<SocietyPostInfoImpl> getAllSocietyPosts(int threadId, int globalNo, boolean isGlobalNoInList, int page, int pageSize) {
		final String orderBy = " order by a.globalno DESC";
		String limit = null;
		final boolean hasMore = (page > 0 || pageSize > 0);

		if (hasMore) {
			limit = String.format("%s,%s", pageSize * (page - 1), pageSize);
		}

		StringBuffer sb = new StringBuffer();
		sb.append("select a.*,b.").append("username").append(",b.").append("avator").append(",b.").append("sex").append(" from ").append("societypost").append(" a left join ").append("users").append(" b ").append(" on a.").append("userid").append("=").append(" b.")
				.append("uid").append(" where a.").append("threadid").append("=? ");
		sb.append(" and a.").append("globalno").append(isGlobalNoInList ? "<=?" : "<?").append(" and a.isdel != 1").append(" and a.globalno != 0");

		sb.append(orderBy);
		sb.append(limit == null ? "" : " limit " + limit);

		String[] args = new String[] { Integer.toString(threadId), Integer.toString(globalNo) };
		final DbResult<SocietyPostInfoImpl> res = new DbResult<SocietyPostInfoImpl>(0, 0);

		rawQuery(sb.toString(), args, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				while (cursor.moveToNext()) {
					SocietyPostInfoImpl postInfo = getInfoImpl(cursor);
					postInfo = getUserName(postInfo, cursor);
					res.addItem(postInfo);
				}
			}
		});
		return res.getList();
	}

	/**
	 * Copies the joined users columns onto the post and returns the same object. The cursor must
	 * come from a query that selects username, avator and sex.
	 */
	private SocietyPostInfoImpl getUserName(SocietyPostInfoImpl t, Cursor c) {
		t.setUserName(c.getString("username"));
		t.setAvator(c.getString("avator"));
		t.setSex(c.getInt("sex"));
		return t;
	}

	@Override
	public SocietyPostInfoImpl getSocietyPostInfoByGlobalNo(int threadId, int GlobalNo) {
		final String table = String.format("%s S left join %s U on S.%s = U.%s", "societypost", "users", "userid", "uid");
		final String selection = "threadid=? and globalno=?";
		final String selectionArgs[] = { Integer.toString(threadId), Integer.toString(GlobalNo) };
		String columns[] = { String.format("S.*,U.%s,U.%s,U.%s", "username", "avator", "sex") };

		SQLiteDatabase db = getDb();
		synchronized (db) {
			Cursor cursor = null;
			try {
				cursor = db.query(true, table, columns, selection, selectionArgs, null, null, null, null);
				if (!cursor.moveToFirst())
					return null;
				SocietyPostInfoImpl spinfo = getInfoImpl(cursor);
				spinfo.setUserName(cursor.getString("username"));
				spinfo.setAvator(cursor.getString("avator"));
				spinfo.setSex(cursor.getInt("sex"));
				return spinfo;
			} finally {
				close(cursor);
			}
		}
	}
}
