/*
 * Stores and reads reply records in the assemblyotherreply table of an SQLCipher database, mapping
 * each reply object to ContentValues for writes and rebuilding it from a Cursor by column name for
 * reads. Writes are upserts: inside a transaction, with a lock held on the shared database object,
 * an update by id is tried first and an insert follows when no row matched. Plain reads go through
 * the base class paging and single-item helpers. Joined reads use raw SQL against the users table
 * and then add each row's comment count, plus department and role names in the paged variant.
 * Other helpers delete by id, procedure id or base id, or return max and min reply time or id for
 * one procedure id.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IAssemblyOtherReplyProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.model.AssemblyCommentInfoImpl;
import com.cms.db.model.AssemblyReplyInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * @dscp 请示详情其他回复信息
 */
public class AssemblyOtherReplyProviderImpl extends BaseProvider implements IAssemblyOtherReplyProvider{
	
	/**
	 * Projection used by the plain table reads; the joined queries select r.* instead, so user
	 * columns appear only there.
	 */
	private static final String[] COLUMNS = new String[]{
		"attids",
		"baseid",
		"content",
		"globalno",
		"id",
		"istop",
		"mediaid",
		"refcontent",
		"refids",
		"replytime",
		"procedureid",
		"userid",
		"updatetime",
		"client"
	};
	
	/**
	 * The generic argument is cast to AssemblyReplyInfoImpl, so any other type throws
	 * ClassCastException. The id is written too, so an insert keeps the caller's id rather than
	 * taking one from the database.
	 */
	@Override
	protected <T> ContentValues getContentValues(T info) {
		ContentValues values = new ContentValues();
		AssemblyReplyInfoImpl item = (AssemblyReplyInfoImpl)info;
		values.put("attids", item.getAttIds());
		values.put("baseid", item.getBaseId());
		values.put("content", item.getContent());
		values.put("globalno", item.getGlobalNo());
		values.put("id", item.getId());
		values.put("istop", item.getIsTop());
		values.put("refcontent", item.getRefContent());
		values.put("refids", item.getRefIds());
		values.put("replytime", item.getReplyTime());
		values.put("procedureid", item.getProcedureid());
		values.put("userid", item.getUserId());
		values.put("updatetime",item.getUpdateTime());
		values.put("client", item.getClient());
		return values;
	}

	/**
	 * Columns are looked up by name, so this works both on COLUMNS projections and on r.* join
	 * results whose column order differs; procedureid is read as a long to match the long request
	 * ids used in queries.
	 */
	@Override
	protected AssemblyReplyInfoImpl getInfoImpl(Cursor cursor) {
		AssemblyReplyInfoImpl item = new AssemblyReplyInfoImpl();
		item.setAttIds(cursor.getString(cursor.getColumnIndex("attids")));
		item.setBaseId(cursor.getInt(cursor.getColumnIndex("baseid")));
		item.setContent(cursor.getString(cursor.getColumnIndex("content")));
		item.setGlobalNo(cursor.getInt(cursor.getColumnIndex("globalno")));
		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setIsTop(cursor.getInt(cursor.getColumnIndex("istop")));
		item.setRefContent(cursor.getString(cursor.getColumnIndex("refcontent")));
		item.setRefIds(cursor.getString(cursor.getColumnIndex("refids")));
		item.setReplyTime(cursor.getString(cursor.getColumnIndex("replytime")));
		item.setProcedureid(cursor.getLong(cursor.getColumnIndex("procedureid")));
		item.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
		item.setUpdateTime(cursor.getString(cursor.getColumnIndex("updatetime")));
		item.setClient(cursor.getInt(cursor.getColumnIndex("client")));
		return item;
	}
	
	/**
	 * Needs a cursor from the joined queries below, which append the user's username, avator and
	 * sex columns to the reply row; it fills and returns the same item it was given.
	 */
	public AssemblyReplyInfoImpl getReplyUserInfoImpl(AssemblyReplyInfoImpl item,Cursor cursor){
		item.setUsername(cursor.getString(cursor.getColumnIndex("username")));
		item.setAvatar(cursor.getString(cursor.getColumnIndex("avator")));
		item.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
		return item;
	}

