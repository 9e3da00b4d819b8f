/*
 * Stores society votes in the "societyvote" table, mapped to SocietyVoteInfoImpl by
 * getContentValues and getInfoImpl. Votes are looked up singly by voteid or all together by
 * threadid, and written as a batch upsert keyed by voteid inside one transaction under the
 * database lock. getMaxTime reports the newest updatetime stored for a thread. The two thread
 * queries use rawQuery with a Callback that consumes the cursor, passing results out through final
 * holders.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISocietyVoteProvider;
import com.cms.db.model.SocietyVoteInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SocietyVoteProviderImpl extends BaseProvider implements ISocietyVoteProvider {

	/**
	 * Used only by getSocietyVoteByVoteId; the raw queries below choose their own columns.
	 */
	private static final String[] COLUMNS = new String[] { "createtime", "createuser", "enddate", "isover", "isvoted",
			"startdate", "threadid", "updatetime", "voteid", "votetitle", "votenums", "votetype" };

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		// Any other type throws ClassCastException at this cast.
		SocietyVoteInfoImpl tt = (SocietyVoteInfoImpl) t;
		values.put("createtime", tt.getCreatetime());
		values.put("createuser", tt.getCreateuser());
		values.put("enddate", tt.getEnddate());
		values.put("isover", tt.getIsOver());
		values.put("isvoted", tt.getIsVoted());
		values.put("startdate", tt.getStartdate());
		values.put("threadid", tt.getThreadid());
		values.put("updatetime", tt.getUpdatetime());
		values.put("voteid", tt.getVoteid());
		values.put("votetitle", tt.getVotetitle());
		values.put("votenums", tt.getVotenums());
		values.put("votetype", tt.getVotetype());
		return values;
	}

	@Override
	protected SocietyVoteInfoImpl getInfoImpl(Cursor cursor) {
		SocietyVoteInfoImpl t = new SocietyVoteInfoImpl();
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
		return t;
	}

	@Override
	public SocietyVoteInfoImpl getSocietyVoteByVoteId(int voteId) {
		String selection = "voteid=?";
		String[] selectionArgs = { Integer.toString(voteId) };
		return (SocietyVoteInfoImpl) getSingleItem("societyvote",
				COLUMNS, selection, selectionArgs, null,
				null, null);
	}

	@Override
	public int updateSocietyVote(Collection<SocietyVoteInfoImpl> votes) {
		// Batch writes use the same voteid key as getSocietyVoteByVoteId, so a vote sent again
		// replaces its earlier row.
		String selection = "voteid=?";
		final String selectionArgs[] = new String[1];

		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();

			int result = 0;
			try {
				for (SocietyVoteInfoImpl group : votes) {
					// The shared argument array is refilled for each vote before its update.
					selectionArgs[0] = Integer.toString(group.getVoteid());

					long id = updateWithTransaction(db, "societyvote", selection,
							selectionArgs, group);
					// A zero update result is taken as no existing row, so the vote is inserted;
					// only non-negative ids are counted.
					if (id == 0) {
						id = insertWithTransaction(db, "societyvote", null, group);
					}
					if (id >= 0) {

						result++;
					}
				}
				// Success is marked before returning so the finally block commits.
				db.setTransactionSuccessful();
				return result;
			} finally {
				db.endTransaction();
			}
		}

	}

	@Override
	public String getMaxTime(int threadId) {
		// A one-element array lets the anonymous Callback assign the result; the empty string is
		// returned when no row sets it.
		final String[] time = {""};
        String maxTime = "updatetime";
        // threadId is formatted into the SQL; limit 0,1 keeps at most the newest row, so threadId
        // 12 selects the latest updatetime of thread 12.
        final String sql = String.format(
                "select %s from %s where %s = %s order by %s desc limit 0,1",
                maxTime, "societyvote", "threadid", threadId, maxTime);
        rawQuery(sql, null, new Callback(){
            @Override
            public void callback(Cursor cursor) {
                // Only the first row is read, then the loop breaks.
                while (cursor.moveToNext()) {
                    time[0] = cursor.getString(0);
                    break;
                }
            }
        });
        return time[0];
	}

	@Override
	public ArrayList<SocietyVoteInfoImpl> getSocietyVoteByThreadId(
    		int threadId) {
		final StringBuilder sb = new StringBuilder();
		// select * brings back every column by name, which getInfoImpl needs.
		sb.append(String.format("select * from %s where %s = %s",
        		"societyvote", "threadid", threadId));
		// The DbResult serves only as a collector that the callback fills.
		final DbResult<SocietyVoteInfoImpl> res = new DbResult<SocietyVoteInfoImpl>(
                0, 0);
		rawQuery(sb.toString(), null, new Callback() {

            @Override
            public void callback(Cursor cursor) {
            	
                while (cursor.moveToNext()) {
                	SocietyVoteInfoImpl commentInfo = getInfoImpl(cursor);
                    res.addItem(commentInfo);
                }
            }
        });
        return (ArrayList<SocietyVoteInfoImpl>) res.getList();
	}
}
