/*
 * Maps comment records to and from rows of the requestcomment table, keyed by id and grouped by
 * replyid. It serves lookups, upserts, deletes and two raw queries. getContentValues and
 * getInfoImpl convert between record and row for the base-class helpers. Upserts update by id and
 * insert the same values when nothing matched, inside a transaction held while synchronized on the
 * database object from getDb. getCommentsAndUser joins users to add name and avatar to each
 * comment, and getCommentMaxTime reads the latest updatetime of one reply.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IRequestCommentProvider;
import com.cms.db.model.RequestCommentInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class RequestCommentProviderImpl extends BaseProvider implements
		IRequestCommentProvider {
	/**
	 * Projection for single-table reads, matching the nine columns getInfoImpl reads by name.
	 */
	private static final String[] COLUMNS = { "commentcontent",
			"commenttime", "id",
			"replyid", "userid",
			"updatetime", "isdel",
			"client", "attids", };

	/**
	 * Writes id and the isdel flag along with the content, so an upsert carries the record's
	 * deletion state into the row as well.
	 */
	@Override
	protected <T> ContentValues getContentValues(T obj) {
		ContentValues cv = new ContentValues();

		RequestCommentInfoImpl info = (RequestCommentInfoImpl) obj;
		cv.put("commentcontent", info.getCommentContent());
		cv.put("commenttime", info.getCommentTime());
		cv.put("id", info.getId());
		cv.put("replyid", info.getReplyId());
		cv.put("userid", info.getUserId());
		cv.put("updatetime", info.getUpdateTime());
		cv.put("isdel", info.getIsDel());
		cv.put("client", info.getClient());
		cv.put("attids", info.getAttids());
		return cv;
	}

	@Override
	protected RequestCommentInfoImpl getInfoImpl(Cursor cursor) {
		RequestCommentInfoImpl info = new RequestCommentInfoImpl();

		info.setCommentContent(cursor.getString(cursor
                .getColumnIndex("commentcontent")));
		info.setCommentTime(cursor.getString(cursor
                .getColumnIndex("commenttime")));
		info.setId(cursor.getInt(cursor.getColumnIndex("id")));
		info.setReplyId(cursor.getInt(cursor.getColumnIndex("replyid")));
		info.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
        info.setUpdateTime(cursor.getString(cursor
                .getColumnIndex("updatetime")));
		info.setIsDel(cursor.getInt(cursor.getColumnIndex("isdel")));
		info.setClient(cursor.getInt(cursor.getColumnIndex("client")));
		info.setAttids(cursor.getString(cursor.getColumnIndex("attids")));

		return info;
	}

	/**
	 * Needs a cursor whose query selected username and avator, as getCommentsAndUser does; other
	 * cursors lack these columns.
	 */
	public RequestCommentInfoImpl getCommentUserInfoImpl(
			RequestCommentInfoImpl commentInfo, Cursor cursor) {
		commentInfo.setUserName(cursor.getString(cursor
				.getColumnIndex("username")));
		commentInfo.setAvatar(cursor.getString((cursor
				.getColumnIndex("avator"))));

		return commentInfo;
	}

	@Override
	public boolean existsRequestComment(int id) {

        String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[]{Integer.toString(id)};
		return existsItem("requestcomment", selection, selectionArgs);
	}

	/**
	 * Returns the changed-row count when a comment with this id existed, otherwise the insert's
	 * result narrowed to int.
	 */
	@Override
	public int updateRequestComment(RequestCommentInfoImpl comment) {

        String whereClause = String.format("%s=?", "id");
        String[] whereArgs = new String[]{Integer.toString(comment.getId())};
        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            int ret = 0;
            try {
                ContentValues cv = getContentValues(comment);
                ret = updateWithTransaction(db, "requestcomment", whereClause, whereArgs, cv);
                if (ret == 0) {
                    ret = (int) insertWithTransaction(db, "requestcomment", null, cv);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return ret;
        }
	}

	/**
	 * Upserts all comments in one transaction and counts those whose update or insert gave a
	 * non-negative result; null or empty input returns 0 without calling getDb.
	 */
	@Override
	public int updateRequestComments(Collection<RequestCommentInfoImpl> comments) {
        int ret = 0;
        if (comments != null && comments.size() != 0) {
            String whereClause = String.format("%s=?", "id");
            String[] whereArgs = new String[1];
            SQLiteDatabase db = getDb();
            synchronized (db) {
                db.beginTransaction();
                try {
                    for (RequestCommentInfoImpl info : comments) {
                        ContentValues cv = getContentValues(info);
                        whereArgs[0] = Integer.toString(info.getId());
                        int id = updateWithTransaction(db, "requestcomment", whereClause, whereArgs, cv);
                        if (id == 0) {
                            id = (int) insertWithTransaction(db, "requestcomment", null, cv);
                        }
                        if (id >= 0) {
                            ++ret;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }
        return ret;
	}

	@Override
	public RequestCommentInfoImpl getRequestCommentById(int id) {
        String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[]{Integer.toString(id)};
		return getSingleItem("requestcomment", COLUMNS, selection, selectionArgs,
				null, null, null);
	}

	/**
	 * Returns all comments of one reply, newest commenttime first; rows flagged in isdel are not
	 * filtered out here.
	 */
	@Override
	public DbResult<RequestCommentInfoImpl> getRequestComments(int replyId) {
        String selection = String.format("%s=?", "replyid");
		String[] selectionArgs = new String[]{Integer.toString(replyId)};
		String orderBy = String.format("%s DESC", "commenttime");
		return getDbResult("requestcomment", COLUMNS, selection, selectionArgs,
				null, null, orderBy);
	}

	@Override
	public int deleteRequestComment(int id) {
        String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[]{Integer.toString(id)};
		return delete("requestcomment", whereClause, whereArgs);
	}

	/**
	 * A lone int argument never reaches this method, because Java picks the fixed-arity
	 * deleteRequestComments(int) first and that one deletes by replyid; the one-id branch runs
	 * only for an explicit array. Two or more ids become literals in an IN list, e.g. {4, 5} give
	 * "id  IN (4,5)".
	 */
	@Override
	public int deleteRequestComments(int... ids) {
		String whereClause = null;
        String[] whereArgs = null;
        if (ids.length == 1) {
            whereClause = String.format("%s=?", "id");
            whereArgs = new String[]{Integer.toString(ids[0])};
        } else if (ids.length > 1) {
            StringBuilder builder =  new StringBuilder(" IN (");
            for (int i = 0; i < ids.length; ++i) {
                builder.append(ids[i]);
                if (i < ids.length - 1) {
                    builder.append(",");
                }
            }
            builder.append(")");
            whereClause = String.format("%s %s", "id", builder.toString());
        }
		return delete("requestcomment", whereClause, whereArgs);
	}

	/**
	 * Deletes by replyid, and is the overload a plain single-int call binds to.
	 */
	@Override
	public int deleteRequestComments(int replyId) {
        String whereClause = String.format("%s=?", "replyid");
        String[] whereArgs = new String[]{Integer.toString(replyId)};
		return delete("requestcomment", whereClause, whereArgs);
	}

	@Override
	public DbResult<RequestCommentInfoImpl> getCommentsAndUser(int replyId) {
        // Positional indices fill in table and column names: %1$s becomes requestcomment, %5$s
        // userid, %6$s uid and %7$s replyid, giving "... where r.userid=u.uid and r.replyid=?".
        String sql = "select r.*,u.%3$s,u.%4$s from %1$s r,%2$s u where r.%5$s=u.%6$s and r.%7$s=? ";
        sql = String.format(sql, "requestcomment", "users",
                "username", "avator", "userid", "uid", "replyid");
		String[] selectionArgs = new String[]{Integer.toString(replyId)};
		final DbResult<RequestCommentInfoImpl> result = new DbResult<RequestCommentInfoImpl>(
				0, 0);

		// The query has no ORDER BY, unlike getRequestComments, and comments whose userid has no
		// row in users are left out.
		super.rawQuery(sql, selectionArgs, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				try {
					result.setCount(cursor.getCount());
					while (cursor.moveToNext()) {
						RequestCommentInfoImpl info = getInfoImpl(cursor);
						info = getCommentUserInfoImpl(info, cursor);
						result.addItem(info);
					}
				} finally {
					close(cursor);
				}
			}

		});

		return result;
	}

	/**
	 * Takes max(updatetime) over the requestcomment rows of one replyid and reads the value back
	 * as text.
	 */
	@Override
	public String getCommentMaxTime(int replyId) {
		String sql = "select max(updatetime) from requestcomment where replyid=?";
		String[] selectionArgs = new String[]{Integer.toString(replyId)};
        // A one-element array lets the anonymous callback store a value the method can return,
        // since captured locals must be effectively final.
        final String[] maxTime = new String[1];
		super.rawQuery(sql, selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				// max over zero rows still yields one row holding NULL, so for a reply with no
				// comments getString gives null and the method returns null.
				if (cursor.moveToNext()) {
					maxTime[0] = cursor.getString(0);
				}
			}
		});
        return maxTime[0];
	}
}
