/*
 * Maps rows of the requestreply table to and from RequestReplyInfoImpl and serves the reads,
 * upserts and deletes callers need for replies. getContentValues and getInfoImpl convert one way
 * each, and getReplyUserInfoImpl adds the author columns that only the joins with the users table
 * return. Writes hold the database object's lock inside a transaction, updating by id and
 * inserting when nothing matched. The join readers also count each reply's comments through the
 * comment provider, and the list queries fill in department and role from the role provider when
 * the row has none.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IRequestCommentProvider;
import com.cms.db.IRequestReplyProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.model.RequestCommentInfoImpl;
import com.cms.db.model.RequestReplyInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class RequestReplyProviderImpl extends BaseProvider implements
		IRequestReplyProvider {

	/**
	 * Column list passed to getSingleItem and getDbResult for the plain table reads; it includes
	 * mediaid, which neither converter below writes or reads.
	 */
	private final static String[] COLUMNS = { "attids",
			"baseid", "content",
			"globalno", "id",
			"istop", "mediaid",
			"refcontent", "refids",
			"replytime", "requestid",
			"userid", "updatetime",
			"client", "gratuitymoney", "gratuitynumber",
			"agreement", "isdelete", "rolename", "departname" };

	/**
	 * Builds the values used for both update and insert, so id is written too and an update by id
	 * rewrites it with the same value. The entity must be a RequestReplyInfoImpl or the cast
	 * throws ClassCastException. mediaid is never put, so an update leaves that column as stored
	 * and an insert does not set it.
	 */
	@Override
	protected <T> ContentValues getContentValues(T entity) {
		ContentValues cv = new ContentValues();
		RequestReplyInfoImpl entity1 = (RequestReplyInfoImpl) entity;

		cv.put("attids", entity1.getAttIds());
		cv.put("baseid", entity1.getBaseId());
		cv.put("content", entity1.getContent());
		cv.put("globalno", entity1.getGlobalNo());
		cv.put("id", entity1.getId());
		cv.put("istop", entity1.getIsTop());
		cv.put("refcontent", entity1.getRefContent());
		cv.put("refids", entity1.getRefIds());
		cv.put("replytime", entity1.getReplyTime());
		cv.put("requestid", entity1.getRequestId());
		cv.put("userid", entity1.getUserId());
		cv.put("updatetime", entity1.getUpdateTime());
		cv.put("client", entity1.getClient());
		cv.put("gratuitymoney", entity1.gratuitymoney);
		cv.put("gratuitynumber", entity1.gratuitynumber);
		cv.put("agreement", entity1.agreement);
		cv.put("isdelete", entity1.getIsDel());
		cv.put("rolename", entity1.getRoleName());
		cv.put("departname", entity1.getDepartName());

		return cv;
	}

	/**
	 * Reads the row at the cursor's current position, which the caller has already moved to. Only
	 * requestreply columns are read, so it serves both the plain COLUMNS reads and the r.* joins,
	 * whose user columns are handled by getReplyUserInfoImpl.
	 */
	@Override
	protected RequestReplyInfoImpl getInfoImpl(Cursor c) {
		RequestReplyInfoImpl info = new RequestReplyInfoImpl();
		info.setAttIds(c.getString("attids"));
		info.setBaseId(c.getInt("baseid"));
		info.setContent(c.getString("content"));
		info.setGlobalNo(c.getInt("globalno"));
		info.setId(c.getInt("id"));
		info.setIsTop(c.getInt("istop"));
		info.setRefContent(c.getString("refcontent"));
		info.setRefIds(c.getString("refids"));
		info.setReplyTime(c.getString("replytime"));
		info.setRequestId(c.getLong("requestid"));
		info.setUserId(c.getInt("userid"));
		info.setUpdateTime(c.getString("updatetime"));
		info.setClient(c.getInt("client"));

		info.gratuitymoney = c.getInt("gratuitymoney");
		info.gratuitynumber = c.getInt("gratuitynumber");
		info.agreement = c.getInt("agreement");
		info.setIsDel(c.getInt("isdelete"));
		info.setRoleName(c.getString("rolename"));
		info.setDepartName(c.getString("departname"));

		return info;
	}

	/**
	 * Adds author data to an info built from the same row and returns that same object. It only
	 * works on cursors from the joins below, which select u.username, u.avator and u.sex; the
	 * avator column is stored as the avatar.
	 */
	public RequestReplyInfoImpl getReplyUserInfoImpl(RequestReplyInfoImpl info,
			Cursor c) {
		info.setUsername(c.getString("username"));
		info.setAvatar(c.getString("avator"));
		info.setSex(c.getInt("sex"));
		return info;
	}

	@Override
	public boolean existsRequestReply(int replyId) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = { Integer.toString(replyId) };
		return existsItem("requestreply", selection, selectionArgs);
	}

	@Override
	public int updateRequestReply(RequestReplyInfoImpl info) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = { Integer.toString(info.getId()) };

		SQLiteDatabase db = this.getDb();

		// Locking the shared db object and running both statements in one transaction keeps the
		// update-then-insert pair atomic. If anything throws before setTransactionSuccessful,
		// endTransaction in the finally block rolls the work back.
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues cv = getContentValues(info);

				int affectedRowCount = this.updateWithTransaction(db,
						"requestreply", whereClause, whereArgs, cv);
				// No row has this id yet, so the same values are inserted. The method then returns
				// insertWithTransaction's result cast to int rather than a row count.
				if (affectedRowCount == 0) {
					affectedRowCount = (int) this.insertWithTransaction(db,
							"requestreply", null, cv);
				}
				db.setTransactionSuccessful();
				return affectedRowCount;
			} finally {
				db.endTransaction();
			}
		}
	}

	@Override
	public int updateRequestReplies(Collection<RequestReplyInfoImpl> collection) {
		int count = 0;

		// Null or empty input returns 0 without opening a transaction.
		if (collection == null || collection.size() == 0) {
			return count;
		}

		String whereClause = String.format("%s=?", "id");
		// One argument array is reused for every entry; its single slot is overwritten with that
		// entry's id before each update.
		String[] whereArgs = new String[1];

		SQLiteDatabase db = this.getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (RequestReplyInfoImpl entry : collection) {
					ContentValues cv = getContentValues(entry);
					whereArgs[0] = Integer.toString(entry.getId());

					int affectedRowCount = this.updateWithTransaction(db,
							"requestreply", whereClause, whereArgs, cv);
					if (affectedRowCount == 0) {
						affectedRowCount = (int) this.insertWithTransaction(db,
								"requestreply", null, cv);
					}
					// Counts each entry whose update or fallback insert gave a non-negative
					// result. Because all entries share one transaction, an exception on any entry
					// rolls back every entry, not only that one.
					if (affectedRowCount >= 0) {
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
	public RequestReplyInfoImpl getRequestReplyById(int replyId) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = { Integer.toString(replyId) };
		// Plain table read with no join, so username, avatar, sex and comment count stay unset on
		// the result.
		return (RequestReplyInfoImpl) getSingleItem("requestreply",
				COLUMNS, selection, selectionArgs, null, null, null);
	}

	@Override
	public DbResult<RequestReplyInfoImpl> getRequestReplies(long requestId,
			int pageIndex, int pageSize) {
		String selection = String.format("%s=?",
				"requestid");
		String[] selectionArgs = { Long.toString(requestId) };
		// Newest first by globalno, with pageIndex and pageSize handed to getDbResult for paging.
		String orderBy = String.format("%s DESC",
				"globalno");

		return getDbResult("requestreply", COLUMNS, selection,
				selectionArgs, null, null, orderBy, pageIndex, pageSize);
	}

	@Override
	public DbResult<RequestReplyInfoImpl> getTopRequestReplies(long requestId) {
		// istop is matched against the literal 1, and this getDbResult overload takes no page
		// arguments, so every top reply of the request is returned.
		String selection = String.format("%s=? and %s=1",
				"requestid", "istop");
		String[] selectionArgs = { Long.toString(requestId) };
		String orderBy = String.format("%s DESC",
				"globalno");

		return getDbResult("requestreply", COLUMNS, selection,
				selectionArgs, null, null, orderBy);
	}

	@Override
	public int deleteRequestReply(int replyId) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = { Integer.toString(replyId) };

		return delete("requestreply", whereClause, whereArgs);

	}

	@Override
	public int deleteRequestReplies(int... replyIds) {
		// An empty id list returns 0 before any delete is built.
		if (replyIds.length == 0) {
			return 0;
		}
		String whereClause = null;
		String[] whereArgs = null;

		if (replyIds.length == 1) {
			whereClause = String.format("%s=?", "id");
			whereArgs = new String[] { Integer.toString(replyIds[0]) };
		} else if (replyIds.length > 1) {
			// With several ids the numbers are written straight into an IN list and whereArgs
			// stays null. For ids {3, 8, 9} the clause becomes "id  IN (3,8,9)"; only int values
			// can reach the text.
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < replyIds.length; i++) {
				sb.append(replyIds[i]);
				if (i < replyIds.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			whereClause = String.format("%s %s", "id",
					sb.toString());

		}

		return delete("requestreply", whereClause, whereArgs);
	}

	@Override
	public int deleteRequestReplies(long requestId) {
		String whereClause = String.format("%s=?",
				"requestid");
		String[] whereArgs = { Long.toString(requestId) };

		return delete("requestreply", whereClause, whereArgs);
	}

	@Override
	public String getMaxReplyTime(long requestId) {
		// A one-element array lets the anonymous callback hand back its result, since it can only
		// capture effectively final locals. max compares the stored replytime text, so the result
		// is the latest time only if those strings sort in time order; with no replies the single
		// row holds NULL.
		final String[] maxTime = { null };
		String sql = "select max(replytime) from requestreply where requestid = "
				+ requestId;
		super.rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					maxTime[0] = cursor.getString(0);
				}
			}
		});
		return maxTime[0];
	}

	@Override
	public String getMinReplyTime(long requestId) {
		// Mirror of getMaxReplyTime that returns the smallest stored replytime text, or null when
		// the request has none.
		final String[] maxTime = { null };
		String sql = "select min(replytime) from requestreply where requestid = "
				+ requestId;
		super.rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					maxTime[0] = cursor.getString(0);
				}
			}
		});

		return maxTime[0];
	}

	@Override
	public DbResult<RequestReplyInfoImpl> getRequestReplies(final long requestId,
			final int replyId, final int isTop, int pageIndex, int pageSize,
			final boolean isLessReplyId) {
		// Offset is (pageIndex - 1) * pageSize; pageIndex 3 with pageSize 20 gives "40,20",
		// skipping 40 rows and returning 20. When both are 0 no limit is added.
		String limit = null;
		if (pageIndex > 0 || pageSize > 0) {
			limit = String.format("%s,%s", (pageIndex - 1) * pageSize, pageSize);
		}

		// Arguments for the %n$s markers below. Each marker number is one more than the index
		// noted beside its name, so %1$s is requestreply, %8$s is requestid and %11$s is id. Names
		// are formatted into the text, while values go through ? placeholders.
		Object[] fields = { "requestreply", "users",
				"username" /* 2 */, "avator" /* 3 */,
				"sex" /* 4 */, "userid" /* 5 */,
				"uid" /* 6 */, "requestid" /* 7 */,
				"globalno" /* 8 */,
				"istop" /* 9 */, "id" /* 10 */ };

		StringBuffer sb = new StringBuffer();
		// The join keeps only replies whose userid matches a uid in users; replies by users
		// missing from that table are not returned.
		sb.append("select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =? ");
		String sql = null;
		String orderBy = " order by r.%11$s DESC ";

		// true walks back from replyId (id < replyId, newest first) and false walks forward (id >
		// replyId, oldest first). Either way the rows nearest replyId come first, and the limit
		// keeps those.
		if (isLessReplyId) {
			sb.append(" and r.%11$s<? ");
		} else {

			sb.append(" and r.%11$s>? ");

			orderBy = " order by r.%11$s ASC ";
		}

		// A non-zero isTop adds an istop match and, below, replaces either id ordering with
		// updatetime DESC.
		if (isTop != 0) {
			sb.append(" and r.%10$s=? ");
		}

		String[] selectionArgs;
		// Argument order must follow the order the ? markers were appended: requestid, then
		// replyId, then isTop only when its clause was added.
		if (isTop != 0) {
			orderBy = " order by r.updatetime DESC ";

			selectionArgs = new String[] { Long.toString(requestId),
					Integer.toString(replyId), Integer.toString(isTop) };
		} else {
			selectionArgs = new String[] { Long.toString(requestId),
					Integer.toString(replyId) };
		}

		sb.append(orderBy);
		sb.append(limit == null ? "" : " limit " + limit);

		sql = sb.toString();

		sql = String.format(sql, fields);

		// Both providers are fetched once and then used for every row inside the callback.
		final IRoleProvider roleProvider = DBHelper.getInstance().getProvider(
				IRoleProvider.class);
		final IRequestCommentProvider commentProvider = DBHelper.getInstance()
				.getProvider(IRequestCommentProvider.class);
		final DbResult<RequestReplyInfoImpl> result = new DbResult<RequestReplyInfoImpl>(
				pageIndex, pageSize);
		this.rawQuery(sql, selectionArgs, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				try {
					while (cursor.moveToNext()) {
						RequestReplyInfoImpl info = getInfoImpl(cursor);
						// Each row runs one comment query just to take its count. shouldTopDisplay
						// receives the requested isTop, not the row's own istop value.
						info = getReplyUserInfoImpl(info, cursor);
						DbResult<RequestCommentInfoImpl> comments = commentProvider
								.getRequestComments(info.getId());
						info.setCommentCount(comments.getCount());

						info.setShouldTopDisplay(isTop);

						// When the row has no department, the role provider supplies department at
						// index 0 and role at index 1.
						if (Util.isNullOrEmpty(info.getDepartName())) {
							String[] rdinfo = roleProvider
									.getUserDepartAndRoleInfo(info.getUserId());
							info.setDepartName(rdinfo[0]);
							info.setRoleName(rdinfo[1]);
						}

						result.addItem(info);
					}
				} finally {
					// Closing in finally releases the cursor even if a per-row lookup throws part
					// way through.
					close(cursor);
				}
			}
		});

		return result;
	}

	/**
	 * Same query as the six-argument overload, with one more filter, isdelete = isDel, always
	 * appended.
	 */
	@Override
	public DbResult<RequestReplyInfoImpl> getRequestReplies(
			final long requestId, final int replyId, final int isTop,
			int pageIndex, int pageSize, final boolean isLessReplyId,
			int isDel) {

		String limit = null;
		if (pageIndex > 0 || pageSize > 0) {
			limit = String.format("%s,%s", (pageIndex - 1) * pageSize, pageSize);
		}

		Object[] fields = { "requestreply", "users",
				"username" /* 2 */, "avator" /* 3 */,
				"sex" /* 4 */, "userid" /* 5 */,
				"uid" /* 6 */, "requestid" /* 7 */,
				"globalno" /* 8 */,
				"istop" /* 9 */, "id" /* 10 */,
				"isdelete" /* 11 */};

		StringBuffer sb = new StringBuffer();
		sb.append("select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =? ");
		String sql = null;
		String orderBy = " order by r.%11$s DESC ";

		if (isLessReplyId) {
			sb.append(" and r.%11$s<? ");
		} else {

			sb.append(" and r.%11$s>? ");

			orderBy = " order by r.%11$s ASC ";
		}

		if (isTop != 0) {
			sb.append(" and r.%10$s=? ");
		}
		// This placeholder is always the last one in the text, so isDel is the last value in both
		// argument arrays below.
		sb.append(" and r.%12$s=? ");

		String[] selectionArgs;
		if (isTop != 0) {
			orderBy = " order by r.updatetime DESC ";

			selectionArgs = new String[] { Long.toString(requestId),
					Integer.toString(replyId), Integer.toString(isTop),
					Integer.toString(isDel) };
		} else {
			selectionArgs = new String[] { Long.toString(requestId),
					Integer.toString(replyId), Integer.toString(isDel) };
		}

		sb.append(orderBy);
		sb.append(limit == null ? "" : " limit " + limit);

		sql = sb.toString();

		sql = String.format(sql, fields);

		final IRoleProvider roleProvider = DBHelper.getInstance().getProvider(
				IRoleProvider.class);
		final IRequestCommentProvider commentProvider = DBHelper.getInstance()
				.getProvider(IRequestCommentProvider.class);
		final DbResult<RequestReplyInfoImpl> result = new DbResult<RequestReplyInfoImpl>(
				pageIndex, pageSize);
		this.rawQuery(sql, selectionArgs, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				try {
					while (cursor.moveToNext()) {
						RequestReplyInfoImpl info = getInfoImpl(cursor);
						info = getReplyUserInfoImpl(info, cursor);
						DbResult<RequestCommentInfoImpl> comments = commentProvider
								.getRequestComments(info.getId());
						info.setCommentCount(comments.getCount());

						info.setShouldTopDisplay(isTop);
						if (Util.isNullOrEmpty(info.getDepartName())) {
							String[] rdinfo = roleProvider
									.getUserDepartAndRoleInfo(info.getUserId());
							info.setDepartName(rdinfo[0]);
							info.setRoleName(rdinfo[1]);
						}

						result.addItem(info);
					}
				} finally {
					close(cursor);
				}
			}
		});

		return result;
	}

	/**
	 * Reads a single reply joined with its author, plus its comment count. It returns null when no
	 * id matches or the author has no users row, and, unlike the list queries, it does not
	 * back-fill department and role.
	 */
	@Override
	public RequestReplyInfoImpl getRequestReplyAndUserById(int replyId) {
		Object[] fields = { "requestreply", "users",
				"username" /* 2 */, "avator" /* 3 */,
				"sex" /* 4 */, "userid" /* 5 */,
				"uid" /* 6 */, "id" /* 7 */ };

		String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =?";
		sql = String.format(sql, fields);

		String[] selectionArgs = { Integer.toString(replyId) };

		final IRequestCommentProvider commentProvider = DBHelper.getInstance()
				.getProvider(IRequestCommentProvider.class);
		// The DbResult only collects the one row the callback reads; its page values 1, 1 are not
		// used for the query.
		final DbResult<RequestReplyInfoImpl> result = new DbResult<RequestReplyInfoImpl>(
				1, 1);
		this.rawQuery(sql, selectionArgs, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				try {
					if (cursor.moveToNext()) {
						RequestReplyInfoImpl info = getInfoImpl(cursor);
						info = getReplyUserInfoImpl(info, cursor);
						DbResult<RequestCommentInfoImpl> comments = commentProvider
								.getRequestComments(info.getId());
						info.setCommentCount(comments.getCount());

						result.addItem(info);
					}
				} finally {
					close(cursor);
				}
			}
		});

		return result.getList().size() > 0 ? result.getList().get(0) : null;
	}

	@Override
	public List<Integer> getRequestReplyIdsBy(long requestId, int replyGlobalNo,
			int pageSize) {
		// Returns ids of up to pageSize replies whose globalno is at or below replyGlobalNo,
		// newest first, from the first page only. With global numbers 10 down to 1, replyGlobalNo
		// 7 and pageSize 3, it gives the ids of the rows numbered 7, 6 and 5.
		ArrayList<Integer> ids = new ArrayList<Integer>();

		String selection = String.format("%s=? and %s<=?",
				"requestid",
				"globalno");
		String[] selectionArgs = { Long.toString(requestId),
				Integer.toString(replyGlobalNo) };
		String orderBy = "globalno DESC ";

		DbResult<RequestReplyInfoImpl> result = getDbResult("requestreply",
				COLUMNS, selection, selectionArgs, null, null, orderBy, 1,
				pageSize);
		// A null result or list yields an empty list, never null.
		if (result != null) {
			List<RequestReplyInfoImpl> replies = result.getList();
			if (replies != null) {
				for (RequestReplyInfoImpl ri : replies) {
					ids.add(ri.getId());
				}
			}
		}

		return ids;
	}

	@Override
	public int deleteAllSameBaseIdReplies(int baseReplyId) {
		// Deletes every reply whose baseid column equals the argument and returns delete's count.
		String whereClause = String.format("%s=?", "baseid");
		String[] whereArgs = { Integer.toString(baseReplyId) };

		return delete("requestreply", whereClause, whereArgs);
	}

	@Override
	public List<RequestReplyInfoImpl> getRequestReplies(String ids) {
		// %8$s and %9$s both name id: the first filters on the parsed list and the second orders
		// the result by id, descending.
		Object[] fields = { "requestreply", "users",
				"username" /* 2 */, "avator" /* 3 */,
				"sex" /* 4 */, "userid" /* 5 */,
				"uid" /* 6 */, "id" /* 7 */,
				"id" /* 8 */};

		List<String> idArgs = new ArrayList<String>();
		StringBuilder placeholders = new StringBuilder();
		// Builds one ? per non-blank comma-separated part, so " 5, ,7" gives "?,?" with arguments
		// "5" and "7". Integer.parseInt throws NumberFormatException on a non-numeric part, and
		// reformatting turns "007" into "7". A null string adds no placeholders.
		if (ids != null) {
			for (String part : ids.split(",")) {
				String trimmed = part.trim();
				if (trimmed.length() == 0) {
					continue;
				}
				if (placeholders.length() > 0) {
					placeholders.append(",");
				}
				placeholders.append("?");
				idArgs.add(Integer.toString(Integer.parseInt(trimmed)));
			}
		}

		String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s in ("
				+ placeholders.toString() + ") order by %9$s desc";
		sql = String.format(sql, fields);
		String[] selectionArgs = idArgs.toArray(new String[idArgs.size()]);

		final IRequestCommentProvider commentProvider = DBHelper.getInstance()
				.getProvider(IRequestCommentProvider.class);
		final DbResult<RequestReplyInfoImpl> result = new DbResult<RequestReplyInfoImpl>(
				1, 1);
		this.rawQuery(sql, selectionArgs, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				try {
					while (cursor.moveToNext()) {
						RequestReplyInfoImpl info = getInfoImpl(cursor);
						info = getReplyUserInfoImpl(info, cursor);
						DbResult<RequestCommentInfoImpl> comments = commentProvider
								.getRequestComments(info.getId());
						info.setCommentCount(comments.getCount());

						result.addItem(info);
					}
				} finally {
					close(cursor);
				}
			}
		});

		// Ids that do not match a reply, or whose author is absent from users, are simply left out
		// of the list.
		return result.getList();
	}

	@Override
	public int[] getMaxReplyAndCommentId(long requestId) {
		// n[0] gets the largest reply id of the request. n[1] gets the largest comment id among
		// comments linked by replyid to that request's replies. Each slot stays 0 unless its
		// callback reads a row.
		final int[] n = new int[2];
		String sql = "select max(id) from requestreply where requestid='"
				+ requestId + "'";
		super.rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					n[0] = cursor.getInt(0);
				}
			}
		});

		String sql2 = "select max(tc.id) from requestcomment tc,requestreply t where tc.replyid=t.id and requestid='"
				+ requestId + "'";
		super.rawQuery(sql2, null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					n[1] = cursor.getInt(0);
				}
			}
		});

		return n;
	}

	@Override
	public int getMaxReplyId(long requestId) {
		// Same reply query as the first half of getMaxReplyAndCommentId; n[0] starts at 0 and is
		// only overwritten when the callback reads a row.
		final int[] n = new int[1];
		String sql = "select max(id) from requestreply where requestid='"
				+ requestId + "'";
		super.rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					n[0] = cursor.getInt(0);
				}
			}
		});

		return n[0];
	}

	@Override
	public int getMinReplyId(long requestId) {
		// Smallest reply id of the request, read the same way as getMaxReplyId.
		final int[] n = new int[1];
		String sql = "select min(id) from requestreply where requestid='"
				+ requestId + "'";
		super.rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					n[0] = cursor.getInt(0);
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
