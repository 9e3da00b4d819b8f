/*
 * Maintains the requestuserstatus table of user-status definitions, each keyed by an integer id
 * and carrying a name and four permission flags. getContentValues and getInfoImpl convert between
 * the model and a row. Unlike the upserts in sibling providers, add and update here are separate
 * calls: addUserStatus inserts and updateUserStatus only updates an existing id. getRecordCount is
 * built on getUserStatus, which reads the whole table.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IRequestUserStatusProvider;
import com.cms.db.model.RequestUserStatusInfoImpl;

import net.sqlcipher.Cursor;

public class RequestUserStatusProviderImpl extends BaseProvider implements
		IRequestUserStatusProvider {
	
	/**
	 * Projection for both the single lookup by id and the full listing.
	 */
	private static final String[] COLUMNS = new String[] {
		"id",
		"iscaneditrequest",
		"iscanedituser",
		"ismustfinish",
		"ismustreply",
		"name"
	};

	@Override
	protected <T> ContentValues getContentValues(T entry) {
		
		ContentValues cv = new ContentValues();
		// Id and name are written alongside the four flag columns.
		RequestUserStatusInfoImpl us = (RequestUserStatusInfoImpl) entry;
		cv.put("id", us.getId());
		cv.put("iscaneditrequest", us.getIsCanEditRequest());
		cv.put("iscanedituser", us.getIsCanEditUser());
		cv.put("ismustfinish", us.getIsMustFinish());
		cv.put("ismustreply", us.getIsMustReply());
		cv.put("name", us.getName());
		return cv;
	}

	@Override
	protected RequestUserStatusInfoImpl getInfoImpl(Cursor c) {
		RequestUserStatusInfoImpl us = new RequestUserStatusInfoImpl();
		us.setId(c.getInt("id"));
		us.setName(c.getString("name"));
		us.setIsCanEditRequest(c.getInt("iscaneditrequest"));
		us.setIsCanEditUser(c.getInt("iscanedituser"));
		us.setIsMustFinish(c.getInt("ismustfinish"));
		us.setIsMustReply(c.getInt("ismustreply"));
		return us;
	}

	/**
	 * 返回指定的用户状态是否存在
	 * @param id - 用户状态Id
	 * @return 是否存在指定的Id
	 */
	@Override
	public boolean existsUserStatus(int id) {
		String selection = String.format("%s=?", 
				"id");
		String[] selectionArgs = {Integer.toString(id)};
		return existsItem("requestuserstatus", selection, selectionArgs);
	}

	/**
	 * 返回指定的用户状态
	 * @param id - 用户状态Id
	 * @return 用户状态实例
	 */
	@Override
	public RequestUserStatusInfoImpl getUserStatusById(int id) {
		String selection = String.format("%s=?", 
				"id");
		String[] selectionArgs = {Integer.toString(id)};
		RequestUserStatusInfoImpl us = (RequestUserStatusInfoImpl) getSingleItem(
				"requestuserstatus", COLUMNS, selection, selectionArgs, null, null, null);
		return us;
	}

	/**
	 * 添加指定的用户状态
	 * @param userStatus - @link {@link RequestUserStatusInfoImpl}
	 */
	@Override
	public int addUserStatus(RequestUserStatusInfoImpl userStatus) {
		// This is a plain insert with no update attempted first; the entity itself goes to insert
		// and the result is cast to int.
		return (int) insert("requestuserstatus", null, userStatus);
	}

	/**
	 * 更新指定的用户状态
	 * @param userStatus - @link {@link RequestUserStatusInfoImpl}
	 */
	@Override
	public int updateUserStatus(RequestUserStatusInfoImpl userStatus) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = {Integer.toString(userStatus.getId())};
		
		// This repeats the mapping in getContentValues column for column, so a column added there
		// must be added here too. id is rewritten with its own value.
		ContentValues cv = new ContentValues();
		cv.put("id", userStatus.getId());
		cv.put("iscaneditrequest", userStatus.getIsCanEditRequest());
		cv.put("iscanedituser", userStatus.getIsCanEditUser());
		cv.put("ismustfinish", userStatus.getIsMustFinish());
		cv.put("ismustreply", userStatus.getIsMustReply());
		cv.put("name", userStatus.getName());
		
		return update("requestuserstatus", whereClause, whereArgs, cv);
	}

	/**
	 * 删除指定的用户状态
	 * @param id - 用户状态Id
	 * @return 执行完后影响的行数
	 */
	@Override
	public int deleteUserStatus(int id) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = {Integer.toString(id)};
		return delete("requestuserstatus", whereClause, whereArgs);	
	}

	/**
	 * 删除所有的用户状态
	 * @return 执行完后影响的行数
	 */
	@Override
	public int deleteUserStatus() {
		// The condition id>0 needs no arguments; rows with an id of zero or below are not deleted.
		String whereClause = String.format("%s>0", "id");
		String[] whereArgs = null;
		return delete("requestuserstatus", whereClause, whereArgs);
	}

	/**
	 * 返回用户状态记录的个数
	 * @return 用户状态记录的个数
	 */
	@Override
	public int getRecordCount() {
		// Loads every row just to read the count, so the cost grows with the table size.
		DbResult<RequestUserStatusInfoImpl> us = getUserStatus();
		return us.getCount();
	}

	@Override
	public DbResult<RequestUserStatusInfoImpl> getUserStatus() {
		// A null selection and null arguments select every row, in no stated order.
		String selection = null;
		String[] selectionArgs = null;
		return getDbResult("requestuserstatus", COLUMNS, selection, selectionArgs, null, null, null);
	}

}
