/*
 * Stores and reads task comment rows in the taskcomment table through the BaseProvider helpers,
 * with getContentValues and getInfoImpl converting between TaskCommentInfoImpl and the nine
 * columns in COLUMNS. Saves update by id and insert when no row matched, inside a transaction
 * while holding the database object's lock. Reads select by id or by replyid, and
 * getCommentsAndUser also joins the users table so that getCommentUserInfoImpl can add a user name
 * and avatar. Deletes match by id, by a list of ids, or by replyid.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ITaskCommentProvider;
import com.cms.db.model.TaskCommentInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 描述：回复评论操作类
 *
 */
public class TaskCommentProviderImpl extends BaseProvider implements ITaskCommentProvider {
    /**
     * Column list for the single-item and list queries. It holds the same nine names that
     * getContentValues writes and getInfoImpl reads, so a new column must be added in all three
     * places.
     */
    private static final String[] COLUMNS = new String[] { "commentcontent", "commenttime", "id", "replyid",
            "userid", "updatetime","isdel","attachmentids","client" };

    @Override
	protected <T> ContentValues getContentValues(T info0) {
		ContentValues ctv = new ContentValues();
		// The cast throws ClassCastException if any other type is passed. id is written too, so
		// when a save finds no row, the fallback insert stores the caller's id.
		TaskCommentInfoImpl info = (TaskCommentInfoImpl) info0;
        ctv.put("commentcontent", info.getCommentContent());
        ctv.put("commenttime", info.getCommentTime());
        ctv.put("id", info.getId());
        ctv.put("replyid", info.getReplyId());
        ctv.put("userid", info.getUserId());
        ctv.put("updatetime", info.getUpdateTime());
        ctv.put("isdel", info.getIsDel());
        ctv.put("client", info.getClient());
        ctv.put("attachmentids", info.getAttachmentids());
		return ctv;
	}

	@Override
	protected TaskCommentInfoImpl getInfoImpl(Cursor cursor) {
		// Reads values back by column name. id, replyid, userid, isdel and client come out as int
		// and the rest as strings. The user name and avatar are left unset here.
		TaskCommentInfoImpl info = new TaskCommentInfoImpl();
        info.setCommentContent(cursor.getString("commentcontent"));
        info.setCommentTime(cursor.getString("commenttime"));
        info.setId(cursor.getInt("id"));
        info.setReplyId(cursor.getInt("replyid"));
        info.setUserId(cursor.getInt("userid"));
        info.setUpdateTime(cursor.getString("updatetime"));
        info.setIsDel(cursor.getInt("isdel"));
        info.setClient(cursor.getInt("client"));
        info.setAttachmentids(cursor.getString("attachmentids"));
		return info;
	}

    /**
     * Adds the user fields onto a comment that is already built. It needs a cursor with username
     * and avator columns, which the join in getCommentsAndUser supplies and the COLUMNS queries do
     * not.
     */
    public TaskCommentInfoImpl getCommentUserInfoImpl(TaskCommentInfoImpl info, Cursor cursor) {
        info.setUserName(cursor.getString("username"));
        info.setAvatar(cursor.getString("avator"));
        return info;
    }

    @Override
    public boolean existsTaskComment(int id) {
        String whereStr = String.format("%s=?", "id");
        String[] args = new String[] { Integer.toString(id) };
        // Only id is matched, so a row whose isdel is set still counts as existing.
        return super.existsItem("taskcomment", whereStr, args);
    }

