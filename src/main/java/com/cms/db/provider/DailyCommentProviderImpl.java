/*
 * Stores comments on daily entries in the comments table, keyed by the comment id and grouped by
 * dailyid. getContentValues and getInfoImpl map between DailyCommentInfoImpl and rows, and the
 * inherited query and delete helpers use them. Single and batch upserts update by id and insert
 * when no row matched, each inside one transaction while holding the database object's monitor.
 * Reads list one daily's comments with the highest id first, and deletes work by comment id, by a
 * list of ids, or by daily id.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IDailyCommentProvider;
import com.cms.db.model.DailyCommentInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DailyCommentProviderImpl extends BaseProvider implements
		IDailyCommentProvider {

	// @formatter:off
	private static final String[] COLUMNS = new String[] { 
		"createtime", "comment", "dailyid",
		"id", "userid", "client"

	};
	// @formatter:on

	@Override
	protected <T> ContentValues getContentValues(T data) {
		ContentValues values = new ContentValues();
		// An argument of any other type fails at this cast with a ClassCastException.
		DailyCommentInfoImpl comment = (DailyCommentInfoImpl) data;
		values.put("createtime", comment.getCreateTime());
		values.put("comment", comment.getComment());
		values.put("dailyid", comment.getDailyId());
		// The comment's own id is stored in the id column, which every lookup, update and delete
		// here filters on.
		values.put("id", comment.getCommentId());
		values.put("userid", comment.getUserId());
		values.put("client", comment.getClient());
		return values;
	}

	@Override
	protected DailyCommentInfoImpl getInfoImpl(Cursor cursor) {

		// The cursor must contain all six columns, because getColumnIndex returns -1 for one that
		// is absent.
		DailyCommentInfoImpl comment = new DailyCommentInfoImpl();
		comment.setCreateTime(cursor.getString(cursor
				.getColumnIndex("createtime")));
		comment.setComment(cursor.getString(cursor.getColumnIndex("comment")));
		comment.setDailyId(cursor.getInt(cursor.getColumnIndex("dailyid")));
		comment.setCommentId(cursor.getInt(cursor.getColumnIndex("id")));
		comment.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
		comment.setClient(cursor.getInt(cursor.getColumnIndex("client")));
		return comment;
	}

	@Override
	public boolean existsDailyComment(long commentId) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = { Long.toString(commentId) };
		return existsItem("comments", selection, selectionArgs);
	}

	@Override
	public DailyCommentInfoImpl getDailyCommentById(long commentId) {

		String selection = String.format("%s=?", "id");
		String[] selectionArgs = { Long.toString(commentId) };
		return getSingleItem("comments", COLUMNS, selection, selectionArgs,
				null, null, null);
	}

	@Override
	public DbResult<DailyCommentInfoImpl> getAllDailyComment(long dailyId) {

		String selection = String.format("%s=?", "dailyid");
		String[] selectionArgs = { Long.toString(dailyId) };
		// Sorting by id descending puts the highest comment id first.
		String orderBy = String.format("%s DESC", "id");
		return getDbResult("comments", COLUMNS, selection, selectionArgs, null,
				null, orderBy);
	}

	@Override
	public int updateDailyComment(DailyCommentInfoImpl comment) {

		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = { Long.toString(comment.getCommentId()) };
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			// result is the update's row count or, after an insert with a non-negative result, 1;
			// a failed insert leaves it at 0.
			int result;
			try {
				ContentValues values = getContentValues(comment);
				result = updateWithTransaction(db, "comments",
						whereClause, whereArgs, values);
				if (result == 0) {
					long rowid = insertWithTransaction(db, "comments", null,
							values);
					if (rowid >= 0) {
						result++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return result;
		}
	}

	@Override
	public int updateDailyComments(Collection<DailyCommentInfoImpl> datas) {
		// A null or empty collection returns 0 without locking or starting a transaction.
		if (datas != null && datas.size() != 0) {
			int ret = 0;
			String whereClause = "id=?";
			String[] whereArgs = new String[1];
			SQLiteDatabase db = getDb();
			synchronized (db) {
				db.beginTransaction();
				try {
					for (DailyCommentInfoImpl comment : datas) {
						ContentValues values = getContentValues(comment);
						// The reused whereArgs slot is set to each comment's id just before its
						// update.
						whereArgs[0] = Long.toString(comment.getCommentId());
						long rowId = updateWithTransaction(db, "comments",
								whereClause, whereArgs, values);
						if (rowId == 0) {
							rowId = insertWithTransaction(db, "comments", null,
									values);
						}
						// Each comment counts once when its final update or insert result is
						// non-negative.
						if (rowId >= 0) {
							ret++;
						}
					}
					// Committing after the loop keeps the batch all-or-nothing, since an exception
					// skips this line and the transaction rolls back.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				return ret;
			}
		}
		return 0;
	}

	@Override
	public int deleteDailyCommentsByDailyId(long dailyId) {
		// This removes every comment on the daily, however many there are.
		String whereClause = String.format("%s=?", "dailyid");
		String[] whereArgs = { Long.toString(dailyId) };
		return delete("comments", whereClause, whereArgs);
	}

	@Override
	public int deleteDailyComment(long commentId) {

		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = { Long.toString(commentId) };
		return delete("comments", whereClause, whereArgs);
	}

	@Override
	public int deleteDailyComments(long... ids) {

		String whereClause = null;
		String[] whereArgs = null;

		// One id is bound as a parameter, while several are inlined, so ids {5,6,7} give "id  IN
		// (5,6,7)" with null whereArgs.
		if (ids.length == 1) {
			whereClause = String.format("%s=?", "id");
			whereArgs = new String[] { Long.toString(ids[0]) };
		} else if (ids.length > 1) {
			StringBuilder builder = new StringBuilder(" IN (");
			for (int i = 0; i < ids.length; i++) {
				builder.append(ids[i]);
				if (i < ids.length - 1)
					builder.append(",");
			}
			builder.append(")");
			whereClause = String.format("%s %s", "id", builder.toString());

		}
		return delete("comments", whereClause, whereArgs);
	}
}
