/*
 * Maps chat group records to and from the chatgroups table and offers lookups, inserts, deletes
 * and upserts through the BaseProvider helpers. getContentValues and getInfoImpl are the two
 * conversions the base class hooks into: one builds a row from a ChatGroupInfoImpl, the other
 * builds the object from the current cursor row. The batch writes lock on the shared database
 * object and run inside one transaction. If any step throws, endTransaction runs without
 * setTransactionSuccessful and the whole batch rolls back.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IChatGroupProvider;
import com.cms.db.model.ChatGroupInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ChatGroupProviderImpl extends BaseProvider implements IChatGroupProvider {
	
	/**
	 * Column list used by the reads. Each name matches a key written by getContentValues and read
	 * by getInfoImpl, so a new column has to be added in all three places.
	 */
	final private static String[] COLUMNS = new String[]{
		"groupid",
		"groupname",
		"createuserid",
		"createtime",
		"groupavator",
		"updatetime",
		"isdel",
		"userCount",
		"groupUserIds"
	};

	@Override
	protected <T> ContentValues getContentValues(T obj) {
		ContentValues values = new ContentValues();
		// The cast means any object other than a ChatGroupInfoImpl throws ClassCastException here.
		ChatGroupInfoImpl category = (ChatGroupInfoImpl) obj;
		values.put("groupid", category.getGroupId());
		values.put("groupname", category.getGroupName());
		values.put("createuserid", category.getCreateUserId());
		values.put("groupavator", category.getGroupAvator());
		values.put("createtime", category.getCreateTime());
		values.put("updatetime", category.getUpdateTime());
		values.put("isdel", category.getIsdel());
		values.put("userCount", category.getUserCount());
		values.put("groupUserIds", category.getGroupUserIds());
		return values;
	}

	@Override
	protected ChatGroupInfoImpl getInfoImpl(Cursor cursor) {
		// Reads the current row by column name, so the cursor must come from a query that selected
		// every name in COLUMNS.
		ChatGroupInfoImpl category = new ChatGroupInfoImpl();
		category.setGroupId(cursor.getInt("groupid"));
		category.setGroupName(cursor.getString("groupname"));
		category.setCreateUserId(cursor.getInt("createuserid"));
		category.setGroupAvator(cursor.getString("groupavator"));
		category.setCreateTime(cursor.getString("createtime"));
		category.setUpdateTime(cursor.getString("updatetime"));
		category.setIsdel(cursor.getInt("isdel"));
		category.setUserCount(cursor.getInt("userCount"));
		category.setGroupUserIds(cursor.getString("groupUserIds"));
		return category;
	}

	/**
	 * Returns the one chatgroups row whose groupid equals the argument, fetched through
	 * getSingleItem with no grouping, filter or ordering.
	 */
	public ChatGroupInfoImpl getGroupById(int groupid) {
		String[] columns = COLUMNS;
		// 你的选择从句SQL，用?代替子句中的值。
		String selection = String.format("%s=?", "groupid");
		// 一个数组值替换子句中的？语法值。
		String[] selectionArgs = new String[] { Integer.toString(groupid)};
		// 列表要GroupBY一行，
		// 可以null代表没有groupby
		String groupBy = null;
		// 筛选GroupBY 一行，
		// 可以null代表没有groupby
		String groupFilter = null;
		// 怎么排序，
		// 可以null代表默认排序
		String sortOrder = null;
		return (ChatGroupInfoImpl) getSingleItem("chatgroups", columns, selection, selectionArgs, groupBy, groupFilter, sortOrder);
	}

	/**
	 * A null nullColumnHack is passed, and the result of the base insert is returned unchanged.
	 */
	public long addGroup(ChatGroupInfoImpl category) {
		String nullColumnHack = null;
		return insert("chatgroups", nullColumnHack, category);
	}
	
	/**
	 * No selection is passed, so the query returns every row of chatgroups.
	 */
	public DbResult<ChatGroupInfoImpl> getAllGroups(int userId) {
		String[] columns = COLUMNS;
        String selection = null;
        String[] selectionArgs = null;        
        String groupBy = null;
        String groupFilter = null;
        String sortOrder = null;
		return getDbResult("chatgroups", columns, selection, selectionArgs, groupBy, groupFilter, sortOrder );
	}
	
	/**
	 * Upsert keyed on groupid. The update and the fallback insert share one transaction under a
	 * lock on the db object, so other code that locks the same object cannot run between the two
	 * steps.
	 */
	public long updateGroup(ChatGroupInfoImpl category) {
		String whereClause = "groupid" + "=?";
		String[] whereArgs = new String[] { Integer.toString(category.getGroupId()) };

		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();// 手动设置开始事务
			try {
				long i = updateWithTransaction(db, "chatgroups", whereClause, whereArgs, category);
				// For groupid 7 with no existing row, the update touches 0 rows, so the insert
				// runs and its result is returned instead.
				if (i == 0)
					i = insertWithTransaction(db, "chatgroups", null, category);
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
				return i;
			} finally {
				db.endTransaction(); // 处理完成
			}
		}
	}
	
	/**
	 * Batch form of updateGroup. Each group is updated, or inserted when no row matched, and
	 * result counts the items whose final call returned a non-negative value. An empty collection
	 * returns 0 without touching the database.
	 */
	public int updateGroups(Collection<ChatGroupInfoImpl> groupinfos) {
		int result = 0;
		if (!groupinfos.isEmpty()) {
			final String whereClause = "groupid" + "=?";
			// A single argument array is reused for every group; its one slot is overwritten
			// before each call that reads it.
			final String[] whereArgs = new String[1];

			SQLiteDatabase db = getDb();
			synchronized (db) {
				db.beginTransaction();// 手动设置开始事务
				try {
					for (ChatGroupInfoImpl category : groupinfos) {
						whereArgs[0] = Integer.toString(category.getGroupId());
						long i = updateWithTransaction(db, "chatgroups", whereClause, whereArgs, category);
						if (i == 0)
							i = insertWithTransaction(db, "chatgroups", null, category);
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

	public int deleteAllGroup() {
		// A null where clause deletes every row of chatgroups.
		return delete("chatgroups", null, null);
	}

	public int deleteGroup(int groupid) {
		String sel = "groupid" + "=?";
		String[] arg = new String[] { Integer.toString(groupid) };
		return delete("chatgroups", sel, arg);
	}

	/**
	 * Only the groupname column is written; other columns of the matching row keep their values.
	 */
	public int updateGroupName(long groupid, String groupname) {
		String whereClause = "groupid" + "=?";
		String[] whereArgs = new String[] { Long.toString(groupid) };
		ContentValues values = new ContentValues();
		values.put("groupname", groupname);
		return update("chatgroups", whereClause, whereArgs, values);
	}

	/**
	 * Removes each listed group from chatgroups, then removes its rows in chatGroupUsers and
	 * chatdata using the same groupid clause and argument. Everything runs in one transaction, so
	 * a failure partway rolls back every delete in the batch.
	 */
	public int deleteGroups(List<ChatGroupInfoImpl> groups) {
		int result = 0;
		if (!groups.isEmpty()) {
			final String whereClause = "groupid" + "=?";
			final String[] whereArgs = new String[1];
			
			
			SQLiteDatabase db = getDb();
			synchronized (db) {
				db.beginTransaction();// 手动设置开始事务
				try {
					for (ChatGroupInfoImpl category:groups) {		
							
							whereArgs[0] = Integer.toString(category.getGroupId());
							long i = deleteWithTransaction(db, "chatgroups", whereClause, whereArgs);
							if (i >= 0) 
							{
								result++;
								deleteWithTransaction(db, "chatGroupUsers", whereClause, whereArgs);
								deleteWithTransaction(db, "chatdata", whereClause, whereArgs);
							}
							
						}
					
					db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
				} finally {
					db.endTransaction(); // 处理完成
				}
			}
		}
		return result;
	}

	/**
	 * Only the isdel column is written, and the row stays in the table.
	 */
	public void updateGroupDelState(int delState, int groupid) {
		String whereClause = "groupid" + "=?";
		String[] whereArgs = new String[] { Long.toString(groupid) };
		ContentValues values = new ContentValues();
		values.put("isdel", delState);
		update("chatgroups", whereClause, whereArgs, values);
	}

	/**
	 * Checks for a row with this groupid through existsItem, without loading its columns.
	 */
	public boolean existsGroupById(int groupid) {
		String selection = "groupid=?";
		String[] selectionArgs = new String[] { Integer.toString(groupid) };
		return existsItem("chatgroups", selection, selectionArgs);
	}
	
}
