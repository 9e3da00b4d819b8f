/*
 * Keeps attachment records of a request in the assemblyatt table, keyed by the integer id column
 * and grouped by requestid. getContentValues and getInfoImpl convert between
 * AssemblyAttachmentInfoImpl and rows for the BaseProvider helpers and the upsert loops. Upserts
 * try an update by id and insert when nothing matched, inside a transaction held while locking the
 * object returned by getDb. Reads fetch by id, by several ids or by request, and one raw join with
 * users adds the uploader's name and avatar.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IAssemblyAttachmentProvider;
import com.cms.db.model.AssemblyAttachmentInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 集合附件---- 集合附件信息的实现类
 * 
 * @see AssemblyAttachmentInfoImpl
 */
public class AssemblyAttachmentProviderImpl extends BaseProvider implements
        IAssemblyAttachmentProvider {

    /**
     * Projection of the nine columns that getInfoImpl reads by name.
     */
    private static final String[] COLUMNS = { "createtime",
            "fileext", "fileid",
            "id", "name",
            "path", "requestid",
            "userid", "client" };

    /**
     * id is written too, so an inserted row keeps the caller's id and the upsert's where clause on
     * id matches the value just written.
     */
    @Override
    protected <T> ContentValues getContentValues(T value) {
        ContentValues values = new ContentValues();
        AssemblyAttachmentInfoImpl info = (AssemblyAttachmentInfoImpl) value;
        values.put("id", info.getId());
        values.put("createtime", info.getCreateTime());
        values.put("fileext", info.getFileExt());
        values.put("fileid", info.getFileId());
        values.put("name", info.getName());
        values.put("path", info.getPath());
        values.put("requestid", info.getRequestId());
        values.put("userid", info.getUserId());
        values.put("client", info.getClient());

        return values;
    }

    /**
     * fileid is read as text and requestid as a long; the other numeric columns are read as int.
     */
    @Override
    protected AssemblyAttachmentInfoImpl getInfoImpl(Cursor cursor) {
        AssemblyAttachmentInfoImpl info = new AssemblyAttachmentInfoImpl();
        info.setCreateTime(cursor
                .getString("createtime"));
        info.setFileExt(cursor.getString("fileext"));
        info.setFileId(cursor.getString("fileid"));
        info.setId(cursor.getInt("id"));
        info.setName(cursor.getString("name"));
        info.setPath(cursor.getString("path"));
        info.setRequestId(cursor.getLong("requestid"));
        info.setUserId(cursor.getInt("userid"));
        info.setClient(cursor.getInt("client"));
        return info;
    }

    /**
     * Adds the user name and avatar to the given object and returns that same object. The cursor
     * must hold username and avator columns, as the join in getRequestAttAndUserNameById supplies.
     */
    public AssemblyAttachmentInfoImpl getCommentUserInfoImpl(
            AssemblyAttachmentInfoImpl info, Cursor cursor) {
        info.setUserName(cursor.getString("username"));
        info.setAvatar(cursor.getString("avator"));

        return info;
    }

    /**
     * True when an attachment row with this id exists.
     */
    public boolean existsRequestAtt(int id) {
        String selection = String.format("%s=?", "id");
        String[] whereArgs = new String[] { Integer.toString(id) };

        return existsItem("assemblyatt", selection, whereArgs);
    }

    /**
     * Upserts one attachment by id. Returns the update result when a row matched, otherwise the
     * insert result cast to int; a return inside try still runs endTransaction after success is
     * marked.
     */
    public int updateRequestAtt(AssemblyAttachmentInfoImpl att) {
        String where = String.format("%s=?", "id");
        String[] whereArgs = new String[] { Integer.toString(att.getId()) };

        SQLiteDatabase db = getDb();
        synchronized (db) {
            ContentValues values;

            db.beginTransaction();
            try {
                values = getContentValues(att);
                // update the row, insert it if it does not exist yet
                int r = updateWithTransaction(db,
                        "assemblyatt", where,
                        whereArgs, values);
                if (r == 0) {
                    r = (int) insertWithTransaction(db,
                            "assemblyatt", null,
                            values);

                }
                db.setTransactionSuccessful();
                return r;
            } finally {
                db.endTransaction();
            }

        }
    }

    /**
     * Upserts each attachment by id under one transaction and returns how many got a non-negative
     * result. Null or empty input returns 0 without opening a transaction.
     */
    public int updateRequestAtts(Collection<AssemblyAttachmentInfoImpl> atts) {
        if (atts == null || atts.size() == 0)
            return 0;

        String where = String.format("%s=?", "id");
        // Reused for every entry; slot 0 is overwritten with the entry's id before each update.
        String[] whereArgs = new String[1];

        SQLiteDatabase db = getDb();
        synchronized (db) {
            int count = 0;

            db.beginTransaction();
            try {
                ContentValues values = null;
                for (AssemblyAttachmentInfoImpl entry : atts) {
                    values = getContentValues(entry);
                    whereArgs[0] = Integer.toString(entry.getId());
                    int r = updateWithTransaction(db,
                            "assemblyatt", where,
                            whereArgs, values);
                    if (r == 0) {
                        r = (int) insertWithTransaction(db,
                                "assemblyatt", null,
                                values);

                    }

                    if (r >= 0) {
                        count = count + 1;
                    }
                }

                // Marked only after all entries succeed, so an exception discards the whole batch
                // when endTransaction runs.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            return count;
        }
    }

    /**
     * Fetches one attachment by id through getSingleItem and casts the result.
     */
    public AssemblyAttachmentInfoImpl getRequestAttById(int id) {
        String selection = String.format("%s=?", "id");
        String[] selectionArgs = new String[] { Integer.toString(id) };
        return (AssemblyAttachmentInfoImpl) getSingleItem(
                "assemblyatt", COLUMNS, selection, selectionArgs,
                null, null, null);
    }

    /**
     * All attachments of a request, with the largest createtime text first.
     */
    public DbResult<AssemblyAttachmentInfoImpl> getRequestAtts(long requestId) {
        String selection = String.format("%s=?",
                "requestid");
        String[] selectionArgs = new String[] { Long.toString(requestId) };
        String sortOrder = String.format("%s DESC",
                "createtime");

        return getDbResult("assemblyatt", COLUMNS, selection,
                selectionArgs, null, null, sortOrder);
    }

    /**
     * The inner join keeps only attachments whose userid matches a user uid, and requestId is
     * bound as a parameter. This method returns the DbResult itself rather than its list, and no
     * ORDER BY is given, so the row order is not fixed.
     */
    public DbResult<AssemblyAttachmentInfoImpl> getRequestAttAndUserNameById(
            long requestId) {
        String[] selectionArgs = new String[] { Long.toString(requestId) };
        String sql = "select a.*,u." + "username" + ",u."
                + "avator" + " from " + "assemblyatt"
                + " a, " + "users" + " u where  a."
                + "userid" + "= u." + "uid"
                + " and  a." + "requestid" + "=?";
        final DbResult<AssemblyAttachmentInfoImpl> result = new DbResult<AssemblyAttachmentInfoImpl>(
                0, 0);
        rawQuery(sql, selectionArgs, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                try {
                    result.setCount(cursor.getCount());

                    while (cursor.moveToNext()) {
                        AssemblyAttachmentInfoImpl info = getInfoImpl(cursor);
                        // Adds the joined user fields to the same object that getInfoImpl built.
                        info = getCommentUserInfoImpl(info, cursor);
                        result.addItem(info);
                    }

                } finally {
                    close(cursor);
                }
            }
        });
        return result;
    }

    /**
     * One id gives a bound filter. Several ids are written into an IN list, e.g. ids 2 and 5 give
     * id followed by IN (2,5). With no ids, selection and selectionArgs stay null and are passed
     * on as null.
     */
    public DbResult<AssemblyAttachmentInfoImpl> getRequestAtts(int... ids) {
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = String.format("%s DESC",
                "createtime");
        if (ids.length == 1) {
            selection = String.format("%s=?", "id");
            selectionArgs = new String[] { Integer.toString(ids[0]) };
        } else if (ids.length > 1) {
            StringBuilder sb = new StringBuilder(" IN (");
            for (int i = 0; i < ids.length; i++) {
                sb.append(ids[i]);
                if (i < ids.length - 1)
                    sb.append(",");
            }
            sb.append(")");
            selection = String.format("%s %s", "id",
                    sb.toString());
        }

        return getDbResult("assemblyatt", COLUMNS, selection,
                selectionArgs, null, null, sortOrder);
    }

    /**
     * Deletes one attachment by id and returns the result of delete.
     */
    public int deleteRequestAtt(int id) {
        String whereClause = String.format("%s=?", "id");
        String[] whereArgs = new String[] { Integer.toString(id) };
        return delete("assemblyatt", whereClause, whereArgs);
    }

    /**
     * Deletes every attachment of the request.
     */
    public int deleteRequestAtts(long requestId) {
        String whereClause = String.format("%s=?",
                "requestid");
        String[] whereArgs = new String[] { Long.toString(requestId) };
        return delete("assemblyatt", whereClause, whereArgs);
    }

    /**
     * With an empty array nothing is deleted and 0 is returned.
     */
    public int deleteRequestAtts(int... ids) {
        if (ids.length == 0) {
            return 0;
        }
        String whereClause = null;
        String[] whereArgs = null;
        // One id is bound as a parameter; several are written into an IN list with no arguments,
        // e.g. ids 3, 7 and 9 give id followed by IN (3,7,9).
        if (ids.length == 1) {
            whereClause = String.format("%s=?", "id");
            whereArgs = new String[] { Integer.toString(ids[0]) };
        } else if (ids.length > 1) {
            StringBuilder sb = new StringBuilder(" IN (");
            for (int i = 0; i < ids.length; i++) {
                sb.append(ids[i]);
                if (i < ids.length - 1)
                    sb.append(",");
            }
            sb.append(")");
            whereClause = String.format("%s %s", "id",
                    sb.toString());
        }
        return delete("assemblyatt", whereClause, whereArgs);
    }

}
