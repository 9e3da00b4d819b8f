/*
 * Maps meeting-minute reply comments to and from rows of the assemblycomment table, with lookups,
 * upserts and deletes keyed by comment id or by replyid. getContentValues builds the row to write
 * and getInfoImpl rebuilds an object from a cursor row, and both must agree with COLUMNS. Writes
 * update by id and insert when nothing matched, inside one transaction while holding the database
 * object's monitor. getCommentsAndUser joins the users table to add the name and avatar that plain
 * queries leave unset.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IAssemblyCommentProvider;
import com.cms.db.model.AssemblyCommentInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 会议纪要回复表CRUD操作
 *
 */
public class AssemblyCommentProviderImpl extends BaseProvider implements IAssemblyCommentProvider {
	/**
	 * Projection for plain queries; it names the same nine columns that getContentValues writes
	 * and getInfoImpl reads, so a new column must go in all three.
	 */
	private static final String[] COLUMNS = new String[] {
			"commentcontent", "commenttime", "id", "replyid",
			"userid", "updatetime", "isdel", "client", "attids" };

	/**
	 * Unchecked cast: an argument that is not an AssemblyCommentInfoImpl throws
	 * ClassCastException. The id is written too, so an insert after an unmatched update carries
	 * the id the update matched on.
	 */
	@Override
	protected <T> ContentValues getContentValues(T data) {
		ContentValues cv = new ContentValues();
		AssemblyCommentInfoImpl info = (AssemblyCommentInfoImpl) data;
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

	/**
	 * username and avatar stay unset here; only getCommentUserInfoImpl fills them, from a cursor
	 * over the users join.
	 */
	@Override
	protected AssemblyCommentInfoImpl getInfoImpl(Cursor cursor) {
		AssemblyCommentInfoImpl info = new AssemblyCommentInfoImpl();
		info.setCommentContent(cursor.getString("commentcontent"));
		info.setCommentTime(cursor.getString("commenttime"));
		info.setId(cursor.getInt("id"));
		info.setReplyId(cursor.getInt("replyid"));
		info.setUserId(cursor.getInt("userid"));
		info.setUpdateTime(cursor.getString("updatetime"));
		info.setIsDel(cursor.getInt("isdel"));
		info.setClient(cursor.getInt("client"));
		info.setAttids(cursor.getString("attids"));
		return info;
	}
	
	/**
	 * Needs a cursor that has username and avator columns, as getCommentsAndUser produces; it
	 * mutates and returns the object passed in.
	 */
	public AssemblyCommentInfoImpl getCommentUserInfoImpl(AssemblyCommentInfoImpl info, Cursor cursor) {
		info.setUserName(cursor.getString("username"));
		info.setAvatar(cursor.getString("avator"));
		return info;
	}

	public boolean existsRequestComment(int commentId) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(commentId) };
		return existsItem("assemblycomment", selection,
				selectionArgs);
	}

	/**
	 * Returns the update's affected-row count, or after an insert the insert result narrowed from
	 * long to int.
	 */
	public int updateRequestComment(AssemblyCommentInfoImpl info) {
		int ret = 0;
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(info.getId()) };
		SQLiteDatabase db = getDb();
		// Doing both steps in one transaction under this lock keeps another writer that locks the
		// same object from inserting the same id between the update and the insert.
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues cv = getContentValues(info);
				ret = updateWithTransaction(db, "assemblycomment", whereClause,
						whereArgs, cv);
				if (ret == 0) {
					ret = (int) insertWithTransaction(db,
							"assemblycomment", null, cv);
				}
				// Skipped if either write throws, so endTransaction then rolls back both steps.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return ret;
	}

	/**
	 * Returns how many items ended with a non-negative update or insert result; a null or empty
	 * collection returns 0 without opening a transaction.
	 */
	public int updateRequestComments(Collection<AssemblyCommentInfoImpl> commentInfos) {
		int ret = 0;
		if (commentInfos == null || commentInfos.size() == 0)
			return ret;
		String whereClause = String.format("%s=?", "id");
		// Reused across the loop; its one slot is overwritten with each item's id before that
		// item's update.
		String[] whereArgs = new String[1];
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				ret = 0;
				for (AssemblyCommentInfoImpl info : commentInfos) {
					ContentValues cv = getContentValues(info);
					whereArgs[0] = Integer.toString(info.getId());
					int r = updateWithTransaction(db, "assemblycomment",
							whereClause, whereArgs, cv);
					if (r == 0) {
						r = (int) insertWithTransaction(db,
								"assemblycomment", null, cv);
					}
					if (r >= 0)
						ret++;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return ret;
	}

	public AssemblyCommentInfoImpl getRequestCommentById(int commentId) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Integer.toString(commentId) };
		AssemblyCommentInfoImpl ret = null;
		ret = (AssemblyCommentInfoImpl) getSingleItem("assemblycomment",
				COLUMNS, selection, selectionArgs, null, null, null);
		return ret;
	}

	public DbResult<AssemblyCommentInfoImpl> getRequestComments(
			int requestId) {
		String selection = String.format("%s=?", "replyid");
		String[] selectionArgs = new String[] { Integer.toString(requestId) };
		String orderBy = String.format("%s DESC", "commenttime");
		return getDbResult("assemblycomment", COLUMNS,
				selection, selectionArgs, null, null, orderBy);
	}

	public int deleteRequestComment(int commentId) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(commentId) };
		return delete("assemblycomment", whereClause,
				whereArgs);
	}

	/**
	 * A call with exactly one int argument binds to deleteRequestComments(int), which deletes by
	 * replyid, not to this varargs overload; pass an int array to delete one comment by id.
	 */
	public int deleteRequestComments(int... commentIds) {
		String whereClause = null;
		String[] whereArgs = null;
		if (commentIds.length == 1) {
			whereClause = String.format("%s=?", "id");
			whereArgs = new String[] { Integer.toString(commentIds[0]) };
		} else if (commentIds.length > 1) {
			// Ids are inlined as integer literals rather than bound, so whereArgs stays null; ids
			// 3, 7 and 9 give the clause id IN (3,7,9).
			StringBuilder b = new StringBuilder(" IN (");
			for (int i = 0; i < commentIds.length; i++) {
				b.append(commentIds[i]);
				if (i < commentIds.length - 1) {
					b.append(",");
				}
			}
			b.append(")");
			whereClause = String.format("%s %s", "id", b.toString());
		}
		return delete("assemblycomment", whereClause,
				whereArgs);
	}
	
	public int deleteRequestComments(int requestId) {
		String whereClause = String.format("%s=?", "replyid");
		String[] whereArgs = new String[] { Integer.toString(requestId) };
		return delete("assemblycomment", whereClause,
				whereArgs);
	}

	public DbResult<AssemblyCommentInfoImpl> getCommentsAndUser(
			int agendaId) {
		// Positional arguments expand this to select r.*,u.username,u.avator from assemblycomment
		// r,users u where r.userid=u.uid and r.replyid=?; the inner join drops comments that have
		// no matching users row.
		String r = "select r.*,u.%3$s,u.%4$s from %1$s r,%2$s u where r.%5$s=u.%6$s and r.%7$s=? ";
		String sql = String.format(r, "assemblycomment", "users", "username", "avator", "userid", "uid", "replyid");
		String[] args = new String[] { Integer.toString(agendaId) };
		final DbResult<AssemblyCommentInfoImpl> result = new DbResult<AssemblyCommentInfoImpl>(
				0, 0);
		Callback cb = new Callback() {
			@Override
			public void callback(Cursor cursor) {
				// The count equals the joined row count; each row is read twice, comment columns
				// first and then the two user columns, and the cursor is closed even if reading
				// throws.
				try {
					result.setCount(cursor.getCount());
					while (cursor.moveToNext()) {
						AssemblyCommentInfoImpl info = getInfoImpl(cursor);
						info = getCommentUserInfoImpl(info, cursor);
						result.addItem(info);
					}
				} finally {
					close(cursor);
				}
			}
		};
		rawQuery(sql, args,cb);
		return result;
	}
	
	/**
	 * Maximum updatetime of the comments whose replyid is requestId, as stored text. With no
	 * such rows, max() yields NULL and null is returned.
	 */
	public String getCommentMaxTime(int requestId){
		String sql = "select max(updatetime) from assemblycomment where replyid=?";
		String[] selectionArgs = {Integer.toString(requestId)};
		// One-slot holder so the anonymous callback can pass the value out; it stays null when no
		// row is read.
		final String[] maxTime = new String[]{null};
		super.rawQuery(sql, selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()){
					maxTime[0] = cursor.getString(0);
				}
			}
		});
		return maxTime[0];
	}
}
