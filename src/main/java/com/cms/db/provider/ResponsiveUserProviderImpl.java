/*
 * Maps rows of the "responsiveuser" table to and from ResponsiveUserInfoImpl objects, where a row
 * is identified by the three columns responsiveid, userid and userroleid together.
 * getContentValues and getInfoImpl override BaseProvider hooks that turn an entity into column
 * values and a cursor row back into an entity, and COLUMNS is the projection handed to the
 * BaseProvider query helpers. The two update methods lock the shared database object, open a
 * transaction, update by the three-column key and insert instead when no row matched.
 * getResponsiveUsersAndUserNames joins the users table and adds name, avatar and sex to each
 * entity through getResponsiveUserInfoImpl.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IResponsiveUserProvider;
import com.cms.db.model.ResponsiveUserInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ResponsiveUserProviderImpl extends BaseProvider implements
        IResponsiveUserProvider {

    /**
     * Casts the argument without a check, so anything other than a ResponsiveUserInfoImpl throws
     * ClassCastException; the key columns are included so the insert fallback in the update
     * methods writes a complete row.
     */
    @Override
    protected <T> ContentValues getContentValues(T entity) {
        ContentValues cv = new ContentValues();
        ResponsiveUserInfoImpl rui = (ResponsiveUserInfoImpl) entity;
        cv.put("responsiveid", rui.getResponsiveid());
        cv.put("userid", rui.getUserid());
        cv.put("userroleid", rui.getUserroleid());
        cv.put("updatetime", rui.getUpdatetime());
        cv.put("isread", rui.isIsread());
        cv.put("sort", rui.getSort());
        return cv;
    }

    @Override
    protected ResponsiveUserInfoImpl getInfoImpl(Cursor cursor) {
        // Reads only the six COLUMNS fields by name; username, avatar and sex stay unset unless
        // getResponsiveUserInfoImpl is applied to a cursor that also carries the joined users
        // columns.
        ResponsiveUserInfoImpl rui = new ResponsiveUserInfoImpl();
        rui.setResponsiveid(cursor.getInt("responsiveid"));
        rui.setUserid(cursor.getInt("userid"));
        rui.setUserroleid(cursor.getInt("userroleid"));
        rui.setUpdatetime(cursor.getString("updatetime"));
        rui.setIsread(cursor.getBoolean("isread"));
        rui.setSort(cursor.getInt("sort"));
        return rui;
    }

    /**
     * Mutates and returns the same object; the cursor must contain username, avator and sex
     * columns, as the join in getResponsiveUsersAndUserNames selects them, and the "avator" column
     * feeds setAvatar.
     */
    public ResponsiveUserInfoImpl getResponsiveUserInfoImpl(ResponsiveUserInfoImpl rui, Cursor cursor) {
        rui.setUsername(cursor.getString("username"));
        rui.setAvatar(cursor.getString("avator"));
        rui.setSex(cursor.getInt("sex"));
        return rui;
    }


    /**
     * Same six names and order as the keys written by getContentValues and read by getInfoImpl.
     */
    private static final String[] COLUMNS = {
            "responsiveid",
            "userid",
            "userroleid",
            "updatetime",
            "isread",
            "sort"};

    @Override
    public boolean existsResponsiveUser(long responsiveid, int userid, int userRoleId) {
        // The three placeholders are bound in the order the column names are formatted in, so
        // selectionArgs must follow the same order.
        String selection = String.format("%s=? and %s=? and %s=?",
                "responsiveid",
                "userid",
                "userroleid");

        String[] selectionArgs = new String[3];
        // responsiveid is a long while the other two keys are ints, hence Long.toString here.
        selectionArgs[0] = Long.toString(responsiveid);
        selectionArgs[1] = Integer.toString(userid);
        selectionArgs[2] = Integer.toString(userRoleId);

        return existsItem("responsiveuser", selection, selectionArgs);
    }

    @Override
    public int updateResponsiveUser(ResponsiveUserInfoImpl rui) {
        String whereClause = String.format("%s=? and %s=? and %s=?",
                "responsiveid",
                "userid",
                "userroleid");

        String[] whereArgs = new String[3];
        whereArgs[0] = Long.toString(rui.getResponsiveid());
        whereArgs[1] = Integer.toString(rui.getUserid());
        whereArgs[2] = Integer.toString(rui.getUserroleid());

        // The method is an upsert: result is the updated row count, or, when that is 0, the
        // insert's return value cast to int; for example no match followed by an insert returning
        // 42 makes the method return 42, not 1.
        SQLiteDatabase db = getDb();
        // Locking the database object serializes this transaction with other code that
        // synchronizes on the same object.
        synchronized (db) {
            int result = -1;
            db.beginTransaction();
            try {
                ContentValues values = getContentValues(rui);
                result = updateWithTransaction(db, "responsiveuser",
                        whereClause, whereArgs, values);
                if (result == 0)//invalid update
                {
                    result = (int) insertWithTransaction(db, "responsiveuser",
                            null, values);
                }
                // Reached only if neither call threw; otherwise endTransaction in the finally
                // block rolls the transaction back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            return result;
        }
    }

    @Override
    public int updateResponsiveUsers(Collection<ResponsiveUserInfoImpl> responsiveUsers) {
        // A null or empty collection returns 0 without opening a transaction.
        if (responsiveUsers == null || responsiveUsers.size() == 0)
            return 0;

        String whereClause = String.format("%s=? and %s=? and %s=?",
                "responsiveid",
                "userid",
                "userroleid");

        // One array is reused for every element; all three slots are overwritten before each
        // update.
        String[] whereArgs = new String[3];

        int result = 0;
        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            try {
                for (ResponsiveUserInfoImpl rui : responsiveUsers) {
                    ContentValues values = getContentValues(rui);
                    whereArgs[0] = Long.toString(rui.getResponsiveid());
                    whereArgs[1] = Integer.toString(rui.getUserid());
                    whereArgs[2] = Integer.toString(rui.getUserroleid());
                    int count = updateWithTransaction(db, "responsiveuser",
                            whereClause, whereArgs, values);
                    if (count == 0)//invalid update
                    {
                        count = (int) insertWithTransaction(db, "responsiveuser",
                                null, values);
                    }
                    // Counts an element when its update or insert result is non-negative; for
                    // three elements where two update one row each and one is inserted with id 7,
                    // result is 3, while a negative insert result is not counted.
                    if (count >= 0)
                        result++;
                }
                // All elements commit together; an exception partway through rolls back the
                // earlier ones too.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        return result;
    }

    @Override
    public ResponsiveUserInfoImpl getSingleResponsiveUser(long responsiveId,
                                                          int userId, int userRoleId) {
        String selection = String.format("%s=? and %s=? and %s=?",
                "responsiveid",
                "userid",
                "userroleid");

        String[] selectionArgs = new String[3];
        selectionArgs[0] = Long.toString(responsiveId);
        selectionArgs[1] = Integer.toString(userId);
        selectionArgs[2] = Integer.toString(userRoleId);

        String sortOrder = null;
        String groupBy = null;
        String having = null;

        // Looks up one row by the full three-column key.
        return (ResponsiveUserInfoImpl) getSingleItem("responsiveuser",
                COLUMNS, selection, selectionArgs, groupBy, having, sortOrder);
    }

    @Override
    public DbResult<ResponsiveUserInfoImpl> getResponsiveUsers(long responsiveId) {
        // Returns every user and role row for one responsiveid; with no sort order the row order
        // is whatever SQLite returns.
        String selection = String.format("%s=?", "responsiveid");
        String[] selectionArgs = new String[1];
        selectionArgs[0] = Long.toString(responsiveId);
        String sortOrder = null;
        String groupBy = null;
        String having = null;
        return getDbResult("responsiveuser",
                COLUMNS, selection, selectionArgs, groupBy, having, sortOrder);
    }


    @Override
    public DbResult<ResponsiveUserInfoImpl> getResponsiveUsersByUserId(long responsiveId, int userId) {

        // Matches the user under any role within the responsive item.
        String selection = String.format("%s=? and %s=?", "responsiveid", "userid");
        String[] selectionArgs = new String[2];
        selectionArgs[0] = Long.toString(responsiveId);
        selectionArgs[1] = Integer.toString(userId);
        String sortOrder = null;
        String groupBy = null;
        String having = null;
        return getDbResult("responsiveuser",
                COLUMNS, selection, selectionArgs, groupBy, having, sortOrder);
    }


    @Override
    public DbResult<ResponsiveUserInfoImpl> getResponsiveUsersByRoleId(long responsiveId, int userRoleId) {
        // Matches every user holding that role within the responsive item.
        String selection = String.format("%s=? and %s=?", "responsiveid", "userroleid");
        String[] selectionArgs = new String[2];
        selectionArgs[0] = Long.toString(responsiveId);
        selectionArgs[1] = Integer.toString(userRoleId);
        String sortOrder = null;
        String groupBy = null;
        String having = null;
        return getDbResult("responsiveuser",
                COLUMNS, selection, selectionArgs, groupBy, having, sortOrder);
    }

    @Override
    public int deleteResponsiveUser(long responsiveId, int userId, int userRoleId) {
        String whereClause = String.format("%s=? and %s=? and %s=?",
                "responsiveid",
                "userid",
                "userroleid");

        String[] whereArgs = new String[3];
        whereArgs[0] = Long.toString(responsiveId);
        whereArgs[1] = Integer.toString(userId);
        whereArgs[2] = Integer.toString(userRoleId);

        return delete("responsiveuser", whereClause, whereArgs);
    }

    @Override
    public int deleteResponsiveUsers(long responsiveId, int userId) {
        // Removes the user's rows for every role within the responsive item.
        String whereClause = String.format("%s=? and %s=?",
                "responsiveid",
                "userid");

        String[] whereArgs = new String[2];
        whereArgs[0] = Long.toString(responsiveId);
        whereArgs[1] = Integer.toString(userId);
        return delete("responsiveuser", whereClause, whereArgs);
    }

    @Override
    public int deleteAllResponsiveUser(long responsiveId) {
        // Removes all rows of the responsive item at once.
        String whereClause = String.format("%s=?", "responsiveid");
        String[] whereArgs = new String[1];
        whereArgs[0] = Long.toString(responsiveId);
        return delete("responsiveuser", whereClause, whereArgs);
    }

    @Override
    public DbResult<ResponsiveUserInfoImpl> getResponsiveUsersAndUserNames(long responsiveId) {
        StringBuffer s = new StringBuffer();
        // Builds an inner join on a.userid=b.uid, so rows without a matching users row are left
        // out; responsiveId is appended as number text, for example 15 yields "... and
        // a.responsiveid=15".
        s.append("select a.*,b.")
                .append("username")
                .append(",b.")
                .append("avator")
                .append(",b.")
                .append("sex")
                .append(" from ").append("responsiveuser")
                .append(" a,")
                .append("users").append(" b ")
                .append(" where a.").append("userid")
                .append("=b.").append("uid").append(" and a.")
                .append("responsiveid").append("=")
                .append(responsiveId);

        final DbResult<ResponsiveUserInfoImpl> result = new DbResult<>(1, 0);

        rawQuery(s.toString(), null, new BaseProvider.Callback() {
            @Override
            public void callback(Cursor cursor) {
                try {
                    // The count is the full cursor row count, set before any row is read.
                    result.setCount(cursor.getCount());

                    while (cursor.moveToNext()) {
                        // Base columns come from a.* through getInfoImpl, then the joined users
                        // columns are added to the same object.
                        ResponsiveUserInfoImpl rui = getInfoImpl(cursor);
                        rui = getResponsiveUserInfoImpl(rui, cursor);
                        result.addItem(rui);
                    }
                } finally {
                    // Closes the cursor even if reading a row throws.
                    close(cursor);
                }
            }
        });

        return result;
    }

}
