/*
 * Stores and reads task media records in the taskmedia table, following the same pattern as the
 * comment provider. getContentValues and getInfoImpl convert TaskMediaInfoImpl to and from the
 * eleven columns in COLUMNS. Saves update by id and insert when no row matched, inside a
 * transaction while holding the database object's lock. Reads fetch by id, by taskid or by a set
 * of ids, and the lists are ordered by createtime descending. taskid is handled as a long while id
 * is an int, which decides which overload a single-number call reaches.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ITaskMediaProvider;
import com.cms.db.model.TaskMediaInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class TaskMediaProviderImpl extends BaseProvider implements ITaskMediaProvider {
    /**
     * Holds the same eleven names that getContentValues writes and getInfoImpl reads, so the three
     * must be kept in step.
     */
    private static final String[] COLUMNS = new String[] { "createtime", "id", "mediapath", "mediatype",
            "taskid", "timelength", "userid", "filename", "fileext", "updatetime","client" };

    @Override
	protected <T> ContentValues getContentValues(T info0) {
		ContentValues ctv = new ContentValues();
		// The cast throws ClassCastException for any other type. id is written too, so an insert
		// after a missed update keeps the caller's id.
		TaskMediaInfoImpl info = (TaskMediaInfoImpl) info0;

        ctv.put("createtime", info.getCreateTime());
        ctv.put("id", info.getId());
        ctv.put("mediapath", info.getMediaPath());
        ctv.put("mediatype", info.getMediaType());
        ctv.put("taskid", info.getTaskId());
        ctv.put("timelength", info.getTimeLength());
        ctv.put("userid", info.getUserId());
        ctv.put("filename", info.getFileName());
        ctv.put("fileext", info.getFileExt());
        ctv.put("updatetime", info.getUpdateTime());
        ctv.put("client", info.getClient());
		return ctv;
	}

	@Override
	protected TaskMediaInfoImpl getInfoImpl(Cursor cursor) {
		TaskMediaInfoImpl info = new TaskMediaInfoImpl();
        info.setCreateTime(cursor.getString("createtime"));
        info.setId(cursor.getInt("id"));
        info.setMediaPath(cursor.getString("mediapath"));
        info.setMediaType(cursor.getInt("mediatype"));
        // taskid is read as a long, matching the long taskId used by getTaskMedias and
        // deleteTaskMedias.
        info.setTaskId(cursor.getLong("taskid"));
        info.setTimeLength(cursor.getInt("timelength"));
        info.setUserId(cursor.getInt("userid"));
        info.setFileName(cursor.getString("filename"));
        info.setFileExt(cursor.getString("fileext"));
        info.setUpdateTime(cursor.getString("updatetime"));
        info.setClient(cursor.getInt("client"));
		return info;
	}

    @Override
    public boolean existsTaskMedia(int id) {
        String whereStr = String.format("%s=?", "id");
        String[] args = new String[] { Integer.toString(id) };
        return super.existsItem("taskmedia", whereStr, args);
    }

    @Override
    public int updateTaskMedia(TaskMediaInfoImpl taskMediaInfoImpl) {
        String where = String.format("%s=?", "id");
        String[] args = new String[] { Integer.toString(taskMediaInfoImpl.getId()) };

		SQLiteDatabase db = super.getDb();
		// The lock and transaction keep the update and the fallback insert together. finally ends
		// the transaction, so a throw rolls both back.
		synchronized (db) {
			db.beginTransaction();
			int ret;
			try {
				ContentValues ctv = getContentValues(taskMediaInfoImpl);
				ret = super.updateWithTransaction(db, "taskmedia", where, args, ctv);
				// ret is the update's row count, or the insert's result when no row had this id.
				if (ret == 0) {
					ret = (int) super.insertWithTransaction(db, "taskmedia", null, ctv);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return ret;
		}
	}

    @Override
    public int updateTaskMedias(Collection<TaskMediaInfoImpl> taskMediaInfoImpls) {
		int count = 0;

        // Null or empty input returns 0 without touching the database.
        if (taskMediaInfoImpls != null && taskMediaInfoImpls.size() != 0) {
            String where = String.format("%s=?", "id");

            String[] args = new String[1];

			SQLiteDatabase db = super.getDb();
			synchronized (db) {
				db.beginTransaction();
				try {
					for (TaskMediaInfoImpl taskMediaInfoImpl : taskMediaInfoImpls) {
						int ret;
						ContentValues ctv = getContentValues(taskMediaInfoImpl);
						args[0] = Integer.toString(taskMediaInfoImpl.getId());
						ret = super.updateWithTransaction(db, "taskmedia", where, args, ctv);
						if (ret == 0) {
							ret = (int) super.insertWithTransaction(db, "taskmedia", null, ctv);
						}
						// Each item whose update or insert result is not negative adds one. The
						// whole batch commits or rolls back as one transaction.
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
    public TaskMediaInfoImpl getTaskMediaById(int id) {
        String whereStr = String.format("%s=?", "id");
        String[] args = new String[] { Integer.toString(id) };
        return (TaskMediaInfoImpl) super.getSingleItem("taskmedia", COLUMNS, whereStr, args, null, null, null);
    }

	@Override
	public DbResult<TaskMediaInfoImpl> getTaskMedias(long taskId) {
        String whereStr = String.format("%s=?", "taskid");
		// The long is bound as text, so a taskid outside the int range still matches.
		String[] args = new String[] { Long.toString(taskId) };
        String orderBy = String.format("%s DESC", "createtime");
        return super.getDbResult("taskmedia", COLUMNS, whereStr, args, null, null, orderBy);
	}

    /**
     * A call with one int argument binds to getTaskMedias(long) by widening and filters on taskid,
     * not id. This method's one-id branch runs only when an explicit array is passed. With no ids,
     * where and args stay null when passed on, because there is no early return as in
     * deleteTaskMedias.
     */
    @Override
    public DbResult<TaskMediaInfoImpl> getTaskMedias(int... taskMediaIds) {
        String where = null;
        String[] args = null;
        String orderBy = String.format("%s DESC", "createtime");
		if (taskMediaIds.length == 1) {
            where = String.format("%s=?", "id");
            args = new String[] { Integer.toString(taskMediaIds[0]) };
		} else if (taskMediaIds.length > 1) {
            // Two or more ids go into the SQL as plain numbers: {4,8} gives id  IN (4,8) with args
            // left null.
            StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < taskMediaIds.length; ++i) {
				sb.append(taskMediaIds[i]);
				if (i < taskMediaIds.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
            where = String.format("%s %s", "id", sb.toString());
		}

        // Every branch uses the same createtime descending order.
        DbResult<TaskMediaInfoImpl> taskMedias = this.getDbResult("taskmedia", COLUMNS, where, args, null, null, orderBy);
        return taskMedias;
	}

    @Override
    public int deleteTaskMedia(int taskMediaId) {
        String where = String.format("%s=?", "id");
        String[] args = new String[] { Integer.toString(taskMediaId) };

        return super.delete("taskmedia", where, args);
	}

    @Override
    public int deleteTaskMedias(long taskId) {
        // Removes every media row of one task in a single statement.
        String where = String.format("%s=?", "taskid");
        String[] args = new String[] { Long.toString(taskId) };

        return super.delete("taskmedia", where, args);
	}

    /**
     * As with getTaskMedias, one int binds to deleteTaskMedias(long taskId), or
     * deleteTaskMedia(int) if called by that name. An empty array deletes nothing.
     */
    @Override
    public int deleteTaskMedias(int... taskMediaIds) {
        if (taskMediaIds.length == 0)
            return 0;
        String where = null;
        String[] args = null;
		if (taskMediaIds.length == 1) {
            where = String.format("%s=?", "id");
            args = new String[] { Integer.toString(taskMediaIds[0]) };
		} else if (taskMediaIds.length > 1) {
            // This builds the same IN list as getTaskMedias. For example, {2,5,9} deletes the rows
            // with id 2, 5 or 9 in one statement.
            StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < taskMediaIds.length; ++i) {
				sb.append(taskMediaIds[i]);
				if (i < taskMediaIds.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
            where = String.format("%s %s", "id", sb.toString());
		}

        return super.delete("taskmedia", where, args);
	}
}
