/*
 * Stores and reads member rows of chat groups in the encrypted "seachatmessagegroupuser" table,
 * mapping each row to and from SeaChatMessageGroupUserInfoImpl through getContentValues and
 * getInfoImpl. Queries and deletes go through the inherited getDbResult, getSingleItem, delete,
 * rawQuery and execSQL helpers. Writes take the form of upserts keyed by the pair of
 * messagegroupid and userid: an update is tried first, and an insert follows only when it touched
 * nothing. The batch and single upserts lock the shared database object and run inside one
 * transaction. A keyword search merges matching members and matching groups into one result per
 * group id.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.activity.sea.adapter.SearchResultInfo;
import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISeaChatMessageGroupUserProvider;
import com.cms.db.model.SeaChatMessageGroupUserInfoImpl;

import java.util.Collection;
import java.util.LinkedHashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SeaChatMessageGroupUserProviderImpl extends BaseProvider implements ISeaChatMessageGroupUserProvider {

    /**
     * Projection used by every COLUMNS query here; the names must match the keys written in
     * getContentValues and read in getInfoImpl, or getColumnIndex gives -1 for the missing one.
     */
    private static final String[] COLUMNS = new String[]{"messagegroupid", "userid", //
            "username", "realname", //
            "avatar", "lastmessageid", //
            "minmessageid", "createtime", //
            "updatetime", "isdelete", //
            "sex", "remarkname", //
            "identity", "MaxId"};

    @Override
    protected <T> ContentValues getContentValues(T t) {
        ContentValues values = new ContentValues();
        // The cast means callers must pass a SeaChatMessageGroupUserInfoImpl; any other type
        // throws ClassCastException.
        SeaChatMessageGroupUserInfoImpl msg = (SeaChatMessageGroupUserInfoImpl) t;
        values.put("messagegroupid", msg.messagegroupid);
        values.put("userid", msg.userid);
        values.put("username", msg.username);
        values.put("realname", msg.realname);
        values.put("avatar", msg.avatar);
        values.put("lastmessageid", msg.lastmessageid);
        values.put("minmessageid", msg.minmessageid);
        values.put("createtime", msg.createtime);
        values.put("updatetime", msg.updatetime);
        values.put("isdelete", msg.isdelete);
        values.put("sex", msg.sex);
        values.put("remarkname", msg.remarkname);
        values.put("identity", msg.identity);
        values.put("MaxId", msg.MaxId);
        return values;
    }

    @Override
    protected SeaChatMessageGroupUserInfoImpl getInfoImpl(Cursor cursor) {
        // Looks up each column by name, so the cursor must contain all fourteen columns, in any
        // order; the keyword search keeps them under the same names for this reason.
        SeaChatMessageGroupUserInfoImpl msg = new SeaChatMessageGroupUserInfoImpl();
        msg.messagegroupid = cursor.getInt(cursor.getColumnIndex("messagegroupid"));
        msg.userid = cursor.getInt(cursor.getColumnIndex("userid"));
        msg.username = cursor.getString(cursor.getColumnIndex("username"));
        msg.realname = cursor.getString(cursor.getColumnIndex("realname"));
        msg.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
        msg.lastmessageid = cursor.getInt(cursor.getColumnIndex("lastmessageid"));
        msg.minmessageid = cursor.getInt(cursor.getColumnIndex("minmessageid"));
        msg.createtime = cursor.getString(cursor.getColumnIndex("createtime"));
        msg.updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));
        msg.isdelete = cursor.getInt(cursor.getColumnIndex("isdelete"));
        msg.sex = cursor.getInt(cursor.getColumnIndex("sex"));
        msg.remarkname = cursor.getString(cursor.getColumnIndex("remarkname"));
        msg.identity = cursor.getInt(cursor.getColumnIndex("identity"));
        msg.MaxId = cursor.getInt(cursor.getColumnIndex("MaxId"));
        return msg;
    }

    @Override
    public DbResult<SeaChatMessageGroupUserInfoImpl> getChatMessageGroupUserInfoImpls() {

        String tableName = "seachatmessagegroupuser";
        String columns[] = COLUMNS;
        String selection = null;
        String selectionArgs[] = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        // No selection or ordering, so every row comes back, including those flagged isdelete=1.
        return getDbResult(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public DbResult<SeaChatMessageGroupUserInfoImpl> getChatMessageGroupUserInfoImpls(int groupid) {

        String tableName = "seachatmessagegroupuser";
        String columns[] = COLUMNS;
        // Rows with isdelete equal to 1 are left out; other isdelete values are still returned.
        String selection = "messagegroupid=? and isdelete<>1";
        String selectionArgs[] = {Integer.toString(groupid)};
        String groupBy = null;
        String having = null;
        String orderBy = " updatetime asc";

        return getDbResult(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public int updateChatMessageGroupUserInfos(Collection<SeaChatMessageGroupUserInfoImpl> msgs) {

        String tableName = "seachatmessagegroupuser";

        String pkFields = "messagegroupid=? and userid=?";
        int result = 0;

        // One argument array is reused across the loop; both slots are overwritten before each
        // update, so no values leak from the previous row.
        String[] pkFieldsValue = new String[2];
        SQLiteDatabase db = getDb();
        // The lock and the single transaction make the whole batch one unit:
        // setTransactionSuccessful is reached only if every row goes through, so an exception ends
        // the transaction without marking it successful and none of the batch is committed.
        synchronized (db) {
            db.beginTransaction();
            try {
                long r;
                for (SeaChatMessageGroupUserInfoImpl msg : msgs) {

                    pkFieldsValue[0] = Integer.toString(msg.messagegroupid);
                    pkFieldsValue[1] = Integer.toString(msg.userid);
                    r = updateWithTransaction(db, tableName, pkFields, pkFieldsValue, msg);
                    if (r == 0)// 没有更新到记录，说明数据库没有此条记录，执行插入
                        r = insertWithTransaction(db, tableName, null, msg);

                    // A negative return from the insert is left out of the count, so the result is
                    // the number of rows updated or inserted, not the size of msgs.
                    if (r >= 0)
                        result++;
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        return result;
    }

    @Override
    public int deleteAllChatMessageGroupUserInfoImpls() {

        String tableName = "seachatmessagegroupuser";
        // With no where clause, every row of the table is targeted.
        String whereClause = null;
        String[] whereArgs = null;

        return delete(tableName, whereClause, whereArgs);
    }

    @Override
    public SeaChatMessageGroupUserInfoImpl getChatMessageGroupUserInfoImpl(int messagegroupid, int userid) {

        String tableName = "seachatmessagegroupuser";
        String columns[] = COLUMNS;
        String selection = "messagegroupid=? and userid=?";
        String selectionArgs[] = {Integer.toString(messagegroupid), Integer.toString(userid)};
        String groupBy = null;
        String having = null;
        String orderBy = null;

        // The cast assumes getSingleItem yields the object built by getInfoImpl for the first
        // match.
        return (SeaChatMessageGroupUserInfoImpl) getSingleItem(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public int deleteChatMessageGroupUserInfoImpl(int messagegroupid, int userid) {

        String tableName = "seachatmessagegroupuser";
        // The ids go straight into the clause text instead of whereArgs; as ints they only add
        // digits and a minus sign.
        String whereClause = "messagegroupid=" + messagegroupid + " and userid=" + userid;
        String[] whereArgs = null;

        return delete(tableName, whereClause, whereArgs);
    }

    @Override
    public int deleteChatMessageGroupUserInfoImpls(int messagegroupid) {

        String tableName = "seachatmessagegroupuser";
        String whereClause = "messagegroupid=" + messagegroupid;
        String[] whereArgs = null;

        return delete(tableName, whereClause, whereArgs);
    }

    @Override
    public int updateSeaChatMessageGroupUserInfoImpl(SeaChatMessageGroupUserInfoImpl msg) {

        String tableName = "seachatmessagegroupuser";

        // Builds the same "messagegroupid=? and userid=?" key as the batch upsert.
        String pkFields = String.format("%s=? and %s=?", "messagegroupid", "userid");

        String[] pkFieldsValue = new String[]{Integer.toString(msg.messagegroupid), Integer.toString(msg.userid)};
        int result = 0;

        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            try {
                // Values are built once and used for both the update and the fallback insert, so
                // both write the same fourteen columns.
                ContentValues value = getContentValues(msg);
                result = updateWithTransaction(db, tableName, pkFields, pkFieldsValue, value);
                if (result == 0)// 没有更新到记录，说明数据库没有此条记录，则插入
                    result = (int) insertWithTransaction(db, tableName, null, value);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        return result;
    }

    @Override
    public LinkedHashMap<Integer, SearchResultInfo.SearchResultItemInfo> getGroupUsersByKeyword(String keyword) {
        // The first branch returns matching members, with blank group name and avatar. The second
        // returns groups whose name matches, with blank member columns. UNION pairs columns by
        // position, so the second branch must list its columns in the order a.* yields them. UNION
        // also drops rows that are exact duplicates.
        String sql = "select a.*,'' as messagegroupname,'' as gavatar  from seachatmessagegroupuser"
                + " a  where a.username like ? " +
                "or a.realname like ?  " +
                " UNION  select " + " g.messagegroupid as messagegroupid" +
                ", '' as userid" +
                ", '' as username" +
                ", '' as realname" +
                ", '' as avatar" +
                ", '' as sex" +
                ", '' as lastmessageid" +
                ", '' as minmessageid" +
                ", '' as createtime" +
                ", '' as updatetime" +
                ", '' as isdelete" +
                ", '' as remarkname" +
                ", '' as identity" +
                ", '' as MaxId" + "," +
                " g.messagegroupname messagegroupname,g.avatar gavatar"
                + "  from "
                + "seachatmessagegroup"
                + " g where g."
                + "messagegroupname"
                + " like ?";
        // keyword is bound as an argument instead of being pasted into the SQL
        String likePattern = "%" + keyword + "%";
        String[] selectionArgs = {likePattern, likePattern, likePattern};
        // A LinkedHashMap keeps groups in the order their first row arrives, and each group
        // appears once.
        final LinkedHashMap<Integer, SearchResultInfo.SearchResultItemInfo> map = new LinkedHashMap<Integer, SearchResultInfo.SearchResultItemInfo>();
        rawQuery(sql, selectionArgs, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                SeaChatMessageGroupUserInfoImpl msg2;
                while (cursor.moveToNext()) {
                    msg2 = getInfoImpl(cursor);
                    // Rows are merged by messagegroupid, so the members of one group fold into a
                    // single search item.
                    SearchResultInfo.SearchResultItemInfo iteminfo = map.get(msg2.messagegroupid);
                    if (iteminfo != null) {
                        // Appends this row's real name to the text already held; for example,
                        // content "Ann" plus realname "Bo" becomes "Ann,Bo", and that string
                        // replaces both content and title.
                        StringBuffer sb = new StringBuffer();
                        if (!Util.isNullOrEmpty(iteminfo.getContent())) {
                            sb.append(iteminfo.getContent());
                        }
                        if (!Util.isNullOrEmpty(msg2.realname)) {
                            sb.append("," + msg2.realname);
                        }
                        iteminfo.setContent(sb.toString());
                        iteminfo.setTitle(sb.toString());
                    } else {
                        // The first row seen for a group creates the item; its head and title come
                        // from that row's gavatar and messagegroupname, which are blank when that
                        // row came from the member branch.
                        SearchResultInfo sInfo = new SearchResultInfo();
                        SearchResultInfo.SearchResultItemInfo iteminfo2 = sInfo.new SearchResultItemInfo();
                        iteminfo2.setHead(cursor.getString(cursor.getColumnIndex("gavatar")));
                        iteminfo2.setTitle(cursor.getString(cursor.getColumnIndex("messagegroupname")));
                        iteminfo2.setContent(msg2.realname);
                        iteminfo2.setId(msg2.messagegroupid);
                        iteminfo2.setTag(SearchResultInfo.ChatSearchTag.Tag_Group);
                        map.put(iteminfo2.getId(), iteminfo2);
                    }
                }
            }
        });
        return map;
    }

    @Override
    public String getMaxGroupUserUpdateTime(int groupid) {
        String sql = "select max(updatetime) from "
                + "seachatmessagegroupuser" + " where " + "messagegroupid" +
                "='" + groupid + "'";
        // The anonymous Callback can only capture effectively final locals, so a one-slot array
        // carries the value out.
        final String[] result = new String[1];
        rawQuery(sql, null, new Callback() {

            @Override
            public void callback(Cursor cursor) {

                // max() yields one row even with no matching members, holding SQL NULL, so
                // getString returns null and so does this method.
                if (cursor.moveToNext()) {
                    result[0] = cursor.getString(0);
                }

            }
        });
        return result[0];
    }

    @Override
    public int getChatMessageGroupUserInfoCount(int groupid) {
        String sql = "select count(*) from "
                + "seachatmessagegroupuser" + " where " + "messagegroupid" +
                "='" + groupid + "'";
        // count(*) always returns exactly one row, so the slot is filled whenever the callback
        // runs; the Integer is unboxed on return.
        final Integer[] result = new Integer[1];
        rawQuery(sql, null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    result[0] = cursor.getInt(0);
                }
            }
        });
        return result[0];
    }

    @Override
    public int updateGroupUserRemarkName(int userId, String remarkName) {
        // Matches on userid alone, so the remark name changes for that user in every group.
        String sql = "update seachatmessagegroupuser set remarkname=? where userid=?";
        Object[] values = new String[]{remarkName, Integer.toString(userId)};
        execSQL(sql, values);
        // Always returns 0, whatever number of rows the statement changed.
        return 0;
    }


}
