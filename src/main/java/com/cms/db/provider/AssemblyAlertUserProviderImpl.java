/*
 * Stores per-user alert rows of a request in the assemblyalertuser table, where a row is
 * identified by the triple requestid, userid and replydate. getContentValues and getInfoImpl
 * convert between AssemblyAlertUserInfoImpl and rows. The upsert methods match on that triple, try
 * an update first and insert when nothing matched, inside a transaction taken while locking the
 * object returned by getDb. Reads either go through the BaseProvider helpers with COLUMNS or run
 * raw joins against users that add avatar, user name and sex to each entry.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IAssemblyAlertUserProvider;
import com.cms.db.model.AssemblyAlertUserInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 集合提醒用户信息的实现类
 * 
 * @see AssemblyAlertUserInfoImpl
 */
public class AssemblyAlertUserProviderImpl extends BaseProvider implements
        IAssemblyAlertUserProvider {

    /**
     * Projection for single-table reads; getInfoImpl reads each of these seven names, so the two
     * must stay in step.
     */
    private static final String[] COLUMNS = {
            "isread",
            "replydate",
            "requestid",
            "sort",
            "userid",
            "client",
            "looktime" };

    /**
     * All seven columns are written, including the key triple, so an insert creates a complete row
     * and an update rewrites the key with the values it was matched on.
     */
    @Override
    protected <T> ContentValues getContentValues(T value) {
        ContentValues values = new ContentValues();
        AssemblyAlertUserInfoImpl info = (AssemblyAlertUserInfoImpl) value;
        values.put("isread", info.getIsRead());
        values.put("replydate",
                info.getReplyDate());
        values.put("requestid",
                info.getRequestId());
        values.put("sort", info.getSort());
        values.put("userid", info.getUserId());
        values.put("client", info.getClient());
        values.put("looktime",
                info.getLookTime());

        return values;
    }

    /**
     * requestid is read as a long, matching the long request ids the methods take; the other
     * numeric columns are read as int. The raw joins below also call this on a cursor of a.* plus
     * user columns.
     */
    @Override
    protected AssemblyAlertUserInfoImpl getInfoImpl(Cursor cursor) {
        AssemblyAlertUserInfoImpl info = new AssemblyAlertUserInfoImpl();
        info.setIsRead(cursor.getInt("isread"));
        info.setReplyDate(cursor
                .getString("replydate"));
        info.setRequestId(cursor
                .getLong("requestid"));
        info.setSort(cursor.getInt("sort"));
        info.setUserId(cursor.getInt("userid"));
        info.setClient(cursor.getInt("client"));
        info.setLookTime(cursor
                .getString("looktime"));
        return info;
    }

    /**
     * True when a row with all three key values exists; replyDate is bound as text, so it has to
     * equal the stored value exactly.
     */
    public boolean existsRequestAlertUser(long requestId, int userId,
            String replyDate) {
        String selection = String.format("%s=? and %s=? and %s=?",
                "requestid",
                "userid",
                "replydate");

        String[] whereArgs = new String[] { Long.toString(requestId),
                Integer.toString(userId), replyDate };

        return existsItem("assemblyalertuser", selection, whereArgs);
    }

    /**
     * Upserts one row by the key triple. Returns the update result when a row matched, otherwise
     * the insert result cast to int.
     */
    public int updateRequestAlertUser(AssemblyAlertUserInfoImpl alertUser) {
        String where = String
                .format("%s=? and %s=? and %s=?",
                        "requestid",
                        "userid",
                        "replydate");
        String[] whereArgs = new String[] {
                Long.toString(alertUser.getRequestId()),
                Integer.toString(alertUser.getUserId()),
                alertUser.getReplyDate() };

        SQLiteDatabase db = getDb();
        synchronized (db) {
            ContentValues values;

            db.beginTransaction();
            try {
                values = getContentValues(alertUser);
                // update the row, insert it if it does not exist yet
                int r = updateWithTransaction(db,
                        "assemblyalertuser", where,
                        whereArgs, values);
                if (r == 0) {
                    r = (int) insertWithTransaction(db,
                            "assemblyalertuser", null,
                            values);

                }
                db.setTransactionSuccessful();
                // Returning inside try still runs the finally block, so endTransaction follows
                // setTransactionSuccessful and the write is committed.
                return r;
            } finally {
                db.endTransaction();
            }

        }
    }

    /**
     * Same upsert applied to each entry under a single transaction. Returns how many entries got a
     * non-negative result, or 0 for null or empty input without opening a transaction.
     */
    public int updateRequestAlertUsers(Collection<AssemblyAlertUserInfoImpl> alertUsers) {
        if (alertUsers == null || alertUsers.size() == 0)
            return 0;

        String where = String
                .format("%s=? and %s=? and %s=?",
                        "requestid",
                        "userid",
                        "replydate");
        // The three-slot argument array is reused and fully overwritten for each entry before its
        // update.
        String[] whereArgs = new String[3];

        SQLiteDatabase db = getDb();
        synchronized (db) {
            int count = 0;

            db.beginTransaction();
            try {
                ContentValues values = null;
                for (AssemblyAlertUserInfoImpl entry : alertUsers) {
                    values = getContentValues(entry);
                    whereArgs[0] = Long.toString(entry.getRequestId());
                    whereArgs[1] = Integer.toString(entry.getUserId());
                    whereArgs[2] = entry.getReplyDate();
                    int r = updateWithTransaction(db,
                            "assemblyalertuser", where,
                            whereArgs, values);
                    if (r == 0) {
                        r = (int) insertWithTransaction(db,
                                "assemblyalertuser", null,
                                values);

                    }

                    if (r >= 0) {
                        count = count + 1;
                    }
                }

                // Reached only when no entry threw; otherwise endTransaction discards every write
                // of the batch.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            return count;
        }
    }

    /**
     * Looks up one row by the key triple through getSingleItem and casts the result; no sort,
     * grouping or having clause is passed.
     */
    public AssemblyAlertUserInfoImpl getRequestAlertUser(long requestId,
            int userId, String replyDate) {
        String selection = String.format("%s=? and %s=? and %s=?",
                "requestid",
                "userid",
                "replydate");
        String[] selectionArgs = new String[] { Long.toString(requestId),
                Integer.toString(userId), replyDate };
        return (AssemblyAlertUserInfoImpl) getSingleItem(
                "assemblyalertuser", COLUMNS, selection, selectionArgs,
                null, null, null);
    }

    /**
     * Returns all alert rows of a request in ascending sort order.
     */
    public DbResult<AssemblyAlertUserInfoImpl> getRequestAlertUsers(
            long requestId) {
        String selection = String.format("%s=?",
                "requestid");
        String[] selectionArgs = new String[] { Long.toString(requestId) };
        String sortOrder = String.format("%s ASC",
                "sort");

        return getDbResult("assemblyalertuser", COLUMNS, selection,
                selectionArgs, null, null, sortOrder);
    }

    /**
     * Deletes the row matching all three key values and returns the result of delete.
     */
    public int deleteRequestAlertUser(long requestId, int userId, String replyDate) {
        String whereClause = String.format("%s=? and %s=? and %s=?",
                "requestid",
                "userid",
                "replydate");
        String[] whereArgs = new String[] { Long.toString(requestId),
                Integer.toString(userId), replyDate };
        return delete("assemblyalertuser", whereClause, whereArgs);
    }

    /**
     * Deletes every alert row of the request, whatever its user or replydate.
     */
    public int deleteRequestAlertUsers(long requestId) {
        String whereClause = String.format("%s=?",
                "requestid");
        String[] whereArgs = new String[] { Long.toString(requestId) };
        return delete("assemblyalertuser", whereClause, whereArgs);
    }

    /**
     * Sets only isread on every row of this request and user, across all replydate values, since
     * values holds that single column. Nothing is inserted when no row matches, and the update
     * result is discarded.
     */
    public void updateRequestAlertUsersIsRead(long requestId, int userId,
            int isRead) {
        String where = String.format("%s=? and %s=? ",
                "requestid",
                "userid");
        String[] whereArgs = new String[2];

        SQLiteDatabase db = getDb();
        synchronized (db) {
            try {
                // Concatenating with an empty string gives the same decimal text as Long.toString
                // and Integer.toString.
                whereArgs[0] = requestId+"";
                whereArgs[1] = userId+"";
                ContentValues values = new ContentValues();
                values.put("isread", isRead);
                db.beginTransaction();
                updateWithTransaction(db,
                        "assemblyalertuser", where,
                        whereArgs, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        }
    }

    /**
     * Joins alert rows with users on userid = uid, so rows without a matching user are left out.
     * requestId is written into the SQL text as a number, so no arguments are passed. For
     * requestId 42 the filter reads requestid=42, ordered by replydate ascending and then sort
     * ascending.
     */
    public List<AssemblyAlertUserInfoImpl> getRequestAlertUsersAndUserName(
            long requestId) {
        String sql = "select a.*,b."+"avator"+",b."+"username"+",b."+"sex"+" from assemblyalertuser a,users b where a." + "userid"
                + "=b." + "uid" + " and "
                + "requestid" + "="
                + requestId + " order by " + "replydate" + " asc,"+"sort" + " asc";
        // Declared final so the anonymous callback can fill it; the method returns its list once
        // rawQuery returns.
        final DbResult<AssemblyAlertUserInfoImpl> result = new DbResult<AssemblyAlertUserInfoImpl>(
                1, 0);
        rawQuery(sql, null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                try {
                    // The total row count of the cursor is recorded before any row is read.
                    result.setCount(cursor.getCount());

                    while (cursor.moveToNext()) {
                        // getInfoImpl fills the seven alert columns from a.*; the joined user
                        // columns are then read by name.
                        AssemblyAlertUserInfoImpl info = getInfoImpl(cursor);
                        info.setAvater(cursor.getString("avator"));
                        info.setUserName(cursor.getString("username"));
                        info.setSex(cursor.getInt("sex"));
                        result.addItem(info);
                    }

                } finally {
                    // Closing in finally releases the cursor even when reading a column throws.
                    close(cursor);
                }
            }
        });

        return result.getList();
    }

    /**
     * Narrows the same join to one replydate, bound as the only parameter, and orders by sort
     * alone.
     */
    public List<AssemblyAlertUserInfoImpl> getRequestAlertUsersAndUserName(
            long requestId, String replyDate) {
        String sql = "select a.*,b."+"avator"+",b."+"username"+",b."+"sex"+" from assemblyalertuser a,users b where a." + "userid"
                + "=b." + "uid" + " and "
                + "requestid" + "="
                + requestId + " and "+"replydate" +"=? order by " + "sort" + " asc";
        // String.valueOf turns a null replyDate into the text "null", so that text is matched
        // instead of a null value.
        String[] selectionArgs = new String[] { String.valueOf(replyDate) };
        final DbResult<AssemblyAlertUserInfoImpl> result = new DbResult<AssemblyAlertUserInfoImpl>(
                1, 0);
        rawQuery(sql, selectionArgs, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                try {
                    result.setCount(cursor.getCount());

                    while (cursor.moveToNext()) {
                        AssemblyAlertUserInfoImpl info = getInfoImpl(cursor);
                        info.setAvater(cursor.getString("avator"));
                        info.setUserName(cursor.getString("username"));
                        info.setSex(cursor.getInt("sex"));
                        result.addItem(info);
                    }

                } finally {
                    close(cursor);
                }
            }
        });

        return result.getList();
    }
}
