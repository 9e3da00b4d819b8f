/*
 * Stores group membership rows in chatGroupUsers and joins them with the users table for member
 * listings and keyword search. Membership rows map through getContentValues and getInfoImpl, while
 * getUserInfoImpl adds the profile columns that only the joined queries select. Removing a single
 * member sets its deleted flag instead of deleting the row, and both the listing and the search
 * skip flagged rows. Batch writes lock on the shared database object and run in one transaction.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.adapter.ChatSearchResultInfo;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IChatGroupUsersProvider;
import com.cms.db.model.ChatGroupUserInfoImpl;

import java.util.Collection;
import java.util.LinkedHashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ChatGroupUsersProviderImpl extends BaseProvider implements
		IChatGroupUsersProvider {

	@Override
	protected <T> ContentValues getContentValues(T obj) {
		// Only the three membership columns go into the row; username, avator and sex are not part
		// of it.
		ContentValues values = new ContentValues();
		ChatGroupUserInfoImpl category = (ChatGroupUserInfoImpl) obj;
		values.put("groupid", category.getGroupId());
		values.put("userid", category.getUserid());
		values.put("deleted", category.getDeleted());
		return values;
	}

	@Override
	protected ChatGroupUserInfoImpl getInfoImpl(Cursor cursor) {
		ChatGroupUserInfoImpl user = new ChatGroupUserInfoImpl();
		user.setGroupId(cursor.getInt("groupid"));
		user.setUserid(cursor.getInt("userid"));
		user.setDeleted(cursor.getInt("deleted"));
		return user;
	}

	/**
	 * Fills the profile fields on an object already built by getInfoImpl. The cursor must come
	 * from a query that selected username, avator and sex, as getAllGroupUsers does.
	 */
	public ChatGroupUserInfoImpl getUserInfoImpl(ChatGroupUserInfoImpl user, Cursor cursor) {
		user.setUserName(cursor.getString("username"));
		user.setAvator(cursor.getString("avator"));
		user.setSex(cursor.getInt("sex"));
		return user;
	}
	
	public long addGroupUser(ChatGroupUserInfoImpl groupuser) {
		String nullColumnHack = null;
		return insert("chatGroupUsers", nullColumnHack, groupuser);
	}

	public DbResult<ChatGroupUserInfoImpl> getAllGroupUsers(int groupId) {

		// Builds an inner join of chatGroupUsers a and users b on a.userid=b.uid, filtered by
		// groupid=? and deleted=0. Members with no matching users row are left out.
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("select a.*,");
		stringbuffer.append("avator").append(",");
		stringbuffer.append("username").append(",");
		stringbuffer.append("sex");
		stringbuffer.append(" from ");
		stringbuffer.append("chatGroupUsers").append(" a,");
		stringbuffer.append("users").append(" b ");
		stringbuffer.append(" where a.").append("userid").append("=b.").append("uid");
		stringbuffer.append(" and ").append("groupid").append("=?");
		stringbuffer.append(" and ").append("deleted").append("=0");

		String[] selectionArgs = new String[] { Integer.toString(groupId) };

		final DbResult<ChatGroupUserInfoImpl> result = new DbResult<ChatGroupUserInfoImpl>(
				1, 0);

		rawQuery(stringbuffer.toString(), selectionArgs,
				new Callback() {
					@Override
					public void callback(Cursor cursor) {
						try {
							// The count comes from the cursor before iteration, so it equals the
							// number of rows that are then mapped and added.
							result.setCount(cursor.getCount());
							while (cursor.moveToNext()) {
								ChatGroupUserInfoImpl org = getInfoImpl(cursor);
								org = getUserInfoImpl(org,cursor);
								result.addItem(org);
							}
						} finally {
							// The cursor is closed in finally, so it is released even if a mapping
							// call throws.
							close(cursor);
						}
					}
				});
		
		return result;
	}

	/**
	 * Rows are keyed by the pair of groupid and userid. Unlike the batch method, nothing is
	 * inserted when no row matches.
	 */
	public int updateGroupUser(ChatGroupUserInfoImpl group) {
		String whereClause = "groupid" + "=? and "+"userid"+"=?";
		String[] whereArgs = new String[] { Integer.toString(group.getGroupId()),Integer.toString(group.getUserid()) };
		return update("chatGroupUsers", whereClause,whereArgs, group);
	}

	/**
	 * Batch upsert on the pair of groupid and userid. It updates each member, inserts it when the
	 * update touched 0 rows, and counts the items whose final call returned a non-negative value.
	 * An empty collection returns 0.
	 */
	public int updateGroupUsers(Collection<ChatGroupUserInfoImpl> groupusers) {
		int result = 0;
		if (!groupusers.isEmpty()) {
			final String whereClause = "groupid" + "=? and "+"userid"+"=?";
			// Two reusable argument slots, overwritten for each member before they are read.
			final String[] whereArgs = new String[2];

			SQLiteDatabase db = getDb();
			synchronized (db) {
				db.beginTransaction();// 手动设置开始事务
				try {
					for (ChatGroupUserInfoImpl category :groupusers) {
						whereArgs[0] = Integer.toString(category.getGroupId());
						whereArgs[1] = Integer.toString(category.getUserid());
						long i = updateWithTransaction(db, "chatGroupUsers", whereClause, whereArgs, category);
						if (i == 0)
							i = insertWithTransaction(db, "chatGroupUsers", null, category);
						if (i >= 0)
							result++;
					}
					db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
				} finally {
					db.endTransaction(); // 处理完成
				}
			}
		}
		return result;
	}

	public int deleteGroupUsers(int groupId) {
		String whereClause = "groupid" + "=?";
		String[] whereArgs = new String[] { Integer.toString(groupId) };
		return delete("chatGroupUsers", whereClause,whereArgs);
	}

	/**
	 * Soft delete: the row is kept with deleted set to 1, which getAllGroupUsers and
	 * getGroupUsersByKeyword filter out.
	 */
	public int deleteGroupUser(int groupId,int userId) {
		String whereClause = "groupid" + "=? and "+"userid"+"=?";
		String[] whereArgs = new String[] { Integer.toString(groupId),Integer.toString(userId) };
		ContentValues values = new ContentValues();
		values.put("groupid", groupId);
		values.put("userid", userId);
		values.put("deleted", 1);
		return update("chatGroupUsers", whereClause, whereArgs, values);
	}
	
	
	public LinkedHashMap<Integer, ChatSearchResultInfo.ChatResultItemInfo> getGroupUsersByKeyword(String keyword) {
		 // Table expression: each membership row is left-joined to its users row and to its
		 // chatgroups row.
		 String table = String.format("%s G left join %s U on G.%s = U.%s left join %s G1 on G.%s = G1.%s", "chatGroupUsers", "users", "userid","uid", "chatgroups", "groupid", "groupid");
         String[] columns = new String[] { "G1."+"groupavator", "G1."+"groupname","U."+"username", "G1."+"groupid"};
         // The keyword is wrapped in % so it matches anywhere in the username. Any % or _ inside
         // the keyword also acts as a LIKE wildcard. Disabled users and soft-deleted memberships
         // are excluded.
         String selection = String.format("(U.%s like ?) and (U.%s != %d and G.%s != %d)","username", "disabled", 1,"deleted", 1);   
     	 String[] selectionArgs = new String[] { "%"+keyword+"%" };
         // Rows arrive in ascending order of the group's updatetime. The LinkedHashMap keeps each
         // group at the position of its first matching row.
         String orderBy = "G1."+"updatetime";
         String groupBy = null;
         String limit = null;
         
         SQLiteDatabase db = getDb();
 		 LinkedHashMap<Integer, ChatSearchResultInfo.ChatResultItemInfo> result = new LinkedHashMap<Integer, ChatSearchResultInfo.ChatResultItemInfo>();
 		 synchronized (db) {
 			Cursor cursor = null;
 			try {
 	            cursor = db.query(table, columns, selection, selectionArgs, groupBy, null, orderBy, limit);
 	            while (cursor.moveToNext()) { 
 	            	// one entry per group; further matching members are appended to its content
 	            	ChatSearchResultInfo.ChatResultItemInfo iteminfo = result.get(cursor.getInt(3));
 	            	if(iteminfo!=null)
 	            	{
 	            		// For keyword "an" with group 4 matching members anna and then dan, the
 	            		// entry's content becomes "anna,dan".
 	            		iteminfo.setContent(iteminfo.getContent()+","+cursor.getString(2));
 	            	}
 	            	else
 	            	{
 	            		// ChatResultItemInfo is an inner class, so it needs an enclosing
 	            		// ChatSearchResultInfo instance. Cursor indexes 0 to 3 follow the columns
 	            		// array: groupavator, groupname, username, groupid.
 	            		ChatSearchResultInfo.ChatResultItemInfo newItem = new ChatSearchResultInfo().new ChatResultItemInfo();
 	            		newItem.setHead(cursor.getString(0));
 	            		newItem.setTitle(cursor.getString(1));
 	            		newItem.setContent(cursor.getString(2));
 	                	newItem.setId(cursor.getInt(3));
 	                	newItem.setTag(ChatSearchResultInfo.ChatSearchTag.Tag_Group);
 	                	result.put(newItem.getId(), newItem);
 	            	}
 	            }    
 			} finally {
 				close(cursor);
 			}
 		}
 		return result;
	}
	

	

}
