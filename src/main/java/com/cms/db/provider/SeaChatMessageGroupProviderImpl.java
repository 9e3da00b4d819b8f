/*
 * Keeps message group records in the seachatmessagegroup table, keyed by messagegroupid.
 * getContentValues and getInfoImpl map SeaChatMessageGroupInfoImpl fields to columns by name for
 * the BaseProvider query, update, insert and delete helpers. Writes lock the database object and
 * upsert inside a transaction: update by group id, then insert if nothing matched. Fetching a
 * single group also loads its members through the group user provider that DBHelper supplies.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ISeaChatMessageGroupProvider;
import com.cms.db.ISeaChatMessageGroupUserProvider;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.db.model.SeaChatMessageGroupUserInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SeaChatMessageGroupProviderImpl extends BaseProvider implements
        ISeaChatMessageGroupProvider {

    /**
     * Column list for all queries here. Every name that getInfoImpl reads must appear in it.
     */
    private static final String[] COLUMNS = new String[]{"avatar", "createtime", "createuserid",
            "isdelete", "messagegroupid",
            "messagegroupname", "updatetime", "rootid","usernums"};

    @Override
    protected <T> ContentValues getContentValues(T info) {
        ContentValues values = new ContentValues();
        SeaChatMessageGroupInfoImpl t = (SeaChatMessageGroupInfoImpl) info;
        values.put("avatar", t.avatar);
        values.put("createtime", t.createtime);
        values.put("createuserid", t.createuserid);
        values.put("isdelete", t.isdelete);
        values.put("messagegroupid", t.messagegroupid);
        values.put("messagegroupname", t.messagegroupname);
        values.put("updatetime", t.updatetime);
        values.put("rootid", t.rootid);
        values.put("usernums",t.usernums);
        return values;
    }

    @Override
    protected SeaChatMessageGroupInfoImpl getInfoImpl(Cursor cursor) {
        SeaChatMessageGroupInfoImpl user = new SeaChatMessageGroupInfoImpl();
        user.avatar = cursor.getString("avatar");
        user.createtime = cursor.getString("createtime");
        user.createuserid = cursor.getInt("createuserid");
        user.isdelete = cursor.getInt("isdelete");
        user.messagegroupid = cursor.getInt("messagegroupid");
        user.messagegroupname = cursor.getString("messagegroupname");
        user.updatetime = cursor.getString("updatetime");
        user.rootid = cursor.getInt("rootid");
        user.usernums = cursor.getInt("usernums");
        return user;
    }

    @Override
    public DbResult<SeaChatMessageGroupInfoImpl> getChatMessageGroupInfoImpls() {
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "messagegroupid desc";
        return getDbResult(
                "seachatmessagegroup", COLUMNS, selection,
                selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public int updateChatMessageGroupInfos(
            Collection<SeaChatMessageGroupInfoImpl> msgs) {
        String whereClause = "messagegroupid=?";
        String[] whereArgs = new String[1];
        SQLiteDatabase db = getDb();
        synchronized (db) {
            int count = 0;
            db.beginTransaction();
            try {
                for (SeaChatMessageGroupInfoImpl user : msgs) {
                    // The single argument slot is reused and overwritten for each group before its
                    // update.
                    whereArgs[0] = Integer
                            .toString(user.messagegroupid);
                    // 更新
                    long result = updateWithTransaction(db,
                            "seachatmessagegroup", whereClause, whereArgs,
                            user);
                    // 没有数据插入数据
                    if (result == 0) {
                        result = insertWithTransaction(db,
                                "seachatmessagegroup", null, user);
                    }
                    if (result >= 0) {
                        count++;
                    }
                }
                // Commits every group together. An exception in the loop skips this, so
                // endTransaction rolls back all of them.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return count;
        }
    }

    @Override
    public int deleteAllChatMessageGroupInfoImpls() {
        String whereClause = null;
        String[] whereArgs = null;
        return delete("seachatmessagegroup", whereClause,
                whereArgs);
    }

    @Override
    public SeaChatMessageGroupInfoImpl getChatMessageGroupInfoImpl(
            int msgId) {
        String selection = "messagegroupid=?";
        String[] selectionArgs = new String[]{Integer.toString(msgId)};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        SeaChatMessageGroupInfoImpl info = getSingleItem(
                "seachatmessagegroup", COLUMNS,
                selection, selectionArgs, groupBy, having, orderBy);
        if (info != null) {
            ISeaChatMessageGroupUserProvider messageGroupUserProvider = DBHelper.getInstance().getProvider(ISeaChatMessageGroupUserProvider.class);
            DbResult<SeaChatMessageGroupUserInfoImpl> dbusers = messageGroupUserProvider.getChatMessageGroupUserInfoImpls(msgId);
            List<SeaChatMessageGroupUserInfoImpl> users = dbusers.getList();
            info.groupUsers = users;
        }
        return info;
    }

    @Override
    public int deleteChatMessageGroupInfoImpl(int msgId) {
        // The id is written into the clause as a literal, e.g. 12 gives "messagegroupid=12", so no
        // arguments are bound.
        String whereClause = "messagegroupid=" + msgId;
        String[] whereArgs = null;
        return delete("seachatmessagegroup", whereClause,
                whereArgs);
    }

    @Override
    public int updateSeaChatMessageGroupInfoImpl(SeaChatMessageGroupInfoImpl msg) {
        String whereClause = String.format("%s=?", "messagegroupid");
        String[] whereArgs = new String[]{Integer.toString(msg.messagegroupid)};
        SQLiteDatabase db = getDb();
        synchronized (db) {
            int i = 0;
            db.beginTransaction();
            try {
                long result;
                ContentValues values = getContentValues(msg);
                // 更新
                result = updateWithTransaction(db, "seachatmessagegroup",
                        whereClause, whereArgs, values);
                // 没有数据插入数据
                if (result == 0) {
                    result = insertWithTransaction(db, "seachatmessagegroup",
                            null, values);
                }
                i = (int) result;
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return i;
        }
    }

    @Override
    public int deleteGroups(int... groupIds) {
        if (groupIds.length == 0) {
            return 0;
        }
        String whereClause = null;
        String[] whereArgs = null;
        StringBuilder sql = new StringBuilder(1024);
        // One id gives "messagegroupid=4"; several give "messagegroupid IN (4,5)". An empty array
        // deletes nothing.
        if (groupIds.length == 1) {
            sql.append("messagegroupid").append("=").append(groupIds[0]);
        } else {
            if (groupIds.length > 1) {
                sql.append("messagegroupid");
                sql.append(" IN (").append(Util.arrayJoin(",", groupIds))
                        .append(")");
            }
        }
        whereClause = sql.toString();
        return delete("seachatmessagegroup", whereClause, whereArgs);
    }

    @Override
    public int updateGroupName(int groupid, String groupName) {
        Object args[] = new Object[]{groupName, groupid};
        StringBuilder sb = new StringBuilder("update ");
        sb.append("seachatmessagegroup");
        sb.append(" set messagegroupname=?");
        sb.append(" where ").append("messagegroupid").append("=?");
        execSQL(sb.toString(), args);
        return 0;
    }

}
