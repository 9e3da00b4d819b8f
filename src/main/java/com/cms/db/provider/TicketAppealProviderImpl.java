/*
 * Stores ticket appeal records in the ticketappeals table and reads them back, using the generic
 * query, insert, update and delete helpers of BaseProvider. getContentValues and getInfoImpl are
 * the two mapping hooks between TicketAppealInfoImpl and a row. The typed methods only build a
 * selection string and its arguments and hand them, with the table name, to those helpers. The
 * appeal id is written to both the id and appealid columns, and lookups, existence checks, updates
 * and deletes all match on id. State changes are not stored here; they are forwarded to the ticket
 * provider obtained from the DBHelper singleton.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ITicketAppealProvider;
import com.cms.db.ITicketProvider;
import com.cms.db.model.TicketAppealInfoImpl;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

public class TicketAppealProviderImpl extends BaseProvider implements ITicketAppealProvider
{
    /**
     * Column list passed to every single-row and paged query here; getInfoImpl reads each of these
     * ten names, so the list and that method must change together.
     */
    public static final String[] COLUMNS = { "id", "ticketid", "date", "content", "client", "appealid", "percents", "replyuserid", "replytypeid", "ticketstate" };

    /**
     * Maps an appeal to a full row for insert; the appeal id fills both id and appealid, so those
     * two columns hold the same value for rows written here.
     */
    @Override
    protected <T> ContentValues getContentValues(T t)
    {
        ContentValues values = new ContentValues();
        TicketAppealInfoImpl info = (TicketAppealInfoImpl)t;

        values.put("id", info.getAppealId());
        values.put("ticketid", info.getTicketId());
        values.put("date", info.getCreateDate());
        values.put("content", info.getContent());
        values.put("client", info.getClient());
        values.put("appealid", info.getAppealId());
        values.put("percents", info.getPercents());
        values.put("replyuserid", info.getReplyuserid());
        values.put("replytypeid", info.getReplytypeid());
        values.put("ticketstate", info.getTicketState());

        return values;
    }

    /**
     * Builds an appeal from the current cursor row without moving the cursor; setAppealId is
     * called twice, and the later value read from appealid is the one that remains.
     */
    @Override
    protected TicketAppealInfoImpl getInfoImpl(Cursor cursor)
    {
        TicketAppealInfoImpl info = new TicketAppealInfoImpl();

        info.setAppealId(cursor.getInt("id"));
        info.setTicketId(cursor.getInt("ticketid"));
        info.setCreateDate(cursor.getString("date"));
        info.setContent(cursor.getString("content"));
        info.setClient(cursor.getInt("client"));
        info.setTicketState(cursor.getInt("ticketstate"));
        info.setAppealId(cursor.getInt("appealid"));
        info.setPercents(cursor.getString("percents"));
        info.setReplyuserid(cursor.getString("replyuserid"));
        info.setReplytypeid(cursor.getString("replytypeid"));

        return info;
    }

    /**
     * Matches on the id column, which getContentValues and updateTicketAppeal fill with the appeal
     * id.
     */
    @Override
    public boolean existsTicketAppeal(int appId)
    {
        String selection = String.format("%s=?", "id");
        String[] selectionArgs = { Integer.toString(appId) };

        return existsItem("ticketappeals", selection, selectionArgs);
    }

    @Override
    public TicketAppealInfoImpl getTicketAppealById(int appealId)
    {
        String selection = String.format("%s=?", "id");
        String[] selectionArgs = { Integer.toString(appealId) };

        return (TicketAppealInfoImpl)getSingleItem("ticketappeals", COLUMNS, selection, selectionArgs, null, null, null);
    }

    /**
     * No order is passed, so if several appeals share this ticket id, which row getSingleItem
     * returns is not fixed by this method.
     */
    @Override
    public TicketAppealInfoImpl getTicketAppealByTicketId(int ticketId)
    {
        String selection = String.format("%s=?", "ticketid");
        String[] selectionArgs = { Integer.toString(ticketId) };

        return (TicketAppealInfoImpl)getSingleItem("ticketappeals", COLUMNS, selection, selectionArgs, null, null, null);
    }

    /**
     * Returns 0 without writing when an appeal with the same id already exists; otherwise returns
     * the insert result narrowed to int. The existence check and the insert are separate calls
     * with no transaction around them.
     */
    @Override
    public int addTicketAppeal(TicketAppealInfoImpl t)
    {
        int id = 0;

        if (!existsTicketAppeal(t.getAppealId()))
        {
            String nullColumnHack = null;
            id = (int)insert("ticketappeals", nullColumnHack, t);
        }
        return id;
    }

    /**
     * Builds its own values instead of calling getContentValues, so client and ticketstate keep
     * their stored values; returns what update reports for the row matched by id.
     */
    @Override
    public int updateTicketAppeal(TicketAppealInfoImpl info)
    {
        ContentValues values = new ContentValues();
        String whereClause = String.format(" %s=?", "id");
        String[] whereArgs = { Integer.toString(info.getAppealId()) };

        values.put("id", info.getAppealId());
        values.put("ticketid", info.getTicketId());
        values.put("date", info.getCreateDate());
        values.put("content", info.getContent());
        values.put("appealid", info.getAppealId());
        values.put("percents", info.getPercents());
        values.put("replyuserid", info.getReplyuserid());
        values.put("replytypeid", info.getReplytypeid());

        return update("ticketappeals", whereClause, whereArgs, values);
    }

    @Override
    public int deleteTicketAppeal(int appealId)
    {
        String whereClause = String.format(" %s=?", "id");
        String[] whereArgs = { Integer.toString(appealId) };

        return delete("ticketappeals", whereClause, whereArgs);
    }

    /**
     * Changes the ticket's state columns in the tickets table, not any appeal row; the result is
     * the ticket provider's update count.
     */
    @Override
    public int updateState(int ticketId, int ticketState, int appealState)
    {
        ITicketProvider ticketProvider = DBHelper.getInstance().getProvider(ITicketProvider.class);
        return ticketProvider.updateTicketState(ticketId, ticketState, appealState);
    }

    /**
     * With info null no filter is applied, so the appeals of all tickets are paged, newest date
     * first. With info set, the optional max and min time bounds come first and a ticketid match
     * is always appended. Example: maxTime set, minTime null and ticketid 7 give selection "
     * date<=?  and ticketid = ?" with args [maxTime, "7"].
     */
    @Override
    public DbResult<TicketAppealInfoImpl> getAllAppeals(int page, int pageSize, TicketAppealInfoImpl info, int ticketid)
    {
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "date desc";

        if (info != null)
        {
            ArrayList<String> args = new ArrayList<>();
            String maxTime = info.getMaxTime();
            String minTime = info.getMinTime();

            if (maxTime != null)
            {
                selection = String.format(" %s<=? ", "date");
                args.add(maxTime);
            }

            if (minTime != null)
            {
                if (maxTime == null)
                    selection = String.format(" %s<?", "date");
                else
                    selection = selection + String.format(" and %s<?", "date");

                args.add(minTime);
            }

            if (selection != null)
            {
                selection = selection + String.format(" and %s = ?", "ticketid");
                args.add(ticketid + "");
            }
            else
            {
                selection = String.format("%s = ?", "ticketid");
                args.add(ticketid + "");
            }

            if (args.size() > 0)
            {
                selectionArgs = new String[args.size()];

                for (int i = 0; i < args.size(); i++)
                    selectionArgs[i] = args.get(i);
            }
        }

        DbResult<TicketAppealInfoImpl> infos = getDbResult("ticketappeals", COLUMNS, selection, selectionArgs, groupBy, having, orderBy, page, pageSize);

        return infos;
    }

    /**
     * Returns the largest date string among the ticket's appeals; the one-element array lets the
     * anonymous callback hand the value back to this method. With no matching rows, max() yields a
     * single NULL column and the method returns null.
     */
    @Override
    public String getMaxCreateTime(String ticketid)
    {
        final String[] time = new String[1];
        String sql = "select max(date) from ticketappeals where ticketid = ?";

        rawQuery(sql, new String[] { String.valueOf(ticketid) }, new Callback() {

            @Override
            public void callback(Cursor cursor)
            {
                if (cursor.moveToNext())
                {
                    time[0] = cursor.getString(0);
                }
            }

        });
        return time[0];
    }

    /**
     * Same as getMaxCreateTime but with min(date); date values compare as text in SQL, so this is
     * the earliest time only when every date shares one fixed-width format.
     */
    @Override
    public String getMinCreateTime(String ticketid)
    {
        final String[] time = new String[1];
        String sql = "select min(date) from ticketappeals where ticketid = ?";

        rawQuery(sql, new String[] { String.valueOf(ticketid) }, new Callback() {

            @Override
            public void callback(Cursor cursor)
            {
                if (cursor.moveToNext())
                {
                    time[0] = cursor.getString(0);
                }
            }

        });
        return time[0];
    }
}
