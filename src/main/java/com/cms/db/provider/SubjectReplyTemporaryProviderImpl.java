/*
 * Stores reply rows for subjects in the community_temporary_subjectreply table and reads them back
 * as SubjectReplyInfoImpl objects. Writes map each reply through getContentValues. They then
 * upsert it by replyid inside a transaction, under a lock on the shared database object. Simple
 * reads use the COLUMNS projection with BaseProvider helpers, which map each row through
 * getInfoImpl. The richer reads join each reply to the users table on userid = uid, add user
 * fields via getReplyUserInfoImpl, and fill in a comment count from a SubjectCommentProviderImpl;
 * one of them also adds department and role names from the role provider. Min and max lookups run
 * raw SQL and pass their single result out of a callback through a one-element array.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IRoleProvider;
import com.cms.db.ISubjectCommentProvider;
import com.cms.db.ISubjectReplyProvider;
import com.cms.db.model.SubjectCommentInfoImpl;
import com.cms.db.model.SubjectReplyInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 临时表
 */
public class SubjectReplyTemporaryProviderImpl extends BaseProvider implements ISubjectReplyProvider {

	/**
	 * Projection for the single-table reads. Each name matches a key written by getContentValues
	 * and read by getInfoImpl, so a new column has to be added in all three places.
	 */
	private final static String[] COLUMNS = { "replyid", "subjectid", "userid", "systemmsg", "createdate", "attids", "globalno", "refids", "baseid", "topformid", "updatetime", "client", "istop", "isnew", "rootid", "isdel", "touser", "content", "gratuitymoney", "gratuitynumber", "agreement", "roleid" };

	@Override
	public boolean existsRequestReply(int id) {
		String selection = String.format("%s=?", "replyid");
		String[] selectionArgs = new String[] { Integer.toString(id) };
		return existsItem("community_temporary_subjectreply", selection, selectionArgs);
	}

