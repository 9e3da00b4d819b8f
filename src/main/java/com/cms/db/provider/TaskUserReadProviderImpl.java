/*
 * Keeps the maxreply and maxcomment counters for each task and user in the userread table. Rows
 * are keyed on task id plus user id. updateTaskUserRead upserts under a lock on the database
 * object inside a transaction, and lookup, existence check and delete all use the same pair.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.ITaskUserReadProvider;
import com.cms.db.model.TaskUserReadInfoImpl;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 用户阅读信息
 */
public class TaskUserReadProviderImpl extends BaseProvider implements
        ITaskUserReadProvider {
    /**
     * Writes both counters together with the key columns, so an update also rewrites taskid and
     * userid with their unchanged values.
     */
    @Override
    protected <T> ContentValues getContentValues(T tt) {
        ContentValues cv = new ContentValues();
        TaskUserReadInfoImpl t = (TaskUserReadInfoImpl) tt;
        cv.put("maxcomment", t.getMaxComment());
        cv.put("maxreply", t.getMaxReply());
        cv.put("taskid", t.getTaskId());
        cv.put("userid", t.getUserId());
        return cv;
    }

    /**
     * Rebuilds the record from the current row, reading each of the four columns by name.
     */
    @Override
    protected TaskUserReadInfoImpl getInfoImpl(Cursor cursor) {
        TaskUserReadInfoImpl info = new TaskUserReadInfoImpl();
        info.setMaxComment(cursor.getInt("maxcomment"));
        info.setMaxReply(cursor.getInt("maxreply"));
        info.setTaskId(cursor.getLong("taskid"));
        info.setUserId(cursor.getInt("userid"));
        return info;
    }

    /**
     * 判断用户阅读信息是否存在
     *
     * @param taskid 工作任务
     * @param userid 用户id
     */
    @Override
    public boolean existsTaskUserRead(long taskid, int userid) {
        String where = String.format("%s=? and %s=?", "taskid",
                "userid");
        String whereArgs[] = {Long.toString(taskid), Integer.toString(userid)};
        return existsItem("userread", where, whereArgs);
    }

    @Override
    public int updateTaskUserRead(TaskUserReadInfoImpl userRead) {
        // Matches on both key columns; an update that hits nothing falls back to an insert, and
        // the result is the update count or the insert result cast to int.
        String whereClause = String.format("%s=? and %s=?", "taskid", "userid");
        String[] whereArgs = {Long.toString(userRead.getTaskId()),
                Integer.toString(userRead.getUserId())};
        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            int i = 0;
            try {
                ContentValues values = getContentValues(userRead);
                i = updateWithTransaction(db, "userread", whereClause,
                        whereArgs, values);
                if (i == 0) {
                    i = (int) insertWithTransaction(db, "userread", null,
                            values);
                }
                // Commits the update or insert; if an exception escapes first, endTransaction
                // rolls it back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return i;
        }
    }

    /**
     * Columns selected by getTaskUserRead; getInfoImpl reads them by name, so their order here
     * does not matter.
     */
    private static final String[] COLUMNS = {"taskid", "userid", "maxreply", "maxcomment"};

    @Override
    public TaskUserReadInfoImpl getTaskUserRead(long taskId, int userId) {

        String selection = String.format("%s=? and %s=?", "taskid", "userid");
        String[] selectionArgs = {Long.toString(taskId), Integer.toString(userId)};
        return (TaskUserReadInfoImpl) getSingleItem("userread", COLUMNS, selection, selectionArgs, null, null, null);
    }

    @Override
    public int deleteTaskUserRead(long taskid, int userid) {
        String whereClause = String.format("%s=? and %s=?", "taskid", "userid");
        String[] whereArgs = {Long.toString(taskid), Integer.toString(userid)};
        return delete("userread", whereClause, whereArgs);
    }
}
