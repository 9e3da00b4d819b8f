/*
 * Stores the comments of corporate service posts in the corporateservice_comments table and maps
 * rows through the two hooks. Writers cover a batch update-or-insert by commentId, a single update
 * and deletion by id list. Readers cover one comment by id, the newest and oldest updateTime, and
 * all comments of a post. The per-post listing joins the users table and adds author fields
 * through getUserName, which only that join can feed.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorporateServiceCommentProvider;
import com.cms.db.model.CorporateServiceCommentInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorporateServiceCommentProviderImpl extends BaseProvider implements
		ICorporateServiceCommentProvider {
	/**
	 * Used only by getForumCommentInfoById. getAllForumComments selects a.* plus user columns
	 * instead.
	 */
	private static final String[] COLUMNS = {
			"attachmentIds",
			"client",
			"commentId",

			"contents",
			"createdate",

			"isDel",
			"postId",

			"updateTime",
			"userId" };

	@Override
	protected <T> ContentValues getContentValues(T item) {
		ContentValues cv = new ContentValues();
		CorporateServiceCommentInfoImpl impl = (CorporateServiceCommentInfoImpl) item;

		cv.put("attachmentIds", impl.getAttachmentIds());
		cv.put("client", impl.getClient());
		cv.put("commentId", impl.getCommentId());

		cv.put("contents", impl.getContents());
		cv.put("createdate", impl.getCreateDate());

		cv.put("isDel", impl.getIsDel());
		cv.put("postId", impl.getPostId());

		cv.put("updateTime", impl.getUpdateTime());
		cv.put("userId", impl.getUserId());

		return cv;
	}

	@Override
	protected CorporateServiceCommentInfoImpl getInfoImpl(Cursor cursor) {

		CorporateServiceCommentInfoImpl impl = new CorporateServiceCommentInfoImpl();

		impl.setAttachmentIds(cursor.getString("attachmentIds"));
		impl.setClient(cursor.getInt("client"));
		impl.setCommentId(cursor.getInt("commentId"));

		impl.setContents(cursor.getString("contents"));
		impl.setCreateDate(cursor.getString("createdate"));

		impl.setIsDel(cursor.getInt("isDel"));
		impl.setPostId(cursor.getInt("postId"));

		impl.setUpdateTime(cursor.getString("updateTime"));
		impl.setUserId(cursor.getInt("userId"));

		return impl;
	}

	// Fills in the author columns joined from the users table.
	private CorporateServiceCommentInfoImpl getUserName(
			CorporateServiceCommentInfoImpl impl, Cursor cursor) {

		// username, avator and sex come from the users side of the join in getAllForumComments;
		// getSingleItem cursors over COLUMNS do not contain them.
		impl.setUserName(cursor.getString("username"));
		impl.setAvator(cursor.getString("avator"));
		impl.setSex(cursor.getInt("sex"));
		return impl;
	}

	public CorporateServiceCommentInfoImpl getForumCommentInfoById(int id) {
		String selection = "commentId=?";
		String[] selectionArgs = { Integer.toString(id) };

		return (CorporateServiceCommentInfoImpl) getSingleItem(
				"corporateservice_comments", COLUMNS,
				selection, selectionArgs, null, null, null);
	}

	/**
	 * Update-or-insert by commentId in one transaction. The return value counts comments whose
	 * write result was not negative.
	 */
	public int updateForumComments(Collection<CorporateServiceCommentInfoImpl> list) {
		String where = "commentId=?";
		String[] whereArgs = new String[1];

		SQLiteDatabase db = getDb();
		synchronized (db) {
			long ret;
			db.beginTransaction();
			int count = 0;
			try {
				for (CorporateServiceCommentInfoImpl del : list) {
					whereArgs[0] = Integer.toString(del.getCommentId());
					ret = updateWithTransaction(db,
							"corporateservice_comments", where,
							whereArgs, del);
					// An update that matched no comment means the comment is new, so it is
					// inserted instead.
					if (ret == 0) {
						ret = insertWithTransaction(db,
								"corporateservice_comments",
								null, del);
					}
					if (ret >= 0)
						++count;
				}
				// Marking success is the last step, so a failure on any comment rolls back all of
				// them.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return count;
		}
	}
	
	/**
	 * Unlike the batch method, this has no insert fallback, so a comment with no matching row is
	 * not stored.
	 */
	public int updateForumComment(CorporateServiceCommentInfoImpl item) {
		String where = "commentId=?";
		String[] whereArgs = { Integer.toString(item.getCommentId()) };

		return update("corporateservice_comments", where,
				whereArgs, item);
	}

	public int deleteForumComments(int... ids) {
		// Returning early keeps an empty call from reaching delete with an empty where clause.
		if (ids.length == 0) {
			return 0;
		}
		StringBuilder whereClause = new StringBuilder();
		// Example: ids {4} gives "commentId=4", and ids {4, 9} gives "commentId IN (" plus
		// Util.arrayJoin(",", ids) plus ")". The ints are spliced in directly, so delete gets no
		// bound arguments.
		if (ids.length == 1) {
			whereClause
					.append("commentId")
					.append("=").append( ids[0]);
		} else if (ids.length > 1) {
			whereClause
					.append("commentId");
			whereClause.append(" IN (").append(Util.arrayJoin(",", ids))
					.append(")");
		}

		return delete("corporateservice_comments",
				whereClause.toString(), null);
	}

	public String getMaxTime() {

		// Stays "" when the table is empty.
		final String[] time = { "" };

		// Descending order with limit 0,1 picks the largest updateTime across all posts, not per
		// post.
		String sql = String.format(
				"select %s from %s order by %s desc limit 0,1",
				"updateTime",
				"corporateservice_comments",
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

	public String getMinTime() {

		final String[] time = { "" };

		// Same query as getMaxTime but ascending, so the smallest updateTime is returned, or ""
		// when there are no rows.
		String sql = String.format(
				"select %s from %s order by %s asc limit 0,1",
				"updateTime",
				"corporateservice_comments",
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

	public List<CorporateServiceCommentInfoImpl> getAllForumComments(int id) {
		StringBuffer commentBuffer = new StringBuffer();
		// This is an inner join on a.userId = b.uid, so a comment whose author has no users row is
		// left out. postId is bound through "?", and rows come oldest first by updateTime.
		commentBuffer
				.append("select a.*,b.username,b.avator,b.sex")
				.append(" from ")
				.append("corporateservice_comments")
				.append(" a,")
				.append("users")
				.append(" b ")
				.append(" where a.userId=").append(" b.uid").append(" and a.postId=?")
				.append(" order by ")
				.append("updateTime")
				.append(" asc ");

		final DbResult<CorporateServiceCommentInfoImpl> res = new DbResult<CorporateServiceCommentInfoImpl>(
				0, 0);
		String selectionArgs[] = { Integer.toString(id) };

		rawQuery(commentBuffer.toString(), selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				while (cursor.moveToNext()) {
					CorporateServiceCommentInfoImpl info = getInfoImpl(cursor);
					// getInfoImpl fills the comment columns, then getUserName adds the author
					// fields from the same row.
					info = getUserName(info, cursor);
					res.addItem(info);
				}
			}
		});
		return res.getList();
	}
}
