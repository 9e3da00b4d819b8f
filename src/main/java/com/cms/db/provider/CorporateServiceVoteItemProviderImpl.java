/*
 * Stores and reads vote options in corporateservice_voteitem, where each row is one option
 * (itemid) belonging to a vote (voteid). Writes are keyed by itemid, while reads and deletes work
 * per vote. getSocietyVoteItemById loads several votes at once and groups their options by voteid.
 */
package com.cms.db.provider;

import android.content.ContentValues;
import android.util.SparseArray;

import com.cms.db.BaseProvider;
import com.cms.db.ICorporateServiceVoteItemProvider;
import com.cms.db.model.CorporateServiceVoteItemInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorporateServiceVoteItemProviderImpl extends BaseProvider implements ICorporateServiceVoteItemProvider {

    /**
     * Holds the same four columns that getContentValues writes and getInfoImpl reads.
     */
    private static final String[] COLUMNS = {
    		
    		"itemid",
    		"itemtitle",
    		"nums",
    		"voteid"
    		
    };

    @Override
    protected <T> ContentValues getContentValues(T t) {
        ContentValues values = new ContentValues();
        
        CorporateServiceVoteItemInfoImpl subjectInfoImpl = (CorporateServiceVoteItemInfoImpl) t;
        
        values.put("voteid", subjectInfoImpl.getVoteid());
        values.put("itemtitle", subjectInfoImpl.getItemtitle());
        values.put("nums", subjectInfoImpl.getNums());
        values.put("itemid", subjectInfoImpl.getItemid());

        return values;
    }

    @Override
    protected CorporateServiceVoteItemInfoImpl getInfoImpl(Cursor cursor) {
    	CorporateServiceVoteItemInfoImpl subjectInfoImpl = new CorporateServiceVoteItemInfoImpl();

        subjectInfoImpl.setVoteid(cursor.getInt("voteid"));
        subjectInfoImpl.setItemtitle(cursor.getString("itemtitle"));
        subjectInfoImpl.setNums(cursor.getInt("nums"));
        subjectInfoImpl.setItemid(cursor.getInt("itemid"));

        return subjectInfoImpl;
    }

    /**
     * itemIds is a comma-separated list matched against voteid. Each trimmed, non-blank part gets
     * its own ? placeholder, so " 4, ,9" becomes voteid in (?,?) with args 4 and 9.
     */
    @Override
    public SparseArray<ArrayList<CorporateServiceVoteItemInfoImpl>> getSocietyVoteItemById(String itemIds) {

        StringBuilder placeholders = new StringBuilder();
        ArrayList<String> args = new ArrayList<String>();
        if (itemIds != null) {
            for (String part : itemIds.split(",")) {
                String id = part.trim();
                if (id.length() == 0) {
                    continue;
                }
                if (placeholders.length() > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                args.add(id);
            }
        }
        String selection = String.format("%s in (%s)", "voteid", placeholders.toString());
        String[] selectionArgs = args.toArray(new String[args.size()]);
        String orderBy = String.format("%s", "itemid");
        // Maps each voteid to its options; because the query orders by itemid, each list comes out
        // in itemid order.
        SparseArray<ArrayList<CorporateServiceVoteItemInfoImpl>> map = new SparseArray<ArrayList<CorporateServiceVoteItemInfoImpl>>();
        final SQLiteDatabase db = getDb();

        synchronized (db) {
        Cursor cursor = null;
        try {
            // Runs a distinct query while holding the database lock, which keeps it from
            // interleaving with writers that lock the same object.
            cursor = db.query(true, "corporateservice_voteitem", COLUMNS, selection,
                    selectionArgs, null, null, orderBy, null);

            while (cursor.moveToNext()) {
                CorporateServiceVoteItemInfoImpl t = getInfoImpl(cursor);
                ArrayList<CorporateServiceVoteItemInfoImpl> itemList = map.get(t.getVoteid());
                if (itemList == null) {
                    itemList = new ArrayList<CorporateServiceVoteItemInfoImpl>();
                    itemList.add(t);
                    map.put(t.getVoteid(), itemList);
                } else {
                    itemList.add(t);
                }
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            close(cursor);
        }

        return map;}
    }

	/**
	 * Upserts a batch keyed on itemid in one transaction: it updates first and inserts when
	 * nothing was updated. It returns how many items got a non-negative result.
	 */
	@Override
	public int updateSocietyVoteItem(
			Collection<CorporateServiceVoteItemInfoImpl> voteItems) {
		String whereClause = String.format("%s = ? ", "itemid");
        String[] whereArgs = new String[1];
        
        final SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            int ret = 0;
        try {
            for (CorporateServiceVoteItemInfoImpl group : voteItems) {
                whereArgs[0] = Integer.toString(group.getItemid());
                long row = updateWithTransaction(db, "corporateservice_voteitem", whereClause,
                        whereArgs, group);
                if (row == 0) {
                    row = insertWithTransaction(db, "corporateservice_voteitem", null, group);
                }

                if (row >= 0) {
                    ret = ret + 1;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return ret;
        }
	}

	/**
	 * Removes every option of one vote by matching voteid, not itemid.
	 */
	public int deleteSocietyVoteItems(int id) {
		String whereClause = String.format("%s=?", "voteid");
        String[] whereArgs = new String[] { Integer.toString(id) };
        
        return delete("corporateservice_voteitem", whereClause, whereArgs);
	}

}
