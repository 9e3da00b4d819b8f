/*
 * Stores and reads reply records in the "requesttemporaryreply" table of an SQLCipher database,
 * offering lookups, upserts, deletes, paged joined queries and aggregate helpers. Writes pass
 * through getContentValues, and plain reads are rebuilt by getInfoImpl. Joined reads also add user
 * columns through getReplyUserInfoImpl, then enrich each reply with a comment count from the
 * comment provider and sometimes department and role from the role provider. Upserts lock on the
 * shared database object and run inside a transaction: they update by id first and insert only
 * when no row changed. The aggregate helpers hand results out of their callbacks through one- or
 * two-slot arrays captured by the anonymous classes.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IRequestCommentProvider;
import com.cms.db.IRequestTemporaryReplyProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.model.RequestCommentInfoImpl;
import com.cms.db.model.RequestReplyInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class RequestTemporaryReplyProviderImpl extends BaseProvider implements
        IRequestTemporaryReplyProvider {

    /**
     * Column projection used by the plain single-table reads (getRequestReplyById,
     * getTopRequestReplies, getRequestReplyIdsBy); the joined raw queries select r.* instead.
     */
    private static final String[] COLUMNS = new String[] {
            "attids",
            "baseid",
            "content",
            "globalno",
            "id",
            "istop",
            "mediaid",
            "refcontent",
            "refids",
            "replytime",
            "requestid",
            "userid",
            "updatetime",
            "client",
            "isdelete",
            "gratuitymoney",
            "gratuitynumber",
            "agreement",
            "rolename",
            "departname"
    };

    @Override
    protected <T> ContentValues getContentValues(T cell) {
        ContentValues values = new ContentValues();
        RequestReplyInfoImpl info = (RequestReplyInfoImpl) cell;
        values.put("attids", info.getAttIds());
        values.put("baseid", info.getBaseId());
        values.put("content", info.getContent());
        values.put("globalno", info.getGlobalNo());
        values.put("id", info.getId());
        values.put("istop", info.getIsTop());
        values.put("refcontent", info.getRefContent());
        values.put("refids", info.getRefIds());
        values.put("replytime", info.getReplyTime());
        values.put("requestid", info.getRequestId());
        values.put("userid", info.getUserId());
        values.put("updatetime", info.getUpdateTime());
        values.put("client", info.getClient());
        values.put("gratuitymoney", info.gratuitymoney);
        values.put("gratuitynumber", info.gratuitynumber);
        values.put("agreement", info.agreement);
        values.put("isdelete", info.getIsDel());
        values.put("rolename", info.getRoleName());
        values.put("departname", info.getDepartName());
        return values;
    }

    @Override
    protected RequestReplyInfoImpl getInfoImpl(Cursor cursor) {
        RequestReplyInfoImpl info = new RequestReplyInfoImpl();
        info.setAttIds(cursor.getString("attids"));
        info.setBaseId(cursor.getInt("baseid"));
        info.setContent(cursor.getString("content"));
        info.setGlobalNo(cursor.getInt("globalno"));
        info.setId(cursor.getInt("id"));
        info.setIsTop(cursor.getInt("istop"));
        info.setRefContent(cursor.getString("refcontent"));
        info.setRefIds(cursor.getString("refids"));
        info.setReplyTime(cursor.getString("replytime"));
        info.setRequestId(cursor.getLong("requestid"));
        info.setUserId(cursor.getInt("userid"));
        info.setUpdateTime(cursor.getString("updatetime"));
        info.setClient(cursor.getInt("client"));
        info.gratuitymoney = cursor.getInt("gratuitymoney");
        info.gratuitynumber = cursor.getInt("gratuitynumber");
        info.agreement = cursor.getInt("agreement");
        info.setIsDel(cursor.getInt("isdelete"));
        info.setRoleName(cursor.getString("rolename"));
        info.setDepartName(cursor.getString("departname"));
        return info;
    }

    /**
     * Only valid on cursors from the join queries, which add username, avator and sex from the
     * users table. It mutates and returns the same instance it is given.
     */
    public RequestReplyInfoImpl getReplyUserInfoImpl(RequestReplyInfoImpl info,
            Cursor cursor) {

        info.setUsername(cursor.getString("username"));
        info.setAvatar(cursor.getString("avator"));
        info.setSex(cursor.getInt("sex"));
        return info;
    }

    /**
     * Answers whether a row with this id exists, by delegating to existsItem with a bound id
     * argument.
     */
    @Override
    public boolean existsRequestReply(int replyId) {
        String selection = String.format("%s=?", "id");
        String[] selectionArgs = new String[] {
                Integer.toString(replyId)
        };
        return existsItem("requesttemporaryreply", selection, selectionArgs);
    }

    @Override
    public int updateRequestReply(RequestReplyInfoImpl info) {
        String whereClause = String.format("%s=?", "id");
        String[] whereArgs = new String[] {
                Integer.toString(info.getId())
        };
        SQLiteDatabase db = getDb();
        // Locking on the db object serialises this work with other code that synchronises on the
        // same instance. Because endTransaction runs in finally, an exception thrown before
        // setTransactionSuccessful rolls the write back.
        synchronized (db) {
            db.beginTransaction();
            try {
                ContentValues values = getContentValues(info);
                int res = updateWithTransaction(db, "requesttemporaryreply", whereClause,
                        whereArgs, values);
                // Zero updated rows means no row has this id yet, so the same values are inserted
                // instead.
                if (res == 0) {
                    res = (int) insertWithTransaction(db, "requesttemporaryreply", null,
                            values);
                }
                db.setTransactionSuccessful();
                return res;
            } finally {
                db.endTransaction();
            }

        }
    }

    @Override
    public int updateRequestReplies(Collection<RequestReplyInfoImpl> infos) {
        if (infos == null || infos.size() == 0) {
            return 0;

        }
        String whereClause = String.format("%s=?",
                "id");
        // One-slot argument array reused for each item; it is overwritten with that item's id
        // before each update.
        String[] whereArgs = new String[1];

        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            try {
                int count = 0;
                for (RequestReplyInfoImpl info : infos) {
                    ContentValues values = getContentValues(info);
                    int res;
                    whereArgs[0] = Integer.toString(info.getId());
                    res = updateWithTransaction(db, "requesttemporaryreply", whereClause,
                            whereArgs, values);
                    if (res == 0) {
                        res = (int) insertWithTransaction(db, "requesttemporaryreply", null,
                                values);
                    }
                    // Example: with three items, one existing and two new, the update returns 1
                    // and the two inserts return non-negative values, so count is 3. A negative
                    // insert result is not counted, but the transaction still commits.
                    if (res >= 0) {
                        count++;
                    }
                }
                db.setTransactionSuccessful();
                return count;
            } finally {
                db.endTransaction();
            }
        }
    }

    @Override
    public RequestReplyInfoImpl getRequestReplyById(int replyId) {
        String selection = String.format("%s=?", "id");
        String[] selectionArgs = new String[] {
                Integer.toString(replyId)
        };
        return (RequestReplyInfoImpl) getSingleItem("requesttemporaryreply", COLUMNS, selection,
                selectionArgs, null, null, null);
    }

    @Override
    public DbResult<RequestReplyInfoImpl> getRequestReplies(long requestId,
            int page, int pageSize) {
        String limit = null;
        if (page > 0 || pageSize > 0) {
            limit = String.format("%s,%s", (page - 1) * pageSize, pageSize);
        }
        // Positional format arguments: %1$s is the reply table, %2$s the users table, %3$s to %5$s
        // the user columns, %6$s and %7$s the join keys, %8$s the request filter and %11$s the
        // ordering id; %9$s and %10$s are not referenced in this query.
        final Object[] params = new Object[] {
                "requesttemporaryreply", "users", "username", "avator",
                "sex", "userid",
                "uid", "requestid",
                "globalno",
                "istop",
                "id"
        };
        StringBuffer sb = new StringBuffer();
        // An inner join, so a reply whose userid has no matching uid in users is left out of the
        // result.
        sb.append("select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =? ");
        sb.append(" order by r.%11$s DESC ");
        sb.append(limit == null ? "" : " limit " + limit);
        final String[] selectionArgs = new String[] {
                Long.toString(requestId)
        };
        String sql = String.format(sb.toString(), params);
        final IRoleProvider provider = DBHelper.getInstance().getProvider(IRoleProvider.class);
        final IRequestCommentProvider commentProvider = DBHelper.getInstance().getProvider(
                IRequestCommentProvider.class);
        final DbResult<RequestReplyInfoImpl> result = new DbResult<RequestReplyInfoImpl>(page,
                pageSize);
        // Each row costs one extra comment query and one role lookup, so the work grows with the
        // page size.
        rawQuery(sql, selectionArgs, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                try {
                    while (cursor.moveToNext()) {
                        RequestReplyInfoImpl reply = getInfoImpl(cursor);
                        reply = getReplyUserInfoImpl(reply, cursor);
                        DbResult<RequestCommentInfoImpl> dbResult = commentProvider
                                .getRequestComments(reply.getId());
                        reply.setCommentCount(dbResult.getCount());
                        // Replies from this overload are never marked for top display.
                        reply.setShouldTopDisplay(0);
                        //根据用户id获取用户的角色和部门
                        String[] departAndRoles = provider.getUserDepartAndRoleInfo(reply.getUserId());
                        // Index 0 holds the department and index 1 the role. Here the lookup
                        // always overwrites the values stored in the row, unlike the baseReplyId
                        // overload, which looks up only when the department is empty.
                        reply.setDepartName(departAndRoles[0]);
                        reply.setRoleName(departAndRoles[1]);

                        result.addItem(reply);
                    }
                } finally {
                    // The cursor is closed in finally, so it is released even if a provider call
                    // throws while rows are being read.
                    close(cursor);
                }

            }
        });
        return result;
    }

    @Override
    public DbResult<RequestReplyInfoImpl> getTopRequestReplies(long requestId) {
        String selection = String.format("%s=? and %s=1",
                "requestid",
                "istop");
        String[] selectionArgs = new String[] {
                Long.toString(requestId)
        };
        String orderBy = String.format("%s DESC", "globalno");
        return getDbResult("requesttemporaryreply", COLUMNS, selection, selectionArgs, null,
                null, orderBy);
    }

    @Override
    public int deleteRequestReply(int replyId) {
        String whereClause = String.format("%s=?", "id");
        String[] whereArgs = new String[] {
                Integer.toString(replyId)
        };
        return delete("requesttemporaryreply", whereClause,
                whereArgs);
    }

    @Override
    public int deleteRequestReplies(int... replyIds) {
        if (replyIds.length == 0) {
            return 0;
        }
        String whereClause = null;
        String[] whereArgs = null;
        if (replyIds.length == 1) {
            whereClause = String.format("%s=?", "id");
            whereArgs = new String[] {
                    Integer.toString(replyIds[0])
            };

        } else if (replyIds.length > 1) {
            StringBuilder sb = new StringBuilder(" IN (");
            for (int i = 0; i < replyIds.length; ++i) {
                sb.append(replyIds[i]);
                if (i < replyIds.length - 1) {
                    sb.append(",");
                }
            }
            sb.append(")");
            whereClause = String.format("%s %s", "id", sb.toString());
        }
        return delete("requesttemporaryreply", whereClause,
                whereArgs);

    }

    @Override
    public int deleteRequestReplies(long requestId) {
        String whereClause = String.format("%s=?", "requestid");
        String[] whereArgs = new String[] {
                Long.toString(requestId)
        };
        return delete("requesttemporaryreply", whereClause,
                whereArgs);

    }

    @Override
    public String getMaxReplyTime(long requestId) {
        String sql = "select max(replytime) from requesttemporaryreply where requestid = "
                + requestId;
        final String[] maxTime = new String[1];
        super.rawQuery(sql, null, new BaseProvider.Callback() {

            @Override
            public void callback(Cursor cursor) {

                // With no matching rows, the aggregate still returns a single row holding NULL, so
                // the result is whatever getString yields for NULL.
                if (cursor.moveToNext()) {
                    maxTime[0] = cursor.getString(0);
                }
            }
        });
        return maxTime[0];
    }

    @Override
    public String getMinReplyTime(long requestId) {
        String sql = "select min(replytime) from requesttemporaryreply where requestid = "
                + requestId;
        final String[] maxTime = new String[1];
        super.rawQuery(sql, null, new BaseProvider.Callback() {

            @Override
            public void callback(Cursor cursor) {

                if (cursor.moveToNext()) {
                    maxTime[0] = cursor.getString(0);
                }
            }
        });
        return maxTime[0];
    }

    @Override
    public DbResult<RequestReplyInfoImpl> getRequestReplies(long requestId,
            int baseReplyId, int isTop, int page, int pageSize,
            boolean isLessReplyId) {
        String limit = null;
        if (page > 0 || pageSize > 0) {
            limit = String.format("%s,%s", (page - 1) * pageSize, pageSize);
        }
        final Object[] params = new Object[] {
                "requesttemporaryreply", "users", "username", "avator",
                "sex", "userid",
                "uid", "requestid",
                "globalno",
                "istop",
                "id"
        };
        StringBuffer sb = new StringBuffer();
        sb.append("select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =? ");
        String[] selectionArgs = null;
        String orderType = " order by r.%11$s DESC ";
        if (isLessReplyId) {
            sb.append(" and r.%11$s<? ");
        } else {

            sb.append(" and r.%11$s>? ");
            orderType = " order by r.%11$s ASC ";
        }
        if (isTop != 0) {

            sb.append(" and r.%10$s=? ");

        }
        if (isTop != 0) {
            orderType = " order by r.updatetime DESC ";
            // The argument order must match the order the placeholders were appended: request,
            // base id, then istop.
            selectionArgs = new String[] {
                    Long.toString(requestId), Integer.toString(baseReplyId),
                    Integer.toString(isTop)
            };
        } else {
            selectionArgs = new String[] {
                    Long.toString(requestId), Integer.toString(baseReplyId)
            };
        }
        sb.append(orderType);
        sb.append(limit == null ? "" : " limit " + limit);

        String sql = String.format(sb.toString(), params);
        final IRoleProvider provider = DBHelper.getInstance().getProvider(IRoleProvider.class);
        final IRequestCommentProvider commentProvider = DBHelper.getInstance().getProvider(
                IRequestCommentProvider.class);
        final DbResult<RequestReplyInfoImpl> result = new DbResult<RequestReplyInfoImpl>(page,
                pageSize);
        rawQuery(sql, selectionArgs, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                try {
                    while (cursor.moveToNext()) {
                        RequestReplyInfoImpl reply = getInfoImpl(cursor);
                        reply = getReplyUserInfoImpl(reply, cursor);
                        DbResult<RequestCommentInfoImpl> dbResult = commentProvider
                                .getRequestComments(reply.getId());
                        reply.setCommentCount(dbResult.getCount());
                        // The caller's isTop value is copied onto every returned reply.
                        reply.setShouldTopDisplay(isTop);
                        //根据用户id获取用户的角色和部门
                        if (Util.isNullOrEmpty(reply.getDepartName())) {
                            String[] departAndRoles = provider.getUserDepartAndRoleInfo(reply.getUserId());
                            reply.setDepartName(departAndRoles[0]);
                            reply.setRoleName(departAndRoles[1]);
                        }
                        result.addItem(reply);
                    }
                } finally {
                    close(cursor);
                }

            }
        });
        return result;
    }

    @Override
    public DbResult<RequestReplyInfoImpl> getRequestReplies(long requestId,
            int baseReplyId, int isTop, int page, int pageSize,
            boolean isLessReplyId, int isDel) {
        return null;
    }

    @Override
    public RequestReplyInfoImpl getRequestReplyAndUserById(int replyId) {
        final Object[] params = new Object[] {
                "requesttemporaryreply", "users", "username", "avator",
                "sex", "userid",
                "uid", "id"
        };
        String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =?";
        sql = String.format(sql, params);
        final String[] selectionArgs = new String[] {
                Integer.toString(replyId)
        };
        final IRequestCommentProvider commentProvider = DBHelper.getInstance().getProvider(
                IRequestCommentProvider.class);
        final DbResult<RequestReplyInfoImpl> result = new DbResult<RequestReplyInfoImpl>(1, 1);
        rawQuery(sql, selectionArgs, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                try {
                    if (cursor.moveToNext()) {
                        RequestReplyInfoImpl reply = getInfoImpl(cursor);
                        reply = getReplyUserInfoImpl(reply, cursor);
                        DbResult<RequestCommentInfoImpl> dbResult = commentProvider
                                .getRequestComments(reply.getId());
                        reply.setCommentCount(dbResult.getCount());
                        result.addItem(reply);
                    }
                } finally {
                    close(cursor);
                }

            }
        });
        return result.getList().size() > 0 ? result.getList().get(0) : null;
    }

    @Override
    public List<Integer> getRequestReplyIdsBy(long requestId, int topGlobalNo,
            int size) {
        List<Integer> list = new ArrayList<Integer>();
        String selection = String.format("%s=? and %s>=?",
                "requestid",
                "globalno");
        String[] selectionArgs = new String[] {
                Long.toString(requestId), Integer.toString(topGlobalNo)
        };
        String orderBy = "globalno ASC ";
        DbResult<RequestReplyInfoImpl> rst = getDbResult("requesttemporaryreply",
                COLUMNS, selection, selectionArgs, null, null, orderBy, 1, size);
        // The null checks mean a missing result or list yields an empty list, never null.
        if (rst != null) {
            List<RequestReplyInfoImpl> replies = rst.getList();
            if (replies != null) {
                for (RequestReplyInfoImpl r : replies) {
                    list.add(r.getId());
                }
            }
        }
        return list;
    }

    @Override
    public int deleteAllSameBaseIdReplies(int baseReplyId) {
        String whereClause = String.format("%s=?", "baseid");
        String[] whereArgs = new String[] {
                Integer.toString(baseReplyId)
        };
        return delete("requesttemporaryreply", whereClause,
                whereArgs);

    }

    @Override
    public List<RequestReplyInfoImpl> getRequestReplies(String replyIds) {

        final Object[] params = new Object[] {
                "requesttemporaryreply", "users", "username", "avator",
                "sex", "userid",
                "uid", "id", "id"
        };
        List<String> idArgs = new ArrayList<String>();
        StringBuilder placeholders = new StringBuilder();
        // A null string leaves both the placeholder list and the argument list empty.
        if (replyIds != null) {
            for (String id : replyIds.split(",")) {
                String value = id.trim();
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
        String sql = "select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s in ("
                + placeholders.toString() + ") order by %9$s desc";
        sql = String.format(sql, params);
        final String[] selectionArgs = idArgs.toArray(new String[idArgs.size()]);
        final IRequestCommentProvider commentProvider = DBHelper.getInstance().getProvider(
                IRequestCommentProvider.class);
        final DbResult<RequestReplyInfoImpl> result = new DbResult<RequestReplyInfoImpl>(1, 1);
        rawQuery(sql, selectionArgs, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                try {
                    while (cursor.moveToNext()) {
                        RequestReplyInfoImpl reply = getInfoImpl(cursor);
                        reply = getReplyUserInfoImpl(reply, cursor);
                        DbResult<RequestCommentInfoImpl> dbResult = commentProvider
                                .getRequestComments(reply.getId());
                        reply.setCommentCount(dbResult.getCount());
                        result.addItem(reply);
                    }
                } finally {
                    close(cursor);
                }

            }
        });
        return result.getList();
    }

    @Override
    public int[] getMaxReplyAndCommentId(long requestId) {
        final int[] n = new int[2];
        String sql = "select max(id) from requestreply where requestid='" + requestId
                + "'";
        super.rawQuery(sql, null, new BaseProvider.Callback() {

            @Override
            public void callback(Cursor cursor) {

                if (cursor.moveToNext()) {
                    n[0] = cursor.getInt(0);
                }
            }
        });
        String temp = "select max(tc.id) from "
                + "requestcomment tc,requestreply t where tc.replyid=t.id and requestid='"
                + requestId + "'";
        super.rawQuery(temp, null, new BaseProvider.Callback() {

            @Override
            public void callback(Cursor cursor) {

                if (cursor.moveToNext()) {
                    n[1] = cursor.getInt(0);
                }
            }
        });
        return n;

    }

    @Override
    public int getMaxReplyId(long requestId) {
        final int[] n = new int[1];
        String sql = "select max(id) from requestreply where requestid='" + requestId
                + "'";
        super.rawQuery(sql, null, new BaseProvider.Callback() {

            @Override
            public void callback(Cursor cursor) {

                if (cursor.moveToNext()) {
                    n[0] = cursor.getInt(0);
                }
            }
        });
        return n[0];
    }

    @Override
    public int getMinReplyId(long requestId) {
        final int[] n = new int[1];
        String sql = "select min(id) from requestreply where requestid='" + requestId
                + "'";
        super.rawQuery(sql, null, new BaseProvider.Callback() {

            @Override
            public void callback(Cursor cursor) {

                if (cursor.moveToNext()) {
                    n[0] = cursor.getInt(0);
                }
            }
        });
        return n[0];
    }

    @Override
    public DbResult<RequestReplyInfoImpl> getRequestReplies(long requestId,
            int baseReplyId) {

        final Object[] params = new Object[] {
                "requesttemporaryreply", "users", "username", "avator",
                "sex", "userid",
                "uid", "requestid",
                "globalno",
                "istop",
                "id"
        };
        StringBuffer sb = new StringBuffer();
        sb.append("select r.*,u.%3$s,u.%4$s,u.%5$s from %1$s r, %2$s u where r.%6$s=u.%7$s and r.%8$s =? ");
        sb.append(" and r.%11$s=? ");

        final String[] selectionArgs = new String[] {
                Long.toString(requestId), Integer.toString(baseReplyId)
        };

        String sql = String.format(sb.toString(), params);
        final IRoleProvider provider = DBHelper.getInstance().getProvider(IRoleProvider.class);
        final IRequestCommentProvider commentProvider = DBHelper.getInstance().getProvider(
                IRequestCommentProvider.class);
        final DbResult<RequestReplyInfoImpl> result = new DbResult<RequestReplyInfoImpl>(1, 1);
        rawQuery(sql, selectionArgs, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                try {
                    while (cursor.moveToNext()) {
                        RequestReplyInfoImpl reply = getInfoImpl(cursor);
                        reply = getReplyUserInfoImpl(reply, cursor);
                        DbResult<RequestCommentInfoImpl> dbResult = commentProvider
                                .getRequestComments(reply.getId());
                        reply.setCommentCount(dbResult.getCount());
                        // As in the paged overload, replies from this query are never marked for
                        // top display.
                        reply.setShouldTopDisplay(0);
                        result.addItem(reply);
                    }
                } finally {
                    close(cursor);
                }

            }
        });
        return result;
    }

}
