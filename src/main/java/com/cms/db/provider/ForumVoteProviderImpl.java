/*
 * Stores forum votes in the forumvote table and reads them back as ForumVoteInfoImpl objects.
 * getContentValues and getInfoImpl map between objects and rows. Votes are upserted and looked up
 * by voteid, and listed or timed by the threadid they belong to.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IForumVoteProvider;
import com.cms.db.model.ForumVoteInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ForumVoteProviderImpl extends BaseProvider implements IForumVoteProvider {

	/**
	 * Column list for getSingleItem queries; it names the columns that getContentValues writes and
	 * getInfoImpl reads.
	 */
	private static final String[] COLUMNS = { "createtime", "createuser", "enddate", "isover", "isvoted", "startdate", "threadid", "updatetime", "voteid",
			"votetitle", "votenums", "votetype","isshowrestart" };

	@Override
	protected <T> ContentValues getContentValues(T item) {
		ContentValues value = new ContentValues();
		ForumVoteInfoImpl t = (ForumVoteInfoImpl) item;
		value.put("createtime", t.getCreatetime());
		value.put("createuser", t.getCreateuser());
		value.put("enddate", t.getEnddate());
		value.put("isover", t.getIsOver());
		value.put("isvoted", t.getIsVoted());
		value.put("startdate", t.getStartdate());
		value.put("threadid", t.getThreadid());
		value.put("updatetime", t.getUpdatetime());
		value.put("voteid", t.getVoteid());
		value.put("votetitle", t.getVotetitle());
		value.put("votenums", t.getVotenums());
		value.put("votetype", t.getVotetype());
		// isshowrestart is accessed as a public field rather than through a getter.
		value.put("isshowrestart", t.isshowrestart);
		return value;
	}

	@Override
	protected ForumVoteInfoImpl getInfoImpl(Cursor cursor) {
		ForumVoteInfoImpl t = new ForumVoteInfoImpl();
		t.setCreatetime(cursor.getString("createtime"));
		t.setCreateuser(cursor.getInt("createuser"));
		t.setEnddate(cursor.getString("enddate"));
		t.setIsOver(cursor.getInt("isover"));
		t.setIsVoted(cursor.getInt("isvoted"));
		t.setStartdate(cursor.getString("startdate"));
		t.setThreadid(cursor.getInt("threadid"));
		t.setUpdatetime(cursor.getString("updatetime"));
		t.setVoteid(cursor.getInt("voteid"));
		t.setVotetitle(cursor.getString("votetitle"));
		t.setVotenums(cursor.getInt("votenums"));
		t.setVotetype(cursor.getInt("votetype"));
		t.isshowrestart = cursor.getInt("isshowrestart");
		return t;
	}

	/**
	 * Returns the single vote with this voteid, obtained through the inherited getSingleItem.
	 */
	@Override
	public ForumVoteInfoImpl getSocietyVoteByVoteId(int voteId) {
		String selection = "voteid=?";
		String[] selectionArgs = { Integer.toString(voteId) };
		return (ForumVoteInfoImpl) getSingleItem("forumvote", COLUMNS, selection, selectionArgs, null, null, null);
	}

	/**
	 * Upserts each vote keyed by voteid inside one transaction, all under a lock on the database
	 * object. A zero update result means the vote is new, so it is inserted. The method returns
	 * the number of votes whose update or insert did not report a negative result.
	 */
	@Override
	public int updateSocietyVote(Collection<ForumVoteInfoImpl> votes) {
		String whereClause = "voteid=?";
		String[] whereArgs = new String[1];

		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();

			int i = 0;
			try {
				for (final ForumVoteInfoImpl group : votes) {
					whereArgs[0] = Integer.toString(group.getVoteid());

					long j = updateWithTransaction(db, "forumvote", whereClause, whereArgs, group);
					if (j == 0) {
						j = insertWithTransaction(db, "forumvote", null, group);
					}

					if (j >= 0) {
						i++;
					}
				}

				// Reached only when every vote was processed without an exception, so
				// endTransaction commits the batch only in that case.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			return i;
		}
	}

	/**
	 * Returns the latest updatetime of the votes on one thread, or an empty string when the thread
	 * has no vote rows.
	 */
	@Override
	public String getMaxTime(int threadId) {
		final String[] time = { "" };
		String sql = String.format("select %s from %s where %s = %s order by %s desc limit 0,1", "updatetime", "forumvote", "threadid", threadId,
				"updatetime");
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

	/**
	 * Collects every vote of one thread in table order. The query selects all columns, and
	 * getInfoImpl picks the columns it needs by name.
	 */
	@Override
	public ArrayList<ForumVoteInfoImpl> getSocietyVoteByThreadId(int threadId) {
		String sb = String.format("select * from %s where %s = %s", "forumvote", "threadid", threadId);
		// The DbResult serves only to accumulate the rows that the callback reads, and its list is
		// returned afterwards.
		final DbResult<ForumVoteInfoImpl> res = new DbResult<ForumVoteInfoImpl>(0, 0);
		rawQuery(sb, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				while (cursor.moveToNext()) {
					ForumVoteInfoImpl commentInfo = getInfoImpl(cursor);
					res.addItem(commentInfo);
				}
			}
		});
		return (ArrayList<ForumVoteInfoImpl>) res.getList();
	}
}
