/*
 * Maps seek-help reply comments between SeekHelpCommentInfoImpl objects and the
 * seekhelpreplycomment table, using BaseProvider for the database handle, queries and deletes.
 * Writes go through getContentValues and upsert by updating first and inserting when no row
 * matched, inside a transaction taken while synchronized on the shared database object. Reads
 * rebuild objects row by row through getInfoImpl, and getCommentsAndUser joins the users table to
 * add name and avatar through getCommentUserInfoImpl.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISeekHelpCommentProvider;
import com.cms.db.model.SeekHelpCommentInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SeekHelpCommentProviderImpl extends BaseProvider implements ISeekHelpCommentProvider{
	
	/**
	 * Projection for single and list queries; getInfoImpl looks columns up by name, so the order
	 * here does not matter, but every column it reads must be listed.
	 */
	private final static String[] COLUMNS = new String[]{
		"commentcontent",
		"commenttime",
		"id",
		"replyid",
		"userid",
		"updatetime",
		"isdel",
		"client",
		"attachmentids",
	};

	@Override
	protected <T> ContentValues getContentValues(T t) {
		// Keys must match the column names in COLUMNS so that rows written here read back through
		// getInfoImpl.
		ContentValues values = new ContentValues();
		SeekHelpCommentInfoImpl impl = (SeekHelpCommentInfoImpl)t;
		values.put("commentcontent", impl.getCommentContent());
		values.put("commenttime", impl.getCommentTime());
		values.put("id", impl.getId());
		values.put("replyid", impl.getReplyId());
		values.put("userid", impl.getUserId());
		values.put("updatetime", impl.getUpdateTime());
		values.put("isdel", impl.getIsDel());
		values.put("client", impl.getClient());
		values.put("attachmentids", impl.getAttachmentIds());
		return values;
	}

	@Override
	protected SeekHelpCommentInfoImpl getInfoImpl(Cursor cursor) {
		SeekHelpCommentInfoImpl impl = new SeekHelpCommentInfoImpl();
		impl.setCommentContent((cursor.getString(cursor.getColumnIndex("commentcontent"))));
		impl.setCommentTime(cursor.getString(cursor.getColumnIndex("commenttime")));
		impl.setId(cursor.getInt(cursor.getColumnIndex("id")));
		impl.setReplyId(cursor.getInt(cursor.getColumnIndex("replyid")));
		impl.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
		impl.setUpdateTime(cursor.getString(cursor.getColumnIndex("updatetime")));
		impl.setIsDel(cursor.getInt(cursor.getColumnIndex("isdel")));
		impl.setClient(cursor.getInt(cursor.getColumnIndex("client")));
		impl.setAttachmentIds(cursor.getString(cursor.getColumnIndex("attachmentids")));
		
		return impl;
	}
	
	/**
	 * Only valid for a cursor that carries the username and avator columns, such as the join in
	 * getCommentsAndUser; it adds the user fields to an object already built from the same row.
	 */
	public SeekHelpCommentInfoImpl getCommentUserInfoImpl(SeekHelpCommentInfoImpl impl,Cursor cursor){
		impl.setUserName(cursor.getString(cursor.getColumnIndex("username")));
		impl.setAvatar(cursor.getString(cursor.getColumnIndex("avator")));
		return impl;
	}

	@Override
	public boolean existsSeekHelpComment(int id) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[]{Integer.toString(id)};
		return existsItem("seekhelpreplycomment", selection, selectionArgs);
	}

	@Override
	public int updateSeekHelpComment(SeekHelpCommentInfoImpl comment) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[]{Integer.toString(comment.getId())};
		SQLiteDatabase db = getDb();
		// Locking on the shared db object keeps this update-then-insert pair from interleaving
		// with other writers that take the same lock.
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues value = getContentValues(comment);
				int ret = updateWithTransaction(db, "seekhelpreplycomment", whereClause, whereArgs, value);
				// No row had this id, so the comment is inserted instead, and the result becomes
				// the new row id cast to int rather than an affected-row count.
				if(ret==0){
					ret = (int)insertWithTransaction(db, "seekhelpreplycomment", null, value);
				}
				
				db.setTransactionSuccessful();
				return ret;
			} finally {
				db.endTransaction();
			}
		}
	}

	@Override
	public int updateSeekHelpComments(Collection<SeekHelpCommentInfoImpl> comments) {
		int total=0;
		if(comments==null||comments.size()==0){
			return total;
		}
		// Unlike the single-item upsert, a row matches only when both id and replyid agree, so a
		// comment whose replyid differs from the stored row is inserted as a new row.
		String whereClause = String.format("%1$s=? and %2$s=?", "id", "replyid");
		// One array is reused for every comment and refilled before each update.
		String[] whereArgs = new String[2];
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for(SeekHelpCommentInfoImpl comment : comments){
					ContentValues value = getContentValues(comment);
					whereArgs[0] = Integer.toString(comment.getId());
					whereArgs[1] = Integer.toString(comment.getReplyId());
					int ret = updateWithTransaction(db, "seekhelpreplycomment", whereClause, whereArgs, value);
					if(ret==0){
						ret = (int)insertWithTransaction(db, "seekhelpreplycomment", null, value);
					}
					// Counts both updated and inserted comments; an insert that returns -1 is left
					// out of the total.
					if(ret>=0)
						total++;
				}
				// The transaction is marked successful only after the whole loop, so an exception
				// on any comment rolls back all of them.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return total;
	}

	@Override
	public SeekHelpCommentInfoImpl getSeekHelpCommentById(int id) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[]{Integer.toString(id)};
		return (SeekHelpCommentInfoImpl) getSingleItem("seekhelpreplycomment", COLUMNS, selection, selectionArgs, null, null, null);
	}

	@Override
	public DbResult<SeekHelpCommentInfoImpl> getSeekHelpComments(int replyId) {
		String selection = String.format("%s=?", "replyid");
		String[] selectionArgs = new String[]{Integer.toString(replyId)};
		String orderBy = String.format("%s DESC", "commenttime");
		return getDbResult("seekhelpreplycomment", COLUMNS, selection, selectionArgs, null, null, orderBy);
	}

	@Override
	public int deleteSeekHelpComment(int id) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[]{ Integer.toString(id) };
		return delete("seekhelpreplycomment", whereClause, whereArgs);
	}

	@Override
	public int deleteSeekHelpComments(int... ids) {
		// no ids means nothing to delete; a null where clause would clear the table
		if (ids.length == 0) {
			return 0;
		}
		String whereClause = null;
		String[] whereArgs = null;
		// A single id uses a bound parameter; with several, the ints are written straight into the
		// clause, e.g. ids 3, 8, 12 give "id  IN (3,8,12)" with whereArgs left null.
		if (ids.length == 1) {
			whereClause = String.format("%s=?", "id");
			whereArgs = new String[]{Integer.toString(ids[0])};
		} else if (ids.length > 1) {
			StringBuilder idsIn = new StringBuilder(" IN (");
			for (int i = 0; i < ids.length; i++) {
				idsIn.append(ids[i]);
				if (i < ids.length - 1) {
					idsIn.append(",");
				}
			}
			idsIn.append(")");
			whereClause = String.format("%s %s", "id", idsIn.toString());
		}
		return delete("seekhelpreplycomment", whereClause, whereArgs);
	}

	@Override
	public int deleteSeekHelpComments(int replyId) {
		String whereClause = String.format("%s=?", "replyid");
		String[] whereArgs = new String[]{ Integer.toString(replyId) };
		return delete("seekhelpreplycomment", whereClause, whereArgs);
	}
	
	@Override
	public DbResult<SeekHelpCommentInfoImpl> getCommentsAndUser(int replyId){
		Object[] params = new Object[]{
				"seekhelpreplycomment",
				"users",
				"username",
				"avator",
				"userid",
				"uid",
				"replyid",
		};
		// After formatting this reads select r.*,u.username,u.avator from seekhelpreplycomment
		// r,users u where r.userid=u.uid and r.replyid=?, an inner join, so comments whose userid
		// has no users row are left out.
		String sql = "select r.*,u.%3$s,u.%4$s from %1$s r,%2$s u where r.%5$s=u.%6$s and r.%7$s=? ";
		sql = String.format(sql, params);
		String[] selectionArgs = new String[]{Integer.toString(replyId)};
		final DbResult<SeekHelpCommentInfoImpl> result = new DbResult<SeekHelpCommentInfoImpl>(0, 0);
		rawQuery(sql, selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				try {
					// The count comes from the joined cursor, so it matches the number of items
					// added below.
					result.setCount(cursor.getCount());
					while (cursor.moveToNext()) {
						SeekHelpCommentInfoImpl impl = getInfoImpl(cursor);
						impl = getCommentUserInfoImpl(impl, cursor);
						result.addItem(impl);
					}
				} finally {
					// The callback closes the cursor itself once the rows are read, even if
					// mapping a row throws.
					close(cursor);
				}
			}
		});
		
		return result;
	}

	@Override
	public String getCommentMaxTime(int replyId) {
		String sql = "select max(updatetime) from seekhelpreplycomment where replyid=?";
		String[] selectionArgs = new String[]{Integer.toString(replyId)};
		// A one-element array lets the anonymous callback hand its value back to this method.
		final String[] maxTime = new String[1];
		super.rawQuery(sql,selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				// max() yields one row, holding NULL when the reply has no comments, so the method
				// then returns null.
				if(cursor.moveToNext()){
					maxTime[0] = cursor.getString(0);
				}
			}
		});
		return maxTime[0];
	}
}
