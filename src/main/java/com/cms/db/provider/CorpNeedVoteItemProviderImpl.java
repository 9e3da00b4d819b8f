/*
 * Converts vote option rows of the corpneed_voteitem table to and from CorpNeedVoteItemInfoImpl
 * objects. getContentValues and getInfoImpl are the two mapping hooks that the BaseProvider
 * helpers and the methods below use. Reads fetch the options of several votes at once and group
 * them by vote id. Batch writes update-or-insert by item id inside one transaction, and deletes
 * remove every option of one vote. The multi-step methods lock on the shared database object from
 * getDb.
 */
package com.cms.db.provider;

import android.content.ContentValues;
import android.util.SparseArray;

import com.cms.db.BaseProvider;
import com.cms.db.ICorpNeedVoteItemProvider;
import com.cms.db.model.CorpNeedVoteItemInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorpNeedVoteItemProviderImpl extends BaseProvider implements
		ICorpNeedVoteItemProvider {

	/**
	 * The query in getSocietyVoteItemById selects exactly these columns, and getInfoImpl reads
	 * each one by name.
	 */
	private static final String[] COLUMNS = {
		"itemid",
		"itemtitle",
		"nums",
		"voteid" };

	@Override
	protected <T> ContentValues getContentValues(T item) {
		ContentValues cv = new ContentValues();
		// The cast assumes the caller passes a CorpNeedVoteItemInfoImpl; any other type throws
		// ClassCastException.
		CorpNeedVoteItemInfoImpl impl = (CorpNeedVoteItemInfoImpl)item;
		
		cv.put("voteid",impl.getVoteid());
		cv.put("itemtitle", impl.getItemtitle());
		cv.put("nums",impl.getNums());	
		cv.put("itemid",impl.getItemid());
		
		return cv;
	}

	@Override
	protected CorpNeedVoteItemInfoImpl getInfoImpl(Cursor cursor) {
	
		CorpNeedVoteItemInfoImpl impl = new CorpNeedVoteItemInfoImpl();
		impl.setVoteid(cursor.getInt("voteid"));
		impl.setItemtitle(cursor.getString("itemtitle"));
		impl.setNums(cursor.getInt("nums"));
		impl.setItemid(cursor.getInt("itemid"));

		return impl;
	}

	// Groups the items of the given comma-separated vote ids by vote id.
	public SparseArray<ArrayList<CorpNeedVoteItemInfoImpl>> getSocietyVoteItemById(String id) {
		// Example: "3, 7" splits into "3" and " 7", which are trimmed to "3" and "7", and the loop
		// builds "?,?", giving "voteid in (?,?)". Ids are bound as arguments, not spliced into the
		// SQL. An empty string yields one empty argument and a single "?".
		String[] selectionArgs = id.split(",");
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < selectionArgs.length; i++) {
			selectionArgs[i] = selectionArgs[i].trim();
			if (i > 0)
				placeholders.append(",");
			placeholders.append("?");
		}
		String selection = String.format("%s in (%s)","voteid",placeholders.toString());
		String orderBy =String.format("%s","itemid");
		CorpNeedVoteItemInfoImpl item = null;

		SparseArray<ArrayList<CorpNeedVoteItemInfoImpl>> itemmap = new SparseArray<ArrayList<CorpNeedVoteItemInfoImpl>>();
		SQLiteDatabase db = getDb();
		// Holding the db monitor serializes this read with the other provider methods that
		// synchronize on the same object.
		synchronized (db) {
			Cursor cursor = null;
			ArrayList<CorpNeedVoteItemInfoImpl> itemList;
			try {
				// The query is distinct and ordered by itemid, so each vote's list keeps ascending
				// item id order.
				cursor = db.query(true, "corpneed_voteitem",
						COLUMNS, selection, selectionArgs, null, null, orderBy, null);

				while (cursor.moveToNext()) {
					item = getInfoImpl(cursor);
					// The first option seen for a vote creates its list; later options append to
					// it.
					itemList = itemmap.get(item.getVoteid());
					if (itemList == null) {
						itemList = new ArrayList<CorpNeedVoteItemInfoImpl>();
						itemList.add(item);
						itemmap.put(item.getVoteid(), itemList);
					} else
						itemList.add(item);
				}

			} finally {
				close(cursor);
			}
		}
		// A vote with no options gets no key, so get() on the result returns null for it rather
		// than an empty list.
		return itemmap;

	}

	
	/**
	 * Returns how many items produced a non-negative write result; all items share one
	 * transaction.
	 */
	public int updateSocietyVoteItem(Collection<CorpNeedVoteItemInfoImpl> list) {
		String where = String.format("%s = ? ",
				"itemid");
		// One array is reused, and its only slot is reset to the current item id before each
		// update.
		String[] whereArgs = new String[1];

		SQLiteDatabase db = getDb();
		synchronized (db) {
			long ret;
			db.beginTransaction();
			int count = 0;
			try {
				for (CorpNeedVoteItemInfoImpl del : list) {
					whereArgs[0] = Integer.toString(del.getItemid());

					ret = updateWithTransaction(db, "corpneed_voteitem", where,
							whereArgs, del);

					// An update that changes no row means no option with this itemid exists yet,
					// so it is inserted instead.
					if (ret == 0) {
						ret = insertWithTransaction(db, "corpneed_voteitem", null, del);
					}

					if (ret >= 0)
						++count;
				}

				// Without this mark, endTransaction rolls back. An exception thrown earlier
				// therefore discards every write in the batch.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			return count;
		}

	}

	public int deleteSocietyVoteItems(int voteid) {
			
		// The clause matches every option row of the vote, not a single item.
		String whereClause = String.format("%s=?","voteid" );
		String[] whereArgs = { Integer.toString(voteid) };
		
		return delete("corpneed_voteitem", whereClause, whereArgs);
					
	}
	
	
	
}
