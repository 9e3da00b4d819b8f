/*
 * Maps rows of the "corpbaoxiu_comments" table to CorpBaoXiuCommentInfoImpl objects and back, and
 * offers single and batch upserts, deletes by comment id, the oldest and newest updateTime, and
 * the comments of one post. Batch upserts run in one transaction while holding the database lock.
 * The per-post listing joins the users table and copies the author's name, avatar and sex onto
 * each comment.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorpBaoXiuCommentProvider;
import com.cms.db.model.CorpBaoXiuCommentInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorpBaoXiuCommentProviderImpl extends BaseProvider implements
		ICorpBaoXiuCommentProvider {

	/**
	 * Column list for getSingleItem in getForumCommentInfoById; the joined user columns are not
	 * part of it.
	 */
	private static final String[] COLUMNS = { "attachmentIds",
			"client", "commentId",
			"contents", "createdate", "isDel",
			"postId", "updateTime", "userId" };

	@Override
	protected <T> ContentValues getContentValues(T tt) {
        ContentValues values = new ContentValues();
		// The cast makes any other model type fail with a ClassCastException.
		CorpBaoXiuCommentInfoImpl t = (CorpBaoXiuCommentInfoImpl) tt;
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
	protected CorpBaoXiuCommentInfoImpl getInfoImpl(Cursor cursor) {
		CorpBaoXiuCommentInfoImpl t = new CorpBaoXiuCommentInfoImpl();
		t.setAttachmentIds(cursor.getString(cursor
				.getColumnIndex("attachmentIds")));
		t.setClient(cursor.getInt(cursor.getColumnIndex("client")));
		t.setCommentId(cursor.getInt(cursor
				.getColumnIndex("commentId")));
		t.setContents(cursor.getString(cursor
				.getColumnIndex("contents")));
		t.setCreateDate(cursor.getString(cursor
				.getColumnIndex("createdate")));
		t.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
		t.setPostId(cursor.getInt(cursor.getColumnIndex("postId")));
		t.setUpdateTime(cursor.getString(cursor
				.getColumnIndex("updateTime")));
		t.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
		return t;
	}

	/**
	 * Needs a cursor that also holds the username, avator and sex columns, which only the join in
	 * getAllForumComments supplies.
	 */
	private CorpBaoXiuCommentInfoImpl getUserName(CorpBaoXiuCommentInfoImpl t,
			Cursor cursor) {
		t.setUserName(cursor.getString(cursor.getColumnIndex("username")));
		t.setAvator(cursor.getString(cursor.getColumnIndex("avator")));
		t.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
		return t;
	}

	@Override
	public CorpBaoXiuCommentInfoImpl getForumCommentInfoById(int commentId) {
		String whereClause = String.format("%s=?", "commentId");
		final String[] whereArgs = new String[] { Integer.toString(commentId) };

		return (CorpBaoXiuCommentInfoImpl) getSingleItem("corpbaoxiu_comments", COLUMNS, whereClause,
				whereArgs, null, null, null);

	}

	@Override
	public int updateForumComments(
			Collection<CorpBaoXiuCommentInfoImpl> comments) {
		final String whereClause = String.format("%s=?", "commentId");
		final String[] whereArgs = new String[1];

		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			int num = 0;
			try {
				for (CorpBaoXiuCommentInfoImpl group : comments) {
					whereArgs[0] = Integer.toString(group.getCommentId()); // 评论的id
					long count = updateWithTransaction(db,
							"corpbaoxiu_comments", whereClause, whereArgs,
							group);
					if (count == 0) {
						count = insertWithTransaction(db,
								"corpbaoxiu_comments", null, group); // 若不更新则插入
					}
					if (count >= 0) {
						num++; // 成功插入或修改
					}
				}
				// Reached only if no comment threw; otherwise endTransaction rolls back the whole
				// batch.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return num;
		}
	}

	@Override
	public int updateForumComment(CorpBaoXiuCommentInfoImpl commentImpl) {
		final String whereClause = String.format("%s=?", "commentId");
		final String[] whereArgs = new String[] { Integer.toString(commentImpl
				.getCommentId()) };
		return update("corpbaoxiu_comments", whereClause, whereArgs,
				commentImpl);
	}

	@Override
	public int deleteForumComments(int... commentIds) {
		// No ids returns 0 without touching the table; the ids are written into the SQL, so no
		// arguments are bound.
		if (commentIds.length == 0) {
			return 0;
		}
		StringBuilder whereClause = new StringBuilder();
		if (commentIds.length == 1) {
			whereClause.append("commentId").append("=")
					.append(commentIds[0]);
		} else if (commentIds.length > 1) {
			whereClause.append("commentId");
			whereClause.append(" IN (")
					.append(Util.arrayJoin(",", commentIds)).append(")");
		}
		return delete("corpbaoxiu_comments", whereClause.toString(), null);
	}

	@Override
	public String getMaxTime() {
		// Starts as "" so an empty table returns ""; the query takes the first row when sorted by
		// updateTime descending.
		String[] time = { "" };
		String sql = String.format("select %s from %s order by %s desc limit 0,1",
				"updateTime", "corpbaoxiu_comments", "updateTime");
		super.rawQuery(sql, null, new BaseProvider.Callback() {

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
		// Same as getMaxTime with an ascending sort, so it returns the earliest updateTime.
		String[] time = { "" };
		String sql = String.format("select %s from %s order by %s asc limit 0,1",
				"updateTime", "corpbaoxiu_comments", "updateTime");
		super.rawQuery(sql, null, new BaseProvider.Callback() {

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
    public List<CorpBaoXiuCommentInfoImpl> getAllForumComments(int postId) {

        StringBuffer sb = new StringBuffer();
        sb.append("select a.*,b.").append("username").append(",b.").append("avator")
        .append(",b.").append("sex")
        .append(" from ").append("corpbaoxiu_comments").append(" a,").append("users").append(" b ")
        .append(" where a.").append("userId").append("=").append(" b.").append("uid")
        .append(" and a.").append("postId").append("=?")
        .append(" order by ").append("updateTime").append(" asc ");
        
        // The DbResult only collects rows from the callback; its list is returned after rawQuery,
        // relying on the callback having run by then.
        final DbResult<CorpBaoXiuCommentInfoImpl> res = new DbResult<CorpBaoXiuCommentInfoImpl>(0, 0);

		String[] args = new String[] { Integer.toString(postId) };
		rawQuery(sb.toString(), args, new BaseProvider.Callback() {

			@Override
			public void callback(Cursor cursor) {
				while (cursor.moveToNext()) {
					CorpBaoXiuCommentInfoImpl commentInfo = getInfoImpl(cursor);
					commentInfo = getUserName(commentInfo, cursor);// 获取用户姓名
					res.addItem(commentInfo);
				}
			}
		});
		return res.getList();
	}

}
