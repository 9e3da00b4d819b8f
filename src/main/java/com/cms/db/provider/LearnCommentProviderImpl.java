/*
 * Keeps course comments in the "learncomments" table and converts them to and from
 * LearnCommentInfoImpl. Writes are upserts keyed by commentid, either one at a time or as a batch
 * in a single transaction, and both are locked on the database object. getLearnComments joins the
 * users table twice, so each comment also carries its author's and its addressee's name and
 * avatar. getCommentUserInfoImpl copies those onto the object that getInfoImpl built from the same
 * row. Deletes work by comment id, id list or course, and getMaxTime reports the latest updatetime
 * for a course.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ILearnCommentProvider;
import com.cms.db.model.LearnCommentInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 评论助手
 */
public class LearnCommentProviderImpl extends BaseProvider implements
		ILearnCommentProvider {

	private static final String[] COLUMNS = new String[] { "commentid",
			"courseid", "userid", "contents", "createtime", "updatetime",
			"tocommentid", "touserid", "isdel" };

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		LearnCommentInfoImpl info = (LearnCommentInfoImpl) t;
		values.put("commentid", info.getCommentid());
		values.put("courseid", info.getCourseid());
		values.put("userid", info.getUserid());
		values.put("contents", info.getContents());
		values.put("createtime", info.getCreatetime());
		values.put("updatetime", info.getUpdatetime());
		values.put("tocommentid", info.getTocommentid());
		values.put("touserid", info.getTouserid());
		values.put("isdel", info.getIsdel());
		return values;
	}

	@Override
	protected LearnCommentInfoImpl getInfoImpl(Cursor cursor) {
		LearnCommentInfoImpl info = new LearnCommentInfoImpl();
		info.setCommentid(cursor.getInt("commentid"));
		info.setCourseid(cursor.getInt("courseid"));
		info.setUserid(cursor.getInt("userid"));
		info.setContents(cursor.getString("contents"));
		info.setCreatetime(cursor.getString("createtime"));
		info.setUpdatetime(cursor.getString("updatetime"));
		info.setTocommentid(cursor.getInt("tocommentid"));
		info.setTouserid(cursor.getInt("touserid"));
		info.setIsdel(cursor.getInt("isdel"));
		return info;
	}

	/**
	 * Adds the joined user fields to a comment already filled by getInfoImpl. It needs a cursor
	 * from getLearnComments, whose SQL aliases the second join's columns as tousername and
	 * toavator. Only the author's sex is read.
	 */
	public LearnCommentInfoImpl getCommentUserInfoImpl(LearnCommentInfoImpl info,
			Cursor cursor) {
		info.setUserName(cursor.getString("username"));
		info.setAvator(cursor.getString("avator"));
		info.setSex(cursor.getInt("sex"));
		info.setToUserName(cursor.getString("tousername"));
		info.setToAvator(cursor.getString("toavator"));
		return info;
	}

	/**
	 * Upserts one comment by commentid in its own transaction. It returns the update count or, if
	 * no row matched, the insert result cast to int.
	 */
	@Override
	public int updateLearnComment(LearnCommentInfoImpl comment) {
		String where = String.format("%s=?", "commentid");
		String[] selectionArgs = new String[] { Integer.toString(comment
				.getCommentid()) };
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues values = getContentValues(comment);
				int result = updateWithTransaction(db,
						"learncomments", where, selectionArgs,
						values);
				if (result == 0)
					result = (int) insertWithTransaction(db,
							"learncomments", null, values);
				db.setTransactionSuccessful();
				return result;
			} finally {
				db.endTransaction();

			}
		}
	}

	/**
	 * Batch upsert by commentid in one shared transaction. Null or empty input returns 0, and each
	 * entry with a non-negative result adds one to the count.
	 */
	@Override
	public int updateLearnComments(Collection<LearnCommentInfoImpl> comments) {
		int count = 0;
		if (comments == null || comments.size() == 0)
			return count;
		String where = String.format("%s=?", "commentid");
		String[] selectionArgs = new String[1];
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (LearnCommentInfoImpl entry : comments) {
					ContentValues values = getContentValues(entry);
					selectionArgs[0] = Integer.toString(entry.getCommentid());
					int result = updateWithTransaction(db,
							"learncomments", where,
							selectionArgs, values);
					if (result == 0)
						result = (int) insertWithTransaction(db,
								"learncomments", null, values);
					if (result >= 0)
						count++;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return count;
	}

	@Override
	public LearnCommentInfoImpl getLearnCommentById(int id) {
		String where = String.format("%s=?", "commentid");
		String[] selectionArgs = new String[] { Integer.toString(id) };
		return (LearnCommentInfoImpl) getSingleItem("learncomments", COLUMNS, where,
				selectionArgs, null, null, null);
	}

	/**
	 * The left joins keep a comment even when its author or addressee has no users row; the joined
	 * columns are then NULL. Rows come back in ascending commentid order.
	 */
	@Override
	public List<LearnCommentInfoImpl> getLearnComments(int courseid) {
		final String sql = "select a.*,u.username,u.avator,u.sex,u2.username tousername,u2.avator toavator  from learncomments a left join users u on a.userid=u.uid  left join users u2 on a.touserid=u2.uid where a.courseid=? order by commentid asc";
		String[] selectionArgs = new String[] { Integer.toString(courseid) };

		final DbResult<LearnCommentInfoImpl> result = new DbResult<LearnCommentInfoImpl>(
				0, 0);
		rawQuery(sql, selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				// This callback closes the cursor itself in finally, after recording the count and
				// turning every row into a comment.
				try {
					result.setCount(cursor.getCount());
					while (cursor.moveToNext()) {
						LearnCommentInfoImpl commentInfo = getInfoImpl(cursor);
						commentInfo = getCommentUserInfoImpl(commentInfo, cursor);
						result.addItem(commentInfo);
					}
				} finally {
					close(cursor);
				}
			}
		});
		return result.getList();

	}

	@Override
	public int deleteLearnComment(int id) {
		String where = String.format("%s=?", "commentid");
		String[] whereArgs = new String[] { Integer.toString(id) };
		return delete("learncomments", where, whereArgs);
	}

	/**
	 * One id is bound. Several are written into an IN list with no bound arguments, e.g. {5,6}
	 * gives "commentid  IN (5,6)". An empty array leaves where null, so nothing is deleted and 0
	 * is returned.
	 */
	@Override
	public int deleteLearnComments(int... ids) {
		int count = 0;
		String where = null;
		String[] whereArgs = null;
		if (ids.length == 1) {
			where = String.format("%s=?", "commentid");
			whereArgs = new String[] { Integer.toString(ids[0]) };
		} else if (ids.length > 1) {
			StringBuilder inSql = new StringBuilder(" IN (");
			for (int i = 0; i < ids.length; i++) {
				inSql.append(ids[i]);
				if (i < ids.length - 1)
					inSql.append(",");
			}
			inSql.append(")");
			where = String.format("%s %s", "commentid",
					inSql.toString());
		}
		if (where != null) {
			count = delete("learncomments", where, whereArgs);
		}
		return count;
	}

	/**
	 * Removes every comment of the course.
	 */
	@Override
	public int deleteLearnComments(int courseid) {
		String where = String.format("%s=?", "courseid");
		String[] whereArgs = new String[] { Integer.toString(courseid) };
		return delete("learncomments", where, whereArgs);
	}

	/**
	 * Returns the largest updatetime string among the course's comments. maxTime[0] starts as null
	 * and stays null if the cursor has no row, whereas the group version defaults to the empty
	 * string.
	 */
	@Override
	public String getMaxTime(int courseid) {
		String sql = "select max(updatetime) from learncomments where courseid=" + courseid;
		final String[] maxTime = new String[1];
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					maxTime[0] = cursor.getString(0);
				}
			}
		});
		return maxTime[0];
	}

}
