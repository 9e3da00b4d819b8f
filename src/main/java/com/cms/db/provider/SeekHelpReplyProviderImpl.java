/*
 * Maps rows of the seekHelpReply table to SeekHelpReplyInfoImpl objects and back, and serves the
 * lookups, upserts, deletes and aggregate queries declared by ISeekHelpReplyProvider.
 * getContentValues and getInfoImpl carry the column mapping in each direction. The plain queries
 * go through BaseProvider helpers such as getDbResult, getSingleItem, existsItem and delete with
 * the COLUMNS projection. The joined queries build SQL text, run it through rawQuery and fill a
 * result inside a Callback, passing each row through getInfoImpl and then getReplyUserInfoImpl to
 * add the author's name, avatar and sex from users matched on userid = uid. Upserts lock on the
 * database object and run in one transaction, updating by id and inserting when no row changed.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IRoleProvider;
import com.cms.db.ISeekHelpReplyProvider;
import com.cms.db.model.SeekHelpReplyInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SeekHelpReplyProviderImpl extends BaseProvider implements
		ISeekHelpReplyProvider {

	/**
	 * Projection for the BaseProvider queries. It names the same 21 columns that getContentValues
	 * writes and getInfoImpl reads by name, so a new column has to be added in all three places.
	 */
	private static final String[] COLUMNS = { "attachmentids", "topfromid",
			"content", "globalno", "id", "istop", "systemcontents", "refids",
			"replytime", "askhelpid", "userid", "updatetime", "client",
			"roleName", "departName", "isenshrined", "baseid","gratuitymoney","gratuitynumber","agreement","isdelete" };

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues cv = new ContentValues();
		SeekHelpReplyInfoImpl item = (SeekHelpReplyInfoImpl) t;
		cv.put("attachmentids", item.getAttids());
		cv.put("topfromid", item.getTopfromid());
		cv.put("content", item.getContent());
		cv.put("globalno", item.getGlobalno());
		cv.put("id", item.getId());
		cv.put("istop", item.getIstop());
		cv.put("systemcontents", item.getSystemcontents());
		cv.put("refids", item.getRefids());
		cv.put("replytime", item.getReplytime());
		cv.put("askhelpid", item.getAskhelpid());
		cv.put("userid", item.getUserid());
		cv.put("updatetime", item.getUpdatetime());
		cv.put("client", item.getClient());
		cv.put("roleName", item.getRoleName());
		cv.put("departName", item.getDepartName());
		cv.put("isenshrined", item.getIsenshrined());
		cv.put("baseid", item.getBaseid());
		cv.put("isdelete", item.getIsdelete());
		// These three values are read as public fields rather than through getters.
		cv.put("gratuitymoney", item.gratuitymoney);
		cv.put("gratuitynumber", item.gratuitynumber);
		cv.put("agreement", item.agreement);
		return cv;
	}

	@Override
	protected SeekHelpReplyInfoImpl getInfoImpl(Cursor cursor) {
		SeekHelpReplyInfoImpl item = new SeekHelpReplyInfoImpl();
		item.setAttids(cursor.getString("attachmentids"));
		item.setTopfromid(cursor.getInt("topfromid"));
		item.setContent(cursor.getString("content"));
		item.setGlobalno(cursor.getInt("globalno"));
		item.setId(cursor.getInt("id"));
		item.setIstop(cursor.getInt("istop"));
		item.setSystemcontents(cursor.getString("systemcontents"));
		item.setRefids(cursor.getString("refids"));
		item.setReplytime(cursor.getString("replytime"));
		item.setAskhelpid(cursor.getLong("askhelpid"));
		item.setUserid(cursor.getInt("userid"));
		item.setUpdatetime(cursor.getString("updatetime"));
		item.setClient(cursor.getInt("client"));
		item.setRoleName(cursor.getString("roleName"));
		item.setDepartName(cursor.getString("departName"));
		item.setIsenshrined(cursor.getInt("isenshrined"));
		item.setBaseid(cursor.getInt("baseid"));
		item.setIsdelete(cursor.getInt("isdelete"));
		item.gratuitymoney = cursor.getInt("gratuitymoney");
		item.gratuitynumber = cursor.getInt("gratuitynumber");
		item.agreement = cursor.getInt("agreement");
		return item;
	}

	/**
	 * Adds the author's details to a reply already built from the same cursor row and returns that
	 * same object. The cursor must come from a query that selected username, avator and sex, as
	 * the joined queries below do.
	 */
	public SeekHelpReplyInfoImpl getReplyUserInfoImpl(
			SeekHelpReplyInfoImpl item, Cursor cursor) {
		item.setUsername(cursor.getString("username"));
		item.setAvatar(cursor.getString("avator"));
		item.setSex(cursor.getInt("sex"));
		return item;
	}

	@Override
	public boolean existsSeekHelpReply(int id) {
		String whereClause = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(id) };
		// The id is bound as a parameter, and existence is decided by BaseProvider.existsItem.
		return existsItem("seekHelpReply", whereClause, selectionArgs);
	}

	@Override
	public int updateSeekHelpReply(SeekHelpReplyInfoImpl impl) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(impl.getId()) };
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			int result = 0;
			try {
				ContentValues cv = getContentValues(impl);
				result = updateWithTransaction(db, "seekHelpReply",
						whereClause, whereArgs, cv);
				if (result == 0) {
					result = (int) insertWithTransaction(db, "seekHelpReply",
							null, cv);
				}
				db.setTransactionSuccessful();
			} finally {
				// endTransaction commits only when setTransactionSuccessful was reached, so an
				// exception rolls the upsert back.
				db.endTransaction();
			}
			return result;
		}
	}

	@Override
	public int updateSeekHelpReplies(Collection<SeekHelpReplyInfoImpl> list) {
		int result = 0;
		if (list == null || list.size() == 0)
			return result;
		String whereClause = String.format("%s=?", "id");
		// One argument array is reused and overwritten with each reply's id before its update.
		String[] whereArgs = new String[1];
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (SeekHelpReplyInfoImpl temp : list) {
					ContentValues cv = getContentValues(temp);
					whereArgs[0] = Integer.toString(temp.getId());
					int tempResult = updateWithTransaction(db,
							"seekHelpReply", whereClause, whereArgs, cv);
					if (tempResult == 0) {
						tempResult = (int) insertWithTransaction(db,
								"seekHelpReply", null, cv);
					}
					// A reply counts as written when its update or insert result is zero or more.
					// For example, three replies where two update and one inserts give 3.
					if (tempResult >= 0)
						result++;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

	@Override
	public SeekHelpReplyInfoImpl getSeekHelpReplyById(int id) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(id) };
		// Reads seekHelpReply columns only, without author details.
		return (SeekHelpReplyInfoImpl) getSingleItem(
				"seekHelpReply", COLUMNS, selection, selectionArgs, null,
				null, null);
	}

	@Override
	public DbResult<SeekHelpReplyInfoImpl> getSeekHelpReplies(long askHelpId,
			int page, int size) {

		// Only replies not marked deleted are returned, newest globalno first. page and size are
		// passed unchanged to getDbResult.
		String selection = String.format("%s=? and %s=0",
				"askhelpid","isdelete");
		String[] selectionArgs = new String[] { Long.toString(askHelpId) };
		String orderby = String.format("%s DESC",
				"globalno");
		return getDbResult("seekHelpReply", COLUMNS,
				selection, selectionArgs, null, null, orderby, page, size);
	}

	@Override
	public DbResult<SeekHelpReplyInfoImpl> getTopSeekHelpReplies(
			long askHelpId) {

		// No isdelete filter and no paging apply here, unlike the paged list above.
		String selection = String.format("%s=? and %s=1",
				"askhelpid", "istop");
		String[] selectionArgs = new String[] { Long.toString(askHelpId) };
		String orderby = String.format("%s DESC",
				"globalno");
		return getDbResult("seekHelpReply", COLUMNS,
				selection, selectionArgs, null, null, orderby);
	}

	@Override
	public int deleteSeekHelpReply(int id) {
		String whereClause = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(id) };
		return delete("seekHelpReply", whereClause, selectionArgs);
	}

	@Override
	public int deleteSeekHelpReplies(int... ids) {
		// An empty ids array deletes nothing.
		if (ids.length == 0)
			return 0;
		String whereClause = null;
		String[] selectionArgs = null;
		// A single id is bound as a parameter.
		if (ids.length == 1) {
			whereClause = String.format("%s=?", "id");
			selectionArgs = new String[] { Integer.toString(ids[0]) };
		} else if (ids.length > 1) {
			// Several ids are written into the SQL text with no bound arguments. For example, ids
			// {3,5,9} give the clause "id  IN (3,5,9)".
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < ids.length; i++) {
				sb.append(ids[i]);
				if (i < (ids.length - 1))
					sb.append(",");
			}
			sb.append(")");
			whereClause = String.format("%s %s", "id", sb.toString());
		}
		return delete("seekHelpReply", whereClause, selectionArgs);
	}

	@Override
	public int deleteSeekHelpReplies(long askHelpId) {
		String whereClause = String.format("%s=?",
				"askhelpid");
		String[] selectionArgs = new String[] { Long.toString(askHelpId) };
		// Removes every reply belonging to the request.
		return delete("seekHelpReply", whereClause, selectionArgs);
	}

	
	/**
	 * 获取求助最新回答时间
	 */
	@Override
	public String getMaxReplyTime(long askHelpId) {
		// MAX compares the stored replytime values. For text times, the latest is found only when
		// their format sorts in time order.
		String sql = "select max(replytime) from seekHelpReply where askhelpid = "
				+ askHelpId;
		final String[] maxTime = new String[1];
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				// An aggregate without GROUP BY yields exactly one row, so this branch runs
				// whenever the query succeeds. When no reply matches, that row holds NULL.
				if (cursor.moveToNext()) {
					maxTime[0] = cursor.getString(0);
				}
			}
		});
		return maxTime[0];
	}
	
	@Override
	public String getMinReplyTime(long askHelpId) {
		// Earliest reply time for the request, found with the same comparison as getMaxReplyTime.
		String sql = "select min(replytime) from seekHelpReply where askhelpid = "
				+ askHelpId;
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
	public DbResult<SeekHelpReplyInfoImpl> getSeekHelpReplies(
			long askHelpId, int globalno, final int isTop, int page, int size,boolean isLessReplyId) {
		String limit = null;
		// 加载更多
		if ((page > 0) || (size > 0)) {
			limit = String.format("%s,%s", (page - 1) * size, size);
		}

		// Positional arguments for String.format: %1$s is the reply table, %2$s users, %6$s and
		// %7$s join userid to uid, %8$s is askhelpid, %10$s istop and %11$s id. The ninth entry,
		// globalno, isn't referenced by the format.
		Object[] fields = new Object[] { "seekHelpReply", "users", "username",
				"avator", "sex", "userid",
				"uid", "askhelpid", "globalno", "istop", "id" };

		StringBuffer sb = new StringBuffer();
		sb.append("select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =? ");

		String orderby = " order by r.id DESC ";
		// The globalno argument binds to this bound on r.id. With isLessReplyId the query returns
		// smaller ids in descending order; otherwise it returns larger ids in ascending order.
		if(isLessReplyId){
			// 小于RID
			sb.append(" and r.%11$s<? ");
		}else{
			// 大于RID
			sb.append(" and r.%11$s>? ");
			orderby = " order by r.%11$s ASC ";
		}

		String[] selectionArgs = null;
		
		// The istop placeholder is appended last, so isTop has to be the third bound argument. A
		// nonzero isTop also replaces the id order with updatetime descending.
		if (isTop != 0) {
			sb.append(" and r.%10$s=? ");
		}
				
		if (isTop != 0) {
			orderby = " order by r.updatetime DESC ";
			selectionArgs = new String[] { Long.toString(askHelpId), Integer.toString(globalno), Integer.toString(isTop) };
		} else
			selectionArgs = new String[] { Long.toString(askHelpId), Integer.toString(globalno) };

		sb.append(orderby);
		sb.append(limit == null ? "" : " limit " + limit);
		// Formatting runs only after every part is appended, because orderby itself may hold
		// %11$s.
		String sql = String.format(sb.toString(), fields);
		IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);

		// result and isTop are captured by the anonymous callback, which is why both are final.
		final DbResult<SeekHelpReplyInfoImpl> result = new DbResult<SeekHelpReplyInfoImpl>(page, size);

		rawQuery(sql, selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				try {
					while (cursor.moveToNext()) {
						SeekHelpReplyInfoImpl item = getInfoImpl(cursor);
						item = getReplyUserInfoImpl(item, cursor);
						// Each item records the isTop value the caller passed.
						item.setShouldTopDisplay(isTop);
						result.addItem(item);
					}
				} finally {
					// The cursor is closed in finally, even when mapping a row throws.
					close(cursor);
				}
			}
		});

		return result;
	}
	
	
	
	@Override
	public DbResult<SeekHelpReplyInfoImpl> getSeekHelpReplies_NotIncludeDel(
			long askHelpId, int globalno, final int isTop, int page, int size,boolean isLessReplyId) {
		String limit = null;
		// 加载更多
		if ((page > 0) || (size > 0)) {
			limit = String.format("%s,%s", (page - 1) * size, size);
		}

		Object[] fields = new Object[] { "seekHelpReply", "users", "username",
				"avator", "sex", "userid",
				"uid", "askhelpid", "globalno", "istop", "id" };

		StringBuffer sb = new StringBuffer();
		sb.append("select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =? and isdelete=0");

		String orderby = " order by r.id DESC ";
		if(isLessReplyId){
			// 小于RID
			sb.append(" and r.%11$s<? ");
		}else{
			// 大于RID
			sb.append(" and r.%11$s>? ");
			orderby = " order by r.%11$s ASC ";
		}

		String[] selectionArgs = null;
		
		if (isTop != 0) {
			sb.append(" and r.%10$s=? ");
		}
				
		if (isTop != 0) {
			orderby = " order by r.updatetime DESC ";
			selectionArgs = new String[] { Long.toString(askHelpId), Integer.toString(globalno), Integer.toString(isTop) };
		} else
			selectionArgs = new String[] { Long.toString(askHelpId), Integer.toString(globalno) };

		sb.append(orderby);
		sb.append(limit == null ? "" : " limit " + limit);
		String sql = String.format(sb.toString(), fields);
		IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);

		final DbResult<SeekHelpReplyInfoImpl> result = new DbResult<SeekHelpReplyInfoImpl>(page, size);

		rawQuery(sql, selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				try {
					while (cursor.moveToNext()) {
						SeekHelpReplyInfoImpl item = getInfoImpl(cursor);
						item = getReplyUserInfoImpl(item, cursor);
						item.setShouldTopDisplay(isTop);
						result.addItem(item);
					}
				} finally {
					close(cursor);
				}
			}
		});

		return result;
	}

	/**
	 * 根据Id获取回复
	 */
	@Override
	public SeekHelpReplyInfoImpl getSeekHelpReplies(int id) {
		Object[] fields = new Object[] { "seekHelpReply", "users", "username",
				"avator", "sex", "userid","uid", "id" };

		// Here %8$s is id, not askhelpid, because this fields array is shorter.
		String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =?";
		sql = String.format(sql, fields);

		String[] selectionArgs = new String[] { Integer.toString(id) };
		final DbResult<SeekHelpReplyInfoImpl> result = new DbResult<SeekHelpReplyInfoImpl>(1, 1);

		rawQuery(sql, selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				try {
					if (cursor.moveToNext()) {
						SeekHelpReplyInfoImpl item = getInfoImpl(cursor);
						item = getReplyUserInfoImpl(item, cursor);
						result.addItem(item);
					}
				} finally {
					close(cursor);
				}
			}
		});

		return result.getList().size()>0?result.getList().get(0):null;
	}

	@Override
	public List<Integer> getSeekHelpReplyIdsBy(long askHelpId,int globalNo ,int size) {
		List<Integer> ids = new ArrayList<Integer>();
		String selection = String.format("%s=? and %s=?", "askhelpid","globalno");
		String[] selectionArgs = new String[] { Long.toString(askHelpId),Integer.toString(globalNo) };
		String orderby = "globalno ASC ";
		DbResult<SeekHelpReplyInfoImpl> result = getDbResult("seekHelpReply", COLUMNS, selection, selectionArgs, null, null, orderby, 1, size);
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
		// Deletes by topfromid, the same clause as deleteSeekHelpTopFromReply.
		String whereClause = String.format("%s=?", "topfromid");
		String[] selectionArgs = new String[] { Integer.toString(topFromId) };
		return delete("seekHelpReply", whereClause, selectionArgs);
	}
	
	
	
	@Override
	public List<SeekHelpReplyInfoImpl> getSeekHelpReplies(String ids) {
		Object[] fields = new Object[] { "seekHelpReply", "users", "username","avator", "sex", "userid","uid", "id" };
		// only digits, separators and signs may reach the IN list
		String safeIds = ids == null ? null : ids.replaceAll("[^0-9,\\s-]", "");
		// A null ids string becomes "in(null)", which matches no row.
		String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s in("+safeIds+") ORDER BY r.refids DESC";
		sql = String.format(sql, fields);
		final DbResult<SeekHelpReplyInfoImpl> result = new DbResult<SeekHelpReplyInfoImpl>(1, 1);

		rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				try {
					while(cursor.moveToNext()) {
						SeekHelpReplyInfoImpl item = getInfoImpl(cursor);
						item = getReplyUserInfoImpl(item, cursor);
						result.addItem(item);
					}
				} finally {
					close(cursor);
				}
			}
		});

		return result.getList();
	}
	
	@Override
	public int[] getMaxReplyAndCommentId(long askhelpId){
		final int[] n = new int[2];
		String sql = "select max(id) from seekHelpReply where askhelpid='"+askhelpId+"'";
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()){
					n[0] = cursor.getInt(0);
				}
			}
		});

		sql = "select max(tc.id) from seekhelpreplycomment tc,seekHelpReply t where tc.replyid=t.id and t.askhelpid='"+askhelpId+"'";
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()){
					n[1] = cursor.getInt(0);
				}
			}
		});
		
		return n;
	}
	
	@Override
	public int getMaxReplyId(long askhelpId){
		final int[] n = new int[1];
		String sql = "select max(id) from seekHelpReply where askhelpid='"+askhelpId+"'";
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()){
					n[0] = cursor.getInt(0);
				}
			}
		});
		return n[0];
	}
	
	@Override
	public int getMinReplyId(long askhelpId){
		final int[] n = new int[1];
		String sql = "select min(id) from seekHelpReply where askhelpid='"+askhelpId+"'";
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()){
					n[0] = cursor.getInt(0);
				}
			}
		});
		return n[0];
	}

	@Override
	public int deleteSeekHelpTopFromReply(int id) {
		String whereClause = String.format("%s=?", "topfromid");
		// The int id is widened to long before formatting, which produces the same text.
		String[] selectionArgs = new String[] { Long.toString(id) };
		return delete("seekHelpReply", whereClause, selectionArgs);
	}


	@Override
	public DbResult<SeekHelpReplyInfoImpl> getSeekHelpReplies(long askHelpId, int replyId) {
		return null;
	}

}
