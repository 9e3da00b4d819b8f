/*
 * Stores replies in the requestotherreply table and reads them back, either alone or joined with
 * the users table to add the author's name, avatar and sex. Plain reads and writes go through the
 * BaseProvider helpers, with getContentValues and getInfoImpl converting in each direction; writes
 * are upserts keyed on id, run in a transaction while holding a lock on the database object. The
 * joined reads build SQL with positional format specifiers and run it through rawQuery callbacks.
 * They add a comment count from the comment provider to each row, and one of them also fills
 * department and role names from the role provider. Aggregate helpers return the largest or
 * smallest reply time or id for a request.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IRequestCommentProvider;
import com.cms.db.IRequestOtherReplyProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.model.RequestCommentInfoImpl;
import com.cms.db.model.RequestReplyInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class RequestOtherReplyProviderImpl extends BaseProvider implements
		IRequestOtherReplyProvider {

	/**
	 * getInfoImpl reads columns by name, so every plain query passes this list to make those
	 * columns present in the cursor.
	 */
	private static final String[] COLUMNS = new String[] { "attids", "baseid",
			"content", "globalno", "id", "istop", "mediaid", "refcontent",
			"refids", "replytime", "requestid", "userid", "updatetime",
			"client", "isdelete", "gratuitymoney", "gratuitynumber",
			"agreement","rolename","departname" };

	@Override
	protected <T> ContentValues getContentValues(T info) {
		ContentValues cv = new ContentValues();
		RequestReplyInfoImpl reply = (RequestReplyInfoImpl) info;
		cv.put("attids", reply.getAttIds());
		cv.put("baseid", reply.getBaseId());
		cv.put("content", reply.getContent());
		cv.put("globalno", reply.getGlobalNo());
		cv.put("id", reply.getId());
		cv.put("istop", reply.getIsTop());
		cv.put("refcontent", reply.getRefContent());
		cv.put("refids", reply.getRefIds());
		cv.put("replytime", reply.getReplyTime());
		cv.put("requestid", reply.getRequestId());
		cv.put("userid", reply.getUserId());
		cv.put("updatetime", reply.getUpdateTime());
		cv.put("client", reply.getClient());
		cv.put("gratuitymoney", reply.gratuitymoney);
		cv.put("gratuitynumber", reply.gratuitynumber);
		cv.put("agreement", reply.agreement);
		cv.put("isdelete", reply.getIsDel());
		cv.put("rolename", reply.getRoleName());
		cv.put("departname", reply.getDepartName());
		return cv;
	}

	@Override
	protected RequestReplyInfoImpl getInfoImpl(Cursor c) {
		RequestReplyInfoImpl reply = new RequestReplyInfoImpl();
		reply.setAttIds(c.getString("attids"));
		reply.setBaseId(c.getInt("baseid"));
		reply.setContent(c.getString("content"));
		reply.setGlobalNo(c.getInt("globalno"));
		reply.setId(c.getInt("id"));
		reply.setIsTop(c.getInt("istop"));
		reply.setRefContent(c.getString("refcontent"));
		reply.setRefIds(c.getString("refids"));
		reply.setReplyTime(c.getString("replytime"));
		reply.setRequestId(c.getLong("requestid"));
		reply.setUserId(c.getInt("userid"));
		reply.setUpdateTime(c.getString("updatetime"));
		reply.setClient(c.getInt("client"));
		reply.gratuitymoney = c.getInt("gratuitymoney");
		reply.gratuitynumber = c.getInt("gratuitynumber");
		reply.agreement = c.getInt("agreement");
        reply.setIsDel(c.getInt("isdelete"));
        reply.setRoleName(c.getString("rolename"));
        reply.setDepartName(c.getString("departname"));
		return reply;
	}

	/**
	 * Works only on a cursor from the users join, because username, avator and sex exist only
	 * there; it sets them on the given reply and returns that same object.
	 */
	public RequestReplyInfoImpl getReplyUserInfoImpl(RequestReplyInfoImpl reply, Cursor c) {
		reply.setUsername(c.getString("username"));
		reply.setAvatar(c.getString("avator"));
		reply.setSex(c.getInt("sex"));
		return reply;
	}

	@Override
	public boolean existsRequestReply(int replyId) {
		String where = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(replyId) };
		return existsItem("requestotherreply", where, whereArgs);
	}

	@Override
	public int updateRequestReply(RequestReplyInfoImpl reply) {
		// Upsert on id: it returns the update count, or the insert's result cast to int when no
		// existing row matched.
		String where = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(reply.getId()) };
		SQLiteDatabase db = getDb();
		// Holding the database object's lock keeps other code that locks it from starting a
		// transaction in between; the finally block rolls back if setTransactionSuccessful is
		// never reached.
		synchronized (db){
			db.beginTransaction();
			try {
				ContentValues cv = getContentValues(reply);
				int count = updateWithTransaction(db,
						"requestotherreply", where, whereArgs, cv);
				if (count == 0)
					count = (int) insertWithTransaction(db,
							"requestotherreply", null, cv);
				db.setTransactionSuccessful();
				return count;
			} finally{
				db.endTransaction();
			}
		}
	}

	@Override
	public int updateRequestReplies(Collection<RequestReplyInfoImpl> replys) {
		if (replys == null || replys.size() == 0)
			return 0;
		String where = String.format("%s=?", "id");
		String[] whereArgs = new String[1];
		int successCount = 0;
		SQLiteDatabase db = getDb();
		synchronized (db){
			db.beginTransaction();
			try {
				for (RequestReplyInfoImpl reply : replys) {
					ContentValues cv = getContentValues(reply);
					whereArgs[0] = Integer.toString(reply.getId());
					int count = updateWithTransaction(db,
							"requestotherreply", where, whereArgs, cv);
					if (count == 0)
						count = (int) insertWithTransaction(db,
								"requestotherreply", null, cv);
					// A reply counts as written when its update or insert result is not negative.
					if (count >= 0)
						successCount++;
				}
				db.setTransactionSuccessful();
				return successCount;
			} finally{
				db.endTransaction();
			}
		}
	}

	@Override
	public RequestReplyInfoImpl getRequestReplyById(int replyId) {
		String where = String
				.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(replyId) };
		return getSingleItem("requestotherreply", COLUMNS, where,
				whereArgs, null, null, null);
	}

	@Override
	public DbResult<RequestReplyInfoImpl> getRequestReplies(long requestId,
			int page, int size) {
		String where = String.format("%s=?", "requestid");
		String[] whereArgs = new String[] { Long.toString(requestId) };
		String orderBy = String.format("%s DESC", "globalno");// 按全局序号降序
		return getDbResult("requestotherreply", COLUMNS, where,
				whereArgs, null, null, orderBy, page, size);
	}

	@Override
	public DbResult<RequestReplyInfoImpl> getTopRequestReplies(long requestId) {
		// Only rows flagged istop=1 for the request are returned, and no page or size is applied.
		String where = String.format("%s=? and %s=1", "requestid", "istop");
		String[] whereArgs = new String[] { Long.toString(requestId) };
		String orderBy = String.format("%s DESC", "globalno");// 按全局序号降序
		return getDbResult("requestotherreply", COLUMNS, where,
				whereArgs, null, null, orderBy);
	}

	@Override
	public int deleteRequestReply(int replyId) {
		String where = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(replyId) };
		return delete("requestotherreply", where, whereArgs);
	}

	@Override
	public int deleteRequestReplies(int... replyIds) {
		if (replyIds.length == 0)
			return 0;
		String where = null;
		String[] whereArgs = null;
		if (replyIds.length == 1) {
			where = String.format("%s=?", "id");
			whereArgs = new String[] { Integer.toString(replyIds[0]) };
		} else if (replyIds.length > 1) {

			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < replyIds.length; i++) {
				sb.append(replyIds[i]);
				if (i < replyIds.length - 1)
					sb.append(",");
			}
			sb.append(")");

			where = String.format("%s %s", "id", sb.toString());
		}

		return delete("requestotherreply", where, whereArgs);
	}

	@Override
	public int deleteRequestReplies(long requestId) {
		String where = String.format("%s=?", "requestid");
		String[] whereArgs = new String[] { Long.toString(requestId) };
		return delete("requestotherreply", where, whereArgs);
	}

	@Override
	public String getMaxReplyTime(long requestId) {
		// An aggregate without GROUP BY yields one row even when no reply matches, and its NULL
		// value makes getString give null; requestId is a long concatenated straight into the SQL.
		String sql = "select max(replytime) from requestotherreply where requestid = "
				+ requestId;
		// The one-element array lets the anonymous callback pass its value out, since it cannot
		// assign a local variable.
		final String[] maxTime = new String[1];
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor c) {
				if (c.moveToNext())
					maxTime[0] = c.getString(0);
			}
		});
		return maxTime[0];
	}

	@Override
	public String getMinReplyTime(long requestId) {
		String sql = "select min(replytime) from requestotherreply where requestid = "
				+ requestId;
		final String[] maxTime = new String[1];
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor c) {
				if (c.moveToNext())
					maxTime[0] = c.getString(0);
			}
		});
		return maxTime[0];
	}

	@Override
	public DbResult<RequestReplyInfoImpl> getRequestReplies(long requestId, int replyId,
			int isTop, int page, int size, boolean less) {
		// SQLite's "LIMIT offset,count" form is used: page 3 with size 20 gives "40,20", which
		// skips 40 rows and returns up to 20; with page and size both 0 no limit is added.
		String limit = null;
		if (page > 0 || size > 0)
			limit = String.format(
					"%s,%s",
					(page - 1) * size,
					size
					);

		// Positional slots for the format string: %1$s table, %2$s users, %3$s to %5$s user
		// columns, %6$s and %7$s the join keys, %8$s requestid, %10$s istop, %11$s id.
		Object[] formatstring = new Object[] {

		"requestotherreply", "users",

		"username", "avator",
				"sex", "userid",
				"uid", "requestid",
				"globalno", "istop",
				"id" };

		StringBuffer sb = new StringBuffer();
		// The comma join on r.userid=u.uid leaves out replies whose author has no users row.
		sb.append("select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =? ");
		String torder = " order by r.%11$s DESC ";

		// When less is true, rows have an id below replyId and come newest first; otherwise they
		// have an id above it and come in ascending order.
		if (less)
			sb.append(" and r.%11$s<? ");
		else {
			sb.append(" and r.%11$s>? ");
			torder = " order by r.%11$s ASC ";
		}
		if (isTop != 0) {
			sb.append(" and r.%10$s=? ");
		}
		String[] args = null;
		// Arguments follow the placeholder order requestid, id, istop; a nonzero isTop also
		// replaces either id ordering with updatetime DESC.
		if (isTop != 0) {
			torder = " order by r.updatetime DESC ";
			args = new String[] { Long.toString(requestId), Integer.toString(replyId), Integer.toString(isTop) };
		} else
			args = new String[] { Long.toString(requestId), Integer.toString(replyId) };
		sb.append(torder);
		sb.append(limit == null ? "" : " limit " + limit);
		final String sql = String.format(sb.toString(), formatstring);

		final IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
		final IRequestCommentProvider commentProvider = DBHelper.getInstance()
				.getProvider(IRequestCommentProvider.class);
		final DbResult<RequestReplyInfoImpl> result = new DbResult<RequestReplyInfoImpl>(
				page, size);
		// Each row costs one extra comment query, plus a role lookup when its department is empty,
		// so the work grows with the page size.
		rawQuery(sql, args, new Callback() {
			@Override
			public void callback(Cursor c) {
				try {
					while (c.moveToNext()) {
						RequestReplyInfoImpl item = getInfoImpl(c);
						item = getReplyUserInfoImpl(item, c);
						DbResult<RequestCommentInfoImpl> comments = commentProvider
								.getRequestComments(item.getId());
						item.setCommentCount(comments.getCount());
						// The caller's isTop value is stored on every item.
						item.setShouldTopDisplay(isTop);

						// 补全缺失的部门和角色信息
						if (Util.isNullOrEmpty(item.getDepartName())) {
							String[] rdinfo = roleProvider
									.getUserDepartAndRoleInfo(item.getUserId());
							// rdinfo[0] is used as the department and rdinfo[1] as the role.
							item.setDepartName(rdinfo[0]);
							item.setRoleName(rdinfo[1]);
						}

						result.addItem(item);
					}
				} finally {
					// Closing in finally releases the cursor even if a nested provider call
					// throws.
					close(c);
				}
			}
		});

		return result;
	}

	@Override
	public DbResult<RequestReplyInfoImpl> getRequestReplies(long requestId, int replyId,
			int isTop, int page, int size, boolean less, int isDel) {
		return null;
	}

	@Override
	public RequestReplyInfoImpl getRequestReplyAndUserById(int replyId) {
		Object[] formatstring = new Object[] {

		"requestotherreply", "users",
				"username", "avator",
				"sex", "userid",
				"uid", "id" };

		// Uses the same users join for a single id, so it returns null both when the id is absent
		// and when the author has no users row; only the first row is used.
		String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =?";
		sql = String.format(sql, formatstring);

		String[] args = new String[] { Integer.toString(replyId) };

		final IRequestCommentProvider commentProvider = DBHelper.getInstance()
				.getProvider(IRequestCommentProvider.class);
		final DbResult<RequestReplyInfoImpl> result = new DbResult<RequestReplyInfoImpl>(
				1, 1);
		rawQuery(sql, args, new Callback() {
			@Override
			public void callback(Cursor c) {
				try {
					if (c.moveToNext()) {
						RequestReplyInfoImpl item = getInfoImpl(c);
						item = getReplyUserInfoImpl(item, c);
						DbResult<RequestCommentInfoImpl> comments = commentProvider
								.getRequestComments(item.getId());
						item.setCommentCount(comments.getCount());
						result.addItem(item);
					}
				} finally {
					close(c);
				}
			}
		});

		if (result.getList().size() > 0)
			return result.getList().get(0);
		else
			return null;
	}

	@Override
	public List<Integer> getRequestReplyIdsBy(long requestId, int globalNo,
			int page) {
		List<Integer> rs = new ArrayList<Integer>();
		String where = String.format("%s=? and %s>=?", "requestid", "globalno");
		String[] whereArgs = new String[] { Long.toString(requestId),
				Integer.toString(globalNo) };
		String orderBy = "globalno ASC ";// 按全局序号升序
		// The last two arguments are 1 and page, where getRequestReplies(long,int,int) passes page
		// and size, so page acts as a row count: for example, page 10 returns the first ten ids
		// with globalno at or above globalNo.
		DbResult<RequestReplyInfoImpl> result = getDbResult(
				"requestotherreply", COLUMNS, where, whereArgs, null, null,
				orderBy, 1, page);
		if (result != null) {
			List<RequestReplyInfoImpl> res = result.getList();
			if (res != null) {
				for (RequestReplyInfoImpl ri : res) {
					rs.add(ri.getId());
				}
			}
		}
		return rs;
	}

	@Override
	public int deleteAllSameBaseIdReplies(int baseReplyId) {
		String where = String.format("%s=?", "baseid");
		String[] whereArgs = new String[] { Integer.toString(baseReplyId) };
		return delete("requestotherreply", where, whereArgs);
	}

	@Override
	public List<RequestReplyInfoImpl> getRequestReplies(String ids) {
		Object[] formatstring = new Object[] {

		"requestotherreply", "users",
				"username", "avator",
				"sex", "userid",
				"uid", "id",
				"id" };

		// Ids are split on commas, trimmed, and blanks are dropped, so "3, 5,,7" yields args
		// [3,5,7] and the placeholders "?,?,?".
		List<String> idList = new ArrayList<String>();
		if (ids != null) {
			for (String part : ids.split(",")) {
				String trimmed = part.trim();
				if (trimmed.length() > 0)
					idList.add(trimmed);
			}
		}
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < idList.size(); i++) {
			if (i > 0)
				placeholders.append(",");
			placeholders.append("?");
		}
		String[] args = idList.toArray(new String[idList.size()]);

		// %9$s resolves to id, so rows come back in descending id order; the DbResult built with
		// 1,1 only collects the list.
		String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s in ("
				+ placeholders.toString() + ") order by %9$s desc";
		sql = String.format(sql, formatstring);

		final IRequestCommentProvider commentProvider = DBHelper.getInstance()
				.getProvider(IRequestCommentProvider.class);
		final DbResult<RequestReplyInfoImpl> result = new DbResult<RequestReplyInfoImpl>(
				1, 1);
		rawQuery(sql, args, new Callback() {
			@Override
			public void callback(Cursor c) {
				try {
					while (c.moveToNext()) {
						RequestReplyInfoImpl item = getInfoImpl(c);
						item = getReplyUserInfoImpl(item, c);
						DbResult<RequestCommentInfoImpl> comments = commentProvider
								.getRequestComments(item.getId());
						item.setCommentCount(comments.getCount());
						result.addItem(item);
					}
				} finally {
					close(c);
				}
			}
		});
		return result.getList();
	}

	@Override
	public int[] getMaxReplyAndCommentId(long requestId) {
		// Slot 0 gets the largest reply id in requestreply for the request, and slot 1 gets the
		// largest comment id joined to those replies; a slot stays 0 if no row is read.
		final int[] n = new int[2];
		String sql = "select max(id) from requestreply where requestid='"
				+ requestId + "'";
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor c) {
				if (c.moveToNext()) {
					n[0] = c.getInt(0);
				}
			}
		});

		String sql2 = "select max(tc.id) from requestcomment tc,requestreply t where tc.replyid=t.id and requestid='"
				+ requestId + "'";
		super.rawQuery(sql2, null, new Callback() {
			@Override
			public void callback(Cursor c) {
				if (c.moveToNext()) {
					n[1] = c.getInt(0);
				}
			}
		});
		return n;
	}

	/**
	 * Returns 0 when the request has no rows.
	 */
	@Override
	public int getMaxReplyId(long requestId) {
		// The one-element array carries the aggregate out of the anonymous callback.
		final int[] n = new int[1];
		String sql = "select max(id) from requestotherreply where requestid='"
				+ requestId + "'";
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor c) {
				if (c.moveToNext()) {
					n[0] = c.getInt(0);
				}
			}
		});

		return n[0];
	}

	/**
	 * Returns 0 when the request has no rows.
	 */
	@Override
	public int getMinReplyId(long requestId) {
		final int[] n = new int[1];
		String sql = "select min(id) from requestotherreply where requestid='"
				+ requestId + "'";
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor c) {
				if (c.moveToNext()) {
					n[0] = c.getInt(0);
				}
			}
		});

		return n[0];
	}

	@Override
	public DbResult<RequestReplyInfoImpl> getRequestReplies(long requestId,
			int replyId) {
		return null;
	}

}