	@Override
	public int updateRequestReply(SubjectReplyInfoImpl requestReply) {
		String whereClause = String.format("%s=?", "replyid");
		String[] whereArgs = new String[] { Integer.toString(requestReply.getReplyid()) };
		// Update first, and insert only when no row has this replyid, so the call works as an
		// upsert. After an insert, i holds the value returned by insertWithTransaction narrowed to
		// int, not a row count.
		int i = 0;
		SQLiteDatabase mDb = getDb();
		// Locking on the database object serialises this transaction with any other writer that
		// locks the same object.
		synchronized (mDb) {
			mDb.beginTransaction();
			try {
				ContentValues values = getContentValues(requestReply);
				i = updateWithTransaction(mDb, "community_temporary_subjectreply", whereClause, whereArgs, values);
				if (i == 0)
					i = (int) insertWithTransaction(mDb, "community_temporary_subjectreply", null, values);

				// Without this mark, endTransaction in the finally block rolls the change back, so
				// an exception before this line discards the write.
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
		}

		return i;
	}

	@Override
	public int updateRequestReplies(Collection<SubjectReplyInfoImpl> requestReplies) {
		int ret = 0;

		// Null or empty input returns 0 without opening a transaction.
		if (requestReplies == null || requestReplies.size() == 0)
			return ret;

		String whereClause = String.format("%s=?", "replyid");
		// One argument array is reused for every entry and refilled with each replyid before its
		// update.
		String[] whereArgs = new String[1];
		int i = 0;

		SQLiteDatabase mDb = getDb();
		synchronized (mDb) {
			// All entries share one transaction, so an exception on any entry rolls back the whole
			// batch.
			mDb.beginTransaction();
			try {
				for (SubjectReplyInfoImpl requestReply : requestReplies) {
					ContentValues values = getContentValues(requestReply);
					whereArgs[0] = Integer.toString(requestReply.getReplyid());
					i = updateWithTransaction(mDb, "community_temporary_subjectreply", whereClause, whereArgs, values);
					if (i == 0)
						i = (int) insertWithTransaction(mDb, "community_temporary_subjectreply", null, values);
					// ret counts entries whose update or insert gave a non-negative result. For
					// two replies where one updates a row and the other is inserted, ret is 2.
					if (i >= 0)
						ret++;
				}
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
		}

		return ret;
	}

	@Override
	public SubjectReplyInfoImpl getRequestReplyById(int id) {
		String selection = String.format("%s=?", "replyid");
		String[] selectionArgs = new String[] { Integer.toString(id) };
		return getSingleItem("community_temporary_subjectreply", COLUMNS, selection, selectionArgs, null, null, null);
	}

	@Override
	public DbResult<SubjectReplyInfoImpl> getRequestReplies(long requestId, int page, int size) {
		String selection = String.format("%s=?", "subjectid");
		String[] selectionArgs = new String[] { Long.toString(requestId) };
		// Highest globalno comes first, and page and size are handed to getDbResult for paging.
		String orderby = String.format("%s DESC", "globalno");
		return getDbResult("community_temporary_subjectreply", COLUMNS, selection, selectionArgs, null, null, orderby, page, size);
	}

	@Override
	public DbResult<SubjectReplyInfoImpl> getTopRequestReplies(long requestId) {
		// istop=1 is fixed in the SQL, so only the subject's pinned replies come back, and they
		// are not paged.
		String selection = String.format("%s=? and %s=1", "subjectid", "istop");
		String[] selectionArgs = new String[] { Long.toString(requestId) };
		String orderby = String.format("%s DESC", "globalno");
		return getDbResult("community_temporary_subjectreply", COLUMNS, selection, selectionArgs, null, null, orderby);
	}

	@Override
	public int deleteRequestReply(int id) {
		String whereClause = null;
		String[] whereArgs = null;
		// With id -1 the where clause and its arguments stay null, so delete gets no row filter at
		// all.
		if (id != -1) {
			whereClause = String.format("%s=?", "replyid");
			whereArgs = new String[] { Integer.toString(id) };
		}
		int i = delete("community_temporary_subjectreply", whereClause, whereArgs);
		return i;
	}

	@Override
	public int deleteRequestReplies(int... ids) {
		String whereClause = null;
		String[] whereArgs = null;
		// One id is bound as a parameter. Several are written into an IN list, so ids 4 and 9 give
		// "replyid  IN (4,9)". With no ids nothing is deleted.
		if (ids.length == 0) {
			return 0;
		}
		if (ids.length == 1) {
			whereClause = String.format("%s=?", "replyid");
			whereArgs = new String[] { Integer.toString(ids[0]) };
		} else if (ids.length > 1) {
			StringBuilder s = new StringBuilder(" IN (");
			for (int i = 0; i < ids.length; i++) {
				s.append(ids[i]);
				if (i < ids.length - 1) {
					s.append(",");
				}
			}
			s.append(")");
			whereClause = String.format("%s %s", "replyid", s.toString());
		}
		int i = delete("community_temporary_subjectreply", whereClause, whereArgs);
		return i;
	}

	@Override
	public int deleteAllSameBaseIdReplies(int baseReplyId) {
		// Removes every reply whose baseid equals the given id, whatever its subject.
		String whereClause = String.format("%s=?", "baseid");
		String[] whereArgs = new String[] { Integer.toString(baseReplyId) };
		int i = delete("community_temporary_subjectreply", whereClause, whereArgs);
		return i;
	}

	@Override
	public int deleteRequestReplies(long requestId) {
		String whereClause = String.format("%s=?", "subjectid");
		String[] whereArgs = new String[] { Long.toString(requestId) };
		int i = delete("community_temporary_subjectreply", whereClause, whereArgs);
		return i;
	}

	@Override
	public String getMaxReplyTime(long requestId) {
		String sql = "select max(createdate) from community_temporary_subjectreply where subjectid = " + requestId;
		// The one-element array carries the value out of the anonymous callback. It is returned as
		// null when the cursor yields no row.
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
		// Same shape as getMaxReplyTime but takes the earliest createdate; the holder array keeps
		// the maxTime name.
		String sql = "select min(createdate) from community_temporary_subjectreply where subjectid = " + requestId;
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
	public DbResult<SubjectReplyInfoImpl> getRequestReplies(long requestId, int replyId, int isTop, int page, int size, boolean isLessReplyId, int toUserId) {

		// Paging becomes SQLite's "limit offset,count": page 2 with size 20 gives "limit 20,20".
		// When both page and size are 0, no limit is added.
		String limit = null;
		if (page > 0 || size > 0)
			limit = String.format("%s,%s", (page - 1) * size, size);

		// Positional arguments for String.format. %1$s is the reply table and %2$s is users. %3$s
		// to %5$s are the user columns. %6$s and %7$s are the join keys. %8$s is subjectid, %10$s
		// is istop and %11$s is replyid. %9$s (globalno) is not referenced.
		Object[] fields = new Object[] { "community_temporary_subjectreply", "users", "username", "avator", "sex", "userid", "uid", "subjectid", "globalno", "istop", "replyid" };

		StringBuffer sqlBf = new StringBuffer();
		sqlBf.append("select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u");
		sqlBf.append(" where r.%6$s=u.%7$s and r.%8$s =? ");
		String orderby = " order by r.%11$s DESC ";
		// replyId acts as a cursor. With isLessReplyId, older replies below it are read newest
		// first; otherwise, newer replies above it are read oldest first.
		if (isLessReplyId) {
			sqlBf.append(" and r.%11$s<? ");
		} else {
			sqlBf.append(" and r.%11$s>? ");
			orderby = " order by r.%11$s ASC ";
		}

		// This placeholder comes after the subjectid and replyid ones, matching the third
		// selection argument built below.
		if (isTop != 0)
			sqlBf.append(" and r.%10$s=? ");

		// only replies addressed to the user, written by the user, or addressed to everyone
		if (toUserId != 0) {
			// toUserId is an int written straight into the text, and "%%" becomes "%" after
			// String.format. touser is wrapped in commas so that only whole ids match. For user 7,
			// touser "3,7" becomes ",3,7," and matches "%,7,%", while "17" does not.
			sqlBf.append(" and (((',' || r.touser || ',') like '%%," + toUserId + ",%%' or " + toUserId + " = r.userId or r.touser=0 )) ");
		}

		final String[] selectionArgs;
		if (isTop != 0) {
			// With an istop filter, the order switches to updatetime DESC, replacing the replyid
			// order chosen above.
			orderby = " order by r.updatetime DESC ";
			selectionArgs = new String[] { Long.toString(requestId), Integer.toString(replyId), Integer.toString(isTop) };
		} else {
			selectionArgs = new String[] { Long.toString(requestId), Integer.toString(replyId) };
		}

		sqlBf.append(orderby);
		sqlBf.append(limit == null ? "" : " limit " + limit);

		String sql = String.format(sqlBf.toString(), fields);

		// Inside the cursor loop, each row costs two more lookups: one for its comment count and
		// one for its department and role.
		IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);

		final ISubjectCommentProvider commentProvider = new SubjectCommentProviderImpl();

		final DbResult<SubjectReplyInfoImpl> result = new DbResult<SubjectReplyInfoImpl>(page, size);

		super.rawQuery(sql, selectionArgs, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				try {
					while (cursor.moveToNext()) {
						SubjectReplyInfoImpl replyInfoImpl = getInfoImpl(cursor);
						replyInfoImpl = getReplyUserInfoImpl(replyInfoImpl, cursor);
						DbResult<SubjectCommentInfoImpl> commentResultImpl = commentProvider.getRequestComments(replyInfoImpl.getReplyid());
						replyInfoImpl.setCommentCount(commentResultImpl.getCount());
						// Every row carries the isTop value the caller passed in.
						replyInfoImpl.setShouldTopDisplay(isTop);
						// rdinfo holds the department name at index 0 and the role name at index
						// 1.
						String[] rdinfo = roleProvider.getUserDepartAndRoleInfo(replyInfoImpl.getUserid());
						replyInfoImpl.setDepartName(rdinfo[0]);
						replyInfoImpl.setRoleName(rdinfo[1]);
						result.addItem(replyInfoImpl);
					}
				} finally {
					// The cursor is closed here even when mapping a row throws.
					close(cursor);
				}

			}
		});

		return result;
	}

