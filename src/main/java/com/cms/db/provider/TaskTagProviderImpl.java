/*
 * Persists task-tag rows in the tasktag table. It maps TaskTagInfoImpl objects to ContentValues
 * for writes and builds them back from cursor rows for reads. Single and batch saves are upserts
 * keyed on id: each tries an update and falls back to an insert when no row changed, inside a
 * transaction held under a lock on the database object. Lookups select by id or by the taskid and
 * userid pair, and deletes work by id, by a list of ids, or by that pair.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ITaskTagProvider;
import com.cms.db.model.TaskTagInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class TaskTagProviderImpl extends BaseProvider
		implements ITaskTagProvider
{
	/** 数据表 */
	private final static String DATA_TABLE = "tasktag";
	/** 数据表字段 */
	private final static String[] COLUMNS = new String[] {
			"id",
			"tagid",
			"taskid",
			"userid",
			"name",
			"client"};

	@Override
	protected <T> ContentValues getContentValues(T t)
	{
		ContentValues values = new ContentValues();
		TaskTagInfoImpl info = (TaskTagInfoImpl) t;
		// id is written along with the other fields, so the fallback insert in the update methods
		// stores the caller's id.
		values.put("id", info.getId());
		values.put("tagid", info.getTagId());
		values.put("taskid", info.getTaskId());
		values.put("userid", info.getUserId());
		values.put("name", info.getName());
		values.put("client", info.getClient());
		return values;
	}

	@Override
	protected TaskTagInfoImpl getInfoImpl(Cursor cursor)
	{
		TaskTagInfoImpl info = new TaskTagInfoImpl();
		info.setId(cursor.getInt("id"));
		info.setTagId(cursor.getInt("tagid"));
		// taskid is read as a long while the other numeric columns are ints, matching the
		// Long.toString arguments used for taskid in the queries and deletes below.
		info.setTaskId(cursor.getLong("taskid"));
		info.setUserId(cursor.getInt("userid"));
		info.setName(cursor.getString("name"));
		info.setClient(cursor.getInt("client"));
		return info;
	}

	@Override
	public boolean existsTaskTag(int id)
	{
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(id) };
		return existsItem(DATA_TABLE, selection, selectionArgs);
	}

	@Override
	public int updateTaskTag(TaskTagInfoImpl taskTagInfo)
	{
		String whereClause = String.format(
				"%s=?",
				"id");
		String[] whereArgs = new String[] { Integer.toString(taskTagInfo
				.getId()) };

		SQLiteDatabase db = getDb();
		// Locking the database object serialises this transaction with the other blocks in this
		// class that lock the same object.
		synchronized (db)
		{
			db.beginTransaction();
			int nResult = 0;
			try
			{
				ContentValues values = getContentValues(taskTagInfo);
				nResult = updateWithTransaction(
						db,
						DATA_TABLE,
						whereClause,
						whereArgs,
						values);
				// Zero updated rows means no row has this id, so the same values, id included, are
				// inserted; the method then returns the insert's result cast to int rather than a
				// row count.
				if (nResult == 0)
				{// 没有更新成功
					nResult = (int) insertWithTransaction(
							db, DATA_TABLE, null,
							values);
				}

				// Reached only when neither call threw; if one did, endTransaction runs without
				// this mark and the write is rolled back.
				db.setTransactionSuccessful();
			} finally
			{
				db.endTransaction();
			}
			return nResult;
		}
	}

	@Override
	public int updateTaskTags(Collection<TaskTagInfoImpl> taskTagInfoImpl)
	{
		int nCount = 0;
		// Null or empty input returns 0 without opening a transaction.
		if (taskTagInfoImpl == null || taskTagInfoImpl.size() == 0)
		{
			return nCount;
		}
		String whereClause = String.format(
				"%s=?",
				"id");
		// One argument slot, overwritten with each item's id before that item's update.
		String[] whereArgs = new String[1];

		SQLiteDatabase db = getDb();
		synchronized (db)
		{
			db.beginTransaction();
			try
			{
				for (TaskTagInfoImpl taskTagInfo : taskTagInfoImpl)
				{
					ContentValues values = getContentValues(taskTagInfo);
					whereArgs[0] = Integer
							.toString(taskTagInfo.getId());
					int ret = updateWithTransaction(
							db,
							DATA_TABLE,
							whereClause,
							whereArgs,
							values);
					if (ret == 0)
					{// 没有更新成功
						ret = (int) insertWithTransaction(
								db,
								DATA_TABLE,
								null,
								values);
					}
					
					// An item counts when its update or insert result is not negative; since one
					// transaction covers the loop, the whole batch commits or rolls back together.
					if (ret >= 0)
						nCount++;
				}
				
				db.setTransactionSuccessful();
			} finally
			{
				db.endTransaction();
			}
		}
		
		return nCount;
	}

	@Override
	public TaskTagInfoImpl getTaskTagById(int id)
	{
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(id) };
		String orderBy = null;

		TaskTagInfoImpl info = (TaskTagInfoImpl) getSingleItem(
				DATA_TABLE,
				COLUMNS,
				selection,
				selectionArgs,
				null,
				null,
				orderBy);
		return info;
	}

	@Override
	public DbResult<TaskTagInfoImpl> getTaskTags(long taskId, int userId)
	{
		String selection = String.format(
				"%s=? and %s=?",
				"taskid",
				"userid");
		String[] selectionArgs = new String[] { Long.toString(taskId), Integer.toString(userId) };
		String groupBy = null;
		String having = null;
		String orderBy = null;

		DbResult<TaskTagInfoImpl> result = getDbResult(
				DATA_TABLE,
				COLUMNS,
				selection,
				selectionArgs,
				groupBy,
				having,
				orderBy);
		return result;
	}

	@Override
	public int deleteTaskTag(int id)
	{
		String whereClause = String.format(
				"%s=?",
				"id");
		String[] whereArgs = new String[] { Integer.toString(id) };
		int nCount = delete(DATA_TABLE, whereClause, whereArgs);
		return nCount;
	}

	@Override
	public int deleteTaskTags(int... tagIds)
	{
		if (tagIds.length == 0)
		{
			return 0;
		}
		String whereClause = null;
		String[] whereArgs = null;
		// A single id is passed as a bound argument instead of being written into an IN list.
		if (tagIds.length == 1)
		{
			whereClause = String.format(
					"%s=?",
					"id");
			whereArgs = new String[] { Integer.toString(tagIds[0]) };
		} else if (tagIds.length > 1)
		{
			// Ids are written into the SQL as integer literals, so {3,7,9} gives "id IN (3,7,9)"
			// with whereArgs left null. Zero ids return 0 without deleting anything.
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < tagIds.length; i++)
			{
				sb.append(tagIds[i]);
				if (i < tagIds.length - 1)
				{
					sb.append(",");
				}
			}
			sb.append(")");

			whereClause = String.format(
					"%s %s",
					"id",
					sb.toString());
		}

		int nCount = delete(DATA_TABLE, whereClause, whereArgs);
		return nCount;
	}

	@Override
	public int deleteTaskTags(long taskId, int userId)
	{
		// Removes every tag of one task for one user and returns the count reported by delete.
		String whereClause = String.format(
				"%s=? and %s=?",
				"taskid",
				"userid");
		String[] whereArgs = new String[] { Long.toString(taskId),
				Integer.toString(userId) };
		int nCount = delete(DATA_TABLE, whereClause, whereArgs);
		return nCount;
	}
}
