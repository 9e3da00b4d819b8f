/*
 * Stores the options of society votes in the "societyvoteitem" table. getInfoImpl and
 * getContentValues map rows to SocietyVoteItemInfoImpl objects. Reads group options into a
 * SparseArray keyed by voteid, writes upsert options by itemid inside one transaction under the
 * database lock, and deletion removes every option of one vote.
 */
package com.cms.db.provider;

import android.content.ContentValues;
import android.util.SparseArray;

import com.cms.db.BaseProvider;
import com.cms.db.ISocietyVoteItemProvider;
import com.cms.db.model.SocietyVoteItemInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SocietyVoteItemProviderImpl extends BaseProvider implements
		ISocietyVoteItemProvider {

	private static final String[] COLUMNS = new String[] { "itemid", "itemtitle", "nums", "voteid" };

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		SocietyVoteItemInfoImpl tt = (SocietyVoteItemInfoImpl) t;
		values.put("voteid", tt.getVoteid());
		values.put("itemtitle", tt.getItemtitle());
		values.put("nums", tt.getNums());
		values.put("itemid", tt.getItemid());
        return values;
	}

	@Override
	protected SocietyVoteItemInfoImpl getInfoImpl(Cursor cursor) {
		SocietyVoteItemInfoImpl t = new SocietyVoteItemInfoImpl();
		t.setVoteid(cursor.getInt("voteid"));
		t.setItemtitle(cursor.getString("itemtitle"));
		t.setNums(cursor.getInt("nums"));
		t.setItemid(cursor.getInt("itemid"));
        return t;
	}

	@Override
	public SparseArray<ArrayList<SocietyVoteItemInfoImpl>> getSocietyVoteItemById(
			String voteId) {
		// voteId is a comma-separated id list inserted as text into the IN clause, so "3,7" gives
		// "voteid in (3,7)".
		String selection = String.format("%s in (%s)", "voteid", voteId);
		// Ordering by itemid keeps each vote's list in ascending itemid order after grouping.
		String orderBy = String.format("%s", "itemid");
		SparseArray<ArrayList<SocietyVoteItemInfoImpl>> map = new SparseArray<ArrayList<SocietyVoteItemInfoImpl>>();

		SQLiteDatabase db = getDb();
		synchronized (db) {
			Cursor cursor = null;
			try {
				cursor = db.query(true, "societyvoteitem", COLUMNS,
						selection, null, null, null, orderBy, null);

				// group the items by their vote id
				while (cursor.moveToNext()) {
					SocietyVoteItemInfoImpl t = getInfoImpl(cursor);
					ArrayList<SocietyVoteItemInfoImpl> itemList = map.get(t.getVoteid());
					if (itemList == null) {
						itemList = new ArrayList<SocietyVoteItemInfoImpl>();
						itemList.add(t);
						map.put(t.getVoteid(), itemList);
					} else {
						itemList.add(t);
					}
				}
			} finally {
				close(cursor);
			}
		}
		// A vote with no options has no key, so map.get returns null for it rather than an empty
		// list.
		return map;
	}

	@Override
	public int updateSocietyVoteItem(
			Collection<SocietyVoteItemInfoImpl> votes) {
		// Options are matched by itemid alone, so one itemid identifies one option across all
		// votes.
		String selection = String.format("%s = ? ", "itemid");
		final String selectionArgs[] = new String[1];

		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();

			int result = 0;
			try {
				// votes must not be null; an empty collection returns 0.
				for (SocietyVoteItemInfoImpl group : votes) {
					selectionArgs[0] = Integer.toString(group.getItemid());

					long id = updateWithTransaction(db, "societyvoteitem", selection,
							selectionArgs, group);
					// A zero update result is taken as no existing row, so the option is inserted
					// instead; a negative id is not counted.
					if (id == 0) {
						id = insertWithTransaction(db, "societyvoteitem", null, group);
					}
					if (id >= 0) {

						result++;
					}
				}
				db.setTransactionSuccessful();
				return result;
			} finally {
				db.endTransaction();
			}
		}

	}

	@Override
	public int deleteSocietyVoteItems(int voteid) {
		// Removes all options of the given vote and returns the result of delete.
		String whereClause = String.format("%s=?", "voteid");
		String[] whereArgs = { Integer.toString(voteid) };
		return delete("societyvoteitem", whereClause, whereArgs);
	}

}
