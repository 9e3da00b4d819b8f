/*
 * Reads and writes rows of the notifications table through query, insert, update and delete
 * helpers inherited from BaseProvider. getContentValues and getInfoImpl map between
 * NotificationInfoImpl fields and the nine columns named in COLUMNS. The row-level upserts and
 * batch inserts here build their values with getContentValues. Counting queries build SQL text and
 * read their rows inside anonymous Callback instances that fill a final local holder, which the
 * method returns. Batch writes lock the shared database object and open a transaction, marking it
 * successful only after the loop finishes, so endTransaction in the finally block commits or rolls
 * back the batch as one unit.
 */
package com.cms.db.provider;

import android.content.ContentValues;
import android.util.SparseIntArray;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.INotificationProvider;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.NotificationInfoImpl.CatalogInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 通知中心数据操作
 */

public class NotificationProviderImpl extends BaseProvider implements INotificationProvider {


    /**
     * Projection handed to the typed queries here; it must list every column that getInfoImpl
     * reads by name, or getInfoImpl asks the cursor for a column the query never selected.
     */
    private final static String[] COLUMNS = new String[]{"id",//
            "userid",//
            "moduleid",//
            "dataid",//
            "status",//
            "sendtime",//
            "tagid",//
            "typeid",//
            "message"//
    };


    @Override
    protected <T> ContentValues getContentValues(T item) {

        // Fills all nine columns, id included, so an update with these values also rewrites id and
        // an insert stores the caller's id instead of letting the database assign one.
        final ContentValues values = new ContentValues();

        // The cast throws ClassCastException for any other type, so callers may only pass
        // NotificationInfoImpl.
        NotificationInfoImpl source = (NotificationInfoImpl) item;

        values.put("dataid", source.getDataId());
        values.put("id", source.getId());
        values.put("moduleid", source.getModuleId());
        values.put("sendtime", source.getSendTime());
        values.put("status", source.getStatus());
        values.put("userid", source.getUserId());
        values.put("tagid", source.getTagid());
        values.put("typeid", source.getTypeid());
        values.put("message", source.getMessage());

        return values;
    }


    /**
     * Reads columns by name, so it depends on the query selecting the COLUMNS projection; sendtime
     * and message come back as strings, and userid, moduleid, status, tagid and typeid are read as
     * int.
     */
    @Override
    protected NotificationInfoImpl getInfoImpl(Cursor cursor) {

        NotificationInfoImpl nti = new NotificationInfoImpl();
        nti.setId(cursor.getLong("id"));
        nti.setDataId(cursor.getLong("dataid"));
        nti.setModuleId(cursor.getInt("moduleid"));
        nti.setSendTime(cursor.getString("sendtime"));
        nti.setStatus(cursor.getInt("status"));
        nti.setUserId(cursor.getInt("userid"));
        nti.setTagid(cursor.getInt("tagid"));
        nti.setTypeid(cursor.getInt("typeid"));
        nti.setMessage(cursor.getString("message"));

        return nti;
    }


