/*
 * Stores tickets in the tickets table and reads them back through the BaseProvider helpers, with
 * getContentValues and getInfoImpl mapping between TicketInfoImpl and a row keyed by the ticket id
 * in column id. Single-ticket methods build an id=? selection. The paged list builds an AND chain
 * from whichever filter fields are set, then fills each returned ticket's new-tip count from the
 * notification provider reached through the DBHelper singleton. The collection overloads of add
 * and update loop over the single-ticket versions with no transaction, and the time queries return
 * updatetime strings.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.LogUtil;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.INotificationProvider;
import com.cms.db.ITicketProvider;
import com.cms.db.model.TicketInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;

public class TicketProviderImpl extends BaseProvider implements ITicketProvider
{
    private static final String LOG_TAG = LogUtil.makeLogTag(TicketInfoImpl.class);
    /**
     * Shared by getTicketById and the paged and search queries; getInfoImpl reads every one of
     * these fifteen names, so the list and that method must change together.
     */
    private static final String[] COLUMNS = { "appealstate", "createdate", "id", "penalty", "reason", "ticketno", "ticketstate", "type", "value",
            "userid", "updatetime", "execreason", "isover", "fromid", "execpercent" };

    /**
     * Maps the ticket id to column id and the ticket type to column type; every other column
     * carries the field of the same name.
     */
    @Override
    protected <T> ContentValues getContentValues(T t)
    {
        ContentValues values = new ContentValues();
        TicketInfoImpl info = (TicketInfoImpl)t;

        values.put("appealstate", info.getAppealState());
        values.put("createdate", info.getCreateDate());
        values.put("id", info.getTicketId());
        values.put("penalty", info.getPenalty());
        values.put("reason", info.getReason());
        values.put("ticketno", info.getTicketNo());
        values.put("ticketstate", info.getTicketState());
        values.put("type", info.getTicketType());
        values.put("value", info.getValue());
        values.put("userid", info.getUserId());
        values.put("updatetime", info.getUpdateTime());
        values.put("execreason", info.getExecReason());
        values.put("isover", info.getIsover());
        values.put("fromid", info.getFromId());
        values.put("execpercent", info.getExecpercent());

        return values;
    }

    /**
     * Reads value as a double and every other numeric column as an int from the current cursor
     * row, without moving the cursor.
     */
    @Override
    protected TicketInfoImpl getInfoImpl(Cursor cursor)
    {
        TicketInfoImpl t = new TicketInfoImpl();

        t.setAppealState(cursor.getInt("appealstate"));
        t.setCreateDate(cursor.getString("createdate"));
        t.setPenalty(cursor.getInt("penalty"));
        t.setReason(cursor.getString("reason"));
        t.setTicketId(cursor.getInt("id"));
        t.setTicketNo(cursor.getString("ticketno"));
        t.setTicketState(cursor.getInt("ticketstate"));
        t.setTicketType(cursor.getInt("type"));
        t.setValue(cursor.getDouble("value"));
        t.setUserId(cursor.getInt("userid"));
        t.setUpdateTime(cursor.getString("updatetime"));
        t.setExecReason(cursor.getString("execreason"));
        t.setIsover(cursor.getInt("isover"));
        t.setFromId(cursor.getInt("fromid"));
        t.setExecpercent(cursor.getInt("execpercent"));

        return t;
    }

    /**
     * Checks the id column, the same key addTicket uses to skip tickets that are already stored.
     */
    @Override
    public boolean existsTicket(int ticketId)
    {
        String selection = "id=?";
        String[] selectionArgs = { Integer.toString(ticketId) };

        return existsItem("tickets", selection, selectionArgs);
    }

    @Override
    public TicketInfoImpl getTicketById(int ticketId)
    {
        String selection = "id=?";
        String[] selectionArgs = { Integer.toString(ticketId) };

        return (TicketInfoImpl)getSingleItem("tickets", COLUMNS, selection, selectionArgs, null, null, null);
    }

    /**
     * Skips tickets whose id is already stored, so changes to an existing ticket must go through
     * updateTicket.
     */
    @Override
    public long addTicket(TicketInfoImpl t)
    {
        long id = 0; // ticket already exists: return 0

        if (!existsTicket(t.getTicketId()))
        {
            String nullColumnHack = null;
            id = insert("tickets", nullColumnHack, t);
        }
        return id;
    }

    /**
     * The result counts every ticket visited, not the ones inserted: three tickets of which two
     * already exist still return 3. Each add runs on its own, so a failure midway leaves earlier
     * tickets stored; a null collection throws NullPointerException in the loop.
     */
    @Override
    public long addTicket(Collection<TicketInfoImpl> ticketInfos)
    {
        int id = 0;

        for (TicketInfoImpl info : ticketInfos)
        {
            addTicket(info);
            ++id;
        }
        return id;
    }

    /**
     * Matches the row by ticket id and returns the update helper's result; the collection overload
     * below discards that result.
     */
    @Override
    public int updateTicket(TicketInfoImpl t)
    {
        String whereClause = String.format(" %s=?", "id");
        String[] whereArgs = { Integer.toString(t.getTicketId()) };
        return update("tickets", whereClause, whereArgs, t);
    }

    /**
     * Returns the number of tickets visited, whatever each update reported, so tickets with no
     * stored row change nothing but are still counted.
     */
    @Override
    public int updateTicket(Collection<TicketInfoImpl> ticketInfos)
    {
        int id = 0;

        for (TicketInfoImpl info : ticketInfos)
        {
            updateTicket(info);
            ++id;
        }
        return id;
    }

    @Override
    public int deleteTicket(int ticketId)
    {
        String whereClause = String.format("%s=?", "id");
        String[] whereArgs = { Integer.toString(ticketId) };

        return delete("tickets", whereClause, whereArgs);
    }

    /**
     * An empty argument list returns 0 before any delete. One id uses a bound argument; several
     * are written straight into an IN list, which works because each is an int. Example: ids 3, 5
     * and 9 give "id IN (3,5,9)" with null arguments.
     */
    @Override
    public int deleteTickets(int... ticketIds)
    {
        String whereClause = null;
        String[] whereArgs = null;

        if (ticketIds.length == 0)
            return 0;

        if (ticketIds.length == 1)
        {
            whereClause = String.format(" %s=?", "id");
            whereArgs = new String[] { Integer.toString(ticketIds[0]) };
        }
        else if (ticketIds.length > 1)
        {
            StringBuilder sb = new StringBuilder("IN (");

            for (int i = 0; i < ticketIds.length; i++)
            {
                sb.append(ticketIds[i]);
                if (i < ticketIds.length - 1)
                    sb.append(",");
            }

            sb.append(")");
            whereClause = String.format("%s %s", "id", sb.toString());
        }

        return delete("tickets", whereClause, whereArgs);

    }

    /**
     * A null where clause removes every ticket row.
     */
    @Override
    public int deleteAllTickets()
    {
        String whereClause = null;
        String[] whereArgs = null;

        return delete("tickets", whereClause, whereArgs);
    }

    /**
     * A null condition pages all tickets by id, highest first. Each numeric filter takes part only
     * when it is greater than zero, and its argument is added in the same order as its
     * placeholder. Example: ticket type 2 and user id 10 with no times give " type=? and userid=?"
     * with args ["2", "10"].
     */
    @Override
    public DbResult<TicketInfoImpl> getAllTickets(int page, int pageSize, TicketInfoImpl condition)
    {
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "id desc";

        if (condition != null)
        {
            ArrayList<String> args = new ArrayList<>();
            String maxTime = condition.getMaxTime();
            String minTime = condition.getMinTime();
            int ticketType = condition.getTicketType();
            int penalty = condition.getPenalty();
            int state = condition.getTicketState();
            int appealState = condition.getAppealState();
            if (maxTime != null)
            {
                selection = String.format(" %s<=? ", "updatetime");
                args.add(maxTime);
            }

            if (minTime != null)
            {
                if (maxTime == null)
                    selection = String.format(" %s<?", "updatetime");
                else
                    selection = selection + String.format(" and %s<?", "updatetime");

                args.add(minTime);
            }

            if (ticketType > 0)
            {
                args.add(Integer.toString(ticketType));
                // Starts the clause when nothing came before it, otherwise joins with and; the
                // same pattern repeats for each filter below.
                selection = (selection == null ? "" : selection) + (selection == null ? String.format(" %s=?", "type") : String.format(" and %s=?", "type"));
            }

            if (penalty > 0)
            {
                args.add(Integer.toString(penalty));
                selection = (selection == null ? "" : selection) + (selection == null ? String.format(" %s=?", "penalty") : String.format(" and %s=?", "penalty"));
            }

            if (state > 0)
            {
                args.add(Integer.toString(state));
                selection = (selection == null ? "" : selection) + (selection == null ? String.format(" %s=?", "ticketstate") : String.format(" and %s=?", "ticketstate"));
            }

            if (appealState > 0)
            {
                args.add(Integer.toString(appealState));
                selection = (selection == null ? "" : selection) + (selection == null ? String.format(" %s=?", "appealstate") : String.format(" and %s=?", "appealstate"));
            }

            if (condition.getUserId() > 0)
            {
                args.add(Integer.toString(condition.getUserId()));
                selection = (selection == null ? "" : selection) + (selection == null ? String.format(" %s=?", "userid") : String.format(" and %s=?", "userid"));
            }

            if (args.size() > 0)
            {
                selectionArgs = new String[args.size()];

                for (int i = 0; i < args.size(); i++)
                    selectionArgs[i] = args.get(i);
            }
        }

        DbResult<TicketInfoImpl> infos = getDbResult("tickets", COLUMNS, selection, selectionArgs, groupBy, having, orderBy, page, pageSize);

        // Looked up after the query, so only the tickets on the returned page get a notification
        // count.
        INotificationProvider notifyProvider = DBHelper.getInstance().getProvider(INotificationProvider.class);

        // 6 is the notification data type for tickets
        for (TicketInfoImpl info : infos.getList())
            info.setNewTipCount(notifyProvider.getNotificationByDataId(6, info.getTicketId()));

        return infos;
    }

    /**
     * Doubles each single quote so the value stays inside the quoted literal, then matches it
     * against id as text, newest updatetime first. A null value is concatenated as the text null.
     */
    @Override
    public List<TicketInfoImpl> queryAllTickets(String value)
    {
        String tempValue = null;
        if (value != null)
        {
            tempValue = value.replace("'", "''");
        }
        else
        {
            tempValue = value;
        }
        String orderBy = "updatetime desc";
        String selection = "id='" + tempValue + "'";
        DbResult<TicketInfoImpl> infos = getDbResult("tickets", COLUMNS, selection, null, null, null, orderBy, 0, 0);

        return infos.getList();
    }

    /**
     * Writes only the two state columns of the ticket with this id and leaves the rest of the row
     * unchanged; returns the update helper's result.
     */
    @Override
    public int updateTicketState(int ticketId, int ticketState, int appealState)
    {
        ContentValues values = new ContentValues();
        String whereClause = String.format(" %s=?", "id");
        String[] whereArgs = { Integer.toString(ticketId) };

        values.put("appealstate", appealState);
        values.put("ticketstate", ticketState);

        return update("tickets", whereClause, whereArgs, values);
    }

    /**
     * Finds the latest updatetime of the user's tickets between min and max, both bounds
     * inclusive. userid is an int formatted into the SQL, while the two bounds are bound
     * arguments. Returns an empty string, not null, when no ticket falls in the range, because the
     * array starts with "".
     */
    @Override
    public String getMMaxTime(String min, String max, int userid)
    {
        final String[] time = new String[] { "" };
        String tableName = "tickets";
        String sql = String.format("select %s from %s where %s=%s and %s>=? and %s<=? order by %s desc limit 0,1", "updatetime", tableName, "userid", userid, "updatetime", "updatetime", "updatetime");

        rawQuery(sql, new String[] { String.valueOf(min), String.valueOf(max) }, new Callback() {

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
     * Unlike getMMaxTime, this returns null when the user has no tickets, since max() over no rows
     * gives a single NULL column and the array starts as null.
     */
    @Override
    public String getMaxUpdateTime(int userId)
    {
        final String[] time = new String[1];
        String sql = "select max(updatetime) from tickets where userid=" + userId;

        rawQuery(sql, null, new Callback() {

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
