/*
 * Manages vote options in the corpbaoxiu_voteitem table, keyed by itemid and grouped by voteid.
 * getContentValues and getInfoImpl map between CorpBaoXiuVoteItemInfoImpl and a row for the
 * BaseProvider helpers. getSocietyVoteItemById parses a comma-separated id list, queries the table
 * directly while holding the database lock and groups the options per vote. updateSocietyVoteItem
 * writes a batch as update-or-insert in one transaction.
 */
package com.cms.db.provider;

import android.content.ContentValues;
import android.util.SparseArray;

import com.cms.db.BaseProvider;
import com.cms.db.ICorpBaoXiuVoteItemProvider;
import com.cms.db.model.CorpBaoXiuVoteItemInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorpBaoXiuVoteItemProviderImpl extends BaseProvider implements ICorpBaoXiuVoteItemProvider
{
    /**
     * Projection for getSocietyVoteItemById; getInfoImpl reads all four names from the cursor.
     */
    private static final String[] COLUMNS = { "itemid", "itemtitle", "nums", "voteid" };

    @Override
    protected <T> ContentValues getContentValues(T t)
    {
        ContentValues values = new ContentValues();
        CorpBaoXiuVoteItemInfoImpl item = (CorpBaoXiuVoteItemInfoImpl)t;
        values.put("voteid", item.getVoteid());
        values.put("itemtitle", item.getItemtitle());
        values.put("nums", item.getNums());
        values.put("itemid", item.getItemid());
        return values;
    }

    @Override
    protected CorpBaoXiuVoteItemInfoImpl getInfoImpl(Cursor cursor)
    {
        CorpBaoXiuVoteItemInfoImpl info = new CorpBaoXiuVoteItemInfoImpl();
        info.setVoteid(cursor.getInt(cursor.getColumnIndex("voteid")));
        info.setItemtitle(cursor.getString(cursor.getColumnIndex("itemtitle")));
        info.setNums(cursor.getInt(cursor.getColumnIndex("nums")));
        info.setItemid(cursor.getInt(cursor.getColumnIndex("itemid")));
        return info;
    }

    public SparseArray<ArrayList<CorpBaoXiuVoteItemInfoImpl>> getSocietyVoteItemById(String voteId)
    {
        // Splits on commas, trims each part and drops empty ones, so "4, 9,,4" yields 4, 9 and 4;
        // the parts are not checked to be numbers and are bound as text.
        ArrayList<String> ids = new ArrayList<String>();
        if (voteId != null)
        {
            for (String part : voteId.split(","))
            {
                String id = part.trim();
                if (id.length() > 0)
                    ids.add(id);
            }
        }
        // Builds one ? per id, so the example gives voteid in (?,?,?); with a null or empty input
        // the list is empty and the IN test matches no rows.
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.size(); i++)
        {
            if (i > 0)
                placeholders.append(",");
            placeholders.append("?");
        }
        String selection = String.format("%s in (%s)", "voteid", placeholders.toString());
        String[] selectionArgs = ids.toArray(new String[ids.size()]);
        String orderBy = String.format("%s", "itemid");
        SparseArray<ArrayList<CorpBaoXiuVoteItemInfoImpl>> map = new SparseArray<ArrayList<CorpBaoXiuVoteItemInfoImpl>>();
        SQLiteDatabase db = getDb();
        synchronized (db)
        {
            Cursor cursor = null;
            try
            {
                // distinct=true drops duplicate rows, and ordering by itemid keeps each vote's
                // list in itemid order.
                cursor = db.query(true, "corpbaoxiu_voteitem", COLUMNS, selection, selectionArgs, null, null, orderBy,
                        null);
                // Group the items by their vote id
                while (cursor.moveToNext())
                {
                    CorpBaoXiuVoteItemInfoImpl t = getInfoImpl(cursor);
                    // SparseArray keys are the int voteid; the first item seen for a vote creates
                    // its list.
                    ArrayList<CorpBaoXiuVoteItemInfoImpl> itemList = map.get(t.getVoteid());
                    if (itemList == null)
                    {
                        itemList = new ArrayList<CorpBaoXiuVoteItemInfoImpl>();
                        itemList.add(t);
                        map.put(t.getVoteid(), itemList);
                    }
                    else
                    {
                        itemList.add(t);
                    }
                }
            }
            finally
            {
                // Runs even when the query or grouping throws; cursor is still null if the query
                // itself threw.
                close(cursor);
            }
            // An empty SparseArray is returned when nothing matched.
            return map;
        }
    }

    public int updateSocietyVoteItem(Collection<CorpBaoXiuVoteItemInfoImpl> votes)
    {
        String whereClause = String.format("%s = ? ", "itemid");
        String[] whereArgs = new String[1];
        SQLiteDatabase db = getDb();
        synchronized (db)
        {
            db.beginTransaction();
            int i = 0;
            try
            {
                // Update existing rows; insert when no row matched
                for (CorpBaoXiuVoteItemInfoImpl group : votes)
                {
                    whereArgs[0] = Integer.toString(group.getItemid());
                    long rowId = updateWithTransaction(db, "corpbaoxiu_voteitem", whereClause, whereArgs, group);
                    // A result of 0 means no row had this itemid, so the item is inserted; results
                    // of 0 or more from either call are counted.
                    if (rowId == 0)
                        rowId = insertWithTransaction(db, "corpbaoxiu_voteitem", null, group);
                    if (rowId >= 0)
                        i++;
                }
                // Only reached when the loop completes; otherwise endTransaction rolls the batch
                // back.
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            return i;
        }
    }

    public int deleteSocietyVoteItems(int voteid)
    {
        String whereClause = String.format("%s=?", "voteid");
        String[] whereArgs = { Integer.toString(voteid) };
        // Removes every option belonging to the given vote in one statement.
        return delete("corpbaoxiu_voteitem", whereClause, whereArgs);
    }
}
