/*
 * Stores task role definitions in taskuserstatus, each with an integer id, a name and six integer
 * flags such as whether the role may edit the task or must reply. Adding and updating are kept
 * separate: addUserStatus inserts only ids not yet present, and updateUserStatus only updates.
 * Neither method opens its own transaction or takes the database lock. Reads return a single row
 * by id or the whole table without sorting.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ITaskUserStatusProvider;
import com.cms.db.model.TaskUserStatusInfoImpl;

import net.sqlcipher.Cursor;

/**
 * 用户共享状态信息
 */
public class TaskUserStatusProviderImpl extends BaseProvider implements
        ITaskUserStatusProvider {
    /**
     * Maps all eight columns, with the flags stored as ints.
     */
    @Override
    protected <T> ContentValues getContentValues(T tt) {
        ContentValues cv = new ContentValues();
        TaskUserStatusInfoImpl t = (TaskUserStatusInfoImpl) tt;

        cv.put("id", t.getId());
        cv.put("iscanedittask", t.getIsCanEditTask());
        cv.put("iscanedituser", t.getIsCanEditUser());
        cv.put("islookall", t.getIsLookall());
        cv.put("ismainuser", t.getIsMainUser());
        cv.put("ismustfinish", t.getIsMustFinish());
        cv.put("ismustreply", t.getIsMustReply());
        cv.put("name", t.getName());
        return cv;
    }

    @Override
    protected TaskUserStatusInfoImpl getInfoImpl(Cursor cursor) {
        TaskUserStatusInfoImpl us = new TaskUserStatusInfoImpl();
        us.setId(cursor.getInt("id"));
        us.setIsCanEditTask(cursor.getInt("iscanedittask"));
        us.setIsCanEditUser(cursor.getInt("iscanedituser"));
        us.setIsLookall(cursor.getInt("islookall"));
        us.setIsMainUser(cursor.getInt("ismainuser"));
        us.setIsMustFinish(cursor.getInt("ismustfinish"));
        us.setIsMustReply(cursor.getInt("ismustreply"));
        us.setName(cursor.getString("name"));
        return us;
    }

    /**
     * 判断用户状态是否存在
     *
     * @param id 用户工作状态信息
     */
    @Override
    public boolean existsUserStatus(int id) {
        String selection = String.format("%s=?", "id");
        String[] selectionArgs = {Integer.toString(id)};
        return existsItem("taskuserstatus", selection, selectionArgs);
    }

    /**
     * Columns read by getUserStatusById and getUserStatus.
     */
    private static final String[] COLUMNS = {"id", "iscanedittask", "iscanedituser", "islookall", "ismainuser", "ismustfinish", "ismustreply", "name"};

    @Override
    public TaskUserStatusInfoImpl getUserStatusById(int id) {
        String selection = String.format("%s=?", "id");
        String[] selectionArgs = {Integer.toString(id)};
        return (TaskUserStatusInfoImpl) getSingleItem("taskuserstatus", COLUMNS, selection, selectionArgs, null, null, null);
    }

    @Override
    public int addUserStatus(TaskUserStatusInfoImpl us) {
        int n = 0;
        // Returns 0 when the id already exists; otherwise it returns the insert result cast to
        // int.
        if (!existsUserStatus(us.getId())) {
            String nullColumnHack = null;
            n = (int) insert("taskuserstatus", nullColumnHack,
                    us);
        }
        return n;
    }

    @Override
    public int updateUserStatus(TaskUserStatusInfoImpl us) {
        // Builds the same eight values as getContentValues by hand; there is no insert fallback,
        // so an id with no row is not created.
        ContentValues values = new ContentValues();

        String whereClause = String.format("%s=?", "id");
        String[] whereArgs = {Integer.toString(us.getId())};
        values.put("id", us.getId());
        values.put("iscanedittask", us.getIsCanEditTask());
        values.put("iscanedituser", us.getIsCanEditUser());
        values.put("islookall", us.getIsLookall());
        values.put("ismainuser", us.getIsMainUser());
        values.put("ismustfinish", us.getIsMustFinish());
        values.put("ismustreply", us.getIsMustReply());
        values.put("name", us.getName());
        return update("taskuserstatus", whereClause, whereArgs,
                values);
    }

    @Override
    public int deleteUserStatus(int id) {
        String whereClause = String.format("%s=?", "id");
        String[] whereArgs = {Integer.toString(id)};
        return delete("taskuserstatus", whereClause, whereArgs);
    }

    @Override
    public int deleteUserStatus() {
        // Deletes only rows with a positive id, so rows whose id is 0 or negative remain.
        String whereClause = String.format("%s>0", "id");
        String[] whereArgs = null;
        return delete("taskuserstatus", whereClause, whereArgs);
    }

    @Override
    public int getRecordCount() {
        // Loads every row through getUserStatus just to report the count, so the cost grows with
        // the table size.
        DbResult<TaskUserStatusInfoImpl> us = getUserStatus();
        return us.getCount();
    }

    @Override
    public DbResult<TaskUserStatusInfoImpl> getUserStatus() {
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        // No sort order is given, so rows come back in whatever order the database yields.
        String sortOrder = null;
        return getDbResult("taskuserstatus", COLUMNS, selection,
                selectionArgs, groupBy, having, sortOrder);
    }
}