	@Override
	public SubjectReplyInfoImpl getRequestReplyAndUserById(int id) {
		Object[] fields = new Object[] { "community_temporary_subjectreply", "users", "username", "avator", "sex", "userid", "uid", "replyid" };
		// This is an inner join, so a reply whose userid has no matching uid in users is not found
		// and the method returns null.
		String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u" + " where r.%6$s=u.%7$s and r.%8$s =?";
		sql = String.format(sql, fields);

		final String[] selectionArgs = new String[] { Integer.toString(id) };

		final ISubjectCommentProvider commentProvider = new SubjectCommentProviderImpl();

		final DbResult<SubjectReplyInfoImpl> result = new DbResult<SubjectReplyInfoImpl>(1, 1);

		super.rawQuery(sql, selectionArgs, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				try {
					if (cursor.moveToNext()) {
						SubjectReplyInfoImpl replyInfoImpl = getInfoImpl(cursor);
						replyInfoImpl = getReplyUserInfoImpl(replyInfoImpl, cursor);
						DbResult<SubjectCommentInfoImpl> commentResultImpl = commentProvider.getRequestComments(replyInfoImpl.getReplyid());
						replyInfoImpl.setCommentCount(commentResultImpl.getCount());
						result.addItem(replyInfoImpl);
					}
				} finally {
					close(cursor);
				}

			}
		});

		// Only the first row is used; null when nothing matched.
		return (result.getList().size() > 0 ? result.getList().get(0) : null);
	}

	@Override
	public List<Integer> getRequestReplyIdsBy(long requestId, int globalNo, int size) {
		List<Integer> rlist = new ArrayList<Integer>();
		// Returns up to size reply ids of the subject, starting at globalNo inclusive, in
		// ascending globalno order. It does this by reading page 1 of getDbResult.
		String selection = String.format("%s=? and %s>=?", "subjectid", "globalno");
		String[] selectionArgs = new String[] { Long.toString(requestId), Integer.toString(globalNo) };
		String orderby = "globalno" + " ASC ";
		DbResult<SubjectReplyInfoImpl> res = getDbResult("community_temporary_subjectreply", COLUMNS, selection, selectionArgs, null, null, orderby, 1, size);

		// A null result or list yields an empty list.
		if (res != null) {
			List<SubjectReplyInfoImpl> rrList = res.getList();
			if (rrList != null) {
				for (SubjectReplyInfoImpl m : rrList) {
					rlist.add(m.getReplyid());
				}
			}
		}
		return rlist;
	}

	@Override
	public List<SubjectReplyInfoImpl> getRequestReplies(String replyIds) {
		Object[] fields = new Object[] { "community_temporary_subjectreply", "users", "username", "avator", "sex", "userid", "uid", "replyid", "replyid" };
		// bind each id of the comma-separated list as a parameter
		String[] idArgs = replyIds == null ? new String[0] : replyIds.split(",");
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < idArgs.length; i++) {
			idArgs[i] = idArgs[i].trim();
			placeholders.append(i == 0 ? "?" : ",?");
		}
		// %9$s is the second replyid entry, so rows come back in descending replyid order.
		String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u" + " where r.%6$s=u.%7$s and r.%8$s in (" + placeholders + ") order by %9$s desc";
		sql = String.format(sql, fields);

		// 获取回复数量
		final ISubjectCommentProvider commentProvider = new SubjectCommentProviderImpl();
		// The page arguments 1,1 only set up the holder; every matching row is still added.
		final DbResult<SubjectReplyInfoImpl> result = new DbResult<SubjectReplyInfoImpl>(1, 1);

		super.rawQuery(sql, idArgs, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				try {
					while (cursor.moveToNext()) {

						SubjectReplyInfoImpl replyInfoImpl = getInfoImpl(cursor);
						replyInfoImpl = getReplyUserInfoImpl(replyInfoImpl, cursor);
						DbResult<SubjectCommentInfoImpl> commentResultImpl = commentProvider.getRequestComments(replyInfoImpl.getReplyid());
						replyInfoImpl.setCommentCount(commentResultImpl.getCount());
						result.addItem(replyInfoImpl);
					}
				} finally {
					close(cursor);
				}

			}
		});
		return result.getList();
	}

	@Override
	public int[] getMaxReplyAndCommentId(long requestId) {
		// n[0] is the largest replyid of the subject in this table. n[1] is the largest comment id
		// found by joining requestcomment to requestreply, with requestId quoted as a string.
		// Either one stays 0 when its query reads no row.
		final int[] n = new int[2];
		String sql = "select max(replyid) from community_temporary_subjectreply where subjectid = " + requestId;
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext())
					n[0] = cursor.getInt(0);
			}
		});
		String sql2 = "select max(tc.id) from requestcomment tc,requestreply t where tc.replyid=t.id and requestid='" + requestId + "'";
		super.rawQuery(sql2, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext())
					n[1] = cursor.getInt(0);
			}
		});
		return n;

	}

	@Override
	public int getMaxReplyId(long requestId) {
		final int[] n = new int[1];
		// n[0] stays 0 if the cursor yields no row.
		String sql = "select max(replyid) from community_temporary_subjectreply where subjectid = " + requestId;
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext())
					n[0] = cursor.getInt(0);
			}
		});
		return n[0];
	}

	@Override
	public int getMinReplyId(long requestId) {
		final int[] n = new int[1];
		// Same as getMaxReplyId but with min; n[0] stays 0 if no row is read.
		String sql = "select min(replyid) from community_temporary_subjectreply where subjectid = " + requestId;
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext())
					n[0] = cursor.getInt(0);
			}
		});
		return n[0];
	}

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		// The cast means only a SubjectReplyInfoImpl may be passed; any other type throws
		// ClassCastException.
		SubjectReplyInfoImpl requestReply = (SubjectReplyInfoImpl) t;
		values.put("replyid", requestReply.getReplyid());
		values.put("subjectid", requestReply.getSubjectid());
		values.put("userid", requestReply.getUserid());
		values.put("systemmsg", requestReply.getSystemmsg());
		values.put("createdate", requestReply.getCreatedate());
		values.put("attids", requestReply.getAttids());
		values.put("globalno", requestReply.getGlobalno());
		values.put("refids", requestReply.getRefids());
		values.put("baseid", requestReply.getBaseid());
		values.put("topformid", requestReply.getTopformid());
		values.put("updatetime", requestReply.getUpdatetime());
		values.put("client", requestReply.getClient());
		values.put("istop", requestReply.getIstop());
		values.put("isnew", requestReply.getIsnew());
		values.put("rootid", requestReply.getRootid());
		values.put("isdel", requestReply.getIsdel());
		values.put("content", requestReply.getContent());
		// The touser column stores the string from getToUsers, which the touser filter in
		// getRequestReplies treats as a comma-separated id list.
		values.put("touser", requestReply.getToUsers());
		// The last four values are read from fields directly rather than through getters.
		values.put("gratuitymoney", requestReply.gratuitymoney);
		values.put("gratuitynumber", requestReply.gratuitynumber);
		values.put("agreement", requestReply.agreement);
		values.put("roleid", requestReply.roleid);
		return values;
	}

	@Override
	protected SubjectReplyInfoImpl getInfoImpl(Cursor cursor) {
		SubjectReplyInfoImpl requestReplyInfo = new SubjectReplyInfoImpl();
		requestReplyInfo.setReplyid(cursor.getInt("replyid"));
		// subjectid is read as an int, although the queries bind it as a long.
		requestReplyInfo.setSubjectid(cursor.getInt("subjectid"));
		requestReplyInfo.setUserid(cursor.getInt("userid"));
		requestReplyInfo.setSystemmsg(cursor.getString("systemmsg"));
		requestReplyInfo.setCreatedate(cursor.getString("createdate"));
		requestReplyInfo.setAttids(cursor.getString("attids"));
		requestReplyInfo.setGlobalno(cursor.getInt("globalno"));
		requestReplyInfo.setRefids(cursor.getString("refids"));
		requestReplyInfo.setBaseid(cursor.getInt("baseid"));
		requestReplyInfo.setTopformid(cursor.getInt("topformid"));
		requestReplyInfo.setUpdatetime(cursor.getString("updatetime"));
		requestReplyInfo.setClient(cursor.getInt("client"));
		requestReplyInfo.setIstop(cursor.getInt("istop"));
		requestReplyInfo.setIsnew(cursor.getInt("isnew"));
		requestReplyInfo.setRootid(cursor.getInt("rootid"));
		requestReplyInfo.setIsdel(cursor.getInt("isdel"));
		requestReplyInfo.setContent(cursor.getString("content"));
		requestReplyInfo.setToUsers(cursor.getString("touser"));
		requestReplyInfo.gratuitymoney = cursor.getInt("gratuitymoney");
		requestReplyInfo.gratuitynumber = cursor.getInt("gratuitynumber");
		requestReplyInfo.agreement = cursor.getInt("agreement");
		requestReplyInfo.roleid=cursor.getInt("roleid");
		return requestReplyInfo;
	}

	/** Fills the joined user columns into the reply. */
	public SubjectReplyInfoImpl getReplyUserInfoImpl(SubjectReplyInfoImpl replyInfoImpl, Cursor cursor) {
		// The cursor must carry the username, avator and sex columns, which only the joined
		// queries select.
		replyInfoImpl.setUsername(cursor.getString("username"));
		replyInfoImpl.setAvatar(cursor.getString("avator"));
		replyInfoImpl.setSex(cursor.getInt("sex"));
		return replyInfoImpl;
	}

}
