/*
 * Stores and reads reply rows of the "resreply" table in an SQLCipher database, joining each reply
 * with its author from "users" and, for some queries, counting its rows in "rescomment". Writes go
 * through getContentValues, which turns a ResponsiveReplyInfoImpl into column values, and run as
 * update-then-insert inside a transaction. Reads build SQL text, hand it to the inherited rawQuery
 * with a Callback, and map each cursor row back with getInfoImpl before adding joined user fields.
 * The anonymous callbacks return results through final one-element arrays or a final result
 * object, because a local variable cannot be assigned from inside them.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IResponsiveReplyProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.model.ResponsiveReplyInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Table and column names are hard-coded strings, so the SQL built here only works while the
 * "resreply", "users" and "rescomment" schemas keep these names.
 */
public class ResponsiveReplyProviderImpl extends BaseProvider implements IResponsiveReplyProvider {

    /**
     * Column names of the reply table, shared by the value mapping, the cursor mapping and the SQL
     * builders below.
     */
    public static final String COLUMN_REPLY_ID = "replyid";
    public static final String COLUMN_USER_ID = "userid";
    public static final String COLUMN_RESPONSIVE_ID = "responsiveid";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_SYSTEMCONTENTS = "systemcontents";
    public static final String COLUMN_IS_DEL = "deleted";
    public static final String COLUMN_GLOBAL_NO = "globalno";
    public static final String COLUMN_ATT_IDS = "attids";
    public static final String COLUMN_CREATE_TIME = "createtime";
    public static final String COLUMN_UPDATE_TIME = "updatetime";
    public static final String COLUMN_CLIENT = "client";
    public static final String COLUMN_rolename = "rolename";
    public static final String COLUMN_departname = "departname";

    /**
     * Reply columns used both in SELECT lists and in GROUP BY clauses; the builders write "select
     * a." and then join with ",a.", so {replyid, userid} becomes "a.replyid,a.userid". A column
     * added here must also exist in the table, or every joined query fails.
     */
    private static final String[] COLUMNS = new String[]{
            COLUMN_REPLY_ID,
            COLUMN_USER_ID,
            COLUMN_RESPONSIVE_ID,
            COLUMN_CONTENT,
            COLUMN_SYSTEMCONTENTS,
            COLUMN_ATT_IDS,
            COLUMN_GLOBAL_NO,
            COLUMN_CREATE_TIME,
            COLUMN_UPDATE_TIME,
            COLUMN_IS_DEL,
            COLUMN_CLIENT,
            COLUMN_rolename,
            COLUMN_departname,
    };

    /**
     * Casts the generic argument, so any object other than a ResponsiveReplyInfoImpl throws
     * ClassCastException; the keys written match the COLUMNS entries one for one.
     */
    @Override
    protected <T> ContentValues getContentValues(T t) {
        ContentValues values = new ContentValues();
        ResponsiveReplyInfoImpl responsiveInfo = (ResponsiveReplyInfoImpl)t;
        values.put(COLUMN_REPLY_ID, responsiveInfo.getReplyId());
        values.put(COLUMN_USER_ID, responsiveInfo.getUserId());
        values.put(COLUMN_RESPONSIVE_ID, responsiveInfo.getResponsiveid());
        values.put(COLUMN_CONTENT, responsiveInfo.getContent());
        values.put(COLUMN_SYSTEMCONTENTS, responsiveInfo.getSystemcontents());
        values.put(COLUMN_ATT_IDS, responsiveInfo.getAttIds());
        values.put(COLUMN_GLOBAL_NO, responsiveInfo.getGlobalNo());
        values.put(COLUMN_CREATE_TIME, responsiveInfo.getCreatetime());
        values.put(COLUMN_UPDATE_TIME, responsiveInfo.getUpdateTime());
        values.put(COLUMN_IS_DEL, responsiveInfo.getIsDelete());
        values.put(COLUMN_CLIENT, responsiveInfo.getClient());
        values.put(COLUMN_rolename, responsiveInfo.getRoleName());
        values.put(COLUMN_departname, responsiveInfo.getDepartName());
        return values;
    }

