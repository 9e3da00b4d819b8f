/*
 * Stores and reads vote options in the corptogether_voteitem table, mapping each
 * TogetherVoteItemInfoImpl to and from a row through the two overrides that BaseProvider's helpers
 * call. Reads group options by voteid, the batch write updates by itemid and inserts when nothing
 * was updated, and deletion removes all options of one vote. Multi-row work locks the shared
 * database object so it does not interleave with other code synchronizing on it.
 */
package com.cms.db.provider;

import android.content.ContentValues;
import android.util.SparseArray;

import com.cms.db.BaseProvider;
import com.cms.db.ITogetherVoteItemProvider;
import com.cms.db.model.TogetherVoteItemInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class TogetherVoteItemProviderImpl extends BaseProvider implements ITogetherVoteItemProvider {
	/**
	 * Projection for the grouped query; getInfoImpl reads columns by name, so their order here
	 * does not affect mapping.
	 */
	private static final String[] COLUMNS = {
	        "itemid",
            "itemtitle",
            "nums",
            "voteid",

	};
	@Override
	protected <T> ContentValues getContentValues(T info) {
		ContentValues values = new ContentValues();
		// The cast throws ClassCastException if any other type is passed in.
		TogetherVoteItemInfoImpl voteInfo = (TogetherVoteItemInfoImpl)info;
		values.put("voteid", voteInfo.getVoteid());
		values.put("itemtitle", voteInfo.getItemtitle());
		values.put("nums", voteInfo.getNums());
		values.put("itemid", voteInfo.getItemid());
		return values;
	}

	@Override
	protected TogetherVoteItemInfoImpl getInfoImpl(Cursor cursor) {
		TogetherVoteItemInfoImpl voteInfo = new TogetherVoteItemInfoImpl();
		voteInfo.setVoteid(cursor.getInt("voteid"));
		voteInfo.setItemtitle(cursor.getString("itemtitle"));
		voteInfo.setNums(cursor.getInt("nums"));
		voteInfo.setItemid(cursor.getInt("itemid"));
		return voteInfo;
	}

	@Override
	public SparseArray<ArrayList<TogetherVoteItemInfoImpl>> getSocietyVoteItemById(String voteId) {
		// voteId is spliced into the IN list as text, so it may hold several ids: "3,7" gives
		// "voteid in (3,7)".
		String selection = String.format("%s in (%s)", 
		        "voteid", voteId);
		 String order = String.format("%s", "itemid");

		 SparseArray<ArrayList<TogetherVoteItemInfoImpl>> voteList 
		 = new SparseArray<ArrayList<TogetherVoteItemInfoImpl>>();
			
		 SQLiteDatabase db = getDb();
			synchronized (db) {
				Cursor cursor = null;
				try {
					// The first argument asks for DISTINCT rows, so fully identical rows come back
					// once; rows arrive sorted by itemid.
					cursor = db.query(true, "corptogether_voteitem", 
							COLUMNS, selection, null, null, null, order, null);
					while (cursor.moveToNext()) {
						TogetherVoteItemInfoImpl voteInfo = getInfoImpl(cursor);
						// Rows are bucketed by voteid, and because the cursor is sorted by itemid
						// each bucket keeps itemid order. For rows (item 1, vote 7), (item 2, vote
						// 3), (item 4, vote 7) the result is 7 -> [1, 4] and 3 -> [2]. No match
						// yields an empty array, not null.
						ArrayList<TogetherVoteItemInfoImpl> voteInfoList = voteList.get(voteInfo.getVoteid());
						if (voteInfoList==null) {
							voteInfoList = new ArrayList<TogetherVoteItemInfoImpl>();
							voteInfoList.add(voteInfo);
							voteList.put(voteInfo.getVoteid(), voteInfoList);
						}
						else {
							voteInfoList.add(voteInfo);
						}
					}
				} finally {
					close(cursor);
				}
			}
		return voteList;
	}

	@Override
	public int updateSocietyVoteItem(Collection<TogetherVoteItemInfoImpl> infoList) {
		String whereClause = String.format("%s = ? ", "itemid");
		String[] whereArgs = new String[1];
		int count = 0;
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (TogetherVoteItemInfoImpl info : infoList) {
					whereArgs[0] = Integer.toString(info.getItemid());
					// Upsert: zero from the update means no row had this itemid, so the option is
					// inserted instead; any non-negative result is counted.
					long num = updateWithTransaction(db, "corptogether_voteitem", 
							whereClause, whereArgs, info);
					if (num==0) {
						num = insertWithTransaction(db, "corptogether_voteitem", null, info);
					}
					if (num >=0) {
						++count;
					}
				}
				// All updates and inserts commit together; if any call throws first,
				// endTransaction rolls back the whole batch.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return count;
	}

	@Override
	public int deleteSocietyVoteItems(int voteid) {
		String whereClause = String.format("%s=?", "voteid");
		String[] whereArgs = new String[1];
		whereArgs[0] = Integer.toString(voteid);
		return delete("corptogether_voteitem", whereClause, whereArgs);
	}

}