    @Override
    public int updateTaskComment(TaskCommentInfoImpl info) {
        String where = String.format("%s=?", "id");
        String[] args = new String[] { Integer.toString(info.getId()) };

		SQLiteDatabase db = super.getDb();
		// Holding the lock keeps other threads that synchronize on this db from starting work
		// between the update and the fallback insert. endTransaction in finally rolls both steps
		// back if anything throws before setTransactionSuccessful.
		synchronized (db) {
			db.beginTransaction();
			int ret;
			try {
				ContentValues ctv = getContentValues(info);
				ret = super.updateWithTransaction(db, "taskcomment", where, args, ctv);
				// No row had this id, so the same values are inserted and ret holds the insert's
				// result instead of a row count. For example, a missing id 12 gives an update
				// result of 0, followed by an insert of comment 12.
				if (ret == 0) {
					ret = (int) super.insertWithTransaction(db, "taskcomment", null, ctv);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return ret;
		}
    }

    @Override
    public int updateTaskComments(Collection<TaskCommentInfoImpl> infos) {
		int count = 0;

        // A null or empty collection returns 0 without opening a transaction.
        if (infos != null && infos.size() != 0) {
            String where = String.format("%s=?", "id");

            // One args array is reused, and slot 0 is overwritten with each item's id before its
            // update.
            String[] args = new String[1];

			SQLiteDatabase db = super.getDb();
			synchronized (db) {
				// All items share one transaction, so an exception on any item rolls back the
				// whole batch.
				db.beginTransaction();
				try {
					for (TaskCommentInfoImpl info : infos) {
						int ret;
						ContentValues ctv = getContentValues(info);
						args[0] = Integer.toString(info.getId());
						ret = super.updateWithTransaction(db, "taskcomment", where, args, ctv);
						if (ret == 0) {
							ret = (int) super.insertWithTransaction(db, "taskcomment", null, ctv);
						}
						// An item counts once whether it was updated or inserted, and a negative
						// result is not counted. Three items that all succeed give 3.
						count += (ret >= 0) ? 1 : 0;
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}

		return count;
	}

    @Override
    public TaskCommentInfoImpl getTaskCommentById(int id) {
        String whereStr = String.format("%s=?", "id");
        String[] args = new String[] { Integer.toString(id) };
        return (TaskCommentInfoImpl) super.getSingleItem("taskcomment", COLUMNS, whereStr, args, null, null, null);
    }

    @Override
    public DbResult<TaskCommentInfoImpl> getTaskComments(int replyId) {
        String whereStr = String.format("%s=?", "replyid");
        String[] args = new String[] { Integer.toString(replyId) };
        // Unlike getCommentsAndUser, these rows are sorted, descending on commenttime, and carry
        // no user fields.
        String orderBy = String.format("%s DESC", "commenttime");
        return super.getDbResult("taskcomment", COLUMNS, whereStr, args, null, null, orderBy);
    }


    @Override
    public int deleteTaskComment(int id) {
        String where = String.format("%s=?", "id");
        String[] args = new String[] { Integer.toString(id) };

        return super.delete("taskcomment", where, args);
	}

    /**
     * A call with a single int binds to deleteTaskComments(int replyid), which deletes by replyid.
     * The one-id branch here is reached only with an explicit array. Two or more ids are written
     * straight into the SQL: {3,7,9} gives "id  IN (3,7,9)" with args null. With no ids nothing
     * is deleted.
     */
    @Override
    public int deleteTaskComments(int... taskMediaIds) {
        if (taskMediaIds.length == 0) {
            return 0;
        }
        String where = null;
        String[] args = null;
		if (taskMediaIds.length == 1) {
            where = String.format("%s=?", "id");
            args = new String[] { Integer.toString(taskMediaIds[0]) };
		} else if (taskMediaIds.length > 1) {
            StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < taskMediaIds.length; ++i) {
				// Each id is appended as a plain number, so no value needs binding.
				sb.append(taskMediaIds[i]);
				if (i < taskMediaIds.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
            where = String.format("%s %s", "id", sb.toString());
		}

        return super.delete("taskcomment", where, args);
	}

    @Override
    public int deleteTaskComments(int replyid) {
        // Removes every comment under the given replyid in one statement.
        String where = String.format("%s=?", "replyid");
        String[] args = new String[] { Integer.toString(replyid) };

        return super.delete("taskcomment", where, args);
    }

    @Override
    public DbResult<TaskCommentInfoImpl> getCommentsAndUser(int replyid) {
        // The positional specifiers expand this to select r.*,u.username,u.avator from taskcomment
        // r,users u where r.userid=u.uid and r.replyid=?. Because it is an inner join, a comment
        // whose userid matches no uid in users is left out, and no order is applied.
        String rawsql = "select r.*,u.%3$s,u.%4$s from %1$s r,%2$s u where r.%5$s=u.%6$s and r.%7$s=? ";
        Object[] params = { "taskcomment", "users", "username", "avator", "userid", "uid", "replyid" };

        String sql = String.format(rawsql, params);
        String[] args = new String[] { Integer.toString(replyid) };

        final DbResult<TaskCommentInfoImpl> result = new DbResult<TaskCommentInfoImpl>(0, 0);
        super.rawQuery(sql, args, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                try {
                    // The count is taken from the cursor before iterating. Each row is mapped by
                    // getInfoImpl and then given its user fields, and the cursor is closed in
                    // finally even if mapping throws.
                    result.setCount(cursor.getCount());
                    while (cursor.moveToNext()) {
                        TaskCommentInfoImpl info = getInfoImpl(cursor);
                        info = getCommentUserInfoImpl(info, cursor);
                        result.addItem(info);
                    }
                } finally {
                    close(cursor);
                }
            }
        });
        return result;
    }

    /**
     * 描述：获取评论表的最大更新时间
     * @return
     */
    @Override
    public String getCommentMaxTime(int replyid) {
        // max() over no matching rows still returns one row, holding null, so this returns null.
        // updatetime is compared as text.
        String sql = "select max(updatetime) from taskcomment where replyid=?";
        String[] selectionArgs = new String[] { Integer.toString(replyid) };
        // A one-element array lets the anonymous callback hand back a value, since it cannot
        // assign a local variable of this method.
        final String[] time = new String[1];
        super.rawQuery(sql, selectionArgs, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                // Only the first row is read, since the aggregate yields just one.
                if (cursor.moveToNext()) {
                    time[0] = cursor.getString(0);
                }
            }
        });
        return time[0];
    }

}