    /**
     * Looks columns up by name rather than position, so the select order does not matter, but each
     * named column must be present in the cursor; getColumnIndex gives -1 for a missing name.
     */
    @Override
    protected ResponsiveReplyInfoImpl getInfoImpl(Cursor cursor) {
        ResponsiveReplyInfoImpl info = new ResponsiveReplyInfoImpl();
        info.setAttIds(cursor.getString(cursor.getColumnIndex(COLUMN_ATT_IDS)));
        info.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
        info.setGlobalNo(cursor.getInt(cursor.getColumnIndex(COLUMN_GLOBAL_NO)));
        info.setReplyId(cursor.getInt(cursor.getColumnIndex(COLUMN_REPLY_ID)));
        info.setSystemcontents(cursor.getString(cursor.getColumnIndex(COLUMN_SYSTEMCONTENTS)));
        info.setResponsiveid(cursor.getLong(cursor.getColumnIndex(COLUMN_RESPONSIVE_ID)));
        info.setToUsers(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_TIME)));
        info.setUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_ID)));
        info.setUpdateTime(cursor.getString(cursor.getColumnIndex(COLUMN_UPDATE_TIME)));
        info.setIsDelete(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DEL)));
        info.setClient(cursor.getInt(cursor.getColumnIndex(COLUMN_CLIENT)));
        info.setRoleName(cursor.getString(cursor.getColumnIndex(COLUMN_rolename)));
        info.setDepartName(cursor.getString(cursor.getColumnIndex(COLUMN_departname)));
        return info;
    }

    /**
     * True when a row with this reply id exists, whatever its deleted flag, since the selection
     * tests only the id.
     */
    @Override
    public boolean existsResponsiveReply(int id) {
        String selection = String.format("%s=?", COLUMN_REPLY_ID);
        String[] selectionArgs = new String[]{Integer.toString(id)};
        return super.existsItem("resreply", selection, selectionArgs);
    }

    /**
     * Upsert by reply id: when the update touches no row the same values are inserted, so num is
     * either the updated row count or the value returned by the insert.
     */
    @Override
    public int updateResponsiveReply(ResponsiveReplyInfoImpl responsiveReplyInfo) {
        String whereClause = String.format("%s=?", COLUMN_REPLY_ID);
        String[] whereArgs = new String[]{Integer.toString(responsiveReplyInfo.getReplyId())};
        int num = 0;
        SQLiteDatabase db = getDb();
        // Locking on the shared db object keeps other synchronized users of it out while the
        // update and the possible insert run as one step.
        synchronized (db) {
            db.beginTransaction();
            try {
                ContentValues values = getContentValues(responsiveReplyInfo);
                num = updateWithTransaction(db, "resreply", whereClause, whereArgs, values);
                if (num == 0) {
                    num = (int) insertWithTransaction(db, "resreply", null, values);
                }
                // Without this call endTransaction rolls back, so an exception from update or
                // insert leaves the table unchanged.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return num;
    }

    /**
     * Null or empty input returns 0 without opening a transaction; otherwise every item is
     * upserted inside one transaction, so a failure part way rolls back all of them.
     */
    @Override
    public int updateResponsiveReplies(Collection<ResponsiveReplyInfoImpl> responsiveReplyInfoImpls) {
        if (responsiveReplyInfoImpls == null || responsiveReplyInfoImpls.size() == 0) {
            return 0;
        }
        String whereClause = String.format("%s=?", COLUMN_REPLY_ID);
        // One argument array is reused for every item; slot 0 is overwritten before each update.
        String[] whereArgs = new String[1];
        int num = 0;
        SQLiteDatabase db = this.getDb();
        synchronized (db) {
            db.beginTransaction();
            try {
                ContentValues values = null;
                int n = 0;
                for (ResponsiveReplyInfoImpl replyInfo : responsiveReplyInfoImpls) {
                    values = getContentValues(replyInfo);
                    whereArgs[0] = Integer.toString(replyInfo.getReplyId());
                    n = updateWithTransaction(db, "resreply", whereClause, whereArgs, values);
                    if (n == 0) {
                        n += (int) insertWithTransaction(db, "resreply", null, values);
                    }
                    // Counts an item when its update count, or the insert result if nothing was
                    // updated, is zero or more; a negative insert result is not counted but does
                    // not stop the loop.
                    if (n >= 0) {
                        num++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return num;
    }

    /**
     * Latest update-time value among all replies of this responsive id, deleted ones included; the
     * id is concatenated into the SQL as a number.
     */
    @Override
    public String getReplyMaxTime(long id) {
        String sql = "select max(" + COLUMN_UPDATE_TIME + ") from "
                + "resreply" + " where " + COLUMN_RESPONSIVE_ID + "=" + id;
        final String[] maxTime = new String[1];
        super.rawQuery(sql, null, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                // An aggregate query returns one row, and SQL max over no rows is NULL, so the
                // result can be null as well as when no row is read.
                if (cursor.moveToNext()) {
                    maxTime[0] = cursor.getString(0);
                }
            }
        });
        return maxTime[0];
    }

    /**
     * Loads one non-deleted reply with its author's name and avatar; the inner join drops a reply
     * whose user id has no row in "users", giving null.
     */
    @Override
    public ResponsiveReplyInfoImpl getResponsiveReplyById(int id) {
        StringBuilder sql = new StringBuilder();
        sql.append("select a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",")
                .append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));
        // The left join keeps replies with no comments, and COUNT over c's column skips the NULLs,
        // so such replies get 0 rather than 1.
        sql.append(", Count(c.").append(COLUMN_REPLY_ID).append(")").append("commentCount");
        sql.append(" from ").append("resreply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append(COLUMN_USER_ID).append("=b.").append("uid");
        sql.append(" left join ").append("rescomment").append(" c");
        sql.append(" on a.").append(COLUMN_REPLY_ID).append("=c.").append(COLUMN_REPLY_ID);
        sql.append(" where a.").append(COLUMN_IS_DEL).append("=0");
        sql.append(" and a.").append(COLUMN_REPLY_ID).append("=?");
        // Grouping by every selected non-aggregate column folds the joined comment rows into one
        // row per reply; a reply with 3 comments yields one row with commentCount 3.
        sql.append(" group by a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",")
                .append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));
        String[] selectionArgs = new String[]{
                Integer.toString(id)
        };

        final ResponsiveReplyInfoImpl[] reply = new ResponsiveReplyInfoImpl[1];
        rawQuery(sql.toString(), selectionArgs, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    reply[0] = getInfoImpl(cursor);
                    reply[0].setAvator(cursor.getString(cursor.getColumnIndex("avator")));
                    reply[0].setUserName(cursor.getString(cursor.getColumnIndex("username")));
                    reply[0].setCommentCount(cursor.getInt(cursor.getColumnIndex("commentCount")));
                }
            }
        });
        return reply[0];
    }

    /**
     * Pages through the non-deleted replies of one responsive id starting after or before a known
     * reply id, returning at most count rows.
     */
    @Override
    public DbResult<ResponsiveReplyInfoImpl> getResponsiveReplies(long id, int min, int count, int toUserId, boolean isMax) {
        StringBuilder sql = new StringBuilder();
        sql.append("select a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",")
                .append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));
        sql.append(",b.").append("sex");
        sql.append(" from ").append("resreply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append(COLUMN_USER_ID).append("=b.").append("uid");
        sql.append(" where a.").append(COLUMN_IS_DEL).append("=0");
        sql.append(" and a.").append(COLUMN_RESPONSIVE_ID).append("=?");
        // isMax false pages forward (ids above min, ascending); true pages backward (ids below
        // min, descending). With min 10 and count 20 the forward page holds ids 11, 12 and so on
        // up to 20 rows.
        if (!isMax) sql.append(" and a.").append(COLUMN_REPLY_ID).append(">?");
        else sql.append(" and a.").append(COLUMN_REPLY_ID).append("<?");

        // No aggregate is selected here, so the grouping only merges identical joined rows.
        sql.append(" group by a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",")
                .append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));
        if (!isMax)sql.append(" order by a.").append(COLUMN_REPLY_ID).append(" asc");
        else sql.append(" order by a.").append(COLUMN_REPLY_ID).append(" desc");

        // Offset is fixed at 0 because paging is done by the reply-id bound, not by skipping rows.
        sql.append(" limit 0,").append(count);
        String[] selectionArgs = new String[]{
                Long.toString(id),
                Integer.toString(min),
        };
        IRoleProvider roleProvider =   DBHelper.getInstance().getProvider(IRoleProvider.class);

        final DbResult<ResponsiveReplyInfoImpl> result = new DbResult<ResponsiveReplyInfoImpl>(1, count);
        rawQuery(sql.toString(), selectionArgs, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                // The count stored is the number of rows actually returned, which is at most the
                // limit.
                result.setCount(cursor.getCount());
                while (cursor.moveToNext()) {
                    ResponsiveReplyInfoImpl info = getInfoImpl(cursor);
                    info.setAvator(cursor.getString(cursor.getColumnIndex("avator")));
                    info.setUserName(cursor.getString(cursor.getColumnIndex("username")));
                    info.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                    info.setDepartName(cursor.getString(cursor.getColumnIndex(COLUMN_departname)));
                    info.setRoleName(cursor.getString(cursor.getColumnIndex(COLUMN_rolename)));
                    result.addItem(info);
                }
            }
        });
        return result;
    }

    /**
     * Returns every non-deleted reply of the responsive id, newest reply id first, each with its
     * comment count; there is no limit, so the result grows with the table.
     */
    @Override
    public DbResult<ResponsiveReplyInfoImpl> getTopResponsiveReplies(long id) {
        StringBuilder sql = new StringBuilder();
        sql.append("select a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",")
                .append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));
        sql.append(", Count(c.").append(COLUMN_REPLY_ID).append(")").append("commentCount");
        sql.append(" from ").append("resreply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append(COLUMN_USER_ID).append("=b.").append("uid");
        sql.append(" left join ").append("rescomment").append(" c");
        sql.append(" on a.").append(COLUMN_REPLY_ID).append("=c.").append(COLUMN_REPLY_ID);
        sql.append(" where a.").append(COLUMN_IS_DEL).append("=0");
        sql.append(" and a.").append(COLUMN_RESPONSIVE_ID).append("=?");

        sql.append(" group by a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",")
                .append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));
        sql.append(" order by a.").append(COLUMN_REPLY_ID).append(" desc");

        String[] selectionArgs = new String[]{
                Long.toString(id)
        };

        final DbResult<ResponsiveReplyInfoImpl> result = new DbResult<ResponsiveReplyInfoImpl>(1, 0);
        rawQuery(sql.toString(), selectionArgs, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                result.setCount(cursor.getCount());
                while (cursor.moveToNext()) {
                    ResponsiveReplyInfoImpl info = getInfoImpl(cursor);
                    info.setAvator(cursor.getString(cursor.getColumnIndex("avator")));
                    info.setUserName(cursor.getString(cursor.getColumnIndex("username")));
                    info.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentCount")));
                    result.addItem(info);
                }
            }
        });
        return result;
    }

    /**
     * Physically removes the row by reply id rather than setting the deleted flag.
     */
    @Override
    public int deleteResponsiveReply(int id) {
        String whereClause = String.format("%s=?", COLUMN_REPLY_ID);
        String[] whereArgs = new String[]{Integer.toString(id)};
        return delete("resreply", whereClause, whereArgs);
    }

    /**
     * A single id is bound as an argument; several ids are written into the SQL as an IN list,
     * which is possible because they are ints. For {3, 7, 9} the clause is "replyid  IN (3,7,9)"
     * with no arguments.
     */
    @Override
    public int deleteResponsiveReplies(int... ids) {
        String whereClause = null;
        String[] whereArgs = null;
        if (ids.length == 0) {
            return 0;
        }
        if (ids.length == 1) {
            whereClause = String.format("%s=?", COLUMN_REPLY_ID);
            whereArgs = new String[]{Integer.toString(ids[0])};
        } else if (ids.length > 1) {
            StringBuilder sb = new StringBuilder(" IN (");
            for (int i = 0; i < ids.length; i++) {
                sb.append(ids[i]);
                if (i < ids.length - 1) {
                    sb.append(",");
                }
            }
            sb.append(")");
            whereClause = String.format("%s %s", COLUMN_REPLY_ID, sb.toString());
        }
        return delete("resreply", whereClause, whereArgs);
    }

    /**
     * Removes every reply belonging to one responsive id.
     */
    @Override
    public int deleteResponsiveReplies(long id) {
        String whereClause = String.format("%s=?", COLUMN_RESPONSIVE_ID);
        String[] whereArgs = new String[]{Long.toString(id)};
        return delete("resreply", whereClause, whereArgs);
    }

    /**
     * Returns reply ids for one responsive id in ascending order, skipping jumpNo rows and taking
     * at most size, so jumpNo 40 and size 20 yields the 41st to 60th rows. Deleted rows are not
     * filtered out.
     */
    @Override
    public List<Integer> getResponsiveReplyIdsBy(long id, int jumpNo, int toUserId,int size){
        String sql = "select * from " + "resreply" +
                " where " + COLUMN_RESPONSIVE_ID +
                "=" + id;
        // Zero means no extra filter; any other value adds an equality test on the column named in
        // the clause.
        if( toUserId!=0){

            sql += " and "+COLUMN_CREATE_TIME +"="+toUserId;
        }

        sql += " order by "+ COLUMN_REPLY_ID +" ASC " +
                " limit "+jumpNo+","+size;

        final List<Integer> ids = new ArrayList<Integer>();

        // select * is used so getInfoImpl finds every column it reads; only the reply id of each
        // mapped row is kept.
        rawQuery(sql.toString(), null, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                while (cursor.moveToNext()) {
                    ResponsiveReplyInfoImpl info = getInfoImpl(cursor);
                    ids.add(info.getReplyId());
                }
            }
        });
        return ids;
    }


    /**
     * Earliest update-time value among the replies of this responsive id, null when no reply has
     * one.
     */
    @Override
    public String getReplyMinTime(long id) {
        String sql = "select min(" + COLUMN_UPDATE_TIME + ") from "
                + "resreply" + " where " + COLUMN_RESPONSIVE_ID + "=" + id;
        // The array is named maxTime but holds the min result here.
        final String[] maxTime = new String[1];
        super.rawQuery(sql, null, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {

                    maxTime[0] = cursor.getString(0);
                }
            }
        });
        return maxTime[0];
    }

    /**
     * Takes a comma-separated id string and returns those non-deleted replies with user fields and
     * comment counts, newest reply id first.
     */
    @Override
    public List<ResponsiveReplyInfoImpl> getResponsiveReplies(String ids){

        StringBuilder sql = new StringBuilder();
        sql.append("select a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",")
                .append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));
        sql.append(", Count(c.").append(COLUMN_REPLY_ID).append(")").append("commentCount");
        sql.append(" from ").append("resreply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append(COLUMN_USER_ID).append("=b.").append("uid");
        sql.append(" left join ").append("rescomment").append(" c");
        sql.append(" on a.").append(COLUMN_REPLY_ID).append("=c.").append(COLUMN_REPLY_ID);
        sql.append(" where a.").append(COLUMN_IS_DEL).append("=0");
        List<String> idArgs = new ArrayList<String>();
        StringBuilder placeholders = new StringBuilder();
        // Each non-blank trimmed part becomes one bound "?" argument, so " 5, ,8" gives "in (?,?)"
        // with arguments "5" and "8". A null or all-blank string leaves the list empty.
        if (ids != null) {
            for (String part : ids.split(",")) {
                String value = part.trim();
                if (value.length() == 0) {
                    continue;
                }
                if (placeholders.length() > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                idArgs.add(value);
            }
        }
        sql.append(" and a.").append(COLUMN_REPLY_ID).append(" in (").append(placeholders).append(")");
        sql.append(" group by a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",")
                .append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));
        sql.append(" order by a.").append(COLUMN_REPLY_ID).append(" desc");

        // Only the item list of this result is returned; its count is filled but not passed to the
        // caller.
        final DbResult<ResponsiveReplyInfoImpl> result = new DbResult<ResponsiveReplyInfoImpl>(1, 0);
        rawQuery(sql.toString(), idArgs.toArray(new String[idArgs.size()]), new Callback() {

            @Override
            public void callback(Cursor cursor) {
                result.setCount(cursor.getCount());
                while (cursor.moveToNext()) {
                    ResponsiveReplyInfoImpl info = getInfoImpl(cursor);
                    info.setAvator(cursor.getString(cursor.getColumnIndex("avator")));
                    info.setUserName(cursor.getString(cursor.getColumnIndex("username")));
                    info.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentCount")));
                    result.addItem(info);
                }
            }
        });

        return result.getList();
    }

    /**
     * Highest reply id for the file id; the array starts at 0, so 0 comes back when no row is
     * read. The id is quoted as text in the SQL, which SQLite compares against an integer column
     * by its type affinity.
     */
    @Override
    public int getMaxReplyId(long fileId) {
        final int[] n = new int[1];
        String sql = "select max("+COLUMN_REPLY_ID+") from " + "resreply" + " where "+COLUMN_RESPONSIVE_ID+"='" + fileId + "'";
        super.rawQuery(sql, null, new Callback() {
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    n[0] = cursor.getInt(0);
                }
            }
        });
        return n[0];
    }

    /**
     * Lowest reply id for the file id, built and read the same way as getMaxReplyId.
     */
    @Override
    public int getMinReplyId(long fileId) {
        final int[] n = new int[1];
        String sql = "select min("+COLUMN_REPLY_ID+") from " + "resreply" + " where "+COLUMN_RESPONSIVE_ID+"='" + fileId + "'";
        super.rawQuery(sql, null, new Callback() {
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    n[0] = cursor.getInt(0);
                }
            }
        });
        return n[0];
    }
}