    @Override
    public DbResult<CatalogInfo> getHintsCatalog(final int userId) {
        // Counts unread rows (status 0) per module for one user, keeping only rows whose typeid is
        // not 0; each group becomes one CatalogInfo of catalog type 0. Example: three such rows in
        // module 5 and one in module 7 give two entries, (5, 3) and (7, 1).
        final DbResult<CatalogInfo> result = new DbResult<CatalogInfo>(0, 0);
        String preStr = "" + "select COUNT(a.moduleid) count, a.moduleid moduleid ";
        String posStr = "" + "from notifications a " + " where a.status=0 and typeid<>0 and a.userid=" + userId
                + " group by a.moduleid";
        String strSql = preStr + posStr;
        // The callback appends to result, which is why result is final; the method returns it once
        // rawQuery returns.
        rawQuery(strSql, null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                CatalogInfo catalog;
                while (cursor.moveToNext()) {
                    catalog = new CatalogInfo();
                    catalog.setCatalogModuleId(cursor.getInt("moduleid"));
                    catalog.setEventsCount(cursor.getInt("count"));
                    catalog.setCatalogType(0);
                    result.addItem(catalog);
                }
            }
        });
        return result;
    }


    @Override
    public DbResult<CatalogInfo> getNotificationCatalog(final int userId) {
        // Same per-module unread count as getHintsCatalog but with no typeid filter, so rows of
        // every type, typeid 0 included, are counted.
        final DbResult<CatalogInfo> result = new DbResult<CatalogInfo>(0, 0);
        String preStr = "" + "select COUNT(a.moduleid) count, a.moduleid moduleid ";
        String posStr = "" + "from notifications a " + " where a.status=0 and a.userid=" + userId
                + " group by a.moduleid";
        String strSql = preStr + posStr;
        rawQuery(strSql, null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                CatalogInfo catalog;
                while (cursor.moveToNext()) {
                    catalog = new CatalogInfo();
                    catalog.setCatalogModuleId(cursor.getInt("moduleid"));
                    catalog.setEventsCount(cursor.getInt("count"));
                    catalog.setCatalogType(0);
                    result.addItem(catalog);
                }
            }
        });
        return result;
    }

    @Override
    public List<NotificationInfoImpl> getNotifications(int page, int pageCount, String starttime,
                                                       String endtime, final String keyword) {
        // Pages through rows with typeid 0, newest sendtime first, optionally bounded by start and
        // end time and filtered by a substring of message.
        String mKeyword = keyword;
        if (mKeyword != null) {
            // Doubling each single quote keeps the keyword inside the quoted LIKE literal built
            // below; it's becomes it''s.
            mKeyword = mKeyword.replace("'", "''");
        }
        StringBuffer selection = new StringBuffer();
        // The constant 1=1 lets every later condition begin with and, whichever filters are
        // present.
        selection.append(" typeid=" + 0 + " and 1=1 ");
        // Collects the bound values for the ? placeholders, comma-joined, in the same order as the
        // placeholders are appended.
        StringBuffer sbuffer = new StringBuffer();
        if (!Util.isNullOrEmpty(starttime)) {
            selection.append(" and sendtime>=? ");
            sbuffer.append(starttime).append(",");
        }
        if (!Util.isNullOrEmpty(endtime)) {
            selection.append(" and sendtime<=? ");
            sbuffer.append(endtime).append(",");
        }
        if (!Util.isNullOrEmpty(mKeyword)) {
            // The keyword sits between percent wildcards; a % or _ inside it still acts as a LIKE
            // wildcard.
            selection.append(" and message like '%" + mKeyword + "%' ");
        }

        String[] selectionArgs = null;
        if (sbuffer.length() > 0) {
            // Drops the trailing comma and splits, so start S and end E turn "S,E," into {S, E};
            // the count matches the placeholders only when the time strings contain no comma.
            selectionArgs = sbuffer.substring(0, sbuffer.length() - 1).split(",");
        }

        String groupBy = null;
        String having = null;
        String orderBy = " sendtime desc ";

        final DbResult<NotificationInfoImpl> result = getDbResult("notifications",
                COLUMNS, selection.toString(), selectionArgs, groupBy, having, orderBy, page, pageCount);
        return result.getList();
    }

    @Override
    public List<NotificationInfoImpl> getSysMessage(int page, int pageCount, String keyword, int status) {
        String mKeyword = keyword;
        if (mKeyword != null) {
            mKeyword = mKeyword.replace("'", "''");
        }

        StringBuffer selection = new StringBuffer();
        selection.append(" 1=1 ");

        if (!Util.isNullOrEmpty(mKeyword)) {
            selection.append(" and message like '%" + mKeyword + "%' ");
        }

        if (status == NotificationInfoImpl.STATUS_UNREAD || status == NotificationInfoImpl.STATUS_READ)
            selection.append(String.format(" and status = %s", status + ""));//0:未读，1：已读

        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = " sendtime desc ";

        final DbResult<NotificationInfoImpl> result = getDbResult("notifications",
                COLUMNS, selection.toString(), selectionArgs, groupBy, having, orderBy, page, pageCount);
        return result.getList();
    }


    /*获取未读条数*/
    @Override
    public int getTotalUnReadNotices(int typeid) {
        // A count(*) query yields exactly one row, so a single moveToNext reads the whole result.
        String sql = "select count(*) from notifications where status=0 and typeid=" + typeid;
        // A one-element array lets the anonymous callback store the count, since it can only
        // capture effectively final locals.
        final int[] time = {0};
        rawQuery(sql, null, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    time[0] = cursor.getInt(0);
                }
            }
        });
        return time[0];

    }

    @Override
    public boolean existsNotification(long id) {
        String selection = "id=?";
        String[] selectionArgs = new String[]{Long.toString(id)};
        return existsItem("notifications", selection, selectionArgs);
    }

    @Override
    public NotificationInfoImpl getNotificationById(long id) {
        String selection = "id=?";
        String[] selectionArgs = new String[]{Long.toString(id)};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        return getSingleItem("notifications", COLUMNS, selection, selectionArgs, groupBy,
                having, orderBy);
    }

    @Override
    public DbResult<NotificationInfoImpl> getNotifications(int page, int pageCount,
                                                           NotificationInfoImpl condition) {
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        // No selection or ordering is passed, so all rows are paged in whatever order the database
        // returns them.
        return getDbResult("notifications", COLUMNS, selection, selectionArgs, groupBy,
                having, orderBy, page, pageCount);
    }

    @Override
    public int getNotificationByDataId(int moduleId, long dataId) {
        // Counts unread rows for one module and data id; the aggregate yields a single row, so the
        // loop runs once, and count stays 0 if the callback sees no row.
        String[] selectionArgs = new String[]{Integer.toString(moduleId), Long.toString(dataId)};
        final StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(").append("moduleid").append(") count");
        sql.append(" FROM ").append("notifications");
        sql.append(" WHERE ").append("moduleid").append("=?");
        sql.append(" AND ").append("dataid").append("=?");
        sql.append(" AND ").append("status").append("=0");
        final int[] count = new int[1];
        rawQuery(sql.toString(), selectionArgs, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                while (cursor.moveToNext()) {
                    count[0] = cursor.getInt("count");
                }
            }
        });
        return count[0];
    }

    @Override
    public long updateNotification(NotificationInfoImpl notification) {
        // Upsert keyed on id: tries an update first and inserts only when no row matched, both in
        // one transaction.
        String whereClause = String.format("%s=?", "id");
        String[] whereArgs = new String[]{Long.toString(notification.getId())};
        int id = 0;
        SQLiteDatabase db = getDb();
        // Locking on db serializes this block with the other blocks here that lock the same
        // object.
        synchronized (db) {
            db.beginTransaction();
            try {
                ContentValues values = getContentValues(notification);
                id = updateWithTransaction(db, "notifications", whereClause, whereArgs,
                        values);
                if (id == 0) {
                    // The insert result is narrowed to int; the method returns either the updated
                    // row count or this inserted row id.
                    id = (int) insertWithTransaction(db, "notifications", null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return id;
    }

    @Override
    public int updateNotifications(Collection<NotificationInfoImpl> comments) {
        int index = 0;
        if (comments == null || comments.size() == 0) {
            return index;
        }

        String whereClause = String.format("%s=? and %s=?", "moduleid",
                "dataid");
        // Reused for each entry; both slots are reassigned before every update.
        String[] whereArgs = new String[2];
        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            try {
                for (NotificationInfoImpl entry : comments) {
                    ContentValues values = getContentValues(entry);
                    whereArgs[0] = Integer.toString(entry.getModuleId());
                    whereArgs[1] = Long.toString(entry.getDataId());
                    int id =
                            updateWithTransaction(db, "notifications", whereClause, whereArgs,
                                    values);
                    if (id == 0) {
                        id = (int) insertWithTransaction(db, "notifications", null, values);
                    }
                    // An entry counts when the update matched or the insert gave a non-negative
                    // id; with three entries where one insert returns -1, the result is 2.
                    if (id >= 0)
                        index++;
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return index;
    }

    @Override
    public long addNotification(NotificationInfoImpl notify) {
        String nullColumnHack = null;
        // Single insert through the base helper, outside any transaction opened in this class.
        return insert("notifications", nullColumnHack, notify);
    }

    @Override
    public long addNotifications(Collection<NotificationInfoImpl> notifications) {
        int index = 0;
        // index counts the entries visited, whatever each addNotification returns, and each insert
        // is a separate call; a null collection throws NullPointerException.
        for (NotificationInfoImpl notify : notifications) {
            addNotification(notify);
            index++;
        }
        return index;
    }

    @Override
    public int updateNotification(long id, int status) {
        ContentValues values = new ContentValues();
        String whereClause = "id=?";
        String[] whereArgs = new String[]{Long.toString(id)};
        // Only status changes, on the single row with this id.
        values.put("status", status);
        return update("notifications", whereClause, whereArgs, values);
    }

    @Override
    public int updateNotification(int moduleId, long dataId, int status) {
        ContentValues values = new ContentValues();
        // Sets status on every row matching the module and data id pair, whatever its typeid.
        String whereClause = "moduleid=? and dataid=?";
        String[] whereArgs =
                new String[]{Integer.toString(moduleId), Long.toString(dataId)};
        values.put("status", status);
        return update("notifications", whereClause, whereArgs, values);
    }

    @Override
    public int updateNotification(int moduleId, long dataId, int status, int typeid) {
        ContentValues values = new ContentValues();
        // Same as the two-key status update but limited to one typeid, written into the text as a
        // number rather than bound.
        String whereClause = "moduleid=? and dataid=?" + " and " + "typeid" + "=" + typeid;
        String[] whereArgs =
                new String[]{Integer.toString(moduleId), Long.toString(dataId)};
        values.put("status", status);
        return update("notifications", whereClause, whereArgs, values);
    }


    public void updateNotifications(ArrayList<Integer> idList) {
        // Marks each listed id as read inside one transaction; a null list does nothing, while an
        // empty list opens and commits an empty transaction.
        if (idList != null) {
            int count = idList.size();
            SQLiteDatabase db = getDb();
            synchronized (db) {
                db.beginTransaction();
                try {
                    for (int i = 0; i < count; i++) {
                        // A null element throws NullPointerException on unboxing, before
                        // setTransactionSuccessful is reached.
                        int id = idList.get(i);
                        ContentValues values = new ContentValues();
                        String whereClause = "id=? ";
                        String[] whereArgs = new String[]{id + ""};
                        values.put("status", NotificationInfoImpl.STATUS_READ);
                        update("notifications", whereClause, whereArgs, values);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    @Override
    public int updateNotification(int moduleId, int status) {
        ContentValues values = new ContentValues();
        // Sets every row of a module to status, skipping rows already at it, so only rows that
        // change match. Example: module 3 holds rows with status 0, 0, 1; passing 1 matches the
        // two zeros.
        String whereClause = "moduleid=? AND status<>?";
        String[] whereArgs = new String[]{Integer.toString(moduleId), Integer.toString(status)};
        values.put("status", status);
        return update("notifications", whereClause, whereArgs, values);
    }



    @Override
    public int deleteNotification(long... ids) {
        // An empty array returns 0 without touching the database.
        if (ids.length == 0) {
            return 0;
        }
        String whereClause = null;
        String[] whereArgs = null;
        if (ids.length == 1) {
            whereClause = "id=?";
            whereArgs = new String[]{Long.toString(ids[0])};
        } else if (ids.length > 1) {
            // Several ids are written as numbers into an IN list with no bound arguments: ids 4,
            // 9, 12 give id IN (4,9,12).
            StringBuilder sb = new StringBuilder("IN (");
            for (int i = 0; i < ids.length; i++) {
                sb.append(ids[i]);
                if (i < ids.length - 1) {
                    sb.append(",");
                }
            }
            sb.append(")");
            whereClause = "id " + sb.toString();
        }
        return delete("notifications", whereClause, whereArgs);
    }

    @Override
    public int deleteNotification(String daterang) {
        // Deletes rows whose sendtime compares lower than daterang; sendtime is handled as a
        // string elsewhere, so both need a format whose text order matches time order.
        String whereClause = "sendtime<?";
        String[] whereArgs = new String[]{daterang};
        return delete("notifications", whereClause, whereArgs);
    }

    @Override
    public int deleteNotificationAll(int moduleid) {
        // Removes every row of one module regardless of status or type.
        String whereClause = "moduleid=?";
        String[] whereArgs = new String[]{"" + moduleid};
        return delete("notifications", whereClause, whereArgs);
    }


    @Override
    public SparseIntArray getNotificationByModuleId(int moduleId) {
        String[] selectionArgs = new String[]{Integer.toString(moduleId)};
        final StringBuilder sql = new StringBuilder();
        // Maps data id to unread count within one module; columns are read by position, column 1
        // (dataid) as key and column 0 (count) as value. dataid is a long elsewhere but is read as
        // int to fit SparseIntArray keys. Example: data 10 with two unread rows and 11 with one
        // give {10: 2, 11: 1}.
        sql.append("SELECT COUNT(").append("moduleid").append(") count,dataid");
        sql.append(" FROM ").append("notifications");
        sql.append(" WHERE ").append("moduleid").append("=?");
        sql.append(" AND ").append("status").append("=0");
        sql.append(" group by dataid");
        final SparseIntArray map = new SparseIntArray();
        rawQuery(sql.toString(), selectionArgs, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                while (cursor.moveToNext()) {
                    map.put(cursor.getInt(1), cursor.getInt(0));
                }
            }
        });
        return map;
    }

    @Override
    public List<NotificationInfoImpl> getNotifications(int moduleid, long dataid, int status) {
        StringBuffer selection = new StringBuffer();
        // Exact match on module, data id and status, newest first; page and pageCount are passed
        // as 0 and 0.
        selection.append("moduleid=? and dataid=? and status=?");
        String[] selectionArgs = new String[]{"" + moduleid, "" + dataid, "" + status};

        String groupBy = null;
        String having = null;
        String orderBy = " sendtime desc ";

        final DbResult<NotificationInfoImpl> result = getDbResult("notifications",
                COLUMNS, selection.toString(), selectionArgs, groupBy, having, orderBy, 0, 0);
        return result.getList();
    }

    @Override
    public List<NotificationInfoImpl> addAllNotifications(Collection<NotificationInfoImpl> notifications) {

        ArrayList<NotificationInfoImpl> newInfos = new ArrayList<>();
        // A null or empty input returns a new empty list without opening a transaction.
        if (notifications == null || notifications.size() == 0) {
            return newInfos;
        }
        int index = 0;
        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            try {
                for (NotificationInfoImpl entry : notifications) {
                    ContentValues values = getContentValues(entry);
                    // Entries whose insert gives a non-negative id are returned as the caller's
                    // own objects; their id field is not set from the insert result.
                    int id = (int) insertWithTransaction(db, "notifications", null, values);
                    if (id >= 0) {
                        index++;
                        newInfos.add(entry);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return newInfos;
    }


    @Override
    public void updateAllNotificationStatus(Collection<NotificationInfoImpl> notificationInfoList) {
        if (notificationInfoList == null || notificationInfoList.size() == 0)
            return;

        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            try {
                for (NotificationInfoImpl info : notificationInfoList) {
                    // Builds one statement per entry setting status for its module and data id
                    // pair, with each value quoted as a literal.
                    String sql =
                            "update notifications set status='" + info.getStatus() + "' where moduleid='"
                                    + info.getModuleId() + "' and dataid='" + info.getDataId() + "'";
                    db.execSQL(sql);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }


    @Override
    public int deleteNotificationAll() {
        // With no where clause, every row in the table is deleted; the count comes from the base
        // delete helper.
        String whereClause = null;
        String[] whereArgs = null;
        return delete("notifications", whereClause, whereArgs);
    }



}
