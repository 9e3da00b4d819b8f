/*
 * Stores the options of forum votes in the forumvoteitem table. getContentValues and getInfoImpl
 * map between ForumVoteItemInfoImpl and rows. Options are upserted by itemid, deleted by voteid,
 * and read back grouped by their voteid.
 */
package com.cms.db.provider;

import android.content.ContentValues;
import android.util.SparseArray;

import com.cms.db.BaseProvider;
import com.cms.db.IForumVoteItemProvider;
import com.cms.db.model.ForumVoteItemInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ForumVoteItemProviderImpl extends BaseProvider implements IForumVoteItemProvider {

	private static final String[] COLUMNS = { "itemid", "itemtitle", "nums", "voteid" };

	/**
	 * Writes all four fields under their same-named columns; these must stay in step with COLUMNS
	 * and getInfoImpl.
	 */
	@Override
	protected <T> ContentValues getContentValues(T item) {
		ContentValues value = new ContentValues();
		ForumVoteItemInfoImpl t = (ForumVoteItemInfoImpl) item;
		value.put("voteid", t.getVoteid());
		value.put("itemtitle", t.getItemtitle());
		value.put("nums", t.getNums());
		value.put("itemid", t.getItemid());
		return value;
	}

	@Override
	protected ForumVoteItemInfoImpl getInfoImpl(Cursor cursor) {
		ForumVoteItemInfoImpl t = new ForumVoteItemInfoImpl();
		t.setVoteid(cursor.getInt("voteid"));
		t.setItemtitle(cursor.getString("itemtitle"));
		t.setNums(cursor.getInt("nums"));
		t.setItemid(cursor.getInt("itemid"));
		return t;
	}

	/**
	 * Takes a comma-separated list of vote ids and returns their options, keyed by voteid, with
	 * each list in itemid order.
	 */
	@Override
	public SparseArray<ArrayList<ForumVoteItemInfoImpl>> getSocietyVoteItemById(String voteId) {
		// Ids are trimmed and blank entries skipped, each surviving id getting its own
		// placeholder. Example: "3, 5,,7" gives voteid in (?,?,?) with the arguments 3, 5 and 7.
		String[] ids = voteId == null ? new String[0] : voteId.split(",");
		ArrayList<String> args = new ArrayList<String>();
		StringBuilder placeholders = new StringBuilder();
		for (String id : ids) {
			String value = id.trim();
			if (value.length() == 0) {
				continue;
			}
			if (placeholders.length() > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			args.add(value);
		}
		String selection = String.format("%s in (%s)", "voteid", placeholders.toString());
		String[] selectionArgs = args.toArray(new String[args.size()]);
		String orderBy = String.format("%s", "itemid");

		SparseArray<ArrayList<ForumVoteItemInfoImpl>> map = new SparseArray<ArrayList<ForumVoteItemInfoImpl>>();

		SQLiteDatabase db = getDb();
		synchronized (db) {
			Cursor cursor = null;
			try {
				// The true argument makes this a DISTINCT query, so duplicate rows are returned
				// once.
				cursor = db.query(true, "forumvoteitem", COLUMNS, selection, selectionArgs, null, null, orderBy, null);

				while (cursor.moveToNext()) {
					ForumVoteItemInfoImpl t = getInfoImpl(cursor);
					// The first option seen for a voteid creates that id's list, and later options
					// are appended in itemid order.
					ArrayList<ForumVoteItemInfoImpl> itemList = map.get(t.getVoteid());
					if (itemList == null) {
						itemList = new ArrayList<ForumVoteItemInfoImpl>();
						itemList.add(t);
						map.put(t.getVoteid(), itemList);
					} else {
						itemList.add(t);
					}
				}
			} finally {
				// The cursor is closed in finally even if reading a row throws.
				close(cursor);
			}
			return map;
		}
	}

	/**
	 * Upserts the options by itemid in one transaction: a zero update result triggers an insert.
	 * The method returns how many were not reported negative.
	 */
	@Override
	public int updateSocietyVoteItem(Collection<ForumVoteItemInfoImpl> votes) {
		String whereClause = String.format("%s = ? ", "itemid");
		String[] whereArgs = new String[1];

		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();

			int i = 0;
			try {
				for (final ForumVoteItemInfoImpl group : votes) {
					whereArgs[0] = Integer.toString(group.getItemid());

					long j = updateWithTransaction(db, "forumvoteitem", whereClause, whereArgs, group);
					if (j == 0) {
						j = insertWithTransaction(db, "forumvoteitem", null, group);
					}

					if (j >= 0) {
						i++;
					}
				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			return i;
		}
	}

	/**
	 * Removes every option belonging to one vote.
	 */
	@Override
	public int deleteSocietyVoteItems(int voteid) {
		String whereClause = String.format("%s=?", "voteid");
		String whereArgs[] = { Integer.toString(voteid) };
		return delete("forumvoteitem", whereClause, whereArgs);
	}

}
