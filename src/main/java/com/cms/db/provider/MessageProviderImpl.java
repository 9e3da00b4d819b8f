/*
 * Persists chat messages in the "chatdata" table, keyed by chatid, and reads them back by
 * conversation (myid and himid) or by groupid. getContentValues and getInfoImpl hold the column
 * mapping, and getSenderUserInfoImpl adds the sender's name and avatar when a query joins the
 * users table. Single and batch writes are upserts that lock on the shared database object, update
 * by chatid, and insert when nothing matched, all inside one transaction. Several reads build raw
 * SQL with values appended into the text. They collect results through a Callback given to
 * rawQuery, writing into final lists or one-element arrays because an anonymous class can only
 * capture effectively final locals.
 */
package com.cms.db.provider;

import android.annotation.SuppressLint;
import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IMessageProvider;
import com.cms.db.model.MessageInfoImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MessageProviderImpl extends BaseProvider implements IMessageProvider {

    /**
     * Used as the projection in find; it lists exactly the ten columns getInfoImpl reads by name,
     * so adding a mapped column means adding it here too.
     */
    private final static String[] COLUMNS =
            new String[] {
                    "chatid",
                    "content",
                    "date",
                    "iscome",
                    "himid",
                    "show",
                    "myid",
                    "isread",
                    "groupid",
                    "isdel"
    };
    @Override
    protected <T> ContentValues getContentValues(
            T info) {
        ContentValues values = new ContentValues();
        // The cast expects a MessageInfoImpl; any other type throws ClassCastException.
        MessageInfoImpl impl =
                (MessageInfoImpl) info;
        values.put("chatid", impl.getChatId());
        values.put("content", impl.getContent());
        values.put("date", impl.getDate());
        values.put("iscome",
                impl.getIsCome());
        values.put("himid", impl.getHimId());
        values.put("show", impl.getShow());
        values.put("myid", impl.getMyId());
        values.put("isread",
                impl.getIsRead());
        values.put("groupid",
                impl.getGroupId());
        values.put("isdel",
                impl.getIsdel());
        return values;
    }

    @Override
    protected MessageInfoImpl getInfoImpl(
            Cursor cursor) {
        MessageInfoImpl impl =
                new MessageInfoImpl();
        impl.setChatId(cursor.getLong("chatid"));
        impl.setContent(cursor.getString("content"));
        impl.setDate(cursor.getString("date"));
        impl.setIsCome(cursor.getInt("iscome"));
        impl.setHimId(cursor.getInt("himid"));
        impl.setShow(cursor.getInt("show"));
        impl.setMyId(cursor.getInt("myid"));
        impl.setIsRead(cursor.getInt("isread"));
        impl.setGroupId(cursor.getInt("groupid"));
        impl.setIsdel(cursor.getInt("isdel"));

        return impl;
    }

    /**
     * Only valid on a cursor from getGroupScrollData's join, since username and avator come from
     * the users table.
     */
    public MessageInfoImpl getSenderUserInfoImpl(MessageInfoImpl msginfo, Cursor cursor) {
        msginfo.setHimName(cursor.getString("username"));
        msginfo.setHimAvator(cursor.getString("avator"));
        return msginfo;
    }

    @Override
    public long save(MessageInfoImpl msginfo) {
        ContentValues values = getContentValues(msginfo);
        // A plain insert with no update-first step, unlike updateMsg. It returns whatever insert
        // reports.
        return insert("chatdata", null, values);
    }

    @Override
    public int deleteUser(int myid, int himid) {
        String whereClause = String.format("%s=? and %s=?",
                "myid",
                "himid");
        String[] whereArgs = new String[] {
                Integer.toString(myid),
                Integer.toString(himid)
        };
        return delete("chatdata", whereClause, whereArgs);
    }

    @Override
    public int deleteAll() {
        // A null clause with null args removes every row in chatdata.
        String whereClause = null;
        String[] whereArgs = null;
        return delete("chatdata", whereClause, whereArgs);
    }

    @Override
    public List<MessageInfoImpl> find(int myId, int himId) {
        String selection = String.format("%s=? and %s=?",
                "myid",
                "himid");
        String[] selectionArgs = new String[] {
                Integer.toString(myId),
                Integer.toString(himId)
        };
        // Messages come back oldest first by the date column.
        String orderBy = String.format("%s ASC", "date");
        DbResult<MessageInfoImpl> result =
                getDbResult("chatdata", COLUMNS, selection, selectionArgs, null, null, orderBy);
        return result.getList();
    }

    @Override
    public List<MessageInfoImpl> getScrollData(int myId, int himId, int offset, int size) {
        final List<MessageInfoImpl> list = new ArrayList<MessageInfoImpl>();
        // offset and size go straight into the LIMIT clause. For example, offset 20 and size 10
        // produce "limit 20,10", which returns the 21st to 30th rows in date order.
        String selection =
                String.format("select * from %s where %s=%s and %s=%s order by %s ASC limit %s,%s",
                        "chatdata",
                        "myid",
                        myId,
                        "himid",
                        himId,
                        "date",
                        offset,
                        size);
        rawQuery(selection, null, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                while (cursor.moveToNext()) {
                    MessageInfoImpl item = getInfoImpl(cursor);
                    list.add(item);
                }
            }

        });
        return list;
    }

    @Override
    public int getCounts(int myId, int himId) {
        String selection =
                String.format("select count(*) from %s where %s=%s and %s=%s",
                        "chatdata",
                        "myid",
                        myId,
                        "himid",
                        himId);
        // The one-element array lets the callback hand the count back, and it stays 0 if the
        // cursor yields no row.
        final int[] counts = new int[1];
        rawQuery(selection, null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext())
                    counts[0] = cursor.getInt(0);
            }
        });
        return counts[0];
    }

    @Override
    public int getAllCounts() {
        String selection =
                String.format("select count(*) from %s",
                        "chatdata");
        final int[] counts = new int[1];
        rawQuery(selection, null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext())
                    counts[0] = cursor.getInt(0);
            }
        });
        return counts[0];
    }

    @Override
    public int updateMsg(MessageInfoImpl info) {
        // Upsert keyed only by chatid, not by the myid and himid columns the reads filter on.
        String whereClause = String.format("%s=?",
                "chatid");
        String[] whereArgs = new String[] {
                Long.toString(info.getChatId())
        };

        SQLiteDatabase db = getDb();
        synchronized(db) {
            db.beginTransaction();
            int count = 0;
            try {
                ContentValues values = getContentValues(info);

                count = updateWithTransaction(db, "chatdata", whereClause, whereArgs, values);
                if (count == 0) {
                    // After an insert, the returned count is the value insertWithTransaction
                    // returns, cast to int.
                    count = (int)insertWithTransaction(db, "chatdata", null, values);
                }
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
            }
            return count;
        }
    }

    @Override
    public int updateMsgs(List<MessageInfoImpl> list) {
        String whereClause = String.format("%s=?",
                "chatid");
        String[] whereArgs = new String[1];
        SQLiteDatabase db = getDb();
        synchronized(db) {
            db.beginTransaction();
            int count = 0;
            try {
                // A null list throws NullPointerException here. An empty list commits an empty
                // transaction and returns 0.
                for (MessageInfoImpl impl : list) {
                    ContentValues values = getContentValues(impl);
                    whereArgs[0] = Long.toString(impl.getChatId());

                    int res = updateWithTransaction(db,
                            "chatdata",
                            whereClause, whereArgs, values);
                    if (res == 0) {
                        res = (int) insertWithTransaction(db,
                                "chatdata",
                                null, values);
                    }
                    // Counts each message whose update matched rows or whose insert returned a
                    // non-negative value.
                    if (res >= 0) {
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
    public String getMaxTime(int sendid, int leaderid) {
        final String[] time = new String[1];
        StringBuilder sql = new StringBuilder();
        sql.append("select max(").append("date").append(") ");
        sql.append("from ").append("chatdata").append(" ");
        sql.append("where ").append("myid").append("=").append(sendid).append(" ");
        sql.append("and ").append("himid").append("=").append(leaderid).append(" ");
        sql.append("limit 0,1");
        rawQuery(sql.toString(), null, new Callback() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void callback(Cursor cursor) {
                try {
                    // If reading the result throws, for example because the cursor has no row, the
                    // current local time formatted as yyyy-MM-dd HH:mm:ss is returned instead.
                    cursor.moveToNext();
                    time[0] = cursor.getString(0);
                } catch (Exception e) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    time[0] = df.format(new Date());
                }
            }
        });
        return time[0];
    }

    @Override
    public int signRead(int myid, int himid) {
        final int[] result = new int[1];
        StringBuilder sql = new StringBuilder();
        sql.append("update ").append("chatdata").append(" ");
        // Marks every message of the myid and himid conversation as read. The returned value stays
        // 0 unless the cursor yields a row, in which case it is that row's first column.
        sql.append("set ").append("isread").append("=1 ");
        sql.append("where ").append("myid").append("=").append(myid).append(" ");
        sql.append("and ").append("himid").append("=").append(himid).append(" ");
        rawQuery(sql.toString(), null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext())
                    result[0] = cursor.getInt(0);
            }
        });
        return result[0];
    }

    @Override
    public List<MessageInfoImpl> getUnReadData(int myid, int groupid) {
        final List<MessageInfoImpl> msgs = new ArrayList<MessageInfoImpl>();
        StringBuilder sql = new StringBuilder();
        sql.append("select * ");
        sql.append("from ").append("chatdata").append(" ");
        // Only unread rows are selected, and the groupid parameter is matched against the himid
        // column.
        sql.append("where ").append("isread").append("=0 ");
        sql.append("and ").append("myid").append("=").append(myid).append(" ");
        sql.append("and ").append("himid").append("=").append(groupid).append(" ");
        sql.append("order by ").append("date").append(" asc");

        rawQuery(sql.toString(), null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                try {
                    while (cursor.moveToNext()) {
                        MessageInfoImpl minfo = getInfoImpl(cursor);
                        msgs.add(minfo);
                    }
                } catch (Exception e) {
                    // An exception while reading is printed, and the messages read so far are
                    // still returned.
                    e.printStackTrace();
                }
            }

        });
        return msgs;
    }

    @Override
    public int saveMsgs(List<MessageInfoImpl> list) {
        int count = 0;
        // An empty list returns 0 without taking the lock.
        if (!list.isEmpty()) {
            SQLiteDatabase db = getDb();
            synchronized(db) {
                db.beginTransaction();
                try {
                    String whereClause = "chatid=?";
                    String[] whereArgs = new String[1];
                    for (MessageInfoImpl infoImpl : list) {
                        // The single args array is refilled for each message before its chatid
                        // update, with the same update-then-insert fallback and counting as
                        // updateMsgs.
                        whereArgs[0] = Long.toString(infoImpl.getChatId());
                        ContentValues values = getContentValues(infoImpl);
                        int row = updateWithTransaction(db, "chatdata", whereClause, whereArgs, values);
                        if (row == 0) {
                            row = (int)insertWithTransaction(db, "chatdata", null, values);
                        }
                        if (row >= 0) {
                            count++;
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
    public List<MessageInfoImpl> getGroupScrollData(int myid, int groupid, int startpage, int pagecounts) {
        String limit = null;
        // startpage is 1-based. Page 3 with 20 per page gives offset (3-1)*20=40 and "limit
        // 40,20". When both values are 0 or less, no limit is built.
        if (startpage > 0 || pagecounts > 0) {
            limit = String.format("%s,%s", (startpage - 1) * pagecounts, pagecounts);
        }

        final List<MessageInfoImpl> msgs = new ArrayList<MessageInfoImpl>();
        StringBuffer sql = new StringBuffer();
        // A left join, so messages whose sendid has no users row still appear, with null username
        // and avatar.
        sql.append("select a.*,b.").append("username").append(",b.").append("avator");
        sql.append(" from ").append("chatdata").append(" a left join ");
        sql.append("users").append(" b on a.").append("sendid");
        sql.append("=b.").append("uid");
        // Filters only by groupid; myid is not part of this query.
        sql.append(" where ").append("groupid").append("=").append(groupid);
        sql.append(" order by ").append("date").append(" ASC ");
        // Without paging the whole group history is returned
        if (limit != null) {
            sql.append(" limit ").append(limit);
        }

        rawQuery(sql.toString(), null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                try {
                    while (cursor.moveToNext()) {
                        MessageInfoImpl minfo = getInfoImpl(cursor);
                        minfo = getSenderUserInfoImpl(minfo, cursor);
                        msgs.add(minfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        return msgs;
    }

    @Override
    public int getGroupCounts(int myId, int groupid) {
        // groupid is bound as a parameter here, and myId is not part of the query.
        String selection =
                String.format("select count(*) from %s where %s=?",
                        "chatdata",
                        "groupid");
        String[] args = new String[] {
                Integer.toString(groupid)
        };
        final int[] counts = new int[1];
        rawQuery(selection, args, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                try {
                    // If the cursor has no row or the read throws, the exception is printed and
                    // the count stays 0.
                    cursor.moveToNext();
                    counts[0] = cursor.getInt(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        return counts[0];
    }

    @Override
    public int deleteGroupChats(int groupId) {
        // Removes every message of the group, regardless of myid or himid.
        String whereClause = String.format("%s=? ",
                "groupid");
        String[] whereArgs = new String[] {
                Integer.toString(groupId)
        };
        return delete("chatdata", whereClause, whereArgs);
    }

}
