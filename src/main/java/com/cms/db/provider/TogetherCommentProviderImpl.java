/*
 * Stores and reads forum comment rows in the corptogether_comments table through the BaseProvider
 * helpers. getContentValues and getInfoImpl map a TogetherCommentInfoImpl to and from the nine
 * columns in COLUMNS, and the base class calls them for single reads, inserts and updates. The
 * batch update handles every item inside one transaction and inserts any item whose update matched
 * no row. The list query joins each comment to its author in the users table and fills the extra
 * author fields through getUserName. getMaxTime and getMinTime report the newest and oldest stored
 * updateTime.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ITogetherCommentProvider;
import com.cms.db.model.TogetherCommentInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class TogetherCommentProviderImpl extends BaseProvider implements
		ITogetherCommentProvider {

	/**
	 * Columns read by getForumCommentInfoById. Keep them in step with the keys written by
	 * getContentValues and read by getInfoImpl when a column is added.
	 */
	private static final String[] COLUMNS = { "attachmentIds",
			"client", "commentId",
			"contents", "createdate",
			"isDel", "postId",
			"updateTime", "userId" };

	@Override
	protected <T> ContentValues getContentValues(T obj) {
		ContentValues values = new ContentValues();
		// Any object that is not a TogetherCommentInfoImpl throws ClassCastException at this cast.
		TogetherCommentInfoImpl info = (TogetherCommentInfoImpl) obj;
		values.put("attachmentIds", info.getAttachmentIds());
		values.put("client", info.getClient());
		values.put("commentId", info.getCommentId());
		values.put("contents", info.getContents());
		values.put("createdate", info.getCreateDate());
		values.put("isDel", info.getIsDel());
		values.put("postId", info.getPostId());
		values.put("updateTime", info.getUpdateTime());
		values.put("userId", info.getUserId());
		return values;
	}

	/**
	 * Reads each field by column name, so the cursor must carry every column in COLUMNS. The
	 * author fields are left unset here.
	 */
	@Override
	protected TogetherCommentInfoImpl getInfoImpl(Cursor cursor) {
		TogetherCommentInfoImpl t = new TogetherCommentInfoImpl();
		t.setAttachmentIds(cursor.getString("attachmentIds"));
		t.setClient(cursor.getInt("client"));
		t.setCommentId(cursor.getInt("commentId"));
		t.setContents(cursor.getString("contents"));
		t.setCreateDate(cursor.getString("createdate"));
		t.setIsDel(cursor.getInt("isDel"));
		t.setPostId(cursor.getInt("postId"));
		t.setUpdateTime(cursor.getString("updateTime"));
		t.setUserId(cursor.getInt("userId"));
		return t;
	}

	/**
	 * Needs a cursor that carries username, avator and sex. Only the join in getAllForumComments
	 * selects these columns.
	 */
	private TogetherCommentInfoImpl getUserName(TogetherCommentInfoImpl t,
			Cursor cursor) {
		t.setUserName(cursor.getString("username"));
		t.setAvator(cursor.getString("avator"));
		t.setSex(cursor.getInt("sex"));
		return t;
	}

	/**
	 * Looks up one comment by commentId through getSingleItem. Author fields stay unset because
	 * COLUMNS holds only this table's columns.
	 */
	@Override
	public TogetherCommentInfoImpl getForumCommentInfoById(int commentId) {
		String selection = "commentId=?";
		String[] selectionArgs = { Integer.toString(commentId) };
		return getSingleItem("corptogether_comments",
				COLUMNS, selection, selectionArgs, null, null, null);
	}

	/**
	 * Upserts the whole collection in one transaction. Each item is first updated by commentId,
	 * and when that changes no row (result 0) it is inserted. count grows for each item whose
	 * final result is not negative, so three new comments give 3.
	 */
	@Override
	public int updateForumComments(Collection<TogetherCommentInfoImpl> infos) {
		String where = "commentId=?";
		String[] whereArgs = new String[1];
		int count = 0;
		long result = 0;
		final SQLiteDatabase db = getDb();
		// Locking the shared database object stops other code that synchronizes on it from
		// interleaving its own work with this batch.
		synchronized (db) {
			db.beginTransaction();
			try {
				for (TogetherCommentInfoImpl info : infos) {
					// The one-element array is reused, so it is refilled for each item before its
					// update.
					whereArgs[0] = Integer.toString(info.getCommentId());
					result = updateWithTransaction(
							db,
							"corptogether_comments",
							where, whereArgs, info);
					if (result == 0) {
						result = insertWithTransaction(
								db,
								"corptogether_comments",
								null, info);
					}
					if (result >= 0) {
						count++;
					}
				}
				// Reached only when the loop finishes without an exception. If any item throws,
				// endTransaction runs without this mark and the whole batch is rolled back.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return count;
		}
	}

	/**
	 * Updates only. Unlike updateForumComments, it never inserts a comment that has no row yet.
	 */
	@Override
	public int updateForumComment(TogetherCommentInfoImpl info) {
		String where = "commentId=?";
		String[] whereArgs = { Integer.toString(info.getCommentId()) };
		return update("corptogether_comments", where,
				whereArgs, info);
	}

	/**
	 * The int ids go straight into the clause. One id gives an equality test, and several give an
	 * IN list joined by Util.arrayJoin. An empty array deletes nothing and returns 0.
	 */
	@Override
	public int deleteForumComments(int... commentId) {
		if (commentId.length == 0) {
			return 0;
		}
		StringBuilder where = new StringBuilder();
		if (commentId.length == 1) {
			where.append("commentId").append("=")
					.append(commentId[0]);
		} else if (commentId.length > 1) {
			where.append("commentId");
			where.append(" IN (").append(Util.arrayJoin(",", commentId))
					.append(")");
		}
		return delete("corptogether_comments",
				where.toString(), null);
	}

	@Override
	public String getMaxTime() {
		// The one-element array lets the anonymous callback hand its value back to this method. It
		// keeps the initial empty string when the table has no rows.
		final String[] time = { "" };
		String sql = String.format(
				"select %s from %s order by %s desc limit 0,1",
				"updateTime",
				"corptogether_comments",
				"updateTime");
		// Sorting on updateTime descending with limit 0,1 keeps just the newest value. The values
		// are compared as stored, so text times sort in text order.
		rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getString(0);
				}
			}
		});
		return time[0];
	}

	/**
	 * Mirrors getMaxTime with an ascending sort, which yields the oldest updateTime.
	 */
	@Override
	public String getMinTime() {
		final String[] time = { "" };
		String sql = String.format(
				"select %s from %s order by %s asc limit 0,1",
				"updateTime",
				"corptogether_comments",
				"updateTime");
		rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getString(0);
				}
			}
		});
		return time[0];
	}

	@Override
	public List<TogetherCommentInfoImpl> getAllForumComments(int postId) {
		StringBuffer sb = new StringBuffer();
		// The comma join with a where condition acts as an inner join. A comment whose userId has
		// no matching users.uid row is left out of the list.
		sb.append("select a.*,b.").append("username").append(",b.")
				.append("avator").append(",b.")
				.append("sex").append(" from ")
				.append("corptogether_comments")
				.append(" a,").append("users").append(" b ");
		sb.append(" where a.").append("userId").append("=")
				.append(" b.").append("uid").append(" and a.")
				.append("postId").append("=?");
		// Only comments of the postId bound to ? are returned, oldest updateTime first.
		sb.append(" order by ").append("updateTime")
				.append(" asc ");
		final DbResult<TogetherCommentInfoImpl> res = new DbResult<TogetherCommentInfoImpl>(
				0, 0);
		String[] args = { Integer.toString(postId) };
		rawQuery(sb.toString(), args, new BaseProvider.Callback() {

			@Override
			public void callback(Cursor cursor) {
				// Each joined row is mapped by getInfoImpl and then given its author fields by
				// getUserName.
				while (cursor.moveToNext()) {
					TogetherCommentInfoImpl info = getInfoImpl(cursor);
					info = getUserName(info, cursor);
					res.addItem(info);
				}
			}
		});
		return res.getList();
	}

}
