/*
 * Keeps ticket exchange records in the ticketexchangerecord table, converting between
 * TicketExchangeInfoImpl and rows through getContentValues and getInfoImpl. Each bulk write locks
 * on the shared database object and runs inside one transaction, so a batch is either committed
 * whole or rolled back whole when an exception escapes. updateTicketExchanges acts as an upsert
 * keyed by ticketid. addTicketExchanges inserts without any check, so calling it twice with the
 * same records stores duplicates.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.LogUtil;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ITicketExchangeProvider;
import com.cms.db.model.TicketExchangeInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Provider for "ticketexchangerecord". The records are read, deleted and added only as a whole
 * set; an update writes each record over the rows of its own ticketid.
 */
public class TicketExchangeProviderImpl extends BaseProvider implements ITicketExchangeProvider
{
    private static final String LOG_TAG = LogUtil.makeLogTag(TicketExchangeInfoImpl.class);
    /**
     * Used for the full-table read; getInfoImpl reads back every one of these nine names.
     */
    private static final String[] COLUMNS = { "enddate", "exchangemoney", "exchangeobject", "exchangetype", "exchangevalue", "startdate",
            "ticketid", "totalvalue" ,"issys"};

    /**
     * Maps all nine columns, so an update through these values overwrites every stored field of
     * the matched rows, ticketid included.
     */
    @Override
    protected <T> ContentValues getContentValues(T t)
    {
        ContentValues values = new ContentValues();
        TicketExchangeInfoImpl info = (TicketExchangeInfoImpl)t;

        values.put("enddate", info.getEnddate());
        values.put("exchangemoney", info.getExchangemoney());
        values.put("exchangeobject", info.getExchangeobject());
        values.put("exchangetype", info.getExchangetype());
        values.put("exchangevalue", info.getExchangevalue());
        values.put("startdate", info.getStartdate());
        values.put("ticketid", info.getTicketid());
        values.put("totalvalue", info.getTotalvalue());
        values.put("issys", info.getIsSys());

        return values;
    }

    @Override
    protected TicketExchangeInfoImpl getInfoImpl(Cursor cursor)
    {
        TicketExchangeInfoImpl info = new TicketExchangeInfoImpl();

        info.setEnddate(cursor.getString("enddate"));
        info.setExchangemoney(cursor.getString("exchangemoney"));
        info.setExchangeobject(cursor.getString("exchangeobject"));
        info.setExchangetype(cursor.getInt("exchangetype"));
        info.setExchangevalue(cursor.getString("exchangevalue"));
        info.setStartdate(cursor.getString("startdate"));
        info.setTicketid(cursor.getInt("ticketid"));
        info.setTotalvalue(cursor.getString("totalvalue"));
        info.setIsSys(cursor.getInt("issys"));

        return info;
    }

    /**
     * Reads the whole table with no filter and no order, so row order is whatever the query
     * returns; the caller gets the list held by the DbResult.
     */
    @Override
    public List<TicketExchangeInfoImpl> getAllTicketExchanges()
    {
        DbResult<TicketExchangeInfoImpl> infos = getDbResult("ticketexchangerecord", COLUMNS, null, null, null, null, null);
        return infos.getList();
    }

    /**
     * A null where clause deletes every row in the table; the result is the count reported by the
     * delete helper.
     */
    @Override
    public int deleteAllTicketExchanges()
    {
        String whereClause = null;
        String[] whereArgs = null;

        return delete("ticketexchangerecord", whereClause, whereArgs);
    }

    /**
     * Returns 0 without opening a transaction for a null or empty collection. Each record first
     * updates the rows with its ticketid, and only when none changed is it inserted. Example:
     * records for ticketid 4 and 9, where only 4 is stored, give one update and one insert, count
     * 2. A step that throws skips setTransactionSuccessful, so earlier records of the batch roll
     * back.
     */
    @Override
    public int updateTicketExchanges(Collection<TicketExchangeInfoImpl> ticketExchanges)
    {
        int count = 0;

        if (ticketExchanges != null && ticketExchanges.size() != 0)
        {
            String whereClause = "ticketid=?";
            // One argument array is reused, refilled with each record's ticketid before its
            // update.
            String[] whereArgs = new String[1];

            SQLiteDatabase db = getDb();

            // Locking on the database object keeps other code that locks on the same object from
            // interleaving statements with this transaction.
            synchronized (db)
            {
                db.beginTransaction();

                try
                {
                    for (TicketExchangeInfoImpl info : ticketExchanges)
                    {
                        ContentValues values = getContentValues(info);
                        whereArgs[0] = Integer.toString(info.getTicketid());
                        int id = updateWithTransaction(db, "ticketexchangerecord", whereClause, whereArgs, values);

                        if (id == 0)
                            id = (int)insertWithTransaction(db, "ticketexchangerecord", null, values);

                        // Counts an update hit or an insert id of zero or more; a negative insert
                        // result is left out of the count.
                        if (id >= 0)
                            ++count;
                    }

                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
            }
        }
        return count;
    }

    /**
     * Inserts each record in one transaction and counts the inserts whose id is zero or more;
     * nothing is checked against rows already stored.
     */
    @Override
    public int addTicketExchanges(Collection<TicketExchangeInfoImpl> ticketExchanges)
    {
        int count = 0;

        if (ticketExchanges != null && ticketExchanges.size() != 0)
        {
            SQLiteDatabase db = getDb();

            synchronized (db)
            {
                db.beginTransaction();

                try
                {
                    for (TicketExchangeInfoImpl info : ticketExchanges)
                    {
                        ContentValues values = getContentValues(info);
                        int id = (int)insertWithTransaction(db, "ticketexchangerecord", null, values);

                        if (id >= 0)
                            ++count;
                    }

                    // Reached only when no insert threw; without this call, endTransaction rolls
                    // back every insert of the batch.
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
            }
        }
        return count;
    }

}
