/*
 * Stores and reads vote records in the corpbaoxiu_vote table, keyed by voteid and grouped by
 * threadid. getContentValues turns a record into column values, and getInfoImpl turns a cursor row
 * back into a record. Both must use the same thirteen column names listed in COLUMNS. Batch writes
 * run inside one transaction while holding the database lock. The per-thread reads build SQL and
 * collect rows through a Callback.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICorpBaoXiuVoteProvider;
import com.cms.db.model.CorpBaoXiuVoteInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CorpBaoXiuVoteProviderImpl extends BaseProvider implements ICorpBaoXiuVoteProvider {
    /**
     * Column list passed to the single-vote lookup. It names the same thirteen columns that
     * getContentValues writes and getInfoImpl reads, so a new column has to be added in all three
     * places.
     */
    private static final String[] COLUMNS = new String[] {
        "createtime",
        "createuser",
        "enddate",
        "isover",
        "isvoted",
        "startdate",
        "threadid",
        "updatetime",
        "voteid",
        "votetitle",
        "votenums",
        "votetype",
        "isshowrestart"
    };

    @Override
    protected <T> ContentValues getContentValues(T obj) {
        ContentValues cv = new ContentValues();
        // The cast means any object that is not a CorpBaoXiuVoteInfoImpl fails here with a
        // ClassCastException.
        CorpBaoXiuVoteInfoImpl info = (CorpBaoXiuVoteInfoImpl) obj;
        cv.put("createtime", info.getCreatetime());
        cv.put("createuser", info.getCreateuser());
        cv.put("enddate", info.getEnddate());
        cv.put("isover", info.getIsOver());
        cv.put("isvoted", info.getIsVoted());
        cv.put("startdate", info.getStartdate());
        cv.put("threadid", info.getThreadid());
        cv.put("updatetime", info.getUpdatetime());
        cv.put("voteid", info.getVoteid());
        cv.put("votetitle", info.getVotetitle());
        cv.put("votenums", info.getVotenums());
        cv.put("votetype", info.getVotetype());
        cv.put("isshowrestart", info.isshowrestart);
        return cv;
    }

    @Override
    protected CorpBaoXiuVoteInfoImpl getInfoImpl(Cursor c) {
        CorpBaoXiuVoteInfoImpl item = new CorpBaoXiuVoteInfoImpl();
        item.setCreatetime(c.getString("createtime"));
        item.setCreateuser(c.getInt("createuser"));
        item.setEnddate(c.getString("enddate"));
        item.setIsOver(c.getInt("isover"));
        item.setIsVoted(c.getInt("isvoted"));
        item.setStartdate(c.getString("startdate"));
        item.setThreadid(c.getInt("threadid"));
        item.setUpdatetime(c.getString("updatetime"));
        item.setVoteid(c.getInt("voteid"));
        item.setVotetitle(c.getString("votetitle"));
        item.setVotenums(c.getInt("votenums"));
        item.setVotetype(c.getInt("votetype"));
        item.isshowrestart = c.getInt("isshowrestart");
        return item;
    }

    @Override
    public CorpBaoXiuVoteInfoImpl getSocietyVoteByVoteId(int voteId) {
        String selection = "voteid" + "=?";
        String[] selectionArgs = { Integer.toString(voteId) };
        // The id is bound rather than written into the clause, so voteId 42 becomes "voteid=?"
        // with the argument "42".
        return getSingleItem("corpbaoxiu_vote", COLUMNS, selection, selectionArgs, null, null, null);
    }

    @Override
    public int updateSocietyVote(Collection<CorpBaoXiuVoteInfoImpl> vote) {
        String whereClause = "voteid" + "=?";
        String[] whereArgs = new String[1];

        int result = 0;
        SQLiteDatabase db = getDb();
        // Locking the shared database object keeps two batch writers that use the same object from
        // interleaving their transactions.
        synchronized (db) {
            db.beginTransaction();
            try {
                for (CorpBaoXiuVoteInfoImpl v : vote) {
                    // The single-element argument array is reused, refilled with each record's
                    // voteid just before that record's update.
                    whereArgs[0] = Integer.toString(v.getVoteid());
                    // update the existing row, insert when none matched
                    long ret = updateWithTransaction(db, "corpbaoxiu_vote", whereClause, whereArgs, v);
                    if (ret == 0) {
                        ret = insertWithTransaction(db, "corpbaoxiu_vote", null, v);
                    }
                    // A record counts toward the result when the update touched rows or the insert
                    // did not return a negative value. An empty collection returns 0.
                    if (ret >= 0) {
                        ++result;
                    }
                }

                // Success is marked only after the loop. If any record throws, this line is
                // skipped, and endTransaction in the finally block rolls back the whole batch.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return result;
        }
    }
    @Override
	public String getMaxTime(int threadid) {
		// The one-element array lets the anonymous callback pass its value back, because a
		// captured local must be effectively final. When the thread has no rows, the empty string
		// stays and is returned.
		final String[] time = new String[1];time[0]="";
		// threadid is formatted into the SQL as digits. Descending order with limit 0,1 keeps only
		// the latest timestamp, so threadid 9 gives "... where threadid = 9 order by updatetime
		// desc limit 0,1".
		String sql = String.format("select %s from %s where %s = %s order by %s desc limit 0,1" , "updatetime" , "corpbaoxiu_vote","threadid",threadid,"updatetime");
		Callback callback = new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()){
					time[0] =cursor.getString(0);
				}
			}
		};
		rawQuery(sql, null,callback);
		return time[0];
	}
	@Override
	public ArrayList<CorpBaoXiuVoteInfoImpl> getSocietyVoteByThreadId(int threadId) {
		// Selects every column so getInfoImpl can read each one by name. No order by is given, so
		// rows arrive in whatever order the database returns them.
		String sb = String.format("select * from %s where %s = %s" , "corpbaoxiu_vote","threadid",threadId);
        final DbResult<CorpBaoXiuVoteInfoImpl> res= new DbResult<CorpBaoXiuVoteInfoImpl>(0, 0);
        Callback callback = new Callback() {
            @Override
            public void callback(Cursor cursor) {
                while (cursor.moveToNext()) {
                	CorpBaoXiuVoteInfoImpl commentInfo = getInfoImpl(cursor);
                    res.addItem(commentInfo);
                }
            }
        };
        rawQuery(sb, null, callback);
        return (ArrayList<CorpBaoXiuVoteInfoImpl>)res.getList();
	}
}
