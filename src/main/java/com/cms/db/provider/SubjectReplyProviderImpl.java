/*
 * Stores and reads forum reply rows in the community_subjectreply table of a SQLCipher database
 * through the BaseProvider helpers existsItem, getSingleItem, getDbResult, delete and rawQuery.
 * Writes pass through getContentValues and run as upserts inside a transaction: an update keyed on
 * replyid, and an insert only when no row changed. Reads either use the COLUMNS projection with
 * getInfoImpl, or join the users table and add author fields through getReplyUserInfoImpl. The
 * joined reads then ask a new SubjectCommentProviderImpl for each reply's comment count. Small
 * aggregate queries return the minimum or maximum date or id for one subject.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISubjectCommentProvider;
import com.cms.db.ISubjectReplyProvider;
import com.cms.db.model.SubjectCommentInfoImpl;
import com.cms.db.model.SubjectReplyInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SubjectReplyProviderImpl extends BaseProvider implements ISubjectReplyProvider {

	/**
	 * Projection passed to getSingleItem and getDbResult. It names the same 25 columns that
	 * getContentValues writes and getInfoImpl reads, so a new column has to be added in all three
	 * places to round-trip.
	 */
	private static final String[] COLUMNS = { "replyid","subjectid","userid","systemmsg","createdate","attids","globalno","refids","baseid","topformid",
        	"updatetime","client","istop","isnew","rootid","isdel","touser","content","departname","rolename","gratuitymoney","gratuitynumber",
        	"agreement","roleid","isenshrined"};
	
	@Override
	public boolean existsRequestReply(int replyId) {
		String selection = String.format("%s=?", "replyid");		
		String[] selectionArgs = new String[] { Integer.toString(replyId) };
		return existsItem("community_subjectreply", selection, selectionArgs);
	}

	@Override
	public int updateRequestReply(SubjectReplyInfoImpl item) {
		String whereClause = String.format("%s=?", "replyid");
		String[] whereArgs = new String[] { Integer.toString(item.getReplyid()) };
		SQLiteDatabase db = getDb();
		int rows = 0;
		// Every step of the upsert runs under the lock on the db object and inside one
		// transaction, so other code that synchronizes on the same db cannot interleave its
		// writes.
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues values = getContentValues(item);
				rows = updateWithTransaction(db, "community_subjectreply", whereClause, whereArgs, values);
				// When no row has this replyid, the update reports 0 and the same values are
				// inserted. rows then holds insertWithTransaction's long result narrowed to int,
				// not a count of updated rows.
				if (rows == 0) {
					long n = insertWithTransaction(db, "community_subjectreply", null, values);
					rows = (int) n;
				}
				// Success is marked only after both steps. If either one throws, endTransaction in
				// the finally block rolls the upsert back.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return rows;
	}

	/**
	 * 批量更新回复信息，不存在的记录则插入
	 */
	@Override
	public int updateRequestReplies(Collection<SubjectReplyInfoImpl> items) {
		// A null or empty collection returns 0 without taking the lock or opening a transaction.
		int rs = 0;
		if(items!=null && items.size()!=0){
			String whereClause = String.format("%s=?","replyid");
			// One argument array is reused, and its single slot is overwritten with each item's
			// replyid before that item's update.
			String[] whereArgs = new String[1];
			SQLiteDatabase db = getDb();
			synchronized (db) {
				db.beginTransaction();
				try {
					// All items share one transaction, so an exception from any update or insert
					// undoes the whole batch.
					for (SubjectReplyInfoImpl item : items) {
						ContentValues values = getContentValues(item);
						whereArgs[0] = Integer.toString(item.getReplyid());
						int n = updateWithTransaction(db, "community_subjectreply", 
								whereClause, whereArgs, values);
						if (n == 0) {
							n = (int) insertWithTransaction(db, "community_subjectreply", null, values);
						}
						// An item counts when its update touched rows or its insert returned zero
						// or more. For example, three items where one insert returns -1 give rs =
						// 2.
						if (n>=0) {
							rs++;
						}
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			
		}
		return rs;
	}

	@Override
	public SubjectReplyInfoImpl getRequestReplyById(int replyId) {
		String selection = String.format("%s=?", "replyid");
		String[] selectionArgs = new String[] { Integer.toString(replyId) };
		return (SubjectReplyInfoImpl)getSingleItem("community_subjectreply", COLUMNS, selection, selectionArgs, null, null, null);
	}

	@Override
	public DbResult<SubjectReplyInfoImpl> getRequestReplies(long requestId,int pageIndex, int pageSize) {
		String selection = String.format("%s=?", "subjectid");
		String[] selectionArgs = new String[] {Long.toString(requestId)};
		// Newest first by globalno. pageIndex and pageSize are handed to getDbResult for paging.
		String orderBy = String.format("%s DESC", "globalno");
		return getDbResult("community_subjectreply", COLUMNS, selection, selectionArgs, null, null, orderBy,pageIndex, pageSize);
	}
	
	@Override
	public DbResult<SubjectReplyInfoImpl> getTopRequestReplies(long requestId) {
		// istop=1 is written into the SQL as a literal, so only subjectid is bound.
		String selection = String.format("%s=? and %s=1","subjectid","istop");
		String[] selectionArgs = new String[] {Long.toString(requestId)};
		String orderBy = String.format("%s DESC", "globalno");
		return getDbResult("community_subjectreply", COLUMNS, selection, selectionArgs, null, null, orderBy);
	}

	@Override
	public int deleteRequestReply(int replyId) {
		String whereClause = null;
		String[] whereArgs = null;
		// A replyId of -1 leaves whereClause and whereArgs null, so delete receives no filter at
		// all.
		if(replyId!=-1){
			whereClause = String.format("%s=?", "replyid");
			whereArgs = new String[] { Integer.toString(replyId) };
		}
		return delete("community_subjectreply", whereClause, whereArgs);
	}

	@Override
	public int deleteRequestReplies(int... replyIds) {
		String whereClause = null;
		String[] whereArgs = null;
		// With no ids, nothing is deleted. With several ids, they are written straight into
		// an IN list rather than bound as arguments.
		if(replyIds.length==0){
			return 0;
		}
		if(replyIds.length==1){
			whereClause = String.format("%s=?", "replyid");
			whereArgs = new String[] { Integer.toString(replyIds[0]) };
		}else if(replyIds.length>1){
			// For ids {4, 9, 12} the clause becomes "replyid  IN (4,9,12)" and whereArgs stays
			// null, because the ints are written into the SQL text.
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < replyIds.length; i++) {
				sb.append(replyIds[i]);
				if(i<replyIds.length-1){
					sb.append(",");
				}
			}
			sb.append(")");
			whereClause = String.format("%s %s", "replyid",sb.toString());
		}
		return delete("community_subjectreply", whereClause, whereArgs);	
	}
	
	@Override
	public int deleteAllSameBaseIdReplies(int baseId) {
		// Removes every reply that shares the given baseid, whatever its subject.
		String whereClause = String.format("%s=?", "baseid");
		String[] whereArgs = new String[] { Integer.toString(baseId) };
		return delete("community_subjectreply", whereClause, whereArgs);
	}
	
	@Override
	public int deleteRequestReplies(long requestId) {
		String whereClause = String.format("%s=?", "subjectid");
		String[] whereArgs = new String[] { Long.toString(requestId) };
		return delete("community_subjectreply", whereClause, whereArgs);
	}

	@Override
	public String getMaxReplyTime(long requestId) {
		String sql = "select max(createdate) from community_subjectreply where subjectid = " + requestId;
		// A one-element array lets the anonymous callback write the result, since it can only
		// capture final locals. The value stays null when the cursor yields no row.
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
	public String getMinReplyTime(long requestId) {
		String sql = "select min(createdate) from community_subjectreply where subjectid = " + requestId;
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
	public DbResult<SubjectReplyInfoImpl> getRequestReplies(long requestId,
			int replyId,final int isTop,int pageIndex,final int pageSize,boolean isDrop,int touser) {
		String limit = null;
		// Paging turns into SQLite's "offset,count" form. For example, pageIndex 3 and pageSize 20
		// give "40,20", which skips 40 rows and takes 20. When neither value is positive, no limit
		// is added.
		if (pageIndex > 0 || pageSize > 0) {
			limit = String.format("%s,%s", (pageIndex - 1) * pageSize, pageSize);
		}
		// Positional values for the %n$s markers: 1 and 2 are the tables, 3 to 5 the author
		// columns, 6 and 7 the join keys, 8 subjectid, 10 istop and 11 replyid.
		Object[] params = { "community_subjectreply", "users", "username", "avator", "sex",
				"userid", "uid", "subjectid", 
				"globalno", "istop", "replyid", "isdel"};
		
		StringBuffer sb = new StringBuffer();
		/* reply columns plus the author's user info */
		sb.append("select r.*,u.%3$s,u.%4$s,u.%5$s ");
		
		/* name and avatar of the addressed user */
		sb.append(",m.username tousername,m.avator toavator ");
		
		sb.append(" from %1$s r inner join %2$s u on  r.%6$s=u.%7$s ");
		
		/* touser joins from users */
		sb.append(" left join users m on r.touser = m.uid ");
		
		sb.append(" where r.%8$s =? ");
		
		/* sort by reply id */
		String orderBy = " order by r.%11$s DESC ";
		// replyId acts as a cursor into the thread. isDrop fetches ids below it, newest first.
		// Otherwise the query fetches ids above it in ascending order.
		if(isDrop){
			sb.append(" and r.%11$s<? ");
		}else{
			sb.append(" and r.%11$s>? ");
			orderBy = " order by r.%11$s ASC ";
		}
		if(isTop!=0){
			sb.append(" and r.%10$s=? ");
		}
		// The doubled %% survives String.format as a single %, so a touser of 7 becomes like
		// '%,7,%'. Wrapping r.touser in commas makes "3,7,12" match while "17" does not.
		if (touser != 0) {
			// Keeps only replies whose touser list holds touser, or that were written by that
			// user. A touser of 0 applies no such filter.
			sb.append(" and (((',' || r.touser || ',') like '%%,"+touser+",%%' or "+touser+" = r.userId )) ");
		}

		String[] selectionArgs;
		// A nonzero isTop replaces the isDrop ordering with updatetime DESC but keeps the replyid
		// comparison. The argument order subjectid, replyid, istop must match the order of the ?
		// markers.
		if (isTop != 0) {
			orderBy = " order by r.updatetime DESC ";
			selectionArgs = new String[] { Long.toString(requestId), Integer.toString(replyId),Integer.toString(isTop) };
		}else{
			selectionArgs = new String[] { Long.toString(requestId), Integer.toString(replyId) };
		}
		
		sb.append(orderBy);
		sb.append(limit == null ? "" : " limit " + limit);
		
		// Formatting happens only after all parts are appended, so the literal touser value and
		// the limit are already in the string when the markers are filled.
		String sql = String.format(sb.toString(), params);
		
		// Each returned row triggers one getRequestComments call on this provider just to read its
		// count.
		final ISubjectCommentProvider commentProvider = new SubjectCommentProviderImpl();
		final DbResult<SubjectReplyInfoImpl> result = new DbResult<SubjectReplyInfoImpl>(pageIndex, pageSize);
		super.rawQuery(sql, selectionArgs, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				try {
					while (cursor.moveToNext()) {
						SubjectReplyInfoImpl item = getInfoImpl(cursor);
						item = getReplyUserInfoImpl(item, cursor);
						DbResult<SubjectCommentInfoImpl> dbResult = commentProvider.getRequestComments(item.getReplyid());
						item.setCommentCount(dbResult.getCount());
						// tousername and toavator come from the left join with users on touser.
						// They read as null when no users row matches.
						item.setShouldTopDisplay(isTop);
						item.toUserName = cursor.getString("tousername");
						item.toUserAvator = cursor.getString("toavator");
						result.addItem(item);
					}
				} finally {
					// This callback closes the cursor itself once every row is mapped or an
					// exception occurs.
					close(cursor);
				}
			}
		});
		return result;
	}
	
	@Override
	public SubjectReplyInfoImpl getRequestReplyAndUserById(int replyId) {
		Object[] params = { "community_subjectreply", "users", "username", "avator", "sex",
				"userid", "uid", "replyid" };
		// Comma join with the users table: a reply whose userid has no matching users row is not
		// returned.
		String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =?";
		sql = String.format(sql, params);
		String[] selectionArgs = new String[] {Integer.toString(replyId)};
		
		final ISubjectCommentProvider commentProvider = new SubjectCommentProviderImpl();
		// The DbResult only serves as a holder. At most the first matching row is added, and null
		// is returned when none matched.
		final DbResult<SubjectReplyInfoImpl> result = new DbResult<SubjectReplyInfoImpl>(1, 1);
		super.rawQuery(sql, selectionArgs, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				try {
					if (cursor.moveToNext()) {
						SubjectReplyInfoImpl item = getInfoImpl(cursor);
						item = getReplyUserInfoImpl(item, cursor);
						DbResult<SubjectCommentInfoImpl> dbResult = commentProvider.getRequestComments(item.getReplyid());
						item.setCommentCount(dbResult.getCount());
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
	public List<Integer> getRequestReplyIdsBy(long requestId,int globalNo,int count) {
		List<Integer> replyIds = new ArrayList<Integer>();
		// Takes the first page of count rows with globalno at or above globalNo, in ascending
		// order, and keeps only their replyids. An empty list comes back when nothing matches.
		String selection = String.format("%s=? and %s>=?", "subjectid","globalno");		
		String[] selectionArgs = new String[] { Long.toString(requestId), Integer.toString(globalNo)};
		String orderBy = String.format("%s ASC ", "globalno");
		DbResult<SubjectReplyInfoImpl> requestReply = getDbResult("community_subjectreply", COLUMNS, selection, selectionArgs, null, null, orderBy,1, count);
		if(requestReply!=null){
			List<SubjectReplyInfoImpl> list = requestReply.getList();
			if(list!=null){
				for(SubjectReplyInfoImpl ri:list){
					replyIds.add(ri.getReplyid());
				}
			}
		}
		return replyIds;
	}

	@Override
	public List<SubjectReplyInfoImpl> getRequestReplies(String replyIds) {
		Object[] params = { "community_subjectreply", "users", "username", "avator", "sex",
				"userid", "uid", "replyid", "replyid"};
		List<String> idArgs = new ArrayList<String>();
		StringBuilder placeholders = new StringBuilder();
		if (replyIds != null) {
			// The id string is split on commas, trimmed, and blank parts are skipped. For example,
			// "5, 8,,11" yields "?,?,?" bound to 5, 8 and 11.
			for (String id : replyIds.split(",")) {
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
		// %9$s sorts the result by replyid, highest first. As above, replies without a matching
		// users row are left out.
		String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s in ("+placeholders.toString()+") order by %9$s desc";
		sql = String.format(sql, params);
		String[] selectionArgs = idArgs.toArray(new String[idArgs.size()]);
		
		final ISubjectCommentProvider commentProvider = new SubjectCommentProviderImpl();
		final DbResult<SubjectReplyInfoImpl> result = new DbResult<SubjectReplyInfoImpl>(1, 1);
		super.rawQuery(sql, selectionArgs, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				try {
					while (cursor.moveToNext()) {
						SubjectReplyInfoImpl item = getInfoImpl(cursor);
						item = getReplyUserInfoImpl(item, cursor);
						DbResult<SubjectCommentInfoImpl> dbResult = commentProvider.getRequestComments(item.getReplyid());
						item.setCommentCount(dbResult.getCount());
						result.addItem(item);
					}
				} finally {
					close(cursor);
				}
			}
		});
		return result.getList();
	}

	/**
	 * 获得最大的回复ID和评论ID
	 */
	@Override
	public int[] getMaxReplyAndCommentId(long requestId) {
		// Slot 0 receives the highest id from requestreply and slot 1 the highest id from
		// requestcomment. A slot stays 0 when its query reads no row.
		final int[] maxIds = new int[2];
		String sql = "select max(id) from requestreply where requestid='"+requestId+"'";
		super.rawQuery(sql, null, new Callback() {
			
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					maxIds[0] = cursor.getInt(0);
				}
			}
		});
		
		// The join limits the comments to those whose replyid belongs to a requestreply row of
		// this requestid.
		String sql2 = "select max(tc.id) from requestcomment tc,requestreply t where tc.replyid=t.id and requestid='"+requestId+"'";
		super.rawQuery(sql2, null, new Callback() {
			
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					maxIds[1] = cursor.getInt(0);
				}
			}
		});
		return maxIds;
	}

	@Override
	public int getMaxReplyId(long requestId) {
		final int [] n = new int[1];
		// The id is written into the SQL as a quoted string rather than bound. n[0] stays 0 when
		// no row is read.
		String sql = "select max(replyid) from community_subjectreply where subjectid='"+requestId+"'";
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
		final int [] n = new int[1];
		String sql = "select min(replyid) from community_subjectreply where subjectid='"+requestId+"'";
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
	protected <T> ContentValues getContentValues(T obj) {
		// Keys match the COLUMNS entries. touser is filled from getToUsers, and the last five
		// values come from public fields rather than getters.
		ContentValues values = new ContentValues();
		SubjectReplyInfoImpl reply = (SubjectReplyInfoImpl)obj;
		
		values.put("replyid", reply.getReplyid());
		values.put("subjectid", reply.getSubjectid());
		values.put("userid", reply.getUserid());
		values.put("systemmsg", reply.getSystemmsg());
		values.put("createdate", reply.getCreatedate());
		values.put("attids", reply.getAttids());
		values.put("globalno", reply.getGlobalno());
		values.put("refids", reply.getRefids());
		values.put("baseid", reply.getBaseid());
		values.put("topformid", reply.getTopformid());
		values.put("updatetime", reply.getUpdatetime());
		values.put("client", reply.getClient());
		values.put("istop", reply.getIstop());
		values.put("isnew", reply.getIsnew());
		values.put("rootid", reply.getRootid());
		values.put("isdel", reply.getIsdel());
		values.put("content", reply.getContent());
		values.put("touser", reply.getToUsers());
		values.put("departname", reply.getDepartName());
		values.put("rolename", reply.getRoleName());
		
		values.put("gratuitymoney", reply.gratuitymoney);
		values.put("gratuitynumber", reply.gratuitynumber);
		values.put("agreement", reply.agreement);
		values.put("roleid", reply.roleid);
		values.put("isenshrined", reply.isenshrined);
		return values;
	}

	@Override
	protected SubjectReplyInfoImpl getInfoImpl(Cursor cursor) {
		SubjectReplyInfoImpl reply = new SubjectReplyInfoImpl();
		reply.setReplyid(cursor.getInt("replyid"));
		reply.setSubjectid(cursor.getInt("subjectid"));
		reply.setUserid(cursor.getInt("userid"));
		reply.setSystemmsg(cursor.getString("systemmsg"));
		reply.setCreatedate(cursor.getString("createdate"));
		reply.setAttids(cursor.getString("attids"));
		reply.setGlobalno(cursor.getInt("globalno"));
		reply.setRefids(cursor.getString("refids"));
		reply.setBaseid(cursor.getInt("baseid"));
		reply.setTopformid(cursor.getInt("topformid"));
		reply.setUpdatetime(cursor.getString("updatetime"));
		reply.setClient(cursor.getInt("client"));
		reply.setIstop(cursor.getInt("istop"));
		reply.setIsnew(cursor.getInt("isnew"));
		reply.setRootid(cursor.getInt("rootid"));
		reply.setIsdel(cursor.getInt("isdel"));
		reply.setContent(cursor.getString("content"));
		reply.setToUsers(cursor.getString("touser"));
		reply.setDepartName(cursor.getString("departname"));
		reply.setRoleName(cursor.getString("rolename"));
		reply.gratuitymoney = cursor.getInt("gratuitymoney");
		reply.gratuitynumber = cursor.getInt("gratuitynumber");
		reply.agreement = cursor.getInt("agreement");
		reply.roleid = cursor.getInt("roleid");
		reply.isenshrined = cursor.getInt("isenshrined");
		return reply;
	}

	/**
	 * Needs a cursor from one of the users joins that selects username, avator and sex. Cursors
	 * built with the COLUMNS projection lack these columns. The method fills the given object and
	 * returns that same object.
	 */
	public SubjectReplyInfoImpl getReplyUserInfoImpl(SubjectReplyInfoImpl info,Cursor cursor) {
		info.setUsername(cursor.getString("username"));
		info.setAvatar(cursor.getString("avator"));
		info.setSex(cursor.getInt("sex"));
		return info;
	}
}
