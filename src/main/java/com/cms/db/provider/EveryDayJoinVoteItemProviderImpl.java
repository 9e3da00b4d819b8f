/*
 * Stores vote options in the corpEveryDayJoin_voteitem table; each option belongs to a vote
 * through voteid and is identified by itemid. Reads take a comma-separated list of vote ids, bind
 * one placeholder per id, and group the returned options by vote in a SparseArray keyed on voteid.
 * Writes update by itemid and insert when nothing matched, in one locked transaction. Deletion
 * removes every option of one vote.
 */
package com.cms.db.provider;

import android.content.ContentValues;
import android.util.SparseArray;

import com.cms.db.BaseProvider;
import com.cms.db.IEveryDayJoinVoteItemProvider;
import com.cms.db.model.EveryDayJoinVoteItemInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class EveryDayJoinVoteItemProviderImpl extends
        BaseProvider implements IEveryDayJoinVoteItemProvider {
    /**
     * The columns that getInfoImpl reads back; getContentValues writes the same four.
     */
    private final static String[] COLUMNS = {"itemid",
            "itemtitle", "nums",
            "voteid"};

    @Override
    protected <T> ContentValues getContentValues(T info) {
        ContentValues values = new ContentValues();
        EveryDayJoinVoteItemInfoImpl t = (EveryDayJoinVoteItemInfoImpl) info;
        values.put("voteid", t.getVoteid());
        values.put("itemtitle", t.getItemtitle());
        values.put("nums", t.getNums());
        values.put("itemid", t.getItemid());
        return values;
    }

    @Override
    protected EveryDayJoinVoteItemInfoImpl getInfoImpl(Cursor cursor) {
        EveryDayJoinVoteItemInfoImpl t = new EveryDayJoinVoteItemInfoImpl();
        t.setVoteid(cursor.getInt("voteid"));
        t.setItemtitle(cursor.getString("itemtitle"));
        t.setNums(cursor.getInt("nums"));
        t.setItemid(cursor.getInt("itemid"));
        return t;
    }

    @Override
    public SparseArray<ArrayList<EveryDayJoinVoteItemInfoImpl>> getSocietyVoteItemById (String voteId){

        // voteId is a comma separated list bound to "in (...)", items are grouped by their vote id
        String[] voteIds = voteId == null ? new String[0] : voteId.split(",");
        StringBuilder placeholders = new StringBuilder();
        // Each id is trimmed and gets one ? placeholder, so "4, 7" becomes the arguments 4 and 7
        // and the clause voteid in (?,?).
        for (int i = 0; i < voteIds.length; i++) {
            voteIds[i] = voteIds[i].trim();
            if (i > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
        }
        String selection = String.format("%s in (%s)", "voteid", placeholders.toString());
        String orderBy = String.format("%s","itemid");
        SparseArray<ArrayList<EveryDayJoinVoteItemInfoImpl>> map = new SparseArray<ArrayList<EveryDayJoinVoteItemInfoImpl>>();

        SQLiteDatabase db = getDb();
        synchronized (db) {
            Cursor cursor = null;
            try {
                // A distinct query ordered by itemid, so each vote's list ends up in itemid order.
                cursor = db.query(true,
                        "corpEveryDayJoin_voteitem", COLUMNS,
                        selection, voteIds, null, null,
                        orderBy, null);
                while (cursor.moveToNext()) {
                    EveryDayJoinVoteItemInfoImpl t = getInfoImpl(cursor);
                    // The first option of a vote creates its list, and later options of that vote
                    // are appended to it.
                    ArrayList<EveryDayJoinVoteItemInfoImpl> itemList = map.get(t.getVoteid());
                    if (itemList == null) {
                        itemList = new ArrayList<EveryDayJoinVoteItemInfoImpl>();
                        itemList.add(t);
                        map.put(t.getVoteid(), itemList);
                    } else {
                        itemList.add(t);
                    }
                }
            } finally {
                // The cursor is closed even when the query or the reading throws.
                close(cursor);
            }
        }
        return map;
    }

    @Override
    public int updateSocietyVoteItem (Collection < EveryDayJoinVoteItemInfoImpl > votes){

        String whereClause = String.format("%s = ? ", "itemid");
        String[] whereArgs = new String[1];

        SQLiteDatabase db = getDb();
        int count = 0;
        synchronized (db) {
            db.beginTransaction();
            try {
                // update existing rows, insert those that are not there yet
                for (EveryDayJoinVoteItemInfoImpl group : votes) {
                    // The argument slot is refilled with each option's itemid before its update.
                    // If the update changes 0 rows, the option is new and gets inserted.
                    whereArgs[0] = Integer.toString(group.getItemid());
                    long res = updateWithTransaction(db, "corpEveryDayJoin_voteitem", whereClause, whereArgs, group);
                    if (res == 0) {
                        res = insertWithTransaction(db, "corpEveryDayJoin_voteitem", null, group);
                    }

                    // Counts updated and inserted options; a negative insert result is left out.
                    if (res >= 0)
                        count++;
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return count;
    }

    @Override
    public int deleteSocietyVoteItems ( int voteid){
        // Removes every option whose voteid matches and returns the count that delete reports.
        String whereClause = String.format("%s=?", "voteid");
        String[] whereArgs = {Integer.toString(voteid)};
        return delete("corpEveryDayJoin_voteitem", whereClause, whereArgs);
    }

};
