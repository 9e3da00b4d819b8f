/*
 * Stores and reads SeekHelpReplyInfoImpl reply records in the seekhelpotherreply table, using the
 * query, insert, update and delete helpers inherited from BaseProvider. getContentValues turns a
 * reply into a column map for writes, getInfoImpl builds a reply from a cursor row, and
 * getReplyUserInfoImpl adds the poster's name, avatar and sex when a query joins the users table.
 * Writes by id are upserts: an update is tried first and an insert follows when no row matched,
 * all inside a transaction held under a lock on the shared database object. Reads page through
 * replies by askhelpid, globalno or id, and several aggregate queries return the largest or
 * smallest reply time or id.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IRoleProvider;
import com.cms.db.ISeekHelpOtherReplyProvider;
import com.cms.db.model.SeekHelpReplyInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SeekHelpOtherReplyProviderImpl extends BaseProvider implements ISeekHelpOtherReplyProvider {
	/**
	 * Column list passed to the single-table queries; it names the same thirteen columns that
	 * getContentValues writes and getInfoImpl reads, so a new column has to be added in all three
	 * places.
	 */
	private static final String[] COLUMNS = new String[] {
			"attachmentids", 
			"topfromid",
			"content",
			"globalno", 
			"id",
			"istop",
			"systemcontents",
			"refids",
			"replytime",
			"askhelpid",
			"userid",
			"updatetime",
			"client", 
			};

	/**
	 * Casts the generic argument to SeekHelpReplyInfoImpl, so any other type fails with
	 * ClassCastException; the keys match COLUMNS, with attachmentids filled from getAttids.
	 */
	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		SeekHelpReplyInfoImpl r = (SeekHelpReplyInfoImpl) t;

		values.put("attachmentids", r.getAttids());
		values.put("topfromid", r.getTopfromid());
		values.put("content", r.getContent());
		values.put("globalno", r.getGlobalno());
		
		values.put("id", r.getId());
		
		values.put("istop", r
				.getIstop());
		values.put("systemcontents",
				r.getSystemcontents());
		values.put("refids", r.getRefids());
		values.put("replytime", r
				.getReplytime());
		values.put("askhelpid", r
				.getAskhelpid());
		values.put("userid", r.getUserid());
		values.put("updatetime", r.getUpdatetime());
		values.put("client", r.getClient());
		return values;
	}

	/**
	 * Reads each column by name rather than by position, so it works both for COLUMNS queries and
	 * for the joined "r.*" queries, provided those columns are present; askhelpid is read as a
	 * long to match the long askHelpId parameters.
	 */
	@Override
	protected SeekHelpReplyInfoImpl getInfoImpl(Cursor cursor) {
		SeekHelpReplyInfoImpl reply = new SeekHelpReplyInfoImpl();
		reply.setAttids(cursor
				.getString("attachmentids"));
		reply.setTopfromid(cursor
				.getInt("topfromid"));
		reply.setContent(cursor
				.getString("content"));
		reply.setGlobalno(cursor
				.getInt("globalno"));
		
		reply.setId(cursor.getInt("id"));
		
		reply.setIstop(cursor.getInt("istop"));
		reply.setSystemcontents(cursor
				.getString("systemcontents"));
		reply.setRefids(cursor
				.getString("refids"));
		reply.setReplytime(cursor
				.getString("replytime"));
		reply.setAskhelpid(cursor
				.getLong("askhelpid"));
		reply.setUserid(cursor
				.getInt("userid"));
		reply.setUpdatetime(cursor
				.getString("updatetime"));
		reply.setClient(cursor
				.getInt("client"));
		return reply;
	}
	
	/**
	 * Only valid on cursors from the joined queries that select u.username, u.avator and u.sex,
	 * because a plain COLUMNS cursor lacks those columns; it changes and returns the same reply
	 * object.
	 */
	public SeekHelpReplyInfoImpl getReplyUserInfoImpl(SeekHelpReplyInfoImpl reply, Cursor cursor) {
		reply.setUsername(cursor
				.getString("username"));
		reply.setAvatar(cursor
				.getString("avator"));
		reply.setSex(cursor
				.getInt("sex"));
		return reply;
	}

	@Override
	public boolean existsSeekHelpReply(int id) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(id) };
		return existsItem("seekhelpotherreply", selection, selectionArgs);
	}

	/**
	 * Upsert by id: the update returns the number of changed rows, and 0 means no row has this id,
	 * so the same values are inserted and the insert result, cast to int, becomes the return
	 * value.
	 */
	@Override
	public int updateSeekHelpReply(final SeekHelpReplyInfoImpl reply) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(reply.getId()) };
		SQLiteDatabase db = getDb();
		// Locking on the database object serialises this transaction with other code that
		// synchronises on the same object; endTransaction in the finally block commits only if
		// setTransactionSuccessful was reached, so an exception from the update or the insert
		// leaves nothing written.
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues values = getContentValues(reply);
				int ret = updateWithTransaction(db, "seekhelpotherreply", selection,
						selectionArgs, values);
				if (ret ==0) {	// 0 represent update failed, so insert it.
					ret = (int)insertWithTransaction(db, "seekhelpotherreply", null, values);
				}
				db.setTransactionSuccessful();
				return ret;
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Applies the same upsert to every reply in one transaction, so an exception that escapes the
	 * loop discards all of them; a null or empty collection returns 0 without touching the
	 * database.
	 */
	@Override
	public int updateSeekHelpReplies(Collection<SeekHelpReplyInfoImpl> replies) {
		if (replies == null || replies.size() == 0) {
			return 0;
		}
		int ret = 0;
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[1];
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (SeekHelpReplyInfoImpl reply : replies) {
					ContentValues values = getContentValues(reply);
					// The single-element args array is reused; each update call finishes before
					// the next iteration overwrites it.
					selectionArgs[0] = Integer.toString(reply.getId());
					int uret = updateWithTransaction(db, "seekhelpotherreply", selection,
							selectionArgs, values);
					if (uret == 0) {	// 0 represent update failed, so insert it.
						uret = (int)insertWithTransaction(db, "seekhelpotherreply", null, values);
					}
					// Counts every reply whose update or insert gave a non-negative result; for
					// example, two updates that change one row each plus one insert that returns
					// row id 5 give 3.
					if (uret >= 0) {
						ret++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return ret;
	}

	@Override
	public SeekHelpReplyInfoImpl getSeekHelpReplyById(int id) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(id) };
		// No group, having or order clause is passed; the result of getSingleItem is cast to the
		// reply type.
		return (SeekHelpReplyInfoImpl) getSingleItem("seekhelpotherreply", COLUMNS,
				selection, selectionArgs, null, null, null);
	}

	@Override
	public DbResult<SeekHelpReplyInfoImpl> getSeekHelpReplies(long askHelpId,
			int page, int size) {
		String selection = String.format("%s=?", "askhelpid");
		String[] selectionArgs = new String[] { Long.toString(askHelpId) };
		// Newest globalno first; the page and size values are handed straight to getDbResult.
		String orderBy = String.format("%s DESC", "globalno");
		DbResult<SeekHelpReplyInfoImpl> result = getDbResult(
				"seekhelpotherreply", COLUMNS, selection,
				selectionArgs, null, null, orderBy, page, size);
		return result;
	}

	@Override
	public DbResult<SeekHelpReplyInfoImpl> getTopSeekHelpReplies(long askHelpId) {
		// Only rows with istop equal to 1 are returned, all at once, with no paging.
		String selection = String.format("%s=? and %s=1", "askhelpid", 
																"istop");
		String[] selectionArgs = new String[] { Long.toString(askHelpId) };
		String orderBy = String.format("%s DESC", "globalno");
		DbResult<SeekHelpReplyInfoImpl> result = getDbResult("seekhelpotherreply", COLUMNS, selection,
				selectionArgs, null, null, orderBy);
		return result;
	}

	@Override
	public int deleteSeekHelpReply(int id) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(id) };
		return delete("seekhelpotherreply", whereClause, whereArgs);
	}
	
	/**
	 * An empty array returns 0 without a query.
	 */
	@Override
	public int deleteSeekHelpReplies(int... ids) {
		if (ids.length == 0) {
			return 0;
		}
		String whereClause = null;
		String[] whereArgs = null;
		if (ids.length == 1) {
			whereClause = String.format("%s=?", "id");
			whereArgs = new String[] { Integer.toString(ids[0]) };
		} else if (ids.length > 1){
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
		return delete("seekhelpotherreply", whereClause, whereArgs);
	}

	@Override
	public int deleteSeekHelpReplies(long askHelpId) {
		String whereClause = String.format("%s=?", "askhelpid");
		String[] whereArgs = new String[] { Long.toString(askHelpId) };
		return delete("seekhelpotherreply", whereClause, whereArgs);
	}

	@Override
	public String getMaxReplyTime(long askHelpId) {
		final String sql = "select max(replytime) from seekhelpotherreply where askhelpid = " + askHelpId;
		final String[] maxTime = new String[1];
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
	public String getMinReplyTime(long askHelpId) {
		final String sql = "select min(replytime) from seekhelpotherreply where askhelpid = " + askHelpId;
		final String[] maxTime  = new String[1];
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

	/**
	 * Joins each reply to its poster in users (r.userid = u.uid), so replies with no matching user
	 * row are left out; the cursor is closed in the callback's finally block.
	 */
	@Override
	public DbResult<SeekHelpReplyInfoImpl> getSeekHelpReplies(long askHelpId,
			int globalno, int isTop, int page, int size, boolean isLessReplyId) {

		String limit = null;
		// SQLite "offset,count" form: page 2 with size 20 gives "20,20", which skips 20 rows and
		// takes 20.
		if (page > 0 || size > 0) {
			limit = String.format("%s,%s", (page - 1) * size, size);
		}
		Object[] fields = new Object[] {
				"seekhelpotherreply", "users",
				"username", "avator", "sex",
				"userid", "uid",
				"askhelpid",
				"globalno", "istop",
				"id"
			};
			StringBuffer sb = new StringBuffer();
			// Positional format indexes pick entries from fields: %1 table, %2 users, %3 to %5
			// user columns, %6 and %7 join keys, %8 askhelpid, %10 istop, %11 id.
			sb.append("select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =? ");
			String orderBy = " order by r.id DESC ";
			if (isLessReplyId) {	//后翻页
				// Compares r.id with the globalno argument and walks ids downwards; the else
				// branch walks upwards in ascending order.
				sb.append(" and r.%11$s<? ");
			} else {
				sb.append(" and r.%11$s>? ");
				orderBy = " order by r.%11$s ASC ";
			}
			if (isTop != 0) {
				sb.append(" and r.%10$s=? ");
			}
			
			
			String[] selectionArgs = null;
			// When isTop is non-zero the ordering switches to updatetime DESC, and a third
			// argument is bound in the same order as the placeholders: askhelpid, globalno, isTop.
			if (isTop != 0) {
				orderBy = " order by r.updatetime DESC ";
				selectionArgs = new String[] { Long.toString(askHelpId),
						Integer.toString(globalno),
						Integer.toString(isTop) };
			} else {
				selectionArgs = new String[] { Long.toString(askHelpId),
						Integer.toString(globalno) };
			}
			sb.append(orderBy);
			sb.append(limit == null ? "" : " limit " + limit);

		String sql = String.format(sb.toString(), fields);
		// Fetched once before the query and then called for each row to fill the department and
		// role names.
		final IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);

		final DbResult<SeekHelpReplyInfoImpl> result = new DbResult<SeekHelpReplyInfoImpl>(
				page, size);
		rawQuery(sql, selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				try {
					while (cursor.moveToNext()) {
						SeekHelpReplyInfoImpl reply = getInfoImpl(cursor);
						reply = getReplyUserInfoImpl(reply, cursor);
						reply.setShouldTopDisplay(isTop);	// 是否需要在上端显示
						// Element 0 is used as the department name and element 1 as the role name.
						String[] rdinfo = roleProvider.getUserDepartAndRoleInfo(reply.getUserid());
						reply.setDepartName(rdinfo[0]);
						reply.setRoleName(rdinfo[1]);
						result.addItem(reply);
					}
				} finally {
					close(cursor);
				}
			}
		});

		return result;
	}

	@Override
	public DbResult<SeekHelpReplyInfoImpl> getSeekHelpReplies_NotIncludeDel(
			long askHelpId, int globalno, int isTop, int page, int size, boolean isLessReplyId) {
		return null;
	}

	/**
	 * Uses the same join as the paged query but keeps only the first row; DbResult(1,1) only
	 * collects it, and null is returned when nothing matched.
	 */
	@Override
	public SeekHelpReplyInfoImpl getSeekHelpReplies(int id) {
		Object[] fields = new Object[] {
				"seekhelpotherreply", "users",
				"username", "avator", "sex",
				"userid", "uid",
				"id"
			};
			String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =?";
			sql = String.format(sql, fields);
			String[] selectionArgs = new String[] { Integer.toString(id) };
		final DbResult<SeekHelpReplyInfoImpl> result = new DbResult<SeekHelpReplyInfoImpl>(
				1, 1);
		rawQuery(sql, selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				try {
					if (cursor.moveToNext()) {
						SeekHelpReplyInfoImpl reply = getInfoImpl(cursor);
						reply = getReplyUserInfoImpl(reply, cursor);
						result.addItem(reply);
					}
				} finally {
					close(cursor);
				}
			}
		});
		return result.getList().size() > 0 ? result.getList().get(0) : null;
	}

	/**
	 * Collects up to size ids of a question's replies whose globalno is at least globalNo, in
	 * ascending order, from page 1; for example, globalNo 10 and size 3 over globalnos
	 * 8,10,11,15,20 gives the ids of the rows with 10, 11 and 15.
	 */
	@Override
	public List<Integer> getSeekHelpReplyIdsBy(long askHelpId,
			int globalNo, int size) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		String selection = String.format("%s=? and %s>=?", "askhelpid",
				"globalno");
		String[] selectionArgs = new String[] { Long.toString(askHelpId), Integer.toString(globalNo) };
		String orderBy = "globalno ASC ";
		DbResult<SeekHelpReplyInfoImpl> result = getDbResult(
				"seekhelpotherreply", COLUMNS, selection,
				selectionArgs, null, null, orderBy, 1, size);
		
		// The null checks mean the method returns an empty list rather than null.
		if (result != null) {
			List<SeekHelpReplyInfoImpl> res = result.getList();
			if (res != null) {
				for (SeekHelpReplyInfoImpl ri : res) {
					ids.add(ri.getId());
				}
			}
		}
		
		return ids;
	}

	@Override
	public int deleteAllSameBaseIdReplies(int topFromId) {
		String whereClause = String.format("%s=?", "topfromid");
		String[] whereArgs = new String[] { Integer.toString(topFromId) };
		return delete("seekhelpotherreply", whereClause, whereArgs);
	}

	@Override
	public List<SeekHelpReplyInfoImpl> getSeekHelpReplies(String ids) {
		Object[] fields = new Object[] {
				"seekhelpotherreply", "users",
				"username", "avator", "sex",
				"userid", "uid",
				"id"
			};
			// Each comma-separated part is trimmed and bound to its own placeholder: "3, 8,12"
			// gives args {"3","8","12"} and "in(?,?,?)".
			String[] idParts = ids == null ? new String[0] : ids.split(",");
			String[] selectionArgs = new String[idParts.length];
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < idParts.length; i++) {
				selectionArgs[i] = idParts[i].trim();
				if (i > 0) {
					placeholders.append(",");
				}
				placeholders.append("?");
			}
			String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s in(" 
			+ placeholders.toString() + ") ORDER BY r.refids DESC";
			sql = String.format(sql, fields);
		final DbResult<SeekHelpReplyInfoImpl> result = new DbResult<SeekHelpReplyInfoImpl>(
				1, 1);
		rawQuery(sql, selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				try {
					while(cursor.moveToNext()) {
						SeekHelpReplyInfoImpl reply = getInfoImpl(cursor);
						reply = getReplyUserInfoImpl(reply, cursor);
						result.addItem(reply);
					}
				} finally {
					close(cursor);
				}
			}
		});
		return result.getList();
	}

	@Override
	public int[] getMaxReplyAndCommentId(long askHelpId) {
		final int[] n = new int[2];
		String sql = "select max(id) from seekHelpReply where askhelpid='" + askHelpId + "'";
		super.rawQuery(sql, null, new Callback() {
			
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					n[0] = cursor.getInt(0);
				}
			}
		});
		String sql2 = "select max(tc.id) from seekhelpreplycomment tc,seekHelpReply t where tc.replyid=t.id and t.askhelpid='" + askHelpId + "'";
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
	public int getMaxReplyId(long askHelpId) {
		final int[] n = new int[1];
		String sql = "select max(id) from seekhelpotherreply where askhelpid='" + askHelpId + "'";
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
	public int getMinReplyId(long askHelpId) {
		final int[] n = new int[1];
		String sql = "select min(id) from seekhelpotherreply where askhelpid='" + askHelpId + "'";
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
	public int deleteSeekHelpTopFromReply(int id) {
		String whereClause = String.format("%s=?", "topfromid");
		String[] whereArgs = new String[] { Integer.toString(id) };
		return delete("seekhelpotherreply", whereClause, whereArgs);
	}

	@Override
	public DbResult<SeekHelpReplyInfoImpl> getSeekHelpReplies(
			long askHelpId, int replyId) {
		return null;
	}

}
