/*
 * Persists task attachments in the taskatt table, each keyed by its integer id, and converts
 * TaskAttachmentInfoImpl to and from column values. Lookups and deletes go by id, by task id, or
 * by a list of ids turned into an IN clause. Upserts update by id and insert when no row matched,
 * inside a transaction under the database object's lock. getTaskAttsAndUser joins the users table
 * to attach the user's name and avatar to each attachment.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ITaskAttachmentProvider;
import com.cms.db.model.TaskAttachmentInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class TaskAttachmentProviderImpl extends BaseProvider implements
	ITaskAttachmentProvider {

    /**
     * Holds the same nine columns that getContentValues writes and getInfoImpl reads, and must
     * stay in step with both.
     */
    private static final String[] COLUMNS = {
	"createtime",
	"fileext",
	"fileid", "id",
	"name", "path",
	"taskid", "userid",
	"client" };

    @Override
    protected <T> ContentValues getContentValues(T t) {
	ContentValues values = new ContentValues();
	TaskAttachmentInfoImpl taskAttachment = (TaskAttachmentInfoImpl) t;
	values.put("createtime",
		taskAttachment.getCreateTime());
	values.put("fileext",
		taskAttachment.getFileExt());
	values.put("fileid",
		taskAttachment.getFileId());
	// The id is written too, so an insert fallback stores the caller's id rather than letting the
	// database choose one.
	values.put("id", taskAttachment.getId());
	values.put("name", taskAttachment.getName());
	values.put("path", taskAttachment.getPath());
	values.put("taskid",
		taskAttachment.getTaskId());
	values.put("userid",
		taskAttachment.getUserId());
	values.put("client",
		taskAttachment.getClient());
	return values;
    }

    @Override
    protected TaskAttachmentInfoImpl getInfoImpl(Cursor cursor) {
	TaskAttachmentInfoImpl taskAttachment = new TaskAttachmentInfoImpl();
	taskAttachment.setCreateTime(cursor
		.getString("createtime"));
	taskAttachment.setFileExt(cursor.getString("fileext"));
	taskAttachment.setFileId(cursor.getString("fileid"));
	taskAttachment.setId(cursor.getInt("id"));
	taskAttachment.setName(cursor.getString("name"));
	taskAttachment.setPath(cursor.getString("path"));
	taskAttachment.setTaskId(cursor.getLong("taskid"));
	taskAttachment.setUserId(cursor.getInt("userid"));
	taskAttachment.setClient(cursor.getInt("client"));
	return taskAttachment;
    }

    /**
     * Copies the username and avator columns onto the given item and returns it. Those columns
     * come only from the join in getTaskAttsAndUser.
     */
    public TaskAttachmentInfoImpl getCommentUserInfoImpl(
	    TaskAttachmentInfoImpl item, Cursor cursor) {
	item.setUserName(cursor.getString("username"));
	item.setAvatar(cursor.getString("avator"));
	return item;
    }

    @Override
    public boolean existsTaskAtt(int id) {
	final String selection = String.format("%s=?", "id");
	final String[] selectionArgs = { Integer.toString(id) };
	return existsItem("taskatt", selection, selectionArgs);
    }

    @Override
    public int updateTaskAtt(TaskAttachmentInfoImpl att) {
	final String selection = String.format("%s=?", "id");
	final String[] selectionArgs = { Integer.toString(att.getId()) };
	
	SQLiteDatabase db = getDb();
	synchronized (db) {
	    db.beginTransaction();
	    int ret = -1;
	    try {
		ContentValues values = getContentValues(att);
		ret = updateWithTransaction(db, "taskatt", selection, selectionArgs,
			values);
		if (ret == 0) {
		    ret = (int) insertWithTransaction(db, "taskatt", null, values);
		}
		db.setTransactionSuccessful();
	    } finally {
		db.endTransaction();
	    }
	    return ret;
	}
	
    }

    @Override
    public int updateTaskAtts(Collection<TaskAttachmentInfoImpl> atts) {
	if (atts == null || atts.size() == 0) {
	    return 0;
	}
	final String selection = String.format("%s=?", "id");
	final String[] selectionArgs = new String[1];
	SQLiteDatabase db = getDb();
	synchronized (db) {
	    db.beginTransaction();
	    int count = 0, ret = -1;
	    try {
		for (TaskAttachmentInfoImpl att : atts) {
		    ContentValues values = getContentValues(att);
		    selectionArgs[0] = Integer.toString(att.getId());
		    ret = updateWithTransaction(db, "taskatt", selection, selectionArgs,
			    values);
		    if (ret == 0) {
			ret = (int) insertWithTransaction(db, "taskatt", null, values);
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
    public TaskAttachmentInfoImpl getTaskAttById(int id) {
	final String selection = String.format("%s=?", "id");
	final String[] selectionArgs = { Integer.toString(id) };
	return (TaskAttachmentInfoImpl) getSingleItem("taskatt", COLUMNS, selection,
		selectionArgs, null, null, null);
    }

    @Override
    public DbResult<TaskAttachmentInfoImpl> getTaskAtts(long taskId) {
	final String selection = String.format("%s=?", "taskid");
	final String[] selectionArgs = { Long.toString(taskId) };
	final String orderBy = String.format("%s DESC", "createtime");
	return getDbResult("taskatt", COLUMNS, selection, selectionArgs, null, null, orderBy);
    }

    @Override
    public DbResult<TaskAttachmentInfoImpl> getTaskAtts(int... ids) {
	String selection = null;
	String[] selectionArgs = null;
	final String orderBy = String.format("%s DESC", "createtime");
	if (ids.length == 1) {
	    selection = String.format("%s=?", "id");
	    selectionArgs = new String[] { Integer.toString(ids[0]) };
	} else if (ids.length > 1) {
	    StringBuilder sb = new StringBuilder(" IN (");
	    for (int i = 0; i < ids.length; i++) {
		sb.append(ids[i]);
		if (i < ids.length - 1) {
		    sb.append(",");
		}
	    }
	    sb.append(")");
	    selection = String.format("%s %s", "id", sb.toString());
	}
	return getDbResult("taskatt", COLUMNS, selection, selectionArgs, null, null, orderBy);
    }

    @Override
    public int deleteTaskAtt(int id) {
	final String selection = String.format("%s=?", "id");
	final String[] selectionArgs = { Integer.toString(id) };
	return delete("taskatt", selection, selectionArgs);
    }

    @Override
    public int deleteTaskAtts(long taskId) {
	final String selection = String.format("%s=?", "taskid");
	final String[] selectionArgs = { Long.toString(taskId) };
	return delete("taskatt", selection, selectionArgs);
    }

    @Override
    public int deleteTaskAtts(int... ids) {
	if (ids.length == 0) {
	    return 0;
	}
	String selection = null;
	String[] selectionArgs = null;
	// The same selection rules apply here, except that no ids deletes nothing.
	if (ids.length == 1) {
	    selection = String.format("%s=?", "id");
	    selectionArgs = new String[] { Integer.toString(ids[0]) };
	} else if (ids.length > 1) {
	    StringBuilder sb = new StringBuilder(" IN (");
	    for (int i = 0; i < ids.length; i++) {
		sb.append(ids[i]);
		if (i < ids.length - 1) {
		    sb.append(",");
		}
	    }
	    sb.append(")");
	    selection = String.format("%s %s", "id", sb.toString());
	}
	return delete("taskatt", selection, selectionArgs);
    }

    @Override
    public DbResult<TaskAttachmentInfoImpl> getTaskAttsAndUser(long taskId) {
	String[] selectionArgs = { Long.toString(taskId) };
	StringBuilder commenSql = new StringBuilder();
	commenSql
		.append("select a.*,u.")
		.append("username")
		.append(",u.")
		.append("avator")
		.append(" from ")
		.append("taskatt")
		.append(" a, ")
		.append("users")
		.append(" u where userid=uid and taskid=?");
	final DbResult<TaskAttachmentInfoImpl> result = new DbResult<TaskAttachmentInfoImpl>(
		0, 0);
	rawQuery(commenSql.toString(), selectionArgs, new Callback() {
	    @Override
	    public void callback(Cursor cursor) {
		try {
		    result.setCount(cursor.getCount());
		    while (cursor.moveToNext()) {
			// getInfoImpl fills the table columns and getCommentUserInfoImpl then adds name and
			// avatar. The cursor is closed in finally even if mapping throws.
			TaskAttachmentInfoImpl item = getInfoImpl(cursor);
			item = getCommentUserInfoImpl(item, cursor);
			result.addItem(item);
		    }
		} finally {
		    close(cursor);
		}
	    }
	});
	return result;
    }
    
}
