/*
 * Stores comments left on a reply in the rescomment table, keyed by comment id and grouped by
 * replyid. getContentValues and getInfoImpl convert between the model and a row, and the upsert
 * methods update by id then insert when nothing matched, inside a transaction locked on the
 * database object. getCommentsAndUser joins the users table and uses getCommentUserInfoImpl to add
 * the author's name and avatar to each comment. getCommentMaxTime returns the latest updatetime of
 * a reply's comments.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IResponsiveCommentProvider;
import com.cms.db.model.ResponsiveCommentInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ResponsiveCommentProviderImpl extends BaseProvider implements IResponsiveCommentProvider {
	
	/**
	 * 回复的评论的字段的集合，包含该表的所有字段
	 */
	private static final String[] COLUMNS = new String[] { "commentcontent",
			"createtime", "id",
			"replyid", "userid",
			"updatetime", "isdel",
			"attids", "client"};

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues cv = new ContentValues();
		// These values serve both the update by id and the fallback insert, so id is included.
		ResponsiveCommentInfoImpl comment = (ResponsiveCommentInfoImpl) t;

		cv.put("commentcontent", comment.getCommentContent());
		cv.put("createtime", comment.getCreateTime());
		cv.put("id", comment.getId());
		cv.put("replyid", comment.getReplyId());
		cv.put("userid", comment.getUserId());
		cv.put("updatetime",
				comment.getUpdateTime());
		cv.put("isdel", comment.getIsDel());
		cv.put("client", comment.getClient());
		cv.put("attids",
				comment.getAttids());

		return cv;
	}

	@Override
	protected ResponsiveCommentInfoImpl getInfoImpl(Cursor c) {
		ResponsiveCommentInfoImpl comment = new ResponsiveCommentInfoImpl();

		comment.setCommentContent(c.getString("commentcontent"));
		comment.setCreateTime(c.getString("createtime"));
		comment.setId(c.getInt("id"));
		comment.setReplyId(c.getInt("replyid"));
		comment.setUserId(c.getInt("userid"));
		comment.setUpdateTime(c.getString("updatetime"));
		comment.setIsDel(c.getInt("isdel"));
		comment.setClient(c.getInt("client"));
		comment.setAttids(c.getString("attids"));
		return comment;
	}

	public ResponsiveCommentInfoImpl getCommentUserInfoImpl(final ResponsiveCommentInfoImpl comment, Cursor cursor) {
		// Needs a cursor that selected username and avator, as getCommentsAndUser does; it fills
		// in and returns the same comment.
		comment.setUserName(cursor.getString("username"));
		comment.setAvatar(cursor.getString("avator"));
		return comment;
	}
	
	/**
     * 是否存在用户回复的评论
     * @param id - 评论Id
     * @return 用户回复的评论是否存在
     */
	@Override
	public boolean existsResponsiveComment(int id) {

		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(id) };
		return existsItem("rescomment", selection, selectionArgs);
	}

	@Override
	public int updateResponsiveComment(ResponsiveCommentInfoImpl comment) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(comment.getId()) };
		int affectedCount = 0;
		SQLiteDatabase db = this.getDb();

		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues cv = getContentValues(comment);
				// An update by id that touches zero rows falls through to inserting the same
				// values, and the insert result cast to int is returned.
				affectedCount = updateWithTransaction(db, "rescomment", whereClause, whereArgs, cv);

				if (affectedCount == 0) {
					affectedCount = (int) insertWithTransaction(db, "rescomment", null, cv);
				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		return affectedCount;
	}

	@Override
	public int updateResponsiveComments(Collection<ResponsiveCommentInfoImpl> comments) {
		int affectedCount = 0;
		// A null or empty collection returns 0 without opening a transaction.
		if (comments != null && comments.size() != 0) {
			String whereClause = String.format("%s=?", "id");
			// One argument slot is reused and refilled for each comment.
			String[] whereArgs = new String[1];
			SQLiteDatabase db = this.getDb();

			// 打开事务
			synchronized (db) {
				db.beginTransaction();

				try {
					for (ResponsiveCommentInfoImpl comment : comments) {
						ContentValues cv = getContentValues(comment);
						whereArgs[0] = Integer.toString(comment.getId());
						int affected = updateWithTransaction(db, "rescomment", whereClause,
								whereArgs, cv);

						if (affected == 0) {
							affected = (int) insertWithTransaction(db, "rescomment", null, cv);
						}

						// Counts comments handled, not rows. An exception on any comment rolls
						// back the whole batch, because setTransactionSuccessful is never reached.
						if (affected >= 0) {
							affectedCount++;
						}
					}

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}

		return affectedCount;
	}

	@Override
	public ResponsiveCommentInfoImpl getResponsiveCommentById(int id) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(id) };
		
		ResponsiveCommentInfoImpl comment = (ResponsiveCommentInfoImpl) getSingleItem("rescomment", COLUMNS, selection, selectionArgs, null, null, null);
		return comment;
	}

	@Override
	public DbResult<ResponsiveCommentInfoImpl> getResponsiveComments(int replyId) {
		String selection = String.format("%s=?", "replyid");
		String[] selectionArgs = new String[] { Integer.toString(replyId) };
		
		// Comments are listed by createtime, newest first.
		String order = String.format("%s DESC", "createtime");
		
		return getDbResult("rescomment", COLUMNS, selection, selectionArgs, null, null, order);
	}

	@Override
	public int deleteResponsiveComment(int id) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(id) };
		return delete("rescomment", whereClause, whereArgs);
	}

	@Override
	public int deleteResponsiveComments(int ...ids)
	{
		String whereClause = null;
		String[] whereArgs = null;
		// A single id is bound as an argument. Several ids are written into the SQL as digits, for
		// example {3,7,9} gives "id  IN (3,7,9)".
		if (ids.length == 1)
		{
			whereClause = String.format("%s=?", "id");
			whereArgs = new String[]{Integer.toString(ids[0])};
		}
		else if (ids.length > 1)
		{
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < ids.length; i++)
			{
				sb.append(ids[i]);
				if (i < ids.length - 1)
				{
					sb.append(",");
				}
			}
			
			sb.append(")");
			
			whereClause = String.format("%s %s", "id", sb.toString());
		}
		
		// With zero ids both whereClause and whereArgs stay null and are passed to delete as they
		// are.
		return delete("rescomment", whereClause, whereArgs);
	}
	
	@Override
	public int deleteResponsiveComments(int replyId)
	{
		String whereClause = String.format("%s=?", "replyid");
		String[] whereArgs = new String[] { Integer.toString(replyId) };
		return delete("rescomment", whereClause, whereArgs);
	}

	@Override
	public DbResult<ResponsiveCommentInfoImpl> getCommentsAndUser(int replyId)
	{
		Object[] fields = new Object[] { "rescomment", "users",
				"username", "avator", "userid",
				"uid", "replyid" };

		// Positional specifiers fill in the names, giving "select r.*,u.username,u.avator from
		// rescomment r,users u where r.userid=u.uid and r.replyid=? ". Because this is an inner
		// join, comments whose userid has no users row are left out.
		String sql = "select r.*,u.%3$s,u.%4$s from %1$s r,%2$s u where r.%5$s=u.%6$s and r.%7$s=? ";
		sql = String.format(sql, fields);

		String[] selectionArgs = new String[] { Integer.toString(replyId) };
		// result is filled only inside the callback, with its count taken from the cursor row
		// count.
		final DbResult<ResponsiveCommentInfoImpl> result = new DbResult<ResponsiveCommentInfoImpl>(0, 0);
		
		rawQuery(sql, selectionArgs, new BaseProvider.Callback()
		{
			@Override
			public void callback(Cursor c)
			{
				try 
				{
					result.setCount(c.getCount());
					
					while (c.moveToNext()) 
					{
						ResponsiveCommentInfoImpl comment = getInfoImpl(c);
						comment = getCommentUserInfoImpl(comment, c);
						
						result.addItem(comment);
					}
				}
				finally 
				{
					// The cursor is closed even if mapping a row throws.
					close(c); 
				}
			}
		});
		
		return result;
	}

	@Override
	public String getCommentMaxTime(int replyId) {
		// SQL max over updatetime uses SQLite's value ordering, and it still returns one row,
		// holding NULL, when the reply has no comments.
		String sql = "select max(updatetime) from rescomment where replyid=?";
		String[] selectionArgs = new String[] { Integer.toString(replyId) };
		// The one-element array lets the anonymous callback hand its value back. It stays null
		// when the cursor gives no row.
		final String[] maxTime = new String[1];
		super.rawQuery(sql, selectionArgs, new Callback() {
			
			@Override
			public void callback(Cursor c) {
				if (c.moveToNext()) {
					maxTime[0] = c.getString(0);
				}
			}
		});
		return maxTime[0];
	}
}
