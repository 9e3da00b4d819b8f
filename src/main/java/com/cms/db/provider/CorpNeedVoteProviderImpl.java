/*
 * Converts vote rows of the corpneed_vote table to and from CorpNeedVoteInfoImpl through the two
 * mapping hooks. It looks up one vote by id and lists all votes of a thread. It also reports the
 * newest updatetime in a thread and update-or-inserts a collection of votes in one transaction.
 * The raw-query methods pass an anonymous Callback to rawQuery and collect rows into locals that
 * the callback can reach.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorpNeedVoteProvider;
import com.cms.db.model.CorpNeedVoteInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorpNeedVoteProviderImpl extends BaseProvider implements
		ICorpNeedVoteProvider {

	/**
	 * getSocietyVoteByVoteId selects these columns. getSocietyVoteByThreadId uses select *
	 * instead, and getInfoImpl reads columns by name, so any extra columns are ignored.
	 */
	private static final String[] COLUMNS = {
			"createtime",
			"createuser",
			"enddate",
			"isover",

			"isvoted",
			"startdate",

			"threadid",
			"updatetime",
			"voteid",

			"votetitle",
			"votenums",

			"votetype",
			"isshowrestart" 
			};

	@Override
	protected <T> ContentValues getContentValues(T item) {
		ContentValues cv = new ContentValues();
		CorpNeedVoteInfoImpl impl = (CorpNeedVoteInfoImpl) item;

		cv.put("createtime", impl.getCreatetime());
		cv.put("createuser", impl.getCreateuser());
		cv.put("enddate", impl.getEnddate());
		cv.put("isover", impl.getIsOver());
		cv.put("isvoted", impl.getIsVoted());
		cv.put("startdate", impl.getStartdate());
		cv.put("threadid", impl.getThreadid());
		cv.put("updatetime", impl.getUpdatetime());
		cv.put("voteid", impl.getVoteid());
		cv.put("votetitle", impl.getVotetitle());
		cv.put("votenums", impl.getVotenums());
		cv.put("votetype", impl.getVotetype());
		// isshowrestart is read and written as a public field rather than through an accessor.
		cv.put("isshowrestart", impl.isshowrestart);
		return cv;
	}

	@Override
	protected CorpNeedVoteInfoImpl getInfoImpl(Cursor cursor) {

		CorpNeedVoteInfoImpl impl = new CorpNeedVoteInfoImpl();

		impl.setCreatetime(cursor.getString("createtime"));
		impl.setCreateuser(cursor.getInt("createuser"));
		impl.setEnddate(cursor.getString("enddate"));
		impl.setIsOver(cursor.getInt("isover"));
		impl.setIsVoted(cursor.getInt("isvoted"));
		impl.setStartdate(cursor.getString("startdate"));
		impl.setThreadid(cursor.getInt("threadid"));
		impl.setUpdatetime(cursor.getString("updatetime"));
		impl.setVoteid(cursor.getInt("voteid"));
		impl.setVotetitle(cursor.getString("votetitle"));
		impl.setVotenums(cursor.getInt("votenums"));
		impl.setVotetype(cursor.getInt("votetype"));
		impl.isshowrestart = cursor.getInt("isshowrestart");
		return impl;
	}

	public CorpNeedVoteInfoImpl getSocietyVoteByVoteId(int id) {
		String selection = "voteid=?";
		String[] selectionArgs = { Integer.toString(id) };

		// Returns whatever single row getSingleItem finds for the vote id, cast to the vote type.
		return (CorpNeedVoteInfoImpl) getSingleItem("corpneed_vote", COLUMNS, selection,
				selectionArgs, null, null, null);
	}

	/**
	 * The same update-then-insert batch as the item provider, keyed on voteid. The return value
	 * counts the votes whose write result was not negative.
	 */
	public int updateSocietyVote(Collection<CorpNeedVoteInfoImpl> list) {

		String where = "voteid=?";
		String[] whereArgs = new String[1];

		SQLiteDatabase db = getDb();
		synchronized (db) {
			long ret;
			db.beginTransaction();
			int count = 0;
			try {
				for (CorpNeedVoteInfoImpl del : list) {
					whereArgs[0] = Integer.toString(del.getVoteid());

					ret = updateWithTransaction(db, "corpneed_vote", where,
							whereArgs, del);

					// Zero updated rows means the vote is new locally, so it is inserted.
					if (ret == 0) {
						ret = insertWithTransaction(db, "corpneed_vote", null, del);
					}

					if (ret >= 0)
						++count;
				}

				// If an exception stops the loop, this is skipped and endTransaction rolls back
				// the whole batch.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			return count;
		}

	}

	/**
	 * Sorting descending with limit 0,1 keeps only the top updatetime for the thread. The integer
	 * threadid is formatted straight into the SQL. If the thread has no votes, the initial "" is
	 * returned.
	 */
	public String getMaxTime(int threadid) {
		// A one-element array lets the anonymous Callback store the result, because captured
		// locals must be effectively final.
		final String[] time = { "" };

		String sql = String
				.format("select %s from %s where %s = %s order by %s desc limit 0,1",
						"updatetime",
						"corpneed_vote",
						"threadid", threadid,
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

	public ArrayList<CorpNeedVoteInfoImpl> getSocietyVoteByThreadId(int id) {
		// Every vote row of the thread is returned, in whatever order the database yields it,
		// since there is no order by clause.
		String sql = String.format("select * from %s where %s = %s",
				"corpneed_vote", "threadid", id);

		final DbResult<CorpNeedVoteInfoImpl> res = new DbResult<CorpNeedVoteInfoImpl>(
				0, 0);

		rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				// Each row is mapped through getInfoImpl and accumulated in res, which the method
				// reads after rawQuery returns.
				while (cursor.moveToNext()) {
					CorpNeedVoteInfoImpl commentInfo = getInfoImpl(cursor);
					res.addItem(commentInfo);
				}
			}
		});
		return (ArrayList<CorpNeedVoteInfoImpl>) res.getList();
	}


}
