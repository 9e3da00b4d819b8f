/*
 * Converts vote records between CorporateServiceVoteInfoImpl objects and rows of the
 * corporateservice_vote table, and offers a lookup by vote id, a list by thread id, the newest
 * updatetime of a thread, and a batch upsert keyed by voteid. getContentValues and getInfoImpl are
 * the two conversion hooks: the inherited helpers and the raw-query callbacks in this class use
 * them, so their column names must match COLUMNS and the table. The batch write holds the database
 * object's monitor and runs inside one transaction.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorporateServiceVoteProvider;
import com.cms.db.model.CorporateServiceVoteInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorporateServiceVoteProviderImpl extends BaseProvider implements
		ICorporateServiceVoteProvider {

	// @formatter:off
	private static final String[] COLUMNS = { 
		"createtime","createuser","enddate",
		"isover","isvoted","startdate","threadid",
		"updatetime","voteid","votetitle",
		"votenums","votetype","isshowrestart"};
	// @formatter:on

	@Override
	protected <T> ContentValues getContentValues(T item) {
		ContentValues values = new ContentValues();
		// The unchecked cast means that any item that is not a CorporateServiceVoteInfoImpl fails
		// here with a ClassCastException.
		CorporateServiceVoteInfoImpl societyVoteInfo = (CorporateServiceVoteInfoImpl) item;
		values.put("createtime", societyVoteInfo.getCreatetime());
		values.put("createuser", societyVoteInfo.getCreateuser());
		values.put("enddate", societyVoteInfo.getEnddate());
		values.put("isover", societyVoteInfo.getIsOver());
		values.put("isvoted", societyVoteInfo.getIsVoted());
		values.put("startdate", societyVoteInfo.getStartdate());
		values.put("threadid", societyVoteInfo.getThreadid());
		values.put("updatetime", societyVoteInfo.getUpdatetime());
		values.put("voteid", societyVoteInfo.getVoteid());
		values.put("votetitle", societyVoteInfo.getVotetitle());
		values.put("votenums", societyVoteInfo.getVotenums());
		values.put("votetype", societyVoteInfo.getVotetype());
		// isshowrestart is read from the public field directly, not through a getter, and
		// getInfoImpl writes it back the same way.
		values.put("isshowrestart", societyVoteInfo.isshowrestart);
		return values;
	}

	@Override
	protected CorporateServiceVoteInfoImpl getInfoImpl(Cursor cursor) {
		// getColumnIndex returns -1 for a column that is not in the cursor, so every cursor passed
		// here must carry all thirteen columns; the select * in getSocietyVoteByThreadId gets them
		// from the table itself.
		CorporateServiceVoteInfoImpl vote = new CorporateServiceVoteInfoImpl();
		vote.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
		vote.setCreateuser(cursor.getInt(cursor.getColumnIndex("createuser")));
		vote.setEnddate(cursor.getString(cursor.getColumnIndex("enddate")));
		vote.setIsOver(cursor.getInt(cursor.getColumnIndex("isover")));
		vote.setIsVoted(cursor.getInt(cursor.getColumnIndex("isvoted")));
		vote.setStartdate(cursor.getString(cursor.getColumnIndex("startdate")));
		vote.setThreadid(cursor.getInt(cursor.getColumnIndex("threadid")));
		vote.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
		vote.setVoteid(cursor.getInt(cursor.getColumnIndex("voteid")));
		vote.setVotetitle(cursor.getString(cursor.getColumnIndex("votetitle")));
		vote.setVotenums(cursor.getInt(cursor.getColumnIndex("votenums")));
		vote.setVotetype(cursor.getInt(cursor.getColumnIndex("votetype")));
		vote.isshowrestart = cursor.getInt(cursor.getColumnIndex("isshowrestart"));
		return vote;
	}

	public CorporateServiceVoteInfoImpl getSocietyVoteByVoteId(int voteid) {
		String selection = "voteid=?";
		// The vote id is bound as a parameter and is not spliced into the SQL text.
		String[] selectionArgs = new String[] { Integer.toString(voteid) };
		return getSingleItem("corporateservice_vote", COLUMNS, selection,
				selectionArgs, null, null, null);
	}

	public int updateSocietyVote(
			Collection<CorporateServiceVoteInfoImpl> detailinfo) {
		// count tallies entities whose final update or insert result is non-negative; with two
		// existing votes and one new one, all succeeding, it returns 3.
		int count = 0;
		String whereClause = "voteid=?";
		String[] whereArgs = new String[1];
		SQLiteDatabase db = getDb();
		// Locking the shared database object serializes this transaction against any other code
		// that synchronizes on the same instance.
		synchronized (db) {
			db.beginTransaction();
			try {
				for (CorporateServiceVoteInfoImpl module : detailinfo) {
					// The single whereArgs array is reused and refilled on each pass before the
					// update.
					whereArgs[0] = Integer.toString(module.getVoteid());
					long rowId = updateWithTransaction(db, "corporateservice_vote",
							whereClause, whereArgs, module);
					// An update that touches no row means the voteid is not stored yet, so the
					// vote is inserted instead.
					if (rowId == 0)
						rowId = insertWithTransaction(db, "corporateservice_vote",
								null, module);

					if (rowId >= 0)
						count++;
				}
				// Success is marked only after the whole loop, so an exception mid-batch leaves it
				// unmarked and endTransaction rolls back every row written so far.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return count;
	}

	public String getMaxTime(int threadid) {
		// A one-element array lets the anonymous callback hand back its result, because captured
		// locals must be effectively final; it stays "" when the thread has no rows.
		final String[] updatetime = new String[] { "" };

		// threadid is formatted into the SQL as a decimal literal, e.g. 7 gives "select updatetime
		// from corporateservice_vote where threadid = 7 order by updatetime desc limit 0,1", which
		// takes at most one row starting at offset 0.
		String sql = String.format(
				"select %s from %s where %s = %s order by %s desc limit 0,1",
				"updatetime", "corporateservice_vote", "threadid", threadid, "updatetime");
		rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				// On a fresh cursor the first moveToNext lands on the first row, and it returns
				// false when the query matched nothing.
				if (cursor.moveToNext()) {
					updatetime[0] = cursor.getString(0);
				}
			}
		});

		return updatetime[0];
	}

	public ArrayList<CorporateServiceVoteInfoImpl> getSocietyVoteByThreadId(
			int threadid) {
		String sql = String.format("select * from %s where %s = %s",
				"corporateservice_vote", "threadid", threadid);
		// Rows are added one by one through getInfoImpl, so the list keeps the order in which the
		// cursor returned them.
		final DbResult<CorporateServiceVoteInfoImpl> res = new DbResult<CorporateServiceVoteInfoImpl>(
				0, 0);
		rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				while (cursor.moveToNext()) {
					CorporateServiceVoteInfoImpl votetype = getInfoImpl(cursor);
					res.addItem(votetype);
				}
			}
		});
		// The cast succeeds only if getList returns an ArrayList.
		return (ArrayList<CorporateServiceVoteInfoImpl>) res.getList();
	}

}
