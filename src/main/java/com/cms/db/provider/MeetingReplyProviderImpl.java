/*
 * Stores and reads meeting replies in the SQLCipher table community_meetingreply. Writes turn an
 * entity into column values with getContentValues; reads rebuild entities with getInfoImpl, and
 * the joined queries add the poster's name, avatar and sex from users through
 * getReplyUserInfoImpl. Upserts first try an update keyed on replyid and insert only when no row
 * matched, inside one transaction while holding the database object's lock. The joined list
 * queries also fill each reply's comment count from a new MeetingCommentProviderImpl, and the
 * paged variant adds department and role from IRoleProvider. Aggregate lookups run raw SQL through
 * BaseProvider.rawQuery, and the callback writes its answer into a one-element array that the
 * method then returns.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IMeetingCommentProvider;
import com.cms.db.IMeetingReplyProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.model.MeetingCommentInfoImpl;
import com.cms.db.model.MeetingReplyInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MeetingReplyProviderImpl extends BaseProvider implements
		IMeetingReplyProvider {
	/**
	 * Projection for the simple getSingleItem and getDbResult queries; its names match the keys
	 * written by getContentValues and read by getInfoImpl, so a new column must be added in all
	 * three places.
	 */
	private static final String[] COLUMNS = { "replyid",
			"conferenceid", "userid", "systemmsg",
			"createdate", "attachmentids", "globalno",
			"refids", "baseid", "topformid", "updatetime",
			"client", "istop", "isnew", "rootid",
			"isdel", "content"
	};

	@Override
	public boolean existsRequestReply(int replyId) {
		String selection = String.format("%s=?", "replyid");
		String[] selectionArgs = new String[] { Integer.toString(replyId) };
		return existsItem("community_meetingreply", selection, selectionArgs);
	}

	/**
	 * Upsert of one reply: returns the update count when a row with this replyid exists, otherwise
	 * the value from insertWithTransaction cast to int.
	 */
	@Override
	public int updateRequestReply(MeetingReplyInfoImpl replyinfo) {
		String whereClause = String.format("%s=?", "replyid");
		String[] whereArgs = new String[] { Integer
				.toString(replyinfo.getReplyid()) };
		SQLiteDatabase db = getDb();
		// Locking on the shared database object keeps callers that use the same instance from
		// interleaving their transactions.
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues values = getContentValues(replyinfo);
				int id = updateWithTransaction(db, "community_meetingreply", whereClause,
						whereArgs, values);
				// Zero rows updated means no stored row has this replyid yet, so the same values
				// are inserted instead.
				if (id == 0) {
					id = (int) insertWithTransaction(db, "community_meetingreply", null,
							values);
				}
				// Reached only if no exception was thrown; endTransaction in the finally block
				// then commits, and otherwise rolls back.
				db.setTransactionSuccessful();
				return id;
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Upserts the whole collection in one transaction, so an exception part way through rolls back
	 * every row written before it; null or empty input returns 0 without touching the database.
	 */
	@Override
	public int updateRequestReplies(Collection<MeetingReplyInfoImpl> replyinfos) {
		if (replyinfos == null || replyinfos.size() == 0) {
			return 0;
		}
		String whereClause = String.format("%s=?", "replyid");
		// One argument array is reused, and its only slot is overwritten with each reply's id
		// before that reply's update.
		String[] whereArgs = new String[1];
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				int s = 0;
				for (MeetingReplyInfoImpl replyinfo : replyinfos) {
					ContentValues values = getContentValues(replyinfo);
					whereArgs[0] = Integer.toString(replyinfo.getReplyid());
					int id = updateWithTransaction(db, "community_meetingreply", whereClause,
							whereArgs, values);
					if (id == 0) {
						id = (int) insertWithTransaction(db, "community_meetingreply", null,
								values);
					}
					// An update count of 1 or an inserted row id adds to the count, so s counts
					// replies written rather than rows changed; a negative result is not counted.
					if (id >= 0) {
						s++;
					}
				}
				db.setTransactionSuccessful();
				return s;
			} finally {
				db.endTransaction();
			}
		}
	}

	@Override
	public MeetingReplyInfoImpl getRequestReplyById(int replyId) {
		String selection = String.format("%s=?", "replyid");
		String[] selectionArgs = new String[] { Integer.toString(replyId) };
		return getSingleItem("community_meetingreply", COLUMNS, selection, selectionArgs,
				null, null, null);
	}

	/**
	 * Paged replies of one conference, highest globalno first; page and size go straight to
	 * getDbResult.
	 */
	@Override
	public DbResult<MeetingReplyInfoImpl> getRequestReplies(long conferenceid,
			int page, int size) {
		String selection = String.format("%s=?", "conferenceid");
		String[] selectionArgs = new String[] { Long.toString(conferenceid) };
		String orderBy = String.format("%s DESC", "globalno");
		return getDbResult("community_meetingreply", COLUMNS, selection, selectionArgs, null,
				null, orderBy, page, size);
	}

	/**
	 * Only pinned replies (istop=1) of the conference, newest globalno first, with no paging.
	 */
	@Override
	public DbResult<MeetingReplyInfoImpl> getTopRequestReplies(long conferenceid) {
		String selection = String.format("%s=? and %s=1", "conferenceid",
				"istop");
		String[] selectionArgs = new String[] { Long.toString(conferenceid) };
		String orderBy = String.format("%s DESC", "globalno");
		return getDbResult("community_meetingreply", COLUMNS, selection, selectionArgs, null,
				null, orderBy);
	}

	@Override
	public int deleteRequestReply(int replyId) {
		String whereClause = String.format("%s=?", "replyid");
		String[] whereArgs = new String[] { Integer.toString(replyId) };
		return delete("community_meetingreply", whereClause, whereArgs);
	}

	/**
	 * Deletes by id. A single id is bound as an argument, while two or more are written inline as
	 * an IN list, e.g. {3,7,9} gives "replyid  IN (3,7,9)" with whereArgs left null.
	 */
	@Override
	public int deleteRequestReplies(int... replyIds) {
		if (replyIds.length == 0) {
			return 0;
		}
		String whereClause = null;
		String[] whereArgs = null;
		if (replyIds.length == 1) {
			whereClause = String.format("%s=?", "replyid");
			whereArgs = new String[] { Integer.toString(replyIds[0]) };
		} else if (replyIds.length > 1) {
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < replyIds.length; i++) {
				sb.append(replyIds[i]);
				if (i < replyIds.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			whereClause = String.format("%s %s", "replyid", sb.toString());
		}
		return delete("community_meetingreply", whereClause, whereArgs);
	}

	/**
	 * Removes every reply whose baseid matches.
	 */
	@Override
	public int deleteAllSameBaseIdReplies(int baseId) {
		String whereClause = String.format("%s=?", "baseid");
		String[] whereArgs = new String[] { Integer.toString(baseId) };
		return delete("community_meetingreply", whereClause, whereArgs);
	}
	
	/**
	 * Removes all replies that belong to the given conference.
	 */
	@Override
	public int deleteRequestReplies(long requestId) {
		String whereClause = String.format("%s=?", "conferenceid");
		String[] whereArgs = new String[] { Long.toString(requestId) };
		return delete("community_meetingreply", whereClause, whereArgs);
	}

	/**
	 * Latest createdate in the conference as stored text. The array lets the anonymous callback
	 * hand back a value, and it stays null if the cursor yields no row.
	 */
	@Override
	public String getMaxReplyTime(long requestId) {
		String sql = "select max(createdate) from community_meetingreply where conferenceid = "
				+ requestId;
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

	/**
	 * Same as getMaxReplyTime but with min(); the array named maxTime holds the earliest
	 * createdate here.
	 */
	@Override
	public String getMinReplyTime(long requestId) {
		String sql = "select min(createdate) from community_meetingreply where conferenceid = "
				+ requestId;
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
	
	/**
	 * Joined page of replies around a pivot. baseid is compared with replyid: with isLessReplyId
	 * the query returns older replies below it, newest first; otherwise it returns newer ones
	 * above it in ascending order. A non-zero isTop also filters on istop and orders by
	 * updatetime.
	 */
	@Override
	public DbResult<MeetingReplyInfoImpl> getRequestReplies(final long requestId,
			final int baseid ,final int isTop, int page, int size, final boolean isLessReplyId) {
	    String limit = null;
		// The order clause holds a %11$s placeholder too, so it must be appended before the single
		// String.format call resolves all positions.
		String orderBy = " order by r.%11$s DESC ";
	    if (page > 0 || size > 0) {
			// The offset is counted from page 1, e.g. page 3 and size 20 give "40,20"; when both
			// are 0 no limit is added.
			limit = String.format("%s,%s", (page - 1) * size, size);
		} 
		// Positional arguments (%1$s .. %11$s) for the query format below
		final Object[] fields = {
			"community_meetingreply",
			"users",
			"username",
			"avator",
			"sex",
			"userid",
			"uid",
			"conferenceid",
			"globalno",
			"istop",
			"replyid"
		};
		StringBuffer sb = new StringBuffer();
		sb.append("select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u");
		sb.append(" where r.%6$s=u.%7$s and r.%8$s =? ");
		String sql = null;
		if (isLessReplyId) {
			sb.append(" and r.%11$s<? ");
		} else {
			sb.append(" and r.%11$s>? ");
			orderBy = " order by r.%11$s ASC ";
		}
		// The istop condition comes after the replyid comparison, so its value must be the third
		// bound argument, as built below.
		if(isTop != 0){
			sb.append(" and r.%10$s=? ");
		}
		String[] selectionArgs = null;
		if(isTop != 0){
			// Ordering by update time replaces the replyid order chosen above whenever a pinned
			// filter is used.
			orderBy = " order by r.updatetime DESC ";
			selectionArgs = new String[] { Long.toString(requestId), Integer.toString(baseid) , Integer.toString(isTop) };
		}else{
			selectionArgs = new String[] { Long.toString(requestId), Integer.toString(baseid) };
		}
		sb.append(orderBy);
		sb.append(limit== null ? "" : " limit " + limit);
		// Fills every %n$s position from fields, turning the template into table and column names;
		// a literal % added to the template would need escaping.
		sql = String.format(sb.toString(), fields);

		final IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
		final IMeetingCommentProvider commentProvider = new MeetingCommentProviderImpl();
		final DbResult<MeetingReplyInfoImpl> result = new DbResult<MeetingReplyInfoImpl>(page, size);
		super.rawQuery(sql, selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				try {
					while (cursor.moveToNext()) {
						// Reply columns come from r.*, and the appended u.username, u.avator and
						// u.sex are read by name.
						MeetingReplyInfoImpl replyinfo = getInfoImpl(cursor);
						replyinfo = getReplyUserInfoImpl(replyinfo, cursor);
						// Runs one extra comment query for each reply row and keeps only its
						// count.
						DbResult<MeetingCommentInfoImpl> commentResult = commentProvider.getRequestComments(replyinfo.getReplyid());
						replyinfo.setCommentCount(commentResult.getCount());
						
						// Copies the requested isTop flag onto each returned reply.
						replyinfo.setShouldTopDisplay(isTop);
						int uid = replyinfo.getUserid();
						// Index 0 is used as the department name and index 1 as the role name.
						String[] rdinfo = roleProvider.getUserDepartAndRoleInfo(uid);
						replyinfo.setDepartName(rdinfo[0]);
						replyinfo.setRoleName(rdinfo[1]);
						
						result.addItem(replyinfo);
					}
				} finally {
					// Closed in finally so the cursor is released even if a lookup inside the loop
					// throws.
					close(cursor);
				}
			}

		});
		return result;
	}

	/**
	 * One reply joined with its poster. It returns null when no reply has this id or when its
	 * userid has no matching uid in users, because the inner join drops that row.
	 */
	@Override
	public MeetingReplyInfoImpl getRequestReplyAndUserById(int replyId) {
		final Object[] fields = { "community_meetingreply", "users",
				"username", "avator",
				"sex", "userid", "uid", "replyid" };
		String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s"
				+ " and r.%8$s =?";
		sql = String.format(sql, fields);
		String[] selectionArgs = new String[] { Integer.toString(replyId) };
		final IMeetingCommentProvider commentProvider = new MeetingCommentProviderImpl();
		final DbResult<MeetingReplyInfoImpl> result = new DbResult<MeetingReplyInfoImpl>(1, 1);
		super.rawQuery(sql, selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				try {
					if (cursor.moveToNext()) {
						MeetingReplyInfoImpl replyinfo = getInfoImpl(cursor);
						replyinfo = getReplyUserInfoImpl(replyinfo, cursor);
						DbResult<MeetingCommentInfoImpl> commentResult = commentProvider.getRequestComments(replyinfo.getReplyid());
						replyinfo.setCommentCount(commentResult.getCount());
						result.addItem(replyinfo);
					}
				} finally {
					close(cursor);
				}
			}

		});
		// The result holds at most one item because only the first cursor row is read.
		return result.getList().size() > 0 ? result.getList().get(0) : null;
	}

	/**
	 * Ids of the first size replies with globalno at or above the given value, in ascending order;
	 * e.g. globalno 50 and size 10 give the ids of the ten lowest-numbered replies from 50 up.
	 */
	@Override
	public List<Integer> getRequestReplyIdsBy(long requestId, int globalno,
			int size) {
		List<Integer> result = new ArrayList<Integer>();
		String selection = String.format("%s=? and %s>=?", "conferenceid",
				"globalno");
		String[] selectionArgs = new String[] { Long.toString(requestId),
				Integer.toString(globalno) };
		String orderBy = "globalno ASC ";
		DbResult<MeetingReplyInfoImpl> dbres = getDbResult("community_meetingreply",
				COLUMNS, selection, selectionArgs, null, null, orderBy, 1, size);
		if (dbres != null) {
			List<MeetingReplyInfoImpl> res = dbres.getList();
			if (res != null) {
				for (MeetingReplyInfoImpl ri : res) {
					result.add(ri.getReplyid());
				}
			}
		}
		return result;
	}
	
	/**
	 * Parses a comma-separated id list into bound parameters; e.g. " 4, ,9" gives placeholders
	 * "?,?" and arguments ["4","9"], because blank entries are skipped.
	 */
	@Override
	public List<MeetingReplyInfoImpl> getRequestReplies(final String ids) {
		final Object[] fields = { "community_meetingreply", "users",
				"username", "avator",
				"sex", "userid", "uid", "replyid", "replyid" };
		List<String> idArgs = new ArrayList<String>();
		StringBuilder placeholders = new StringBuilder();
		if (ids != null) {
			for (String id : ids.split(",")) {
				String trimmed = id.trim();
				if (trimmed.length() == 0) {
					continue;
				}
				if (placeholders.length() > 0) {
					placeholders.append(",");
				}
				placeholders.append("?");
				idArgs.add(trimmed);
			}
		}
		// The placeholder string holds only '?' and ',', so splicing it in before String.format
		// cannot add a stray format specifier.
		String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s"
				+ " and r.%8$s in (" + placeholders.toString() + ") order by %9$s desc";
		sql = String.format(sql, fields);
		String[] selectionArgs = idArgs.toArray(new String[idArgs.size()]);
		final IMeetingCommentProvider commentProvider = new MeetingCommentProviderImpl();
		final DbResult<MeetingReplyInfoImpl> result = new DbResult<MeetingReplyInfoImpl>(1, 1);
		super.rawQuery(sql, selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				try {
					while(cursor.moveToNext()){
						MeetingReplyInfoImpl replyinfo = getInfoImpl(cursor);
						replyinfo = getReplyUserInfoImpl(replyinfo, cursor);
						DbResult<MeetingCommentInfoImpl> commentResult = commentProvider.getRequestComments(replyinfo.getReplyid());
						replyinfo.setCommentCount(commentResult.getCount());
						result.addItem(replyinfo);
					}
				} finally {
					close(cursor);
				}
			}
		});
		return result.getList();
	}
	
	/**
	 * Returns a pair: slot 0 is the highest id in requestreply for the request, and slot 1 is the
	 * highest requestcomment id among comments joined to those replies. A slot stays 0 when its
	 * cursor yields no row.
	 */
	@Override
	public int[] getMaxReplyAndCommentId(long requestId) {
		final int[] n = new int[2];
		String sql = "select max(id) from requestreply where requestid='"+requestId+"'";
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()) {
					n[0] = cursor.getInt(0);
				}
			}
		});
		
		String sql2 = "select max(tc.id) from requestcomment tc,requestreply t where tc.replyid=t.id and requestid='"+requestId+"'";
		super.rawQuery(sql2, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()) {
					n[1] = cursor.getInt(0);
				}
			}
		});
		return n;
	}

	/**
	 * Highest replyid in the conference; the array default of 0 is returned if the cursor yields
	 * no row.
	 */
	@Override
	public int getMaxReplyId(long requestId) {
		final int[] n = new int[1];
		String sql = "select max(replyid) from community_meetingreply where conferenceid = "
				+ requestId;
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()) {
					n[0] = cursor.getInt(0);
				}
			}
		});
		return n[0];
	}

	/**
	 * Lowest replyid in the conference, read the same way as getMaxReplyId.
	 */
	@Override
	public int getMinReplyId(long requestId) {
		final int[] n = new int[1];
		String sql = "select min(replyid) from community_meetingreply where conferenceid = "
				+ requestId;
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()) {
					n[0] = cursor.getInt(0);
				}
			}
		});
		return n[0];
	}

	/**
	 * Casts the entity to MeetingReplyInfoImpl, so any other type throws ClassCastException. The
	 * getAttids value is stored under the attachmentids column.
	 */
	@Override
	protected <T> ContentValues getContentValues(T entity) {

		ContentValues values = new ContentValues();
		MeetingReplyInfoImpl replyinfo = (MeetingReplyInfoImpl) entity;

		values.put("replyid", replyinfo.getReplyid());
		values.put("conferenceid", replyinfo.getConferenceid());
		values.put("userid", replyinfo.getUserid());
		values.put("systemmsg", replyinfo.getSystemmsg());
		values.put("createdate", replyinfo.getCreatedate());
		values.put("attachmentids", replyinfo.getAttids());
		values.put("globalno", replyinfo.getGlobalno());
		values.put("refids", replyinfo.getRefids());
		values.put("baseid", replyinfo.getBaseid());
		values.put("topformid", replyinfo.getTopformid());
		values.put("updatetime", replyinfo.getUpdatetime());
		values.put("client", replyinfo.getClient());
		values.put("istop", replyinfo.getIstop());
		values.put("isnew", replyinfo.getIsnew());
		values.put("rootid", replyinfo.getRootid());
		values.put("isdel", replyinfo.getIsdel());
		values.put("content", replyinfo.getContent());

		return values;
	}

	/**
	 * Reverse of getContentValues, reading each column by name, so column order in the cursor does
	 * not matter.
	 */
	@Override
	protected MeetingReplyInfoImpl getInfoImpl(Cursor cursor) {
		MeetingReplyInfoImpl replyinfo = new MeetingReplyInfoImpl();
		replyinfo.setReplyid(cursor.getInt("replyid"));
		// conferenceid is read as an int, although the queries bind it as a long.
		replyinfo.setConferenceid(cursor.getInt("conferenceid"));
		replyinfo.setUserid(cursor.getInt("userid"));
		replyinfo.setSystemmsg(cursor.getString("systemmsg"));
		replyinfo.setCreatedate(cursor.getString("createdate"));
		replyinfo.setAttids(cursor.getString("attachmentids"));
		replyinfo.setGlobalno(cursor.getInt("globalno"));
		replyinfo.setRefids(cursor.getString("refids"));
		replyinfo.setBaseid(cursor.getInt("baseid"));
		replyinfo.setTopformid(cursor.getInt("topformid"));
		replyinfo.setUpdatetime(cursor.getString("updatetime"));
		replyinfo.setClient(cursor.getInt("client"));
		replyinfo.setIstop(cursor.getInt("istop"));
		replyinfo.setIsnew(cursor.getInt("isnew"));
		replyinfo.setRootid(cursor.getInt("rootid"));
		replyinfo.setIsdel(cursor.getInt("isdel"));
		replyinfo.setContent(cursor.getString("content"));
		return replyinfo;
	}

	/**
	 * Needs a cursor from one of the joined queries, since plain table queries do not select
	 * username, avator or sex; the avator column feeds setAvatar.
	 */
	public MeetingReplyInfoImpl getReplyUserInfoImpl(MeetingReplyInfoImpl replyinfo,
			Cursor cursor) {
		replyinfo.setUsername(cursor.getString("username"));
		replyinfo.setAvatar(cursor.getString("avator"));
		replyinfo.setSex(cursor.getInt("sex"));
		return replyinfo;
	}
}
