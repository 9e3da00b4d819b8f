/*
 * Maps task types, each an integer id and a name, to and from the tasktypes table, and offers
 * lookup, existence checks, upserts and deletes keyed on id. getContentValues and getInfoImpl are
 * the conversion hooks that the base provider's helpers use. The write methods lock on the shared
 * database object and run update-then-insert inside one transaction, so a row is either updated or
 * created. Listing returns rows in ascending id order.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ITaskTypeProvider;
import com.cms.db.model.TaskTypeInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 工作任务类别
 */
public class TaskTypeProviderImpl extends BaseProvider implements
        ITaskTypeProvider {

    /**
     * Converts a TaskTypeInfoImpl into the id and name columns; any other argument type fails the
     * cast.
     */
    @Override
    protected <T> ContentValues getContentValues(T tt) {
        ContentValues cv = new ContentValues();
        TaskTypeInfoImpl t = (TaskTypeInfoImpl) tt;
        cv.put("id", t.getTypeId());
        cv.put("name", t.getTypeName());
        return cv;
    }

    /**
     * Builds a task type from the current cursor row, so the cursor must include the id and name
     * columns, as COLUMNS selects.
     */
    @Override
    protected TaskTypeInfoImpl getInfoImpl(Cursor cursor) {
        TaskTypeInfoImpl info = new TaskTypeInfoImpl();
        info.setTypeId(cursor.getInt("id"));
        info.setTypeName(cursor.getString("name"));
        return info;
    }

    /**
     * 判断工作类型是否存在
     *
     * @param typeId 工作类型id
     */
    @Override
    public boolean existsTaskType(int typeId) {
        String selection = String.format("%s=?", "id");
        String[] selectionArgs = {Integer.toString(typeId)};
        return existsItem("tasktypes", selection, selectionArgs);
    }


    @Override
    public int updateTaskType(TaskTypeInfoImpl taskType) {
        // Upsert by id: when the update touches no row, the same values are inserted, so an
        // unknown id is created rather than ignored.
        String whereClause = String.format("%s=?", "id");

        String[] whereArgs = {Integer.toString(taskType.getTypeId())};

        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            int i = 0;
            try {
                ContentValues values = getContentValues(taskType);
                // The result is the update count, or the insert result cast to int when nothing
                // matched.
                i = updateWithTransaction(db, "tasktypes", whereClause,
                        whereArgs, values);
                if (i == 0) {
                    i = (int) insertWithTransaction(db, "tasktypes", null,
                            values);
                }
                // Without this mark, endTransaction rolls the work back, which is what happens
                // when an exception escapes the try block.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return i;
        }
    }

    @Override
    public int updateTaskTypes(Collection<TaskTypeInfoImpl> tasktypes) {
        int t = 0;
        // Null or empty input returns 0 without opening a transaction.
        if (tasktypes == null || tasktypes.size() == 0) {
            return t;
        }

        String whereClause = String.format("%s=?", "id");

        // One argument array is reused for every entry, and its single slot is overwritten with
        // each id before that entry's update.
        String whereArgs[] = new String[1];

        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            t = 0;
            try {
                for (TaskTypeInfoImpl entry : tasktypes) {
                    ContentValues values = getContentValues(entry);
                    whereArgs[0] = Integer.toString(entry.getTypeId());
                    int i = updateWithTransaction(db, "tasktypes",
                            whereClause, whereArgs, values);
                    if (i == 0) {
                        i = (int) insertWithTransaction(db, "tasktypes",
                                null, values);
                    }
                    // An entry is counted whenever its update or insert result is not negative;
                    // for example, three entries where two update and one inserts give 3.
                    if (i >= 0) {
                        t++;
                    }
                }
                // All entries commit together, so an exception partway through discards every
                // write of the batch.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        }
        return t;
    }

    /**
     * Columns read by getTaskTypeById and getTaskTypes; getInfoImpl needs both of them.
     */
    private static final String[] COLUMNS = {"id",
            "name"};

    @Override
    public TaskTypeInfoImpl getTaskTypeById(int typeId) {
        String selection = String.format("%s=?", "id");
        String[] selectionArgs = {Integer.toString(typeId)};
        return (TaskTypeInfoImpl) getSingleItem("tasktypes", COLUMNS,
                selection, selectionArgs, null, null, null);
    }

    @Override
    public DbResult<TaskTypeInfoImpl> getTaskTypes() {
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String sortOrder = String.format("%s ASC", "id");
        return getDbResult("tasktypes", COLUMNS, selection, selectionArgs,
                groupBy, having, sortOrder);
    }

    @Override
    public int deleteTaslTypeById(int typeId) {
        String whereClause = String.format("%s=?", "id");
        String[] whereArgs = {Integer.toString(typeId)};
        return delete("tasktypes", whereClause, whereArgs);
    }

    @Override
    public int deleteTaskTypes(int... typeIds) {
        String whereClause = null;
        String[] whereArgs = null;
        // One id is bound as a parameter, while several ids are written as int literals into an IN
        // list; for example, ids {3, 7} yield the clause "id  IN (3,7)". With no ids, both values
        // stay null, which are the same arguments deleteAllTaskType passes.
        if (typeIds.length == 1) {
            whereClause = String.format("%s=?", "id");
            whereArgs = new String[]{Integer.toString(typeIds[0])};
        } else if (typeIds.length > 1) {
            StringBuilder sb = new StringBuilder(" IN (");
            for (int i = 0; i < typeIds.length; i++) {
                sb.append(typeIds[i]);
                if (i < typeIds.length - 1) {
                    sb.append(",");
                }
            }
            sb.append(")");
            whereClause = String.format("%s %s", "id",
                    sb.toString());
        }

        return delete("tasktypes", whereClause, whereArgs);
    }

    @Override
    public int deleteAllTaskType() {
        // Passes neither a where clause nor arguments to delete.
        String whereClause = null;
        String whereArgs[] = null;
        return delete("tasktypes", whereClause, whereArgs);
    }
}
