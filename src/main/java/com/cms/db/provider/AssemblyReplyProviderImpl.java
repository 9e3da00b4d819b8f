/*
 * Stores reply records for a procedure in the "assemblyreply" table and reads them back, alone or
 * joined with their authors from "users". getContentValues and getInfoImpl convert between a reply
 * object and a row, and the inherited BaseProvider helpers (getDbResult, getSingleItem, delete,
 * existsItem) rely on them. Writes lock the shared database object and run update-then-insert
 * inside one transaction. The joined reads add author fields, then run a comment query per row for
 * the comment count; one of them also asks the role provider for department and role names. The
 * aggregate reads pass a callback to rawQuery and return the value through a one-element array,
 * since the anonymous callback can only capture final locals.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IAssemblyReplyProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.model.AssemblyCommentInfoImpl;
import com.cms.db.model.AssemblyReplyInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class AssemblyReplyProviderImpl extends BaseProvider implements
		IAssemblyReplyProvider {
	/**
	 * Projection for the BaseProvider-backed reads; getInfoImpl then reads its columns from the
	 * cursor by name.
	 */
	private static final String[] COLUMNS = new String[] { "attids", "baseid",
			"content", "globalno", "id", "istop", "mediaid", "refcontent",
			"refids", "replytime", "procedureid", "userid", "updatetime",
			"client" };

	/**
	 * The generic argument is cast, so callers must pass an AssemblyReplyInfoImpl or get a
	 * ClassCastException. The id is included, so the fallback insert in the update methods stores
	 * the row under the same id it was looked up by.
	 */
	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues cv = new ContentValues();
		AssemblyReplyInfoImpl data = (AssemblyReplyInfoImpl) t;
		cv.put("attids", data.getAttIds());
		cv.put("baseid", data.getBaseId());
		cv.put("content", data.getContent());
		cv.put("globalno", data.getGlobalNo());
		cv.put("id", data.getId());
		cv.put("istop", data.getIsTop());
		cv.put("refcontent", data.getRefContent());
		cv.put("refids", data.getRefIds());
		cv.put("replytime", data.getReplyTime());
		cv.put("procedureid", data.getProcedureid());
		cv.put("userid", data.getUserId());
		cv.put("updatetime", data.getUpdateTime());
		cv.put("client", data.getClient());
		return cv;
	}

	/**
	 * Reads the row the cursor is already on and never moves it, so callers must position the
	 * cursor first.
	 */
	@Override
	protected AssemblyReplyInfoImpl getInfoImpl(Cursor c) {
		AssemblyReplyInfoImpl data = new AssemblyReplyInfoImpl();
		data.setAttIds(c.getString("attids"));
		data.setBaseId(c.getInt("baseid"));
		data.setContent(c.getString("content"));
		data.setGlobalNo(c.getInt("globalno"));
		data.setId(c.getInt("id"));
		data.setIsTop(c.getInt("istop"));
		data.setRefContent(c.getString("refcontent"));
		data.setRefIds(c.getString("refids"));
		data.setReplyTime(c.getString("replytime"));
		data.setProcedureid(c.getLong("procedureid"));
		data.setUserId(c.getInt("userid"));
		data.setUpdateTime(c.getString("updatetime"));
		data.setClient(c.getInt("client"));
		return data;
	}

	/**
	 * Copies the author columns onto the given reply and returns that same object. It only works
	 * on cursors from the joined queries, because the plain COLUMNS reads do not select username,
	 * avator or sex.
	 */
	public AssemblyReplyInfoImpl getReplyUserInfoImpl(
			AssemblyReplyInfoImpl replyuserImpl, Cursor c) {
		replyuserImpl.setUsername(c.getString("username"));
		replyuserImpl.setAvatar(c.getString("avator"));
		replyuserImpl.setSex(c.getInt("sex"));
		return replyuserImpl;
	}

	@Override
	public boolean existsRequestReply(int id) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(id) };
		return existsItem("assemblyreply", whereClause, whereArgs);
	}

	/**
	 * Upsert by id: it updates the matching row and, if none matched, inserts the same values. It
	 * returns the update count or the cast insert result. Locking db serializes this with other
	 * writers that lock the same object, and endTransaction in finally rolls everything back if a
	 * step throws before setTransactionSuccessful.
	 */
	@Override
	public int updateRequestReply(AssemblyReplyInfoImpl requestReply) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(requestReply
				.getId()) };
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues cv = getContentValues(requestReply);
				int n = updateWithTransaction(db, "assemblyreply",
						whereClause, whereArgs, cv);
				if (n == 0) {
					n = (int) insertWithTransaction(db, "assemblyreply",
							null, cv);
				}
				db.setTransactionSuccessful();
				return n;
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Runs one transaction for the whole batch, so an exception on any element rolls back all of
	 * them. The single-slot whereArgs array is refilled for each element. The result counts the
	 * elements whose update or insert returned zero or more.
	 */
	@Override
	public int updateRequestReplies(
			Collection<AssemblyReplyInfoImpl> requestReplies) {
		if (requestReplies == null || requestReplies.size() == 0) {
			return 0;
		}
		int n = 0;
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[1];
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (AssemblyReplyInfoImpl e : requestReplies) {
					ContentValues cv = getContentValues(e);
					whereArgs[0] = Integer.toString(e.getId());
					int a = updateWithTransaction(db, "assemblyreply",
							whereClause, whereArgs, cv);
					if (a == 0) {
						a = (int) insertWithTransaction(db,
								"assemblyreply", null, cv);
					}
					if (a >= 0) {
						n++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return n;
	}

	@Override
	public AssemblyReplyInfoImpl getRequestReplyById(int id) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(id) };
		return (AssemblyReplyInfoImpl) getSingleItem("assemblyreply", COLUMNS, selection,
				selectionArgs, null, null, null);
	}

	/**
	 * Pages through one procedure's replies with the highest globalno first; page and size go to
	 * getDbResult's paging.
	 */
	@Override
	public DbResult<AssemblyReplyInfoImpl> getRequestReplies(long requestId,
			int page, int size) {

		String selection = String.format("%s=?", "procedureid");

		String[] selectionArgs = new String[] { Long.toString(requestId) };
		String orderBy2 = String.format("%s DESC", "globalno");
		return getDbResult("assemblyreply", COLUMNS, selection, selectionArgs,
				null, null, orderBy2, page, size);
	}

	/**
	 * Returns only the rows with istop=1 for the procedure, unpaged, with the highest globalno
	 * first.
	 */
	@Override
	public DbResult<AssemblyReplyInfoImpl> getTopRequestReplies(long requestId) {
		String selection = String.format("%s=? and %s=1", "procedureid",
				"istop");
		String[] selectionArgs = new String[] { Long.toString(requestId) };
		String orderBy = String.format("%s DESC", "globalno");
		return getDbResult("assemblyreply", COLUMNS, selection, selectionArgs,
				null, null, orderBy);
	}

	@Override
	public int deleteRequestReply(int id) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(id) };
		return delete("assemblyreply", whereClause, whereArgs);
	}

	/**
	 * An array holding one id uses a bound argument. Several ids are written into an IN list as
	 * integer literals. With no ids, nothing is deleted and 0 is returned.
	 */
	@Override
	public int deleteRequestReplies(int... ids) {
		if (ids.length == 0) {
			return 0;
		}
		String whereClause = null;
		String[] whereArgs = null;
		if (ids.length == 1) {
			whereClause = String.format("%s=?", "id");
			whereArgs = new String[] { Integer.toString(ids[0]) };
		} else if (ids.length > 1) {
			// Each element is appended from an int, so the list holds only numeric literals and
			// whereArgs stays null. For example, ids {3,7,9} give the clause "id  IN (3,7,9)".
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < ids.length; i++) {
				sb.append(ids[i]);
				if (i < ids.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			whereClause = String.format("%s %s", "id", sb.toString());
		}

		return delete("assemblyreply", whereClause, whereArgs);
	}

	@Override
	public int deleteRequestReplies(long requestId) {
		String whereClause = String.format("%s=?", "procedureid");
		String[] whereArgs = new String[] { Long.toString(requestId) };
		return delete("assemblyreply", whereClause, whereArgs);
	}

	/**
	 * requestId is concatenated as a numeric literal. maxTime[0] stays null unless the callback
	 * receives a row.
	 */
	@Override
	public String getMaxReplyTime(long requestId) {
		String rawQuery = "select max(replytime) from assemblyreply where procedureid = "
				+ requestId;

		final String[] maxTime = new String[1];
		super.rawQuery(rawQuery, null, new BaseProvider.Callback() {
			public void callback(Cursor c) {
				if (c.moveToNext()) {
					maxTime[0] = c.getString(0);
				}
			}
		});
		return maxTime[0];

	}

	/**
	 * Mirrors getMaxReplyTime with min(); the array is named maxTime but holds the minimum.
	 */
	@Override
	public String getMinReplyTime(long requestId) {
		String rawQuery = "select min(replytime) from assemblyreply where procedureid = "
				+ requestId;

		final String[] maxTime = new String[1];
		super.rawQuery(rawQuery, null, new BaseProvider.Callback() {
			public void callback(Cursor c) {
				if (c.moveToNext()) {
					maxTime[0] = c.getString(0);
				}
			}
		});
		return maxTime[0];

	}

	/**
	 * Keyset paging around replyId: isLessReplyId selects ids below it, newest first, otherwise
	 * ids above it, oldest first. A nonzero isTop adds an istop filter, orders by updatetime DESC
	 * instead, and binds a third argument. The bind values must follow the order of the ? marks:
	 * procedureid, replyId, then istop.
	 */
	@Override
	public DbResult<AssemblyReplyInfoImpl> getRequestReplies(long requestId,
			int replyId, int isTop, int nPageIndex, int nPageSize,
			boolean isLessReplyId) { // 获取指定requestid时，replyid>（或小于）指定replyid的数据
		String sRepailyId = null;
		// Pages are 1-based: page 2 with size 20 gives offset (2-1)*20 = 20 and the suffix " limit
		// 20,20".
		if (nPageIndex > 0 || nPageSize > 0) {
			int limitSize = (nPageIndex - 1) * nPageSize;
			sRepailyId = String.format("%s,%s", limitSize, nPageSize);
		}
		Object o[] = new Object[] { "assemblyreply",// 0
				"users",// 1
				"username", "avator", "sex", "userid",
				"uid", "procedureid", "globalno", "istop",
				"id" };
		StringBuffer rawQuery = new StringBuffer();
		// String.format only fills the positional %n$s tokens from o (%1$s is "assemblyreply",
		// %11$s is "id"), so the ? marks survive for binding.
		rawQuery.append("select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =? ");
		String orderBy = " order by r.%11$s DESC ";
		if (isLessReplyId) {
			rawQuery.append(" and r.%11$s<? ");
		} else {
			rawQuery.append(" and r.%11$s>? ");
			orderBy = " order by r.%11$s ASC ";
		}
		if (isTop != 0) {
			rawQuery.append(" and r.%10$s=? ");
		}
		String[] selectionArgs = null;
		if (isTop != 0) {
			orderBy = " order by r.updatetime DESC ";
			selectionArgs = new String[] { Long.toString(requestId),
					Integer.toString(replyId), Integer.toString(isTop) };
		} else {
			selectionArgs = new String[] { Long.toString(requestId),
					Integer.toString(replyId) };
		}
		rawQuery.append(orderBy);
		rawQuery.append(sRepailyId == null ? "" : " limit " + sRepailyId);
		String rawqSql = String.format(rawQuery.toString(), o);
		// The loop below runs a comment query and a role lookup for every row, so its cost grows
		// with the number of rows returned.
		final IRoleProvider roleProvider = DBHelper.getInstance().getProvider(
				IRoleProvider.class);
		final AssemblyCommentProviderImpl commentProvider = new AssemblyCommentProviderImpl();

		final DbResult<AssemblyReplyInfoImpl> result = new DbResult<AssemblyReplyInfoImpl>(
				nPageIndex, nPageSize);
		super.rawQuery(rawqSql.toString(), selectionArgs,
				new BaseProvider.Callback() {
					public void callback(Cursor c) {
						try {
							AssemblyReplyInfoImpl replyuserImpl = null;
							while (c.moveToNext()) {
								replyuserImpl = getInfoImpl(c);
								replyuserImpl = getReplyUserInfoImpl(
										replyuserImpl, c);
								DbResult<AssemblyCommentInfoImpl> comments = commentProvider
										.getRequestComments(replyuserImpl
												.getId());
								replyuserImpl.setCommentCount(comments
										.getCount());
								// Receives the isTop argument, not the row's own istop value.
								replyuserImpl.setShouldTopDisplay(isTop);
								String[] rdinfo = roleProvider
										.getUserDepartAndRoleInfo(replyuserImpl
												.getUserId());
								// The role provider's array is read as department name at index 0
								// and role name at index 1.
								replyuserImpl.setDepartName(rdinfo[0]);
								replyuserImpl.setRoleName(rdinfo[1]);
								result.addItem(replyuserImpl);
							}
						} finally {
							// The callback closes the cursor itself in finally, even if a per-row
							// lookup throws.
							close(c);
						}
					}
				});

		return result;
	}

	/**
	 * Same join for a single id. It takes only the first row, sets the comment count but no
	 * department or role, and returns null when no row matches.
	 */
	@Override
	public AssemblyReplyInfoImpl getRequestReplyAndUserById(int id) {
		Object o[] = new Object[] { "assemblyreply",// 0
				"users",// 1
				"username", "avator", "sex", "userid",
				"uid",
				"id" };
		String rawQuery = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =?";
		rawQuery = String.format(rawQuery, o);
		String[] selectionArgs = new String[] { Integer.toString(id) };

		final AssemblyCommentProviderImpl commentProvider = new AssemblyCommentProviderImpl();
		final DbResult<AssemblyReplyInfoImpl> result = new DbResult<AssemblyReplyInfoImpl>(
				1, 1);
		super.rawQuery(rawQuery, selectionArgs, new BaseProvider.Callback() {
			public void callback(Cursor c) {
				try {
					AssemblyReplyInfoImpl replyuserImpl = null;

					if (c.moveToNext()) {
						replyuserImpl = getInfoImpl(c);
						replyuserImpl = getReplyUserInfoImpl(replyuserImpl, c);
						DbResult<AssemblyCommentInfoImpl> comments = commentProvider
								.getRequestComments(replyuserImpl.getId());
						replyuserImpl.setCommentCount(comments.getCount());
						result.addItem(replyuserImpl);
					}
				} finally {
					close(c);
				}
			}
		});
		return result.getList().size() > 0 ? result.getList().get(0) : null;
	}

	/**
	 * Collects the ids of up to size replies whose globalno is at least the given value, in
	 * ascending order, taken from page 1 only.
	 */
	@Override
	public List<Integer> getRequestReplyIdsBy(long procedureId, int globalno,
			int size) {
		List<Integer> ids = new ArrayList<Integer>();
		String selection = String.format("%s=? and %s>=?", "procedureid",
				"globalno");

		String[] selectionArgs = new String[] { Long.toString(procedureId),
				Integer.toString(globalno) };
		String orderBy = "globalno ASC ";

		DbResult<AssemblyReplyInfoImpl> reslut = this.getDbResult(
				"assemblyreply", COLUMNS, selection, selectionArgs, null,
				null, orderBy, 1, size);
		if (reslut != null) {
			List<AssemblyReplyInfoImpl> res = reslut.getList();
			if (res != null) {
				for (AssemblyReplyInfoImpl ri : res) {
					int id = ri.getId();
					ids.add(id);
				}
			}
		}

		return ids;
	}

	/**
	 * Removes every reply whose baseid equals baseReplyId and returns how many rows were deleted.
	 */
	@Override
	public int deleteAllSameBaseIdReplies(int baseReplyId) {
		String whereClause = String.format("%s=?", "baseid");
		String[] whereArgs = new String[] { Integer.toString(baseReplyId) };
		return delete("assemblyreply", whereClause, whereArgs);
	}

	/**
	 * replyIds is pasted verbatim into the IN list, so it must already be a comma-separated list
	 * of ids such as "4,9,12". Results come back with the highest id first, each with its author
	 * fields and comment count.
	 */
	@Override
	public List<AssemblyReplyInfoImpl> getRequestReplies(String replyIds) {
		Object o[] = new Object[] { "assemblyreply",// 0
				"users",// 1
				"username", "avator", "sex", "userid",
				"uid",
				"id", "id" };

		String rawQuery = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s in ("
				+ replyIds + ") order by %9$s desc";
		rawQuery = String.format(rawQuery, o);

		final AssemblyCommentProviderImpl commentProvider = new AssemblyCommentProviderImpl();
		final DbResult<AssemblyReplyInfoImpl> result = new DbResult<AssemblyReplyInfoImpl>(
				1, 1);
		super.rawQuery(rawQuery, null, new BaseProvider.Callback() {
			public void callback(Cursor c) {
				try {
					AssemblyReplyInfoImpl replyuserImpl = null;
					while (c.moveToNext()) {
						replyuserImpl = getInfoImpl(c);
						replyuserImpl = getReplyUserInfoImpl(replyuserImpl, c);
						DbResult<AssemblyCommentInfoImpl> comments = commentProvider
								.getRequestComments(replyuserImpl.getId());
						replyuserImpl.setCommentCount(comments.getCount());
						result.addItem(replyuserImpl);
					}
				} finally {
					close(c);
				}
			}
		});
		return result.getList();
	}

	/**
	 * Returns two values: the largest reply id for the procedure, and the largest comment id among
	 * comments attached to those replies. Either element keeps 0 if its query yields no row.
	 */
	@Override
	public int[] getMaxReplyAndCommentId(long requestId) {
		final int n[] = new int[2];

		String sql = "select max(id) from assemblyreply where procedureid='"
				+ requestId + "'";
		super.rawQuery(sql, null, new BaseProvider.Callback() {

			@Override
			public void callback(Cursor c) {
				if (c.moveToNext()) {
					n[0] = c.getInt(0);
				}
			}
		});
		sql = "select max(tc.id) from assemblycomment tc,assemblyreply t where tc.replyid=t.id and procedureid='"
				+ requestId + "'";
		super.rawQuery(sql, null, new BaseProvider.Callback() {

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
	 * Largest reply id for the procedure; 0 if the callback receives no row.
	 */
	@Override
	public int getMaxReplyId(long requestId) {
		final int n[] = new int[1];
		String sql = "select max(id) from assemblyreply where procedureid='"
				+ requestId + "'";
		super.rawQuery(sql, null, new BaseProvider.Callback() {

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
	 * Smallest reply id for the procedure; 0 if the callback receives no row.
	 */
	@Override
	public int getMinReplyId(long requestId) {
		final int n[] = new int[1];
		String sql = "select min(id) from assemblyreply where procedureid='"
				+ requestId + "'";
		super.rawQuery(sql, null, new BaseProvider.Callback() {

			@Override
			public void callback(Cursor c) {
				if (c.moveToNext()) {
					n[0] = c.getInt(0);
				}
			}
		});

		return n[0];
	}

}
