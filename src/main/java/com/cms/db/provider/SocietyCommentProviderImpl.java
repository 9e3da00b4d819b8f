/*
 * Maps SocietyComment rows to SocietyCommentInfoImpl objects and back, offering lookup by comment
 * id, single and batch upserts, deletion by one or more ids, the earliest and latest updatetime,
 * and the list of a post's comments with each author's name and avatar. getInfoImpl and
 * getContentValues cover the same nine columns, and the post listing adds username and avator from
 * users. Batch writes lock the shared database object and run in one transaction.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISocietyCommentProvider;
import com.cms.db.model.SocietyCommentInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SocietyCommentProviderImpl extends BaseProvider implements
		ISocietyCommentProvider {

	/**
	 * Projection used by getSocietyCommentInfoById; it matches the columns read in getInfoImpl and
	 * written in getContentValues.
	 */
	private static final String[] COLUMNS = { "attachmentids", "client",
			"commentid", "contents", "createtime", "isdel", "postid",
			"updatetime", "userid" };

	@Override
	protected <T> ContentValues getContentValues(T info) {
		ContentValues values = new ContentValues();
		// The generic argument must be a SocietyCommentInfoImpl or this cast throws
		// ClassCastException.
		SocietyCommentInfoImpl t = (SocietyCommentInfoImpl) info;
		values.put("attachmentids", t.getAttachmentids());
		values.put("client", t.getClient());
		values.put("commentid", t.getCommentid());
		values.put("contents", t.getContents());
		values.put("createtime", t.getCreatetime());
		values.put("isdel", t.getIsdel());
		values.put("postid", t.getPostid());
		values.put("updatetime", t.getUpdatetime());
		values.put("userid", t.getUserid());
		return values;
	}

	@Override
	protected SocietyCommentInfoImpl getInfoImpl(Cursor cursor) {
		SocietyCommentInfoImpl t = new SocietyCommentInfoImpl();
		t.setAttachmentids(cursor.getString("attachmentids"));
		t.setClient(cursor.getInt("client"));
		t.setCommentid(cursor.getInt("commentid"));
		t.setContents(cursor.getString("contents"));
		t.setCreatetime(cursor.getString("createtime"));
		t.setIsdel(cursor.getInt("isdel"));
		t.setPostid(cursor.getInt("postid"));
		t.setUpdatetime(cursor.getString("updatetime"));
		t.setUserid(cursor.getInt("userid"));
		return t;
	}
	
	// Fills in the user columns joined from the users table
	private SocietyCommentInfoImpl getUserName(SocietyCommentInfoImpl t, Cursor cursor){
		t.setUserName(cursor.getString("username"));
		t.setAvator(cursor.getString("avator"));
		return t;
	}

	@Override
	public SocietyCommentInfoImpl getSocietyCommentInfoById(int id) {
		String selection = "commentid" + "=?";
		String[] selectionArgs = { Integer.toString(id) };
		return (SocietyCommentInfoImpl) getSingleItem("SocietyComment", COLUMNS, selection,
				selectionArgs, null, null, null);
	}

	// Updates each comment, inserting it when no row matched
	@Override
	public int updateSocietyComments(
			final Collection<SocietyCommentInfoImpl> societycomments) {
		// Comments match on commentid alone; the info object itself, not ContentValues, is handed
		// to the update and insert helpers.
		String wherestr = "commentid" + "=?";
		String[] whereArgs = { "" };
		SQLiteDatabase db = getDb();
		synchronized (db) {
			// result lives inside the lock and is returned from within it, so the lock is released
			// on return.
			int result = 0;
			db.beginTransaction();
			try {
				// The collection must not be null: iterating it would throw inside the try, and
				// the finally still ends the transaction without committing.
				for (SocietyCommentInfoImpl n : societycomments) {
					whereArgs[0] = Integer.toString(n.getCommentid());
					long ret = updateWithTransaction(db,
							"SocietyComment", wherestr, whereArgs, n);
					// No row updated means the comment is new, so it is inserted; a negative
					// result is not counted.
					if (ret == 0) {
						ret = insertWithTransaction(db,
								"SocietyComment", null, n);
					}
					if (ret >= 0) {
						result += 1;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return result;
		}
	}

	@Override
	public int updateSocietyComment(SocietyCommentInfoImpl societycomment) {
		// A plain update with no insert fallback; its count is returned, so 0 means no row had
		// this commentid.
		String wherestr = "commentid" + "=?";
		String[] whereArgs = { Integer
				.toString(societycomment.getCommentid()) };
		return update("SocietyComment", wherestr, whereArgs,
				societycomment);
	}

	@Override
	public int deleteForumComments(int... id) {
		StringBuilder whereClause = new StringBuilder();
		// One id gives "commentid=5"; several give "commentid IN (5,7)". With no ids nothing is
		// deleted.
		if (id.length == 0) {
			return 0;
		}
		if (id.length == 1) {
			whereClause.append("commentid").append("=")
					.append(id[0]);
		} else if (id.length > 1) {
			whereClause.append("commentid");
			whereClause.append(" IN (").append(Util.arrayJoin(",", id))
					.append(")");
		}
		// The clause holds only ints, so no selection arguments are passed.
		return delete("SocietyComment", whereClause.toString(), null);
	}

	@Override
	public String getMaxTime() {
		// A one-element array lets the anonymous callback write the value; it stays "" when the
		// table is empty.
		final String[] time = { "" };
		// Selects updatetime ordered descending and keeps only the first row, the largest stored
		// value.
		String sql = String.format("select %s from %s order by %s desc limit 0,1", "updatetime", "SocietyComment", "updatetime");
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
		final String[] time = { "" };
		// Same query ascending, yielding the smallest stored updatetime.
		String sql = String.format("select %s from %s order by %s asc limit 0,1", "updatetime", "SocietyComment", "updatetime");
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
	public List<SocietyCommentInfoImpl> getAllSocietyComments(int postId) {
		StringBuffer sb = new StringBuffer();
		// The comma join drops comments whose userid has no users row, isdel != 1 hides deleted
		// comments, and rows come back by updatetime ascending.
		sb.append("select a.*,b.").append("username").append(",b.")
				.append("avator").append(" from ")
				.append("SocietyComment").append(" a,")
				.append("users").append(" b ")
				.append(" where a.").append("userid")
				.append("=").append(" b.").append("uid").append(" and a.")
				.append("postid").append("=?")
				.append(" and a.isdel != 1")
				.append(" order by ").append("updatetime")
				.append(" asc ");
		DbResult<SocietyCommentInfoImpl> res = new DbResult<SocietyCommentInfoImpl>(0, 0);
		String[] args = {Integer.toString(postId)};
		rawQuery(sb.toString(), args, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				// Each row is mapped by getInfoImpl and then given the joined user name and
				// avatar.
				while (cursor.moveToNext()) {
					SocietyCommentInfoImpl commentInfo = getInfoImpl(cursor);
					commentInfo = getUserName(commentInfo, cursor);
					res.addItem(commentInfo);
				}

			}
		});
		return res.getList();
	}

}