	/**
	 * 是否存在指定id的回复信息
	 */
	@Override
	public boolean existsRequestReply(int id) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[]{
			Integer.toString(id)	
		};
		return existsItem("assemblyotherreply", selection, selectionArgs);
	}
	
	/**
	 * 更新请示回复信息 如果指定id的请示不存在则插入，否则更新
	 */
	@Override
	public int updateRequestReply(AssemblyReplyInfoImpl info) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] {
			Integer.toString(info.getId())
		};
		//开启事务
		SQLiteDatabase db = super.getDb();
		// All steps run while holding the lock on the database object, so callers that synchronize
		// on the same instance cannot interleave their transactions with this update-then-insert
		// pair.
		synchronized (db) {
			db.beginTransaction();
			int num;
			try {
				ContentValues cv = getContentValues(info);
				//更新
				num = updateWithTransaction(db, "assemblyotherreply", whereClause, whereArgs, cv);
				// An update count of 0 means no row has this id, so the same values are inserted;
				// for example, an id not yet stored gives 0 here and then the insert result.
				if (num == 0) {
					//执行添加
					num = (int)insertWithTransaction(db, "assemblyotherreply", null, cv);
				}
				// Without this call, endTransaction in the finally block rolls back every step,
				// including when an exception skips past this line.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return num;
		}
	}
	
	/**
	 * 更新请示回复信息
	 */
	@Override
	public int updateRequestReplies(Collection<AssemblyReplyInfoImpl> infos) {
		if ((infos == null) || (infos.size() == 0)) {
			return 0;
		}
		String whereClause = String.format("%s=?", "id");
		// One argument array is reused and refilled with each entry's id before its update.
		String[] whereArgs = new String[1];
		SQLiteDatabase db = super.getDb();
		synchronized (db) {
			db.beginTransaction();
			int counts = 0;
			try {
				for (AssemblyReplyInfoImpl entry : infos) {
					ContentValues cv = getContentValues(entry);
					whereArgs[0] = Integer.toString(entry.getId());
					//更新
					int row = updateWithTransaction(db, "assemblyotherreply", whereClause, whereArgs, cv);
					if (row == 0) {
						//执行添加
						row = (int)insertWithTransaction(db, "assemblyotherreply", null, cv);
					}
					// Counts each entry whose update or insert result is non-negative; three
					// entries, two already stored and one new, give 3.
					if (row >= 0)
						counts ++;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return counts;
		}
	}
	
	/**
	 * 获取指定id的请示回复信息
	 */
	@Override
	public AssemblyReplyInfoImpl getRequestReplyById(int id) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[]{
			Integer.toString(id)	
		};
		// Looks up one row by id using the COLUMNS projection; ordering and grouping are not
		// needed for a single match.
		return getSingleItem("assemblyotherreply", COLUMNS, selection, selectionArgs, null, null, null);
	}

	/**
	 * 获取指定请示集合的回复信息集合
	 */
	@Override
	public DbResult<AssemblyReplyInfoImpl> getRequestReplies(long requestId, int page, int size) {
		String selection = String.format("%s=?", "procedureid");
		String[] selectionArgs = new String[] {
			Long.toString(requestId)
		};
		// Newest first by globalno, with page and size passed to the base helper for paging.
		String orderBy = String.format("%s DESC", "globalno");
		return this.getDbResult("assemblyotherreply", COLUMNS, selection, selectionArgs, null, null, orderBy,page,size);
	}
	
	/**
	 * 获取指定请示集合的置顶回复信息集合
	 */
	@Override
	public DbResult<AssemblyReplyInfoImpl> getTopRequestReplies(long requestId) {
		// The pinned flag is fixed to 1 in the clause, so only the procedure id is bound.
		String selection = String.format("%s=? and %s=1", "procedureid","istop");
		String[] selectionArgs = new String[] {
			Long.toString(requestId)
		};
		String orderBy = String.format("%s DESC", "globalno");
		// No page or size is given, so all pinned replies for the procedure come back in one
		// result.
		return this.getDbResult("assemblyotherreply", COLUMNS, selection, selectionArgs, null, null, orderBy);
	}

	/**
	 * 删除指定请示回复信息
	 */
	@Override
	public int deleteRequestReply(int id) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[]{
			Integer.toString(id)	
		};
		return delete("assemblyotherreply", whereClause, whereArgs);
	}

	/**
	 * 删除指定的消息集合
	 */
	@Override
	public int deleteRequestReplies(int... ids) {
		
		if (ids.length == 0) {
			return 0;
		}
		String whereClause = null;
		String[] whereArgs = null;
		// One id is bound as an argument. Several ids are written into the IN list as integers, so
		// whereArgs stays null. With no ids nothing is deleted and 0 is returned.
		if (ids.length == 1) {
			whereClause = String.format("%s=?", "id");
			whereArgs = new String[]{
					Integer.toString(ids[0])
			};
		} else if (ids.length > 1) {
			// For ids {4,7,9} the loop builds " IN (4,7,9)", giving the clause "id  IN (4,7,9)".
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < ids.length; i++) {
				sb.append(ids[i]);
				if (i < (ids.length - 1)) {
					sb.append(",");
				}
			}
			sb.append(")");
			whereClause = String.format("%s %s", "id",sb.toString());
		}
		return delete("assemblyotherreply", whereClause, whereArgs);
	}
	
	/**
	 * 删除所有指定主题的回复信息
	 */
	@Override
	public int deleteRequestReplies(long requestId) {
		
		// Removes every reply belonging to the given procedure id in one statement.
		String whereClause = String.format("%s=?","procedureid");
		String[] whereArgs = new String[]{
				Long.toString(requestId)
		};
		return delete("assemblyotherreply", whereClause, whereArgs);
	}
	
	/**
	 * 获取最大回复时间
	 */
	@Override
	public String getMaxReplyTime(long requestId) {
		// max over the replytime column compares the stored values, and the aggregate always
		// yields one row, so a procedure with no replies gives a NULL column rather than an empty
		// cursor.
		String sql = "select max(replytime) from assemblyotherreply where procedureid = "+requestId;
		// A one-element array lets the anonymous callback hand its value back; the method reads it
		// right after rawQuery returns.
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
	 * 获取最小回复时间
	 */
	@Override
	public String getMinReplyTime(long requestId) {
		String sql = "select min(replytime) from assemblyotherreply where procedureid = "+requestId;
		// Despite its name, this array holds the minimum reply time.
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
	 * 获取指定请示集合的回复信息集合 同时获取回复者的信息
	 */
	@Override
	public DbResult<AssemblyReplyInfoImpl> getRequestReplies(long requestId, final int replyId, final int isTop, int page, int size, boolean isLessReplyId) {
		
		String limit = null;
		
		// The limit is "offset,count": page 2 with size 20 gives "20,20", meaning skip 20 rows and
		// take 20.
		if (page > 0 || size > 0) {
			limit = String.format("%s,%s", (page - 1) * size, size);
		}
		
		// Positional format indexes into this array: %1$ reply table, %2$ users, %3$–%5$ user
		// columns, %6$/%7$ join keys, %8$ procedureid, %10$ istop, %11$ id.
		Object[] fields = new Object[]{
			"assemblyotherreply",
			"users",
			"username",
			"avator",
			"sex",
			"userid",
			"uid",
			"procedureid",
			"globalno",
			"istop",
			"id"
		};
		StringBuffer sb = new StringBuffer();
		sb.append("select r.*,u.%3$s,u.%4$s,u.%5$s ");
		sb.append("from %1$s r, %2$s u ");
		sb.append("where r.%6$s=u.%7$s and r.%8$s =? ");
		String orderBy = " order by r.%11$s DESC ";//大->小
		// When isLessReplyId is true, rows with ids below replyId come newest-first; otherwise
		// rows above replyId come oldest-first, so both walk outward from replyId.
		if(isLessReplyId) {
			sb.append(" and r.%11$s<? ");//小于replyId
		}else {
			sb.append(" and r.%11$s>? ");//大于replyId
			orderBy = " order by r.%11$s ASC ";//小->大
		}
		// A non-zero isTop adds a pinned-flag filter and, further down, replaces the id ordering
		// with updatetime descending.
		if(isTop!=0) {
			sb.append(" and r.%10$s=? ");
		}
		// Argument order must match the placeholders in the SQL: procedure id, then reply id, then
		// the pinned flag when it is used.
		final String[] selectionArgs;
		if(isTop!=0) {
			selectionArgs = new String[]{
				Long.toString(requestId),
				Integer.toString(replyId),
				Integer.toString(isTop)
			};
			orderBy = " order by r.updatetime DESC ";//按时间排序
		}else {
			selectionArgs = new String[] {
				Long.toString(requestId),
				Integer.toString(replyId)
			};
		}
		
		sb.append(orderBy);
		sb.append(limit==null?"":(" limit "+limit));
		
		// String.format fills only the positional names; the "?" placeholders are left for binding
		// through selectionArgs.
		String sql = String.format(sb.toString(), fields);
		final IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
		final AssemblyCommentProviderImpl commentProvider = new AssemblyCommentProviderImpl();
		// The result carries the requested page and size alongside the rows added in the callback.
		final DbResult<AssemblyReplyInfoImpl> result = new DbResult<>(page, size);
		rawQuery(sql, selectionArgs, new Callback() {
				
				@Override
				public void callback(Cursor cursor) {
					try {
						while(cursor.moveToNext()) {
							AssemblyReplyInfoImpl info = getInfoImpl(cursor);
							info = getReplyUserInfoImpl(info, cursor);
							// Each row triggers a separate comment query, and only its count is
							// kept on the reply.
							DbResult<AssemblyCommentInfoImpl> comments = commentProvider.getRequestComments(info.getId());
							info.setCommentCount(comments.getCount());
							info.setShouldTopDisplay(isTop);
							// The role provider returns the department name at index 0 and the
							// role name at index 1.
							String[] rdinfo = roleProvider.getUserDepartAndRoleInfo(info.getUserId());
							info.setDepartName(rdinfo[0]);
							info.setRoleName(rdinfo[1]);
							result.addItem(info);
						}
					} finally {
						// The callback closes the cursor itself, even when building a row throws.
						close(cursor);
					}
				}
			});
		return result;
	}
	
	/**
	 * Because of the inner join on userid, a reply whose user row is absent is not returned, and
	 * null comes back as if the id did not exist.
	 */
	@Override
	public AssemblyReplyInfoImpl getRequestReplyAndUserById(int id) {
		Object[] fields = new Object[]{
				"assemblyotherreply",
				"users",
				"username",
				"avator",
				"sex",
				"userid",
				"uid",
				"id"
			};
			String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s ";
			sql += "from %1$s r, %2$s u ";
			sql += "where r.%6$s=u.%7$s and r.%8$s =?";
			sql = String.format(sql, fields);
			final String[] selectionArgs = new String[] {
					Integer.toString(id)
			};
			final AssemblyCommentProviderImpl commentProvider = new AssemblyCommentProviderImpl();
			final DbResult<AssemblyReplyInfoImpl> result = new DbResult<>(1, 1);
			rawQuery(sql, selectionArgs, new Callback() {
					
					@Override
					public void callback(Cursor cursor) {
						try {
							if(cursor.moveToNext()) {
								AssemblyReplyInfoImpl info = getInfoImpl(cursor);
								info = getReplyUserInfoImpl(info, cursor);
								DbResult<AssemblyCommentInfoImpl> comments = commentProvider.getRequestComments(info.getId());
								info.setCommentCount(comments.getCount());
								result.addItem(info);
							}
						} finally {
							close(cursor);
						}
					}
				});
			
		// Only the first matching row is read; with no row the list is empty and null is returned.
		return result.getList().size()>0?result.getList().get(0):null;
	}

	/**
	 * 获取在集合范围内的回复replyId
	 */
	@Override
	public List<Integer> getRequestReplyIdsBy(long requestId, int globalNo, int size) {
		
		ArrayList<Integer> ids = new ArrayList<>();
		
		// Collects the ids of replies from globalNo upward in ascending order, limited to the
		// first page of the given size.
		String selection = String.format("%s=? and %s>=?", "procedureid", "globalno");
		String[] selectionArgs = new String[] {
				Long.toString(requestId),
				Integer.toString(globalNo)
		};
		String orderBy = "globalno ASC ";
		DbResult<AssemblyReplyInfoImpl> result = this.getDbResult("assemblyotherreply", COLUMNS, selection, selectionArgs, null, null, 
				orderBy,1,size);
		if(result!=null) {
			List<AssemblyReplyInfoImpl> res = result.getList();
			if(res!=null) {
				for(AssemblyReplyInfoImpl ri : res) {
					ids.add(ri.getId());
				}
			}
		}
		return ids;
	}

	/**
	 *根据基准BaseId删除一批回复信息
	 */
	@Override
	public int deleteAllSameBaseIdReplies(int baseReplyId) {
		// Deletes every reply whose baseid equals the given value, not just the base reply itself.
		String whereClause = String.format("%s=?", "baseid");
		String[] whereArgs = new String[] {
			Integer.toString(baseReplyId)
		};
		return delete("assemblyotherreply", whereClause, whereArgs);
	}

	/**
	 * 根据${ids}，获取批量请示回复信息
	 */
	@Override
	public List<AssemblyReplyInfoImpl> getRequestReplies(String ids) {
		
		Object[] fields = new Object[]{
				"assemblyotherreply",
				"users",
				"username",
				"avator",
				"sex",
				"userid",
				"uid",
				"id",
				"id"
			};
			// The comma-separated ids are split, trimmed and each bound as its own parameter; "3,
			// 5,8" gives three values and the placeholder list "?,?,?".
			String[] idArgs = ids.split(",");
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < idArgs.length; i++) {
				idArgs[i] = idArgs[i].trim();
				if (i > 0) {
					placeholders.append(",");
				}
				placeholders.append("?");
			}
			String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s ";
			sql += "from %1$s r, %2$s u ";
			sql += "where r.%6$s=u.%7$s and r.%8$s in ("+placeholders+")";
			// Rows are ordered by id, highest first.
			sql += " order by %9$s desc";
			sql = String.format(sql, fields);
			final AssemblyCommentProviderImpl commentProvider = new AssemblyCommentProviderImpl();
			// The page and size here are only a container setting; every matching row is added.
			final DbResult<AssemblyReplyInfoImpl> result = new DbResult<>(1, 1);
			rawQuery(sql, idArgs, new Callback() {
					
					@Override
					public void callback(Cursor cursor) {
						try {
							while(cursor.moveToNext()) {
								AssemblyReplyInfoImpl info = getInfoImpl(cursor);
								info = getReplyUserInfoImpl(info, cursor);
								DbResult<AssemblyCommentInfoImpl> comments = commentProvider.getRequestComments(info.getId());
								info.setCommentCount(comments.getCount());
								result.addItem(info);
							}
						} finally {
							close(cursor);
						}
					}
				});
			
		return result.getList();
	}

	/**
	 * 获取Comment和Reply的最大Id
	 */
	@Override
	public int[] getMaxReplyAndCommentId(long requestId) {
		// Both slots start at 0 and stay 0 if a query returns no row: slot 0 holds the highest
		// reply id, slot 1 the highest comment id.
		final int[] n = new int[2];
		// This query reads the assemblyreply table, with the request id written into the SQL as a
		// quoted literal.
		String sql = "select max(id) from assemblyreply where procedureid='"+requestId+"'";
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					n[0] = cursor.getInt(0);
				}
			}
		});
		// Comments are tied to their replies through replyid, so only comments on replies of this
		// procedure count.
		sql = "select max(tc.id) from assemblycomment tc,assemblyreply t where tc.replyid=t.id and procedureid='"+requestId+"'";
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					n[1] = cursor.getInt(0);
				}
			}
		});
		return n;
	}

	/**
	 * 获取回复中最大id
	 */
	@Override
	public int getMaxReplyId(long requestId) {
		// Starts at 0 and stays 0 if no row is read.
		final int[] n = new int[1];
		String sql = "select max(id) from assemblyotherreply where procedureid='"+requestId+"'";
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

	/**
	 * 获取回复中最小id
	 */
	@Override
	public int getMinReplyId(long requestId) {
		// Same pattern as getMaxReplyId, using min to return the lowest reply id for the
		// procedure.
		final int[] n = new int[1];
		String sql = "select min(id) from assemblyotherreply where procedureid='"+requestId+"'";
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
}
