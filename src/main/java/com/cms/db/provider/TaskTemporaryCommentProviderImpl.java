/*
 * Stores task comments in the taskTemporaryComment table, converting TaskCommentInfoImpl objects
 * to and from rows. Saves are upserts keyed on id: an update is tried first and an insert follows
 * when no row changed. Both run in a transaction under a lock on the database object, and the
 * batch form commits or rolls back as one. Reads fetch a comment by id, all comments for a reply
 * id newest commenttime first, the same comments joined with the users table for name and avatar,
 * or the largest updatetime for a reply id. Deletes work by id, by a list of ids, or by reply id.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ITaskTemporaryCommentProvider;
import com.cms.db.model.TaskCommentInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class TaskTemporaryCommentProviderImpl extends
		BaseProvider implements
		ITaskTemporaryCommentProvider
{

	/** 数据表字段 */
	private final static String[] COLUMNS = new String[] {
			"commentcontent",
			"commenttime",
			"id",
			"replyid",
			"userid",
			"updatetime",
			"isdel",
			"attachmentids",
			"client"};

	@Override
	protected <T> ContentValues getContentValues(T t)
	{
		ContentValues values = new ContentValues();
		TaskCommentInfoImpl info = (TaskCommentInfoImpl) t;
		values.put("commentcontent",
				info.getCommentContent());
		values.put("commenttime",
				info.getCommentTime());
		// id is written with the other fields, so the fallback insert in the update methods keeps
		// the caller's id.
		values.put("id", info.getId());
		values.put("replyid", info.getReplyId());
		values.put("userid", info.getUserId());
		values.put("updatetime",
				info.getUpdateTime());
		values.put("isdel", info.getIsDel());
		values.put("client", info.getClient());
		values.put("attachmentids",
				info.getAttachmentids());
		return values;
	}

	@Override
	protected TaskCommentInfoImpl getInfoImpl(Cursor cursor)
	{
		TaskCommentInfoImpl info = new TaskCommentInfoImpl();
		info.setCommentContent(cursor
				.getString("commentcontent"));
		info.setCommentTime(cursor
				.getString("commenttime"));
		info.setId(cursor.getInt("id"));
		info.setReplyId(cursor.getInt("replyid"));
		info.setUserId(cursor.getInt("userid"));
		info.setUpdateTime(cursor
				.getString("updatetime"));
		info.setIsDel(cursor.getInt("isdel"));
		info.setClient(cursor.getInt("client"));
		info.setAttachmentids(cursor
				.getString("attachmentids"));
		return info;
	}

	/**
	 * Adds the joined user columns to an already built comment and returns the same object; the
	 * cursor must carry username and avator columns, which in this class only the query in
	 * getCommentsAndUser selects.
	 */
	public TaskCommentInfoImpl getCommentUserInfoImpl(
			TaskCommentInfoImpl info, Cursor cursor)
	{
		info.setUserName(cursor.getString("username"));
		info.setAvatar(cursor.getString("avator"));
		return info;
	}

	@Override
	public boolean existsTaskComment(int id)
	{
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(id) };
		return existsItem("taskTemporaryComment", selection,
				selectionArgs);
	}

	@Override
	public int updateTaskComment(TaskCommentInfoImpl commentInfo)
	{
		String whereClause = String.format(
				"%s=?",
				"id");
		String[] whereArgs = new String[] { Integer
				.toString(commentInfo.getId()) };

		SQLiteDatabase db = getDb();
		// Locking the database object serialises this transaction with the other blocks in this
		// class that lock the same object.
		synchronized (db)
		{
			db.beginTransaction();
			int nResult = 0;
			try
			{
				ContentValues values = getContentValues(commentInfo);
				nResult = updateWithTransaction(
						db,
						"taskTemporaryComment",
						whereClause,
						whereArgs,
						values);
				// No row had this id, so the full values are inserted and the insert's result,
				// cast to int, becomes the return value.
				if (nResult == 0)
				{// 没有更新成功
					nResult = (int) insertWithTransaction(
							db,
							"taskTemporaryComment",
							null,
							values);
				}

				// Skipped when a call throws, so endTransaction then rolls the write back.
				db.setTransactionSuccessful();
			} finally
			{
				db.endTransaction();
			}
			return nResult;
		}
	}

	@Override
	public int updateTaskComments(
			Collection<TaskCommentInfoImpl> commentInfoImpls)
	{
		int nCount = 0;
		// Null or empty input returns 0 without opening a transaction.
		if (commentInfoImpls == null
				|| commentInfoImpls.size() == 0)
		{
			return nCount;
		}
		String whereClause = String.format(
				"%s=?",
				"id");
		String[] whereArgs = new String[1];

		SQLiteDatabase db = getDb();
		synchronized (db)
		{
			db.beginTransaction();
			try
			{
				for (TaskCommentInfoImpl commentInfo : commentInfoImpls)
				{
					ContentValues values = getContentValues(commentInfo);
					whereArgs[0] = Integer.toString(commentInfo
							.getId());
					int ret = updateWithTransaction(
							db,
							"taskTemporaryComment",
							whereClause,
							whereArgs,
							values);
					if (ret == 0)
					{// 没有更新成功
						ret = (int) insertWithTransaction(
								db,
								"taskTemporaryComment",
								null,
								values);
					}

					// An item counts when its update or insert result is not negative; all items
					// share one transaction, so the batch commits or rolls back as a whole.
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
	public TaskCommentInfoImpl getTaskCommentById(int id)
	{
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(id) };
		String orderBy = null;

		TaskCommentInfoImpl info = (TaskCommentInfoImpl) getSingleItem(
				"taskTemporaryComment",
				COLUMNS,
				selection,
				selectionArgs,
				null,
				null,
				orderBy);
		return info;
	}

	@Override
	public DbResult<TaskCommentInfoImpl> getTaskComments(
			int replyId)
	{
		String selection = String.format("%s=?",
				"replyid");
		String[] selectionArgs = new String[] { Integer
				.toString(replyId) };
		String groupBy = null;
		String having = null;
		// Sorts newest first by commenttime.
		String orderBy = String.format("%s DESC",
				"commenttime");
		DbResult<TaskCommentInfoImpl> result = getDbResult(
				"taskTemporaryComment",
				COLUMNS,
				selection,
				selectionArgs,
				groupBy,
				having,
				orderBy);
		return result;
	}

	@Override
	public int deleteTaskComment(int id)
	{
		String whereClause = String.format(
				"%s=?",
				"id");
		String[] whereArgs = new String[] { Integer.toString(id) };
		int nCount = delete("taskTemporaryComment", whereClause,
				whereArgs);
		return nCount;
	}

	@Override
	public int deleteTaskComments(int... commentIds)
	{
		String whereClause = null;
		String[] whereArgs = null;
		// An empty id list returns 0 before any clause is built.
		if (commentIds.length == 0)
		{
			return 0;
		}
		if (commentIds.length == 1)
		{
			whereClause = String.format(
					"%s=?",
					"id");
			whereArgs = new String[] { Integer
					.toString(commentIds[0]) };
		} else if (commentIds.length > 1)
		{
			// Two or more ids are written into the SQL as literals, so {4,8} deletes with "id IN
			// (4,8)" and no bound arguments.
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < commentIds.length; i++)
			{
				sb.append(commentIds[i]);
				if (i < commentIds.length - 1)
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

		int nCount = delete("taskTemporaryComment", whereClause,
				whereArgs);
		return nCount;
	}

	@Override
	public int deleteTaskComments(int replyId)
	{
		// Removes every comment that belongs to the given reply id.
		String whereClause = String.format(
				"%s=?",
				"replyid");
		String[] whereArgs = new String[] { Integer
				.toString(replyId) };
		int nCount = delete("taskTemporaryComment", whereClause,
				whereArgs);
		return nCount;
	}

	@Override
	public DbResult<TaskCommentInfoImpl> getCommentsAndUser(
			int replyId)
	{
		// Positional specifiers fill in table and column names, giving select
		// r.*,u.username,u.avator from taskTemporaryComment r,users u where r.userid=u.uid and
		// r.replyid=?; as an inner join it leaves out comments whose userid has no users row.
		final String sql = "select r.*,u.%3$s,u.%4$s from %1$s r,%2$s u where r.%5$s=u.%6$s and r.%7$s=? ";

		String s = String.format(sql, "taskTemporaryComment",
				"users", "username",
				"avator", "userid",
				"uid", "replyid");

		String[] selectionArgs = new String[] { Integer
				.toString(replyId) };

		final DbResult<TaskCommentInfoImpl> result = new DbResult<TaskCommentInfoImpl>(
				0, 0);
		rawQuery(s, selectionArgs, new Callback()
		{
			@Override
			public void callback(Cursor cursor)
			{
				try
				{
					// The count comes from the whole cursor before iterating, so it equals the
					// number of items added below.
					result.setCount(cursor.getCount());
					while (cursor.moveToNext())
					{
						// getInfoImpl reads the comment columns supplied by r.*, then the user
						// columns from the same row are added.
						TaskCommentInfoImpl info = getInfoImpl(cursor);
						info = getCommentUserInfoImpl(info, cursor);
						result.addItem(info);
					}
				} finally
				{
					// The cursor is closed even if mapping a row throws.
					close(cursor);
				}
			}
		});
		return result;
	}

	@Override
	public String getCommentMaxTime(final int replyId)
	{
		String sql = "select max(updatetime) from taskTemporaryComment where replyid=?";
		String[] selectionArgs = new String[] { Integer
				.toString(replyId) };
		// A one-element array lets the anonymous callback hand its result back through a final
		// local.
		final String[] maxTime = new String[1];
		rawQuery(sql, selectionArgs, new Callback()
		{

			@Override
			public void callback(Cursor cursor)
			{
				// max() without grouping always yields one row; when no row matches its value is
				// NULL, so null is returned.
				if (cursor.moveToNext())
				{
					maxTime[0] = cursor.getString(0);
				}

			}
		});
		// Stays null unless the callback read a row with a non-null maximum.
		return maxTime[0];
	}

}
