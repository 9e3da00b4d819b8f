/*
 * Stores and reads the links between a detailed report (requestid) and its users in the
 * requestuser table. Each row is identified by the triple requestid + userid + userstatus, and
 * that same triple drives the exists, single-get, upsert and single-delete methods.
 * getContentValues turns a model into column values, and getInfoImpl turns a cursor row back into
 * a model; both come from BaseProvider. The upsert methods update first and insert only when no
 * row matched, inside a transaction guarded by synchronizing on the database object.
 * getRequestUsersAndUserNames joins the users table, and getRequestUserInfoImpl copies the joined
 * name, avatar and sex fields onto each model.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IRequestUserProvider;
import com.cms.db.model.RequestUserInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class RequestUserProviderImpl extends BaseProvider implements
		IRequestUserProvider {
	
	/**
	 * Projection passed to getSingleItem and getDbResult in the single-row and list queries below.
	 */
	private static final String[] COLUMNS = new String[] {
		"iscaneditrequest",
		"iscanedituser",
		"ismustfinish",
		"ismustreply",
		"isread",
		"requestid",
		"sort",
		"userid",
		"userstatus",
		"client"
	};

	@Override
	protected <T> ContentValues getContentValues(T entry) {
		// One ContentValues instance feeds both the update and the fallback insert in the upsert
		// methods, so the keys written here decide what both operations store.
		ContentValues cv = new ContentValues();
		RequestUserInfoImpl requestuser = (RequestUserInfoImpl) entry;
		cv.put("ismustreply", requestuser.getIsMustReply());
		cv.put("isread", requestuser.getIsRead());
		cv.put("requestid", requestuser.getRequestId());
		cv.put("sort", requestuser.getSort());
		cv.put("userid", requestuser.getUserId());
		cv.put("userstatus", requestuser.getUserStatus());
		cv.put("client", requestuser.getClient());
		return cv;
	}

	@Override
	protected RequestUserInfoImpl getInfoImpl(Cursor c) {
		// Maps the cursor's current row by column name and does not move the cursor. It is used
		// for the plain queries and, per row, for the joined query.
		RequestUserInfoImpl requestuser = new RequestUserInfoImpl();
		requestuser.setIsMustReply(c.getInt("ismustreply"));
		requestuser.setIsRead(c.getInt("isread"));
		requestuser.setRequestId(c.getLong("requestid"));
		requestuser.setSort(c.getInt("sort"));
		requestuser.setUserId(c.getInt("userid"));
		requestuser.setUserStatus(c.getInt("userstatus"));
		requestuser.setClient(c.getInt("client"));
		return requestuser;
	}
	
	public RequestUserInfoImpl getRequestUserInfoImpl(RequestUserInfoImpl requestuser,Cursor cursor){
		// Needs a cursor that also selected username, avator and sex, as the join in
		// getRequestUsersAndUserNames does. It is called after getInfoImpl on the same row, and it
		// fills in and returns the same object it was given.
		requestuser.setUsername(cursor.getString("username"));
		requestuser.setAvatar(cursor.getString("avator"));
		requestuser.setSex(cursor.getInt("sex"));
		return requestuser;
	}

	/**
	 * 返回指定请求的和用户的关系表是否存在
	 * @param requestId - 详报唯一标识
	 * @param userId - 用户Id
	 * @param userStatus - 用户状态
	 */
	@Override
	public boolean existsRequestUser(long requestId, int userId,
			int userStatus) {
		// The requestid + userid + userstatus triple is the row key, and the same key is used by
		// update, get and delete.
		String selection = String.format("%s=? and %s=? and %s=?", "requestid",
				"userid","userstatus");
		String[] selectionArgs = { Long.toString(requestId),Integer.toString(userId),Integer.toString(userStatus)};
		return existsItem("requestuser", selection, selectionArgs);
	}

	/**
	 * 更新或添加指定的详报中用户关系表中的用户对象。
	 * @param requestuser - 用户对象。
	 * @return 执行操作受影响的行数。 
	 */
	@Override
	public int updateRequestUser(RequestUserInfoImpl requestuser) {
		String whereClause = String.format("%s=? and %s=? and %s=?", "requestid",
				"userid","userstatus");
		String[] whereArgs = new String[]{Long.toString(requestuser.getRequestId()),Integer.toString(requestuser.getUserId()),
				Integer.toString(requestuser.getUserStatus())};
		int affectedCount = 0;
		SQLiteDatabase db = this.getDb();
		
		// Locking on the db instance serializes this transaction with any other code that
		// synchronizes on the same object.
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues cv = getContentValues(requestuser);
				affectedCount = updateWithTransaction(db, "requestuser", whereClause, whereArgs, cv);
				// Zero updated rows means no row has this key, so the same values are inserted.
				// The result is then the insert's return value cast to int rather than an update
				// count.
				if (affectedCount == 0) {
					affectedCount = (int)insertWithTransaction(db, "requestuser", null, cv);
				}
				
				// If an exception skips this call, endTransaction in the finally block rolls the
				// transaction back instead of committing.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		return affectedCount;
	}

	/**
	 * 更新或添加指定的用户集合。
	 * @param requestusers - 用户集合。
	 * @return 执行操作受影响的行数。
	 */
	@Override
	public int updateRequestUsers(Collection<RequestUserInfoImpl> requestusers) {
		int affectedCount = 0;
		
		// A null or empty collection returns 0 without touching the database.
		if (requestusers != null && requestusers.size() != 0) {
			String whereClause = String.format("%s=? and %s=? and %s=?", "requestid",
					"userid","userstatus");
			// A single array is reused and overwritten for each element before its update runs.
			String[] whereArgs = new String[3];
			SQLiteDatabase db = this.getDb();
			
			synchronized (db) {
				db.beginTransaction();
				try {
					for (RequestUserInfoImpl user : requestusers) {
						ContentValues cv = getContentValues(user);
						whereArgs[0] = Long.toString(user.getRequestId());
						whereArgs[1] = Integer.toString(user.getUserId());
						whereArgs[2] = Integer.toString(user.getUserStatus());
						
						int affected = updateWithTransaction(db, "requestuser", whereClause, whereArgs, cv);
						
						if (affected == 0) {
							affected = (int)insertWithTransaction(db, "requestuser", null, cv);
						}
						
						// This counts elements, not rows. For example, three users that are each
						// updated or inserted give 3, and an element is skipped only when its
						// result is negative.
						if (affected >= 0) {
							affectedCount ++;
						}
					}
					
					// The whole batch shares one transaction, so an exception on any element rolls
					// back every element.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}

		return affectedCount;
	}

	/**
	 * 返回指定的用户实例。
	 * @param requestId - 详报Id。
	 * @param userId - 用户Id。
	 * @param userStatus - 用户状态。
	 * @return 存在该用户时返回找到的用户，否则返回null。
	 */
	@Override
	public RequestUserInfoImpl getSingleRequestUser(long requestId, int userId,
			int userStatus) {
		String selection = String.format("%s=? and %s=? and %s=?", "requestid",
				"userid","userstatus");
		String[] selectionArgs = {Long.toString(requestId),Integer.toString(userId), 
				Integer.toString(userStatus)};
		// getSingleItem returns an untyped item, hence the cast. Per the doc above, null means no
		// matching row.
		RequestUserInfoImpl user = (RequestUserInfoImpl) getSingleItem("requestuser", COLUMNS, selection, selectionArgs, null, null, null);
		return user;
	}

	/**
	 * 返回指定的用户集合。
	 * @param requestId - 详报Id。
	 * @return 用户集合。
	 */
	@Override
	public DbResult<RequestUserInfoImpl> getRequestUsers(long requestId) {
		String selection = String.format("%s=?", "requestid");
		String[] selectionArgs = {Long.toString(requestId)};

		// Returns every user row of the request, with no ordering given.
		return getDbResult("requestuser", COLUMNS, selection, selectionArgs, null, null, null);
	}

	/**
	 * 返回用户在指定的详报中且状态为userStatus的所有用户对象。
	 * @param requestId - 详报唯一标识。
	 * @param userStatus - 用户类型。
	 * @return 成员集合。
	 */
	@Override
	public DbResult<RequestUserInfoImpl> getRequestUsers(long requestId,int userStatus) {
		String selection = String.format("%s=? and %s=?", "requestid",
				"userstatus");
		String[] selectionArgs = {Long.toString(requestId),Integer.toString(userStatus)};

		return getDbResult("requestuser", COLUMNS, selection, selectionArgs, null, null, null);
	}

	/**
	 * 删除指定用户。
	 * @param requestId - 详报Id。
	 * @param userId - 用户Id。
	 * @param userStatus - 用户状态。
	 * @return 执行操作受影响的行数。
	 */
	@Override
	public int deleteRequestUser(long requestId, int userId, int userStatus) {
		String whereClause = String.format("%s=? and %s=? and %s=?", "requestid",
				"userid","userstatus");
		String[] whereArgs = {Long.toString(requestId),Integer.toString(userId),Integer.toString(userStatus)};	
		return delete("requestuser", whereClause, whereArgs);
	}

	/**
	 * 删除指定的用户集合
	 * @param requestId - 详报Id。
	 * @param userStatus - 用户状态。
	 * @return 执行操作受影响的行数。
	 */
	@Override
	public int deleteRequestUsers(long requestId, int userStatus) {
		String whereClause = String.format("%s=? and %s=?", "requestid",
				"userstatus");
		String[] whereArgs = {Long.toString(requestId),Integer.toString(userStatus)};	
		// Removes every user of the request that has this status, whatever their userid.
		return delete("requestuser", whereClause, whereArgs);
	}

	/**
	 * 删除指定的详报中的所有的用户
	 * @param requestId - 详报Id。
	 * @return - 执行操作受影响的行数。
	 */
	@Override
	public int deleteAllRequestUser(long requestId) {
		String whereClause = String.format("%s=?", "requestid");
		String[] whereArgs = new String[] { Long.toString(requestId) };

		// Removes rows of every status for the request.
		return delete("requestuser", whereClause, whereArgs);
	}

	/**
	 * 返回详报的共享用户集合
	 * @param requestId - 详报Id。
	 * @return 详报的共享用户集合
	 */
	@Override
	public DbResult<RequestUserInfoImpl> getRequestUsersAndUserNames(long requestId){
		StringBuffer buffer = new StringBuffer();
		// The request id is appended into the SQL text instead of being bound; for example, 42
		// gives "...and a.requestid=42". Because this is an inner join on userid=uid, request
		// users with no matching users row are left out.
		buffer.append("select a.*,b.").append("username").append(",b.")
		.append("avator").append(",b.").append("sex").append(" from ")
				.append("requestuser").append(" a,").append("users")
				.append(" b ").append(" where a.").append("userid")
				.append("=b.").append("uid").append(" and a.")
				.append("requestid").append("=")
				.append(requestId);
		// result is filled only inside the callback below.
		final DbResult<RequestUserInfoImpl> result = new DbResult<RequestUserInfoImpl>(1, 0);
		rawQuery(buffer.toString(),  null,new Callback() {
			@Override
			public void callback(Cursor c) {
				try{
					// The count comes from the cursor's row count before iterating, not from the
					// number of items added.
					result.setCount(c.getCount());
					while(c.moveToNext()){
						RequestUserInfoImpl requestuser = getInfoImpl(c);
						requestuser = getRequestUserInfoImpl(requestuser, c);
						result.addItem(requestuser);
					}
				}finally{
					// The cursor is closed even if mapping a row throws.
					close(c);
				}
			}
		});
		return result;
	}
}
