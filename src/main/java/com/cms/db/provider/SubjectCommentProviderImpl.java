/*
 * Stores and reads subject comments in the community_subjectcomment table of an SQLCipher
 * database, using the query, insert, update and delete helpers inherited from BaseProvider.
 * getContentValues and getInfoImpl are the two directions of one column mapping: writes turn a
 * comment into ContentValues, and reads turn each cursor row back into a SubjectCommentInfoImpl.
 * Writes are upserts keyed on commentid, run inside a transaction while holding the database
 * object's monitor. Lookups go by commentid or by replyid, and the join query also copies the
 * author's username and avatar from the users table.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISubjectCommentProvider;
import com.cms.db.model.SubjectCommentInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SubjectCommentProviderImpl extends BaseProvider implements ISubjectCommentProvider {
	
	/**
	 * Projection used by the single and list lookups; it holds exactly the eleven columns
	 * getInfoImpl reads, so a column added to one must also be added to the other and to
	 * getContentValues.
	 */
	private static final String[] COLUMNS = {
		 "commentcontent","createdate","commentid",
		 "replyid","userid","updatetime","isdelete",
		 "client","attachmentids","isnew","rootid"
	};
	
	@Override
	protected <T> ContentValues getContentValues(T comment) {
		ContentValues cv = new ContentValues();
		// The unchecked cast means any argument other than a SubjectCommentInfoImpl fails with
		// ClassCastException; the model's id is stored in the commentid column, which every
		// lookup, delete and upsert here keys on.
		SubjectCommentInfoImpl commentinfo = (SubjectCommentInfoImpl) comment;
		cv.put("commentcontent", commentinfo.getCommentcontent());//评论内容
		cv.put("createdate", commentinfo.getCreatedate()); //createdate
		cv.put("commentid", commentinfo.getId());//commentid
		cv.put("replyid", commentinfo.getReplyid());//replyid
		cv.put("userid", commentinfo.getUserid());//userid
		cv.put("updatetime", commentinfo.getUpdatetime());
		cv.put("isdelete", commentinfo.getIsdel());
		cv.put("client", commentinfo.getClient());
		cv.put("attachmentids", commentinfo.getAttids());
		cv.put("isnew", commentinfo.getIsnew());
		cv.put("rootid", commentinfo.getRootid());
		return cv;
	}
	
	@Override
	protected SubjectCommentInfoImpl getInfoImpl(Cursor cursor) {
		SubjectCommentInfoImpl u = new SubjectCommentInfoImpl();
		u.setCommentcontent(cursor.getString("commentcontent"));
		u.setCreatedate(cursor.getString("createdate"));
		u.setId(cursor.getInt("commentid"));
		u.setReplyid(cursor.getInt("replyid"));
		u.setUserid(cursor.getInt("userid"));
		u.setUpdatetime(cursor.getString("updatetime"));
		u.setIsdel(cursor.getInt("isdelete"));
  		u.setClient(cursor.getInt("client"));
  		u.setAttids(cursor.getString("attachmentids"));
  		
  		u.setIsnew(cursor.getInt("isnew"));
  		u.setRootid(cursor.getInt("rootid"));
		return u;
	}
	/**
	 * Reads the username and avator columns, which only the join in getCommentsAndUser selects, so
	 * it must be given a cursor from that query; it fills the object it receives and returns that
	 * same object.
	 */
	public SubjectCommentInfoImpl getCommentUserInfoImpl(SubjectCommentInfoImpl u,Cursor cursor) {
		u.setUserName(cursor.getString("username"));
  		u.setAvatar(cursor.getString("avator"));
		return u;
	}

	
	@Override
	public boolean existsRequestComment(int commentId) {
		String selection = String.format("%s=?", "commentid");
		String selectionArgs[] = { Integer.toString(commentId) };
		return existsItem("community_subjectcomment", selection, selectionArgs);
	}

	@Override
	public int updateRequestComment(final SubjectCommentInfoImpl comment) {
		final String whereClause = String.format("%s=?", "commentid");
		final String[] whereArgs = { Integer.toString(comment.getId()) };
		final SQLiteDatabase db = getDb();
		int id = 0;
		// Locking the shared database object keeps this transaction from interleaving with other
		// blocks that synchronize on the same instance.
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues values = getContentValues(comment);
				id = updateWithTransaction(db, "community_subjectcomment", whereClause, whereArgs, values);
				// A result of 0 means no row had this commentid, so the same values are inserted
				// instead; the method returns the update's result for an existing comment and the
				// insert's result, cast to int, for a new one.
				if(id == 0) id = (int) insertWithTransaction(db, "community_subjectcomment", null, values);
				// Without this mark, endTransaction in the finally block rolls back, so an
				// exception in either step leaves the table unchanged.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		
		return id;
	}
	
	@Override
	public int updateRequestComments(Collection<SubjectCommentInfoImpl> comments) {
		int result = 0;
		int id = 0;
		if(comments == null || comments.size() == 0) return result;
		final String whereClause = String.format("%s=?", "commentid");
		// One argument array is reused; its single slot is overwritten for each comment before
		// that comment's update.
		final String[] whereArgs = new String[1];
		final SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (SubjectCommentInfoImpl comment : comments) {
					ContentValues values = getContentValues(comment);
					whereArgs[0] = Integer.toString(comment.getId());
					id = updateWithTransaction(db, "community_subjectcomment", whereClause, whereArgs, values);
					if(id == 0) id = (int) insertWithTransaction(db, "community_subjectcomment", null, values);
					// Counts each comment whose update or insert result is non-negative; all
					// comments share one transaction, so a thrown exception discards the whole
					// batch.
					if(id >= 0) result++;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		
		return result;
	}
	
	@Override
	public SubjectCommentInfoImpl getRequestCommentById(int commentId) {
		String selection = String.format("%s=?", "commentid");
		String[] selectionArgs = new String[] { Integer.toString(commentId) };
		return getSingleItem("community_subjectcomment", COLUMNS, selection, selectionArgs, null, null, null);
	}

	@Override
	public DbResult<SubjectCommentInfoImpl> getRequestComments(int replyId) {
		String selection = String.format("%s=?", "replyid");
		String[] selectionArgs = new String[]{Integer.toString(replyId)};
		// Newest comments come first, ordered by the stored createdate value.
		String orderBy = String.format("%s DESC", "createdate");
		return getDbResult("community_subjectcomment", COLUMNS, selection, selectionArgs, null, null, orderBy);
	}

	@Override
	public int deleteRequestComment(int commentId) {
		String whereClause = String.format("%s=?", "commentid");
		String[] whereArgs = { Integer.toString(commentId) };
		return delete("community_subjectcomment", whereClause, whereArgs);
	}

	@Override
	public int deleteRequestComments(int... commentId) {
		String whereClause = null;
		String[] whereArgs = null;
		if(commentId.length == 1) {
			whereClause = String.format("%s=?", "commentid");
			whereArgs = new String[]{Integer.toString(commentId[0])};
		} else if(commentId.length > 1) {
			// Several ids are written straight into the clause with no bound arguments; for ids
			// {4, 7, 9} the clause becomes "commentid  IN (4,7,9)". Being ints, the ids contribute
			// only digits and minus signs.
			StringBuilder sb = new StringBuilder(" IN (");
			for(int i=0; i<commentId.length; i++) {
				sb.append(commentId[i]);
				if(i<commentId.length-1) sb.append(",");
			}
			sb.append(")");
			whereClause = String.format("%s %s", "commentid", sb.toString());
		}
		return delete("community_subjectcomment", whereClause, whereArgs);
	}
	
	@Override
	public int deleteRequestComments(int partakeId) {
		String whereClause = String.format("%s=?", "replyid");
		String[] whereArgs = {Integer.toString(partakeId)};
		return delete("community_subjectcomment", whereClause, whereArgs);
	}
    
	@Override
	public DbResult<SubjectCommentInfoImpl> getCommentsAndUser(int requestId) {
		//select r.*,u.username,u.avator from community_subjectcomment r,users u where r.userid=u.uid and r.replyid=? 
		Object[] fields = {"community_subjectcomment","users", "username","avator","userid","uid","replyid"};
		// Positional format indexes fill in the table and column names; the inner join leaves out
		// any comment whose userid has no matching uid in users.
		String sql = "select r.*,u.%3$s,u.%4$s from %1$s r,%2$s u where r.%5$s=u.%6$s and r.%7$s=? ";
		sql = String.format(sql, fields);
		String[] selectionArgs = {Integer.toString(requestId)};
		final DbResult<SubjectCommentInfoImpl> result = new DbResult<SubjectCommentInfoImpl>(0, 0);
		rawQuery(sql, selectionArgs, new com.cms.db.BaseProvider.Callback() {
			@Override
			public void callback(Cursor cursor) {
				try {
					// The count is taken from the cursor before iterating, so it equals the number
					// of rows mapped below.
					result.setCount(cursor.getCount());
					while (cursor.moveToNext()) {
						SubjectCommentInfoImpl item = getInfoImpl(cursor);
						item = getCommentUserInfoImpl(item,cursor);
						result.addItem(item);
					}
				} finally {
					// The callback closes the cursor itself in finally, so it is released even if
					// mapping a row throws.
					close(cursor);
				}
			}
		});
		
		return result;
	}
	//查询服务请求评论最大时间
		@Override
		public String getCommentMaxTime(int requestId) {
			// max over no matching rows yields one NULL row, so null is returned.
			String sql = "select max(updatetime) from community_subjectcomment where replyid=?";
			String[] selectionArgs = {Integer.toString(requestId)};
			// A one-element array lets the anonymous callback hand back its value, because
			// captured locals must be effectively final; it stays null if the cursor has no row.
			final String[] maxTime = new String[]{null};
			
			super.rawQuery(sql, selectionArgs, new Callback() {
				@Override
				public void callback(Cursor cursor) {
					if(cursor.moveToNext()) {
						maxTime[0] = cursor.getString(0);
					}
				}
			});
			return maxTime[0];
		}

}
