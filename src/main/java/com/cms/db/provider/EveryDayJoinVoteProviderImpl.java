/*
 * Maps daily vote records between EveryDayJoinVoteInfoImpl objects and the corpEveryDayJoin_vote
 * table of an SQLCipher database, on top of the query and write helpers inherited from
 * BaseProvider. getContentValues and getInfoImpl convert in each direction, and they must agree on
 * the column names listed in COLUMNS. Reads fetch one vote by id, all votes of a thread, or a
 * thread's newest update time. updateSocietyVote writes a batch as update-or-insert inside one
 * transaction.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IEveryDayJoinVoteProvider;
import com.cms.db.model.EveryDayJoinVoteInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 提供数据库访问
 * 
 * 
 */
public class EveryDayJoinVoteProviderImpl extends BaseProvider implements IEveryDayJoinVoteProvider {

    /**
     * Projection for the single-row lookup; a name missing here is not fetched, so getInfoImpl
     * cannot fill that field for rows read by voteid.
     */
    private final static String[] COLUMNS = { "createtime", "createuser", "enddate", "isover",
            "isvoted", "startdate", "threadid", "updatetime", "voteid", "votetitle",
            "votenums", "votetype", "isshowrestart" };

    @Override
    protected <T> ContentValues getContentValues(T info) {
        ContentValues values = new ContentValues();
        // The cast ties this provider to EveryDayJoinVoteInfoImpl; passing any other type raises
        // ClassCastException here.
        EveryDayJoinVoteInfoImpl t = (EveryDayJoinVoteInfoImpl) info;

        values.put("createtime", t.getCreatetime());
        values.put("createuser", t.getCreateuser());
        values.put("enddate", t.getEnddate());
        values.put("isover", t.getIsOver());
        values.put("isvoted", t.getIsVoted());
        values.put("startdate", t.getStartdate());
        values.put("threadid", t.getThreadid());
        values.put("updatetime", t.getUpdatetime());
        values.put("voteid", t.getVoteid());
        values.put("votetitle", t.getVotetitle());
        values.put("votenums", t.getVotenums());
        values.put("votetype", t.getVotetype());
        values.put("isshowrestart", t.isshowrestart);
        return values;
    }

    @Override
    protected EveryDayJoinVoteInfoImpl getInfoImpl(Cursor cursor) {
        EveryDayJoinVoteInfoImpl t = new EveryDayJoinVoteInfoImpl();

        t.setCreatetime(cursor.getString("createtime"));
        t.setCreateuser(cursor.getInt("createuser"));
        t.setEnddate(cursor.getString("enddate"));
        t.setIsOver(cursor.getInt("isover"));
        t.setIsVoted(cursor.getInt("isvoted"));
        t.setStartdate(cursor.getString("startdate"));
        t.setThreadid(cursor.getInt("threadid"));
        t.setUpdatetime(cursor.getString("updatetime"));
        t.setVoteid(cursor.getInt("voteid"));
        t.setVotetitle(cursor.getString("votetitle"));
        t.setVotenums(cursor.getInt("votenums"));
        t.setVotetype(cursor.getInt("votetype"));
        t.isshowrestart = cursor.getInt("isshowrestart");
        return t;
    }

    @Override
    public EveryDayJoinVoteInfoImpl getSocietyVoteByVoteId(int voteId) {

        String selection = "voteid=?";
        String[] selectionArgs = { Integer.toString(voteId) };

        return getSingleItem("corpEveryDayJoin_vote", COLUMNS, selection, selectionArgs, null, null, null);

    }

    @Override
    public int updateSocietyVote(Collection<EveryDayJoinVoteInfoImpl> collection) {

        String whereClause = "voteid=?";
        String[] whereArgs = new String[1];

        SQLiteDatabase db = getDb();
        // Locking on the shared database object keeps this batch from interleaving with other code
        // that synchronizes on the same instance. If an exception escapes before
        // setTransactionSuccessful, the finally block ends the transaction without committing, so
        // no item of the batch is kept.
        synchronized (db) {
            db.beginTransaction();
            int count = 0;
            try {
                for (EveryDayJoinVoteInfoImpl group : collection) {

                    // The single whereArgs array is refilled for each item; each update call uses
                    // it before the next item overwrites it.
                    whereArgs[0] = Integer.toString(group.getVoteid());
                    long num = updateWithTransaction(db, "corpEveryDayJoin_vote", whereClause, whereArgs, group);
                    // Zero rows updated means no row has this voteid yet, so the item is inserted
                    // instead; for example, a batch of three in which only one voteid exists gives
                    // one update and two inserts.
                    if (num == 0) {
                        num = insertWithTransaction(db, "corpEveryDayJoin_vote", null, group);
                    }
                    // Only a negative result goes uncounted, so the count covers items written by
                    // either the update or the insert path.
                    if (num >= 0) {
                        count++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return count;
        }
    }

    @Override
    public String getMaxTime(int threadId) {
        // A one-element final array lets the anonymous callback pass its result out; when the
        // thread has no rows, the empty initial value is returned.
        final String times[] = { "" };
        // Sorting updatetime descending with limit 0,1 keeps only the top value for this thread.
        String sql = String.format("select %s from %s where %s = %s order by %s desc limit 0,1", "updatetime", "corpEveryDayJoin_vote", "threadid", threadId,
                "updatetime");
        rawQuery(sql, null, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    times[0] = cursor.getString(0);
                }

            }
        });
        return times[0];
    }

    @Override
    public ArrayList<EveryDayJoinVoteInfoImpl> getSocietyVoteByThreadId(int threadId) {
        String sql = String.format("select * from %s where %s = %s", "corpEveryDayJoin_vote", "threadid", threadId);
        final DbResult<EveryDayJoinVoteInfoImpl> res = new DbResult<EveryDayJoinVoteInfoImpl>(0, 0);
        rawQuery(sql, null, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                // select * returns every column, so getInfoImpl finds all the names it reads by.
                while (cursor.moveToNext()) {
                    EveryDayJoinVoteInfoImpl commentInfo = getInfoImpl(cursor);
                    res.addItem(commentInfo);
                }
            }
        });
        return (ArrayList<EveryDayJoinVoteInfoImpl>) res.getList();
    }

}
