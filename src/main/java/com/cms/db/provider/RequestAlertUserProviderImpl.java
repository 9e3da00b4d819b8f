/*
 * Maps alert-user records to and from rows of the requestalertuser table. It serves lookups,
 * upserts, deletes and a read-flag update, most of them keyed on request id, user id and reply
 * date together. getContentValues and getInfoImpl convert between record and row for the
 * base-class helpers. Each write path opens its transaction while synchronized on the database
 * object from getDb, so it does not interleave with other writers that lock the same object. The
 * two join queries with users add avatar, name and sex to each record through a cursor callback
 * that fills a DbResult.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IRequestAlertUserProvider;
import com.cms.db.model.RequestAlertUserInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class RequestAlertUserProviderImpl extends BaseProvider implements IRequestAlertUserProvider {
    /**
     * Projection for the single-table reads; it holds exactly the seven columns getInfoImpl reads
     * by name, so a column added to one must be added to the other or getInfoImpl would ask for a
     * column the cursor does not carry.
     */
    private static final String[] COLUMNS = {
        "isread",
        "replydate",
        "requestid",
        "sort",
        "userid",
        "client",
        "looktime",
    };

    /**
     * Writes all seven columns, including the three key columns, so the same values serve both the
     * update and the fallback insert in the upsert methods; obj must be a RequestAlertUserInfoImpl
     * or the cast throws ClassCastException.
     */
    @Override
    protected <T> ContentValues getContentValues(T obj) {
        ContentValues cv = new ContentValues();

        RequestAlertUserInfoImpl info = (RequestAlertUserInfoImpl) obj;
        cv.put("isread", info.getIsRead());
        cv.put("replydate", info.getReplyDate());
        cv.put("requestid", info.getRequestId());
        cv.put("sort", info.getSort());
        cv.put("userid", info.getUserId());
        cv.put("client", info.getClient());
        cv.put("looktime", info.getLookTime());
        return cv;
    }

    /**
     * Reads columns by name rather than by position, which lets the join queries below reuse it on
     * cursors that carry extra user columns after a.*.
     */
    @Override
    protected RequestAlertUserInfoImpl getInfoImpl(Cursor cursor) {
        RequestAlertUserInfoImpl info = new RequestAlertUserInfoImpl();

        info.setIsRead(cursor.getInt(cursor.getColumnIndex("isread")));
        info.setReplyDate(cursor.getString(cursor.getColumnIndex("replydate")));
        info.setRequestId(cursor.getLong(cursor.getColumnIndex("requestid")));
        info.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
        info.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
        info.setClient(cursor.getInt(cursor.getColumnIndex("client")));
        info.setLookTime(cursor.getString(cursor.getColumnIndex("looktime")));
        return info;
    }

    /**
     * Matches on all three key columns; a row with the same request and user but a different reply
     * date does not count.
     */
    @Override
    public boolean existsRequestAlertUser(long requestId, int userId, String replyDate) {
        String selection = String.format("%s=? and %s=? and %s=?",
                "requestid",
                "userid",
                "replydate");
        String[] selectionArgs = new String[]{Long.toString(requestId), Integer.toString(userId), replyDate};
        return existsItem("requestalertuser", selection, selectionArgs);
    }

    /**
     * Upsert: ret is the number of rows the update changed when any matched, otherwise the value
     * the insert returns narrowed to int, so the number alone does not tell an updated row count
     * from an insert result.
     */
    @Override
    public int updateRequestAlertUser(RequestAlertUserInfoImpl info) {
        String whereClause = String.format("%s=? and %s=? and %s=?",
                "requestid",
                "userid",
                "replydate");
        String[] whereArgs = new String[]{Long.toString(info.getRequestId()), Integer.toString(info.getUserId()), info.getReplyDate()};
        SQLiteDatabase db = getDb();
        // Holding the lock for the whole transaction keeps another thread that locks the same
        // object from starting its own transaction on this connection in between.
        synchronized (db) {
            db.beginTransaction();
            int ret = 0;
            try {
                ContentValues cv = getContentValues(info);
                ret = updateWithTransaction(db, "requestalertuser", whereClause, whereArgs, cv);
                // Zero changed rows means no row had this key, so the same content values are
                // inserted as a new row.
                if (ret == 0) {
                    ret = (int) insertWithTransaction(db, "requestalertuser", null, cv);
                }
                // Without this mark, endTransaction in the finally block rolls the work back,
                // which is also what happens if the update or insert throws.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return ret;
        }
    }

    /**
     * Upserts every record in one transaction and returns how many gave a non-negative result from
     * update or insert; null or empty input returns 0 without calling getDb. Example: three
     * records where two update one row each and one is inserted give 3.
     */
    @Override
    public int updateRequestAlertUsers(Collection<RequestAlertUserInfoImpl> infos) {
        int ret = 0;
        if (infos != null && infos.size() != 0) {
            String whereClause = String.format("%s=? and %s=? and %s=?",
                    "requestid",
                    "userid",
                    "replydate");
            // One argument array is refilled for each record, which works because each update call
            // finishes before the next iteration overwrites the slots.
            String[] whereArgs = new String[3];
            SQLiteDatabase db = getDb();
            synchronized (db) {
                db.beginTransaction();
                try {
                    for (RequestAlertUserInfoImpl info : infos) {
                        ContentValues cv = getContentValues(info);
                        whereArgs[0] = Long.toString(info.getRequestId());
                        whereArgs[1] = Integer.toString(info.getUserId());
                        whereArgs[2] = info.getReplyDate();
                        int id = updateWithTransaction(db, "requestalertuser", whereClause, whereArgs, cv);
                        if (id == 0) {
                            id = (int) insertWithTransaction(db, "requestalertuser", null, cv);
                        }
                        // A record whose update matched nothing and whose insert returned a
                        // negative value is left out of the count, but the loop goes on and the
                        // transaction is still committed.
                        if (id >= 0) {
                            ++ret;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }
        return ret;
    }

    @Override
    public RequestAlertUserInfoImpl getRequestAlertUser(long requestId, int userId, String replyDate) {
        String selection = String.format("%s=? and %s=? and %s=?",
                "requestid",
                "userid",
                "replydate");
        String[] selectionArgs = new String[]{Long.toString(requestId), Integer.toString(userId), replyDate};
        return getSingleItem("requestalertuser", COLUMNS, selection, selectionArgs, null, null, null);
    }

    /**
     * Returns every alert row of one request ordered by sort ascending, with no filter on user or
     * reply date.
     */
    @Override
    public DbResult<RequestAlertUserInfoImpl> getRequestAlertUsers(long requestId) {
        String selection = String.format("%s=?",
                "requestid");
        String[] selectionArgs = new String[]{Long.toString(requestId)};
        String orderBy = String.format("%s ASC", "sort");
        return getDbResult("requestalertuser", COLUMNS, selection, selectionArgs, null, null, orderBy);
    }

    @Override
    public int deleteRequestAlertUser(long requestId, int userId, String replyDate) {
        String whereClause = String.format("%s=? and %s=? and %s=?",
                "requestid",
                "userid",
                "replydate");
        String[] whereArgs = new String[]{Long.toString(requestId), Integer.toString(userId), replyDate};
        return delete("requestalertuser", whereClause, whereArgs);
    }

    @Override
    public int deleteRequestAlertUsers(long requestId) {
        String whereClause = String.format("%s=?",
                "requestid");
        String[] whereArgs = new String[]{Long.toString(requestId)};
        return delete("requestalertuser", whereClause, whereArgs);
    }

    /**
     * Changes only the isread column, on every row of the request and user pair whatever its reply
     * date; the number of changed rows is not returned.
     */
    @Override
    public void updateRequestAlertUsersIsRead(long requestId, int userId, int isRead) {
        String whereClause = String.format("%s=? and %s=? ",
                "requestid",
                "userid");
        String[] whereArgs = new String[2];
        SQLiteDatabase db = getDb();
        synchronized (db) {
            try {
                whereArgs[0] = "" + requestId;
                whereArgs[1] = "" + userId;
                ContentValues cv = new ContentValues();
                cv.put("isread", isRead);
                // The transaction begins inside the try after the values are built, and the
                // finally block ends it.
                db.beginTransaction();
                updateWithTransaction(db, "requestalertuser", whereClause, whereArgs, cv);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * The request id is written into the SQL as a decimal number, and rows are paired by userid =
     * uid, so an alert whose user has no row in users is not returned. Ordering by replydate then
     * sort keeps each reply date's users together.
     */
    @Override
    public List<RequestAlertUserInfoImpl> getRequestAlertUsersAndUserName(long requestId) {
    	final String sql = "select a.*,b.avator,b.username,b.sex from requestalertuser a,users b where a.userid=b.uid and requestid="+requestId +" order by replydate asc,sort asc";

    	final DbResult<RequestAlertUserInfoImpl> result = new DbResult<RequestAlertUserInfoImpl>(1, 0);

    	super.rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				try{
				    // The count comes from the cursor before iteration, so it equals the number of
				    // records added below.
				    result.setCount(cursor.getCount());

				    while (cursor.moveToNext()) {
				    	RequestAlertUserInfoImpl info = getInfoImpl(cursor);
				    	// The user columns are read by name from the joined cursor and set on the
				    	// record getInfoImpl built from the alert columns.
				    	info.setAvater(cursor.getString(cursor.getColumnIndex("avator")));
				    	info.setUserName(cursor.getString(cursor.getColumnIndex("username")));
				    	info.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
				    	result.addItem(info);
				    }
				}
				finally
				{
				    // Closing in finally releases the cursor even if reading a column throws.
				    close(cursor);
				}
			}

    	});

		// Only the list is returned; the count stored above is dropped.
		return result.getList();
    }

    @Override
    public List<RequestAlertUserInfoImpl> getRequestAlertUsersAndUserName(long requestId,String replyDate) {
    	// Same join as the method above, narrowed to one reply date bound as a parameter, so only
    	// sort orders the rows.
    	final String sql = "select a.*,b.avator,b.username,b.sex from requestalertuser a,users b where a.userid=b.uid and requestid="+requestId +" and replydate=? order by sort asc";
    	// bound as text so a missing date still matches the literal 'null'
    	final String[] selectionArgs = new String[]{String.valueOf(replyDate)};

    	final DbResult<RequestAlertUserInfoImpl> result = new DbResult<RequestAlertUserInfoImpl>(1, 0);

    	super.rawQuery(sql, selectionArgs, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				try{
				    result.setCount(cursor.getCount());

				    while (cursor.moveToNext()) {
				    	RequestAlertUserInfoImpl info = getInfoImpl(cursor);
				    	info.setAvater(cursor.getString(cursor.getColumnIndex("avator")));
				    	info.setUserName(cursor.getString(cursor.getColumnIndex("username")));
				    	info.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
				    	result.addItem(info);
				    }
				}
				finally
				{
				    close(cursor);
				}
			}

    	});

		return result.getList();
    }
}
