/*
 * Persists vote headers in corptogether_vote, converting TogetherVoteInfoImpl objects to and from
 * rows through the getContentValues and getInfoImpl overrides used by BaseProvider's helpers.
 * Lookups go by voteid or by threadid, and getMaxTime returns the largest updatetime stored for a
 * thread. The batch write updates each vote by voteid and falls back to an insert, all inside one
 * transaction while holding a lock on the shared database object.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ITogetherVoteProvider;
import com.cms.db.model.TogetherVoteInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class TogetherVoteProviderImpl extends BaseProvider implements ITogetherVoteProvider {
	/**
	 * Projection for getSocietyVoteByVoteId; the thread query uses select * instead, which also
	 * maps correctly because getInfoImpl looks columns up by name.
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
		"isshowrestart",

	};

	@Override
	protected <T> ContentValues getContentValues(T info) {
		ContentValues values = new ContentValues();
		TogetherVoteInfoImpl voteInfo = (TogetherVoteInfoImpl)info;

		values.put("createtime", voteInfo.getCreatetime());
		values.put("createuser", voteInfo.getCreateuser());
		values.put("enddate", voteInfo.getEnddate());
		values.put("isover", voteInfo.getIsOver());
		values.put("isvoted", voteInfo.getIsVoted());
		values.put("startdate", voteInfo.getStartdate());
		values.put("threadid", voteInfo.getThreadid());
		values.put("updatetime", voteInfo.getUpdatetime());
		values.put("voteid", voteInfo.getVoteid());
		values.put("votetitle", voteInfo.getVotetitle());
		values.put("votenums", voteInfo.getVotenums());
		values.put("votetype", voteInfo.getVotetype());
		// isshowrestart is written and read as a public field rather than through accessors.
		values.put("isshowrestart", voteInfo.isshowrestart);
		return values;
	}

	@Override
	protected TogetherVoteInfoImpl getInfoImpl(Cursor cursor) {
		TogetherVoteInfoImpl voteInfo = new TogetherVoteInfoImpl();
		voteInfo.setCreatetime(cursor.getString("createtime"));
		voteInfo.setCreateuser(cursor.getInt("createuser"));
		voteInfo.setEnddate(cursor.getString("enddate"));
		voteInfo.setIsOver(cursor.getInt("isover"));
		voteInfo.setIsVoted(cursor.getInt("isvoted"));
		voteInfo.setStartdate(cursor.getString("startdate"));
		voteInfo.setThreadid(cursor.getInt("threadid"));
		voteInfo.setUpdatetime(cursor.getString("updatetime"));
		voteInfo.setVoteid(cursor.getInt("voteid"));
		voteInfo.setVotetitle(cursor.getString("votetitle"));
		voteInfo.setVotenums(cursor.getInt("votenums"));
		voteInfo.setVotetype(cursor.getInt("votetype"));
		voteInfo.isshowrestart = cursor.getInt("isshowrestart");
		return voteInfo;
	}

	@Override
	public TogetherVoteInfoImpl getSocietyVoteByVoteId(int voteId) {
		 String selection = "voteid"+"=?";
		 String[] selectionArgs = {
				 Integer.toString(voteId)
		};
		 // The id is bound as a selection argument, so it is never spliced into the SQL text.
		 return (TogetherVoteInfoImpl) getSingleItem("corptogether_vote", COLUMNS, selection, selectionArgs, null, null, null);
	}

	@Override
	public int updateSocietyVote(Collection<TogetherVoteInfoImpl> infoList) {
		String whereClause = "voteid"+"=?";
		String[] whereArgs = new String[1];
		int count = 0;
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (TogetherVoteInfoImpl info : infoList) {
					// whereArgs is reused for every item; only its single slot changes on each
					// pass.
					whereArgs[0] = Integer.toString(info.getVoteid());
					long num = updateWithTransaction(db, "corptogether_vote", 
							whereClause, whereArgs, info);
					// Zero updated rows means the voteid is not stored yet, so the vote is
					// inserted; a non-negative result from either call is counted.
					if (num==0) {
						num = insertWithTransaction(db, "corptogether_vote", null, info);
					}
					if (num >=0) {
						++count;
					}
				}
				// Marks the batch for commit; an exception before this line makes endTransaction
				// roll back every change.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return count;
	}

	@Override
	public String getMaxTime(int threadid) {
		// One-element array so the anonymous callback can assign the result; it stays "" when the
		// thread has no votes.
		final String[] time = {""};
		 // For threadid 12 this builds "select updatetime from corptogether_vote where threadid =
		 // 12 order by updatetime desc limit 0,1", the single largest stored updatetime; text
		 // values compare lexically.
		 String sql = String.format("select %s from %s where %s = %s" +
			 		" order by %s desc limit 0,1", 
			 		"updatetime","corptogether_vote",
					"threadid", threadid,
					"updatetime");
		rawQuery(sql, null,new Callback() {
			@Override
			public void callback(Cursor cursor) {
				// Takes only the first row and breaks, matching the one-row limit of the query.
				while (cursor.moveToNext()) {
					time[0] = cursor.getString(0);
					break;
				} 
			}
		});
		return time[0];
	}

	@Override
	public ArrayList<TogetherVoteInfoImpl> getSocietyVoteByThreadId(int threadid){
		// threadid is formatted in as an integer, so no selection arguments are passed.
		String sql = String.format("select * from %s where %s = %s" , 
				"corptogether_vote","threadid", threadid);
				
		final DbResult<TogetherVoteInfoImpl> res = new DbResult<TogetherVoteInfoImpl>(0, 0);
		
		rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				// Each row of the thread becomes one vote object, in whatever order the database
				// returns since no ORDER BY is given.
				while(cursor.moveToNext()) {
					TogetherVoteInfoImpl commentInfo = getInfoImpl(cursor);
					res.addItem(commentInfo);
				}
			}
		});

		return (ArrayList<TogetherVoteInfoImpl>) res.getList();
	}
}
