/*
 * Stores and reads per-user alert rows for tasks in the alertuser table, converting
 * TaskAlertUserInfoImpl objects to and from columns via getContentValues and getInfoImpl. A row is
 * identified by task id, user id and reply date, and the exists, upsert, get and single-delete
 * methods build that same three-part selection. Upserts update first and insert when no row
 * matched, inside a transaction under the database object's lock. Two raw-SQL queries join the
 * users table to add avatar, user name and sex.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ITaskAlertUserProvider;
import com.cms.db.model.TaskAlertUserInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class TaskAlertUserProviderImpl extends BaseProvider implements
	ITaskAlertUserProvider {

    /**
     * Lists the same seven columns that getContentValues writes and getInfoImpl reads; the three
     * must be kept in step when a column is added.
     */
    private static final String[] COLUMNS = { "isread",
	"replydate", "sort",
	"taskid", "userid",
	"client", "looktime" };

    @Override
    protected <T> ContentValues getContentValues(T t) {
	ContentValues values = new ContentValues();
	TaskAlertUserInfoImpl taskAlertUser = (TaskAlertUserInfoImpl) t;
	values.put("isread", taskAlertUser.getIsRead());
	values.put("replydate", taskAlertUser.getReplyDate());
	values.put("sort", taskAlertUser.getSort());
	values.put("taskid", taskAlertUser.getTaskId());
	values.put("userid", taskAlertUser.getUserId());
	values.put("client", taskAlertUser.getClient());
	values.put("looktime", taskAlertUser.getLookTime());
	return values;
    }

    @Override
    protected TaskAlertUserInfoImpl getInfoImpl(Cursor cursor) {
	TaskAlertUserInfoImpl taskAlertUser = new TaskAlertUserInfoImpl();
	taskAlertUser.setIsRead(cursor.getInt("isread"));
	taskAlertUser.setReplyDate(cursor.getString("replydate"));
	taskAlertUser.setSort(cursor.getInt("sort"));
	taskAlertUser.setTaskId(cursor.getLong("taskid"));
	taskAlertUser.setUserId(cursor.getInt("userid"));
	taskAlertUser.setClient(cursor.getInt("client"));
	taskAlertUser.setLookTime(cursor.getString("looktime"));
	return taskAlertUser;
    }

    @Override
    public boolean existsTaskAlertUser(long taskId, int userId, String replyDate) {
	final String selection = String.format("%s=? and %s=? and %s=?",
		"taskid", "userid",
		"replydate");
	final String[] selectionArgs = { Long.toString(taskId), Integer.toString(userId), replyDate };
	return existsItem("alertuser", selection, selectionArgs);
    }

    @Override
    public int updateTaskAlertUser(TaskAlertUserInfoImpl alertUser) {
	final String selection = String.format("%s=? and %s=? and %s=?",
		"taskid", "userid",
		"replydate");
	final String[] selectionArgs = { Long.toString(alertUser.getTaskId()),
		Integer.toString(alertUser.getUserId()), alertUser.getReplyDate() };
	
	SQLiteDatabase db = getDb();
	synchronized (db) {
	    db.beginTransaction();
	    int ret = -1;
	    try {
		ContentValues values = getContentValues(alertUser);
		ret = updateWithTransaction(db, "alertuser", selection, selectionArgs, values);
		if (ret == 0) {
		    ret = (int) insertWithTransaction(db, "alertuser", null, values);
		}
		db.setTransactionSuccessful();
	    } finally {
		db.endTransaction();
	    }
	    return ret;
	}
	
    }

    @Override
    public int updateTaskAlertUsers(Collection<TaskAlertUserInfoImpl> alertUsers) {
	if (alertUsers == null || alertUsers.size() == 0) {
	    return 0;
	}
	final String selection = String.format("%s=? and %s=? and %s=?", 
		"taskid",
		"userid", "replydate");
	final String[] selectionArgs = new String[3];
	SQLiteDatabase db = getDb();
	synchronized (db) {
	    db.beginTransaction();
	    int count = 0, ret = -1;
	    try {
		for (TaskAlertUserInfoImpl alertUser : alertUsers) {
		    selectionArgs[0] = Long.toString(alertUser.getTaskId());
		    selectionArgs[1] = Integer.toString(alertUser.getUserId());
		    selectionArgs[2] = alertUser.getReplyDate();
		    ContentValues values = getContentValues(alertUser);
		    ret = updateWithTransaction(db, "alertuser", selection, selectionArgs,
			    values);
		    // No row matched, so the row is inserted. ret then holds the new row id cast to int,
		    // or -1 if the insert failed, and only a successful insert is counted.
		    if (ret == 0) {
			ret = (int) insertWithTransaction(db, "alertuser", null, values);
		    }
		    if (ret >= 0) {
			count++;
		    }
		}
		db.setTransactionSuccessful();
	    } finally {
		db.endTransaction();
	    }
	    return count;
	}
    }

    @Override
    public TaskAlertUserInfoImpl getTaskAlertUser(long taskId, int userId, String replyDate) {
	final String selection = String.format("%s=? and %s=? and %s=?", 
		"taskid", "userid",
		"replydate");
	final String[] selectionArgs = { Long.toString(taskId), Integer.toString(userId), replyDate };
	return (TaskAlertUserInfoImpl) getSingleItem("alertuser", COLUMNS, selection, selectionArgs,
		null, null, null);
    }

    @Override
    public DbResult<TaskAlertUserInfoImpl> getTaskAlertUsers(long taskId) {
	final String selection = String.format("%s=?", "taskid");
	final String[] selectionArgs = { Long.toString(taskId) };
	// Results come back ordered by sort, ascending.
	String orderBy=String.format("%s ASC", "sort");
	return getDbResult("alertuser", COLUMNS, selection, selectionArgs, null, null,orderBy);
    }

    @Override
    public int deleteTaskAlertUser(long taskId, int userId, String replyDate) {
	final String selection = String.format("%s=? and %s=? and %s=?", 
		"taskid", "userid",
		"replydate");
	final String[] selectionArgs = { Long.toString(taskId), Integer.toString(userId), replyDate };
	return delete("alertuser", selection, selectionArgs);
    }

    @Override
    public int deleteTaskAlertUsers(long taskId) {
	final String selection = String.format("%s=?", "taskid");
	final String[] selectionArgs = { Long.toString(taskId) };
	return delete("alertuser", selection, selectionArgs);
    }

    @Override
    public List<TaskAlertUserInfoImpl> getTaskAlertUsersAndUserName(long taskId) {
	StringBuffer sb = new StringBuffer();
	sb.append("select a.*,");
	sb.append("b.").append("avator").append(",");
	sb.append("b.").append("username").append(",");
	sb.append("b.").append("sex");
	sb.append(" from ").append("alertuser").append(" a,");
	sb.append("users").append(" b ");
	sb.append(" where a.").append("userid").append("=");
	sb.append("b.").append("uid");
	sb.append(" and ");
	sb.append("taskid").append("=").append(taskId);
	sb.append(" order by ").append("replydate").append(" asc");
	sb.append(",").append("sort").append(" asc");
	final DbResult<TaskAlertUserInfoImpl> result = new DbResult<TaskAlertUserInfoImpl>(1,
		0);
	rawQuery(sb.toString(), null, new Callback() {
	    @Override
	    public void callback(Cursor cursor) {
		try {
		    result.setCount(cursor.getCount());
		    while (cursor.moveToNext()) {
			TaskAlertUserInfoImpl item = getInfoImpl(cursor);
			// These three columns exist only in the join, so they are set here rather than in
			// getInfoImpl.
			item.setAvater(cursor.getString("avator"));
			item.setUserName(cursor.getString("username"));
			item.setSex(cursor.getInt("sex"));
			result.addItem(item);
		    }

		} finally {
		    close(cursor);
		}
	    }
	});
	// Only the list is returned; the count set on the result is not passed back to the caller.
	return result.getList();
    }
    
    @Override
    public List<TaskAlertUserInfoImpl> getTaskAlertUsersAndUserName(long taskId, String replyDate) {
	StringBuffer sb = new StringBuffer();
	sb.append("select a.*,");
	sb.append("b.").append("avator").append(",");
	sb.append("b.").append("username").append(",");
	sb.append("b.").append("sex");
	sb.append(" from ").append("alertuser").append(" a,");
	sb.append("users").append(" b ");
	sb.append(" where a.").append("userid").append("=");
	sb.append("b.").append("uid");
	sb.append(" and ");
	sb.append("taskid").append("=").append(taskId);
	sb.append(" and a.").append("replydate").append("=?");
	sb.append(" order by ");
	sb.append("sort").append(" asc");
	final String[] selectionArgs = { String.valueOf(replyDate) };
	final DbResult<TaskAlertUserInfoImpl> result = new DbResult<TaskAlertUserInfoImpl>(1,
		0);
	rawQuery(sb.toString(), selectionArgs, new Callback() {
	    @Override
	    public void callback(Cursor cursor) {
		try {
		    result.setCount(cursor.getCount());
		    while (cursor.moveToNext()) {
			TaskAlertUserInfoImpl item = getInfoImpl(cursor);
			item.setAvater(cursor.getString("avator"));
			item.setUserName(cursor.getString("username"));
			item.setSex(cursor.getInt("sex"));
			result.addItem(item);
		    }

		} finally {
		    close(cursor);
		}
	    }
	});
	return result.getList();
    }

}
