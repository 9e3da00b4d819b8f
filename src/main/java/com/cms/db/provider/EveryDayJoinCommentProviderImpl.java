/*
 * Persists rows of corpEveryDayJoin_comments keyed by commentId, and reads them back with the
 * commenter's username, avatar and sex taken from users. Writes go through BaseProvider's update,
 * insert and delete helpers; the batch method upserts each comment inside one locked transaction.
 * getMaxTime and getMinTime report the extreme updateTime values, and getAllForumComments returns
 * one post's comments oldest first. getInfoImpl fills the table fields and getUserName adds the
 * joined ones, so a cursor passed to both must carry both sets of columns.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IEveryDayJoinCommentProvider;
import com.cms.db.model.EveryDayJoinCommentInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class EveryDayJoinCommentProviderImpl extends BaseProvider implements
		IEveryDayJoinCommentProvider {
	/**
	 * The nine table columns read by getForumCommentInfoById; the joined user columns are not part
	 * of it.
	 */
	private final static String[] COLUMNS = {
		"attachmentIds",
		"client",
		"commentId",
		"contents",
		"createdate",
		"isDel",
		"postId",
		"updateTime",
		"userId",

	};

	@Override
	protected <T> ContentValues getContentValues(T tt) {
		ContentValues values = new ContentValues();
		EveryDayJoinCommentInfoImpl t = (EveryDayJoinCommentInfoImpl) tt;
		values.put("attachmentIds", t.getAttachmentIds());
		values.put("client", t.getClient());
		values.put("commentId", t.getCommentId());
		values.put("contents", t.getContents());
		values.put("createdate", t.getCreateDate());
		values.put("isDel", t.getIsDel());
		values.put("postId", t.getPostId());
		values.put("updateTime", t.getUpdateTime());
		values.put("userId", t.getUserId());
		return values;
	}

	@Override
	protected EveryDayJoinCommentInfoImpl getInfoImpl(Cursor cursor) {
		EveryDayJoinCommentInfoImpl t = new EveryDayJoinCommentInfoImpl();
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
	 * Expects a cursor from a join with users, since it reads username, avator and sex by name; it
	 * changes the given object and returns that same object.
	 */
	private EveryDayJoinCommentInfoImpl getUserName(
			EveryDayJoinCommentInfoImpl t, Cursor cursor) {
		t.setUserName(cursor.getString("username"));
		t.setAvator(cursor.getString("avator"));
		t.setSex(cursor.getInt("sex"));
		return t;
	}

	@Override
	public EveryDayJoinCommentInfoImpl getForumCommentInfoById(int commentId) {
		String where = "commentId" + "=?";
		String[] whereValue = { Integer.toString(commentId) };
		// Reads the row matching commentId without any user fields.
		return (EveryDayJoinCommentInfoImpl) getSingleItem(
				"corpEveryDayJoin_comments", COLUMNS, where,
				whereValue, null, null, null);
	}

	@Override
	public int updateForumComments(Collection<EveryDayJoinCommentInfoImpl> elements) {
		int count = 0;

		String where = "commentId" + "=?";
		// One argument array is shared across the loop and refilled with each comment's id before
		// its update.
		String[] whereArgs = new String[1];
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (EveryDayJoinCommentInfoImpl group : elements) {
					whereArgs[0] = Integer.toString(group.getCommentId());
					long idx = updateWithTransaction(
							db,
							"corpEveryDayJoin_comments",
							where, whereArgs, group);
					// Zero rows updated means the comment is new, so it is inserted; a
					// non-negative result from either call is counted.
					if (idx == 0) {
						idx = insertWithTransaction(db,
								"corpEveryDayJoin_comments", null,
								group);
					}
					if (idx >= 0) {
						count++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		return count;
	}

	@Override
	public int updateForumComment(EveryDayJoinCommentInfoImpl commentImpl) {
		int result = 0;
		String where = "commentId" + "=?";
		String[] whereArgs = {Integer.toString(commentImpl.getCommentId())};
		// Update only: a comment not yet stored is not inserted, and the return value is the count
		// from update.
		result = update("corpEveryDayJoin_comments", where, whereArgs,
				commentImpl);
		return result;
	}

	@Override
	public int deleteForumComments(int... elements) {
		// No ids returns 0 before any where clause is built.
		if (elements.length == 0) {
			return 0;
		}
		StringBuilder where = new StringBuilder();
		// Ids are written into the SQL as integers with no arguments: one id 5 gives commentId=5,
		// and ids 5 and 8 give commentId IN (5,8), joined with commas by Util.arrayJoin.
		if (elements.length == 1) {
			where.append("commentId").append("=")
					.append(elements[0]);
		} else if (elements.length > 1) {
			where.append("commentId");
			where.append(" IN (").append(Util.arrayJoin(",", elements))
					.append(")");
		}
		return delete("corpEveryDayJoin_comments",
				where.toString(), null);
	}

	@Override
	public String getMaxTime() {
		// The one-element array lets the anonymous callback write the result; it stays the empty
		// string when the table has no rows.
		final String[] time = {""};
		// Sorting in descending order with limit 0,1 picks the largest updateTime, as SQLite
		// orders the stored values.
		String sql = String.format(
				"select %s from %s order by %s desc limit 0,1",
				"updateTime",
				"corpEveryDayJoin_comments",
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
	public String getMinTime() {
		final String[] time = {""};
		// The same query sorted in ascending order, giving the smallest updateTime or the empty
		// string.
		String sql = String.format(
				"select %s from %s order by %s asc limit 0,1",
				"updateTime",
				"corpEveryDayJoin_comments",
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
	public List<EveryDayJoinCommentInfoImpl> getAllForumComments(
			int postId) {
		StringBuffer sb = new StringBuffer();
		sb.append("select a.*,");
		sb.append("b.").append("username").append(",");
		sb.append("b.").append("avator").append(",");
		sb.append("b.").append("sex");
		sb.append(" from ").append("corpEveryDayJoin_comments").append(" a,")
				.append("users").append(" b ");
		// A comma join with an equality condition acts as an inner join, so comments whose userId
		// has no users row are left out.
		sb.append(" where a.").append("userId").append("=")
				.append(" b.").append("uid").append(" and a.")
				.append("postId").append("=?");
		// Oldest first by updateTime.
		sb.append(" order by ").append("updateTime").append(" asc ");
		// DbResult only collects rows here; the callback adds each joined comment, and its list is
		// what gets returned.
		final DbResult<EveryDayJoinCommentInfoImpl> res = new DbResult<EveryDayJoinCommentInfoImpl>(
				0, 0);
		String[] args = { Integer.toString(postId) };
		rawQuery(sb.toString(), args, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				while (cursor.moveToNext()) {
					EveryDayJoinCommentInfoImpl info = getInfoImpl(cursor);
					// Adds username, avator and sex from the joined users columns to the comment
					// just read.
					info = getUserName(info, cursor);
					res.addItem(info);
				}
			}
		});
		return res.getList();
	}
}
