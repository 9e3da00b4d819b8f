/*
 * Stores a society's threads in the societythread table and reads them back for listing.
 * getInfoImpl and getContentValues convert between a cursor row and SocietyThreadInfoImpl, and
 * updateSocietyThread uses the latter for an update-or-insert by threadid inside one transaction.
 * Pinned threads (istop = 1) are handled apart: the paged listing and getMaxTime exclude them,
 * getSocietyAllTop returns only them, and updateSocietyThreadTopState and clearTopThread change or
 * remove them. Listing queries left-join users for the author's name and avatar, and every direct
 * database call holds the lock on the database object.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISocietyThreadProvider;
import com.cms.db.model.SocietyThreadInfoImpl;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SocietyThreadProviderImpl extends BaseProvider implements ISocietyThreadProvider {

    private final static String COLUMNS[] =
            new String[]{"createtime", "lastpostman", "looknum", "istop", "postnum",
                    "societyid", "threadid", "title", "updatetime", "userid", "isdel",
                    "isvote", "contents", "attids", "client", "newnums"};

    @Override
    protected SocietyThreadInfoImpl getInfoImpl(Cursor cursor) {
        SocietyThreadInfoImpl info = new SocietyThreadInfoImpl();
        info.setCreatetime(cursor.getString("createtime"));
        info.setLastpostman(cursor.getInt("lastpostman"));
        info.setLooknum(cursor.getInt("looknum"));
        info.setIstop(cursor.getInt("istop"));
        info.setPostnum(cursor.getInt("postnum"));
        info.setSocietyid(cursor.getInt("societyid"));
        info.setThreadid(cursor.getInt("threadid"));
        info.setTitle(cursor.getString("title"));
        info.setUpdatetime(cursor.getString("updatetime"));
        info.setUserid(cursor.getInt("userid"));
        info.setIsDelete(cursor.getInt("isdel"));
        info.setIsvote(cursor.getInt("isvote"));
        info.setContents(cursor.getString("contents"));
        info.setAttids(cursor.getString("attids"));
        info.setClient(cursor.getInt("client"));
        info.setNewNums(cursor.getInt("newnums"));
        return info;
    }

    @Override
    protected <T> ContentValues getContentValues(T t) {
        ContentValues values = new ContentValues();
        SocietyThreadInfoImpl tt = (SocietyThreadInfoImpl) t;
        values.put("createtime", tt.getCreatetime());
        values.put("lastpostman", tt.getLastpostman());
        values.put("looknum", tt.getLooknum());
        values.put("istop", tt.getIstop());
        values.put("postnum", tt.getPostnum());
        values.put("societyid", tt.getSocietyid());
        values.put("threadid", Long.valueOf(tt.getThreadid()));
        values.put("title", tt.getTitle());
        values.put("updatetime", tt.getUpdatetime());
        values.put("userid", tt.getUserid());
        values.put("isdel", tt.getIsDelete());
        values.put("isvote", tt.getIsvote());
        values.put("contents", tt.getContents());
        values.put("attids", tt.getAttids());
        values.put("client", tt.getClient());
        values.put("newnums", tt.getNewNums());
        return values;
    }

    @Override
    public DbResult<SocietyThreadInfoImpl> getMaxTime(int society) {
        final String selection = String.format("%s = ? and %s != 1", "societyid", "istop");
        final String order = String.format("%s DESC", "updatetime");
        return getDbResult("societythread", COLUMNS, selection, new String[]{society + ""}, null, null, order);
    }

    @Override
    public int updateSocietyThread(ArrayList<SocietyThreadInfoImpl> users) {
        int count = 0;
        if (users != null) {
            final String whereClause = String.format("%s=?", "threadid");
            final String[] whereArgs = new String[1];
            SQLiteDatabase db = getDb();
            synchronized (db) {
                db.beginTransaction();
                try {
                    int result;
                    for (SocietyThreadInfoImpl SocietyThreadInfoImpl : users) {
                        ContentValues values = getContentValues(SocietyThreadInfoImpl);
                        whereArgs[0] = Long.toString(SocietyThreadInfoImpl.getThreadid());

                        result = updateWithTransaction(db, "societythread", whereClause, whereArgs, values);
                        if (result == 0)
                            result = (int) insertWithTransaction(db, "societythread", null, values);
                        if (result >= 0) {
                            ++count;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }

        return count;
    }

    @Override
    public DbResult<SocietyThreadInfoImpl> getSocietyThreadBeforTime(int societyId, String time, int pageNum) {
        final String table = "societythread A left join users U on A.userid = U.uid";
        String columns[] = {"A.*,U.username,avator,sex"};

        final String orderBy = String.format("%s DESC", "A.updatetime");
        String selection = null;
        String selectionArgs[] = null;
        if (time == null) {
            selection = String.format("%s=? and %s != 1 and %s !=1", "A.societyid", "A.isdel", "A.istop");
            selectionArgs = new String[]{Integer.toString(societyId)};
        } else {
            selection = String.format("%s=? and %s < ? and %s != 1 and %s != 1", "A.societyid", "A.updatetime", "A.isdel", "A.istop");
            selectionArgs = new String[]{Integer.toString(societyId), time};
        }
        String limit = null;

        DbResult<SocietyThreadInfoImpl> result = new DbResult<SocietyThreadInfoImpl>(1, pageNum);
        final int page = 1;
        final boolean hasMore = (page > 0 || pageNum > 0);
        if (hasMore) {
            // always the first page
            limit = String.format("%s,%s", pageNum * 0, pageNum);
        }

        SQLiteDatabase db = getDb();
        synchronized (db) {
            Cursor cursor = null;
            try {
                cursor = db.query(true, table, columns, selection, selectionArgs, null, null, orderBy, limit);
                // The count covers the rows of this page only.
                result.setCount(cursor.getCount());
                while (cursor.moveToNext()) {
                    SocietyThreadInfoImpl t = getInfoImpl(cursor);
                    t.setUserName(cursor.getString("username"));
                    t.setUserHead(cursor.getString("avator"));
                    t.setSex(cursor.getInt("sex"));
                    result.addItem(t);
                }
            } finally {
                close(cursor);
            }
            return result;
        }
    }

    /**
     * Returns every pinned, undeleted thread of the society, newest first, with no limit. Unlike
     * the paged listing, it does not read sex.
     */
    public DbResult<SocietyThreadInfoImpl> getSocietyAllTop(int societyId) {
        final String table = "societythread A left join users U on A.userid = U.uid";
        String columns[] = {"A.*,U.username,avator"};

        final String orderBy = String.format("%s DESC", "A.updatetime");
        String selection = null;
        String selectionArgs[] = null;

        selection = String.format("%s=? and %s != 1 and %s = 1", "A.societyid", "A.isdel", "A.istop");
        selectionArgs = new String[]{Integer.toString(societyId)};

        DbResult<SocietyThreadInfoImpl> result = new DbResult<SocietyThreadInfoImpl>(0, 0);

        SQLiteDatabase db = getDb();
        synchronized (db) {
            Cursor cursor = null;
            try {
                cursor = db.query(true, table, columns, selection, selectionArgs, null, null, orderBy, null);
                result.setCount(cursor.getCount());
                while (cursor.moveToNext()) {
                    SocietyThreadInfoImpl t = getInfoImpl(cursor);
                    t.setUserName(cursor.getString("username"));
                    t.setUserHead(cursor.getString("avator"));
                    result.addItem(t);
                }
            } finally {
                close(cursor);
            }
            return result;
        }
    }

    @Override
    public void updateThreadNewPostNum(long threadId) {
        final String whereClause = String.format("%s=?", "threadid");
        final String[] whereArgs = new String[1];
        SQLiteDatabase db = getDb();
        synchronized (db) {
            ContentValues values = new ContentValues();
            values.put("newnums", 0);
            whereArgs[0] = Long.toString(threadId);
            db.update("societythread", values, whereClause, whereArgs);
        }

    }

    /**
     * Writes state into istop for the given thread. Passing 1 makes the thread appear in
     * getSocietyAllTop and drop out of the paged listing and getMaxTime.
     */
    public void updateSocietyThreadTopState(long id, int state) {
        final String whereClause = String.format("%s=?", "threadid");
        final String[] whereArgs = new String[1];
        SQLiteDatabase db = getDb();
        synchronized (db) {
            ContentValues values = new ContentValues();
            values.put("istop", state);
            whereArgs[0] = Long.toString(id);
            db.update("societythread", values, whereClause, whereArgs);
        }

    }

    /**
     * Deletes the thread row only while it is pinned; an unpinned thread with the same id is kept.
     */
    public void clearTopThread(long id) {
        final String whereClause = String.format("%s=? and %s = 1", "threadid", "istop");
        final String[] whereArgs = new String[1];
        SQLiteDatabase db = getDb();
        synchronized (db) {
            whereArgs[0] = Long.toString(id);
            db.delete("societythread", whereClause, whereArgs);
        }

    }

    @Override
    public SocietyThreadInfoImpl getSocietyThreadInfoImpl(int threadId) {
        final String table = "societythread A left join users U on A.userid = U.uid";
        String columns[] = {"A.*,U.username,avator"};

        final String orderBy = String.format("%s DESC", "A.updatetime");
        String selection = null;
        String selectionArgs[] = null;

        selection = String.format("%s=? and %s != 1", "A.threadid", "A.isdel");
        selectionArgs = new String[]{Integer.toString(threadId)};

        DbResult<SocietyThreadInfoImpl> result = new DbResult<SocietyThreadInfoImpl>(0, 0);

        SQLiteDatabase db = getDb();
        synchronized (db) {
            Cursor cursor = null;
            try {
                cursor = db.query(true, table, columns, selection, selectionArgs, null, null, orderBy, null);
                result.setCount(cursor.getCount());
                while (cursor.moveToNext()) {
                    SocietyThreadInfoImpl t = getInfoImpl(cursor);
                    t.setUserName(cursor.getString("username"));
                    t.setUserHead(cursor.getString("avator"));
                    result.addItem(t);
                }
            } finally {
                close(cursor);
            }
        }
        return (result.getSize() > 0) ? result.getList().get(0) : null;
    }

}
