/*
 * Stores and reads task replies in the taskotherreply table of an SQLCipher database. It turns
 * TaskReplyInfoImpl objects into ContentValues for writes and builds them back from cursor rows
 * for reads. Writes work as an upsert keyed by replyid: an update runs first, and an insert
 * follows only when no row changed, all inside a transaction while the database object's lock is
 * held. Reads build SQL that joins users for the author's name and avatar, and sometimes a second
 * users alias for the addressee or taskcomment for a comment count. Rows come back through
 * BaseProvider's rawQuery callback into one-element arrays or DbResult objects, and some list
 * queries also fetch department and role names per row from the IRoleProvider that DBHelper hands
 * out.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IRoleProvider;
import com.cms.db.ITaskOtherReplyProvider;
import com.cms.db.model.TaskReplyInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reply provider for the taskotherreply table; every query that maps rows through getInfoImpl must
 * select all of COLUMNS (or select *), because the mapper reads them by name.
 */
public class TaskOtherReplyProviderImpl extends BaseProvider implements ITaskOtherReplyProvider {

    /**
     * taskotherreply表全部字段
     */
    private static final String[] COLUMNS = new String[]{
            "attids", "baseid", "content", "directno", "globalno", "replyid", "istop",
            "mediaid", "refcontent", "refids", "replytime", "taskid", "touser", "userid", "updatetime", "deleted", "client",
    };

    /**
     * Casts the argument to TaskReplyInfoImpl, so any other type fails with ClassCastException.
     * The directno, mediaid and deleted columns are not put here, so an update through these
     * values leaves whatever those columns already hold.
     */
    @Override
    protected <T> ContentValues getContentValues(T obj) {
        ContentValues values = new ContentValues();
        TaskReplyInfoImpl reply = (TaskReplyInfoImpl) obj;
        values.put("attids", reply.getAttIds());
        values.put("baseid", reply.getBaseId());
        values.put("content", reply.getContent());
        values.put("globalno", reply.getGlobalNo());
        values.put("replyid", reply.getReplyId());
        values.put("istop", reply.getIsTop());
        values.put("refcontent", reply.getRefContent());
        values.put("refids", reply.getRefIds());
        values.put("replytime", reply.getReplyTime());
        values.put("taskid", reply.getTaskId());
        values.put("touser", reply.getToUsers());
        values.put("userid", reply.getUserId());
        values.put("updatetime", reply.getUpdateTime());
        values.put("client", reply.getClient());
        return values;
    }

    /**
     * Reads the stored columns back by name, including deleted and client, but not directno or
     * mediaid. The cursor must therefore carry these column names unprefixed, which the
     * a.-prefixed select lists in this class provide.
     */
    @Override
    protected TaskReplyInfoImpl getInfoImpl(Cursor cursor) {
        TaskReplyInfoImpl info = new TaskReplyInfoImpl();
        info.setAttIds(cursor.getString("attids"));
        info.setBaseId(cursor.getInt("baseid"));
        info.setContent(cursor.getString("content"));
        info.setGlobalNo(cursor.getInt("globalno"));
        info.setReplyId(cursor.getInt("replyid"));
        info.setIsTop(cursor.getInt("istop"));
        info.setRefContent((cursor.getString("refcontent")));
        info.setRefIds(cursor.getString("refids"));
        info.setReplyTime(cursor.getString("replytime"));
        info.setTaskId(cursor.getLong("taskid"));
        info.setToUsers(cursor.getString("touser"));
        info.setUserId(cursor.getInt("userid"));
        info.setUpdateTime(cursor.getString("updatetime"));
        info.setIsDelete(cursor.getInt("deleted"));
        info.setClient(cursor.getInt("client"));
        return info;
    }

    /**
     * Delegates the row check for one replyid to BaseProvider.existsItem with a bound argument.
     */
    @Override
    public boolean existsTaskReply(int id) {
        String selection = String.format("%s=?", "replyid");
        String[] selectionArgs = new String[]{Integer.toString(id)};
        return existsItem("taskotherreply", selection, selectionArgs);
    }

    /**
     * Upserts one reply: update by replyid, and insert only when the update touched no row.
     */
    @Override
    public int updateTaskReply(TaskReplyInfoImpl reply) {
        String whereClause = String.format("%s=?", "replyid");
        String[] whereArgs = new String[]{Integer.toString(reply.getReplyId())};

        SQLiteDatabase db = getDb();
        int result = 0;
        // Locking on the shared database object keeps threads that use this same object from
        // interleaving their transactions.
        synchronized (db) {
            db.beginTransaction();
            try {
                ContentValues values = getContentValues(reply);
                result = updateWithTransaction(db, "taskotherreply", whereClause, whereArgs, values);
                // Zero rows updated means no row has this replyid yet, so the same values are
                // inserted; result then holds insertWithTransaction's return value cast to int
                // instead of an updated-row count.
                if (result == 0) {
                    result = (int) insertWithTransaction(db, "taskotherreply", null, values);
                }
                // Without this call, endTransaction rolls the update or insert back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return result;
    }


    /**
     * Upserts a batch inside one transaction and returns how many items gave a non-negative
     * result. With three replies where two already exist (rc 1 each) and one is inserted (rc is
     * the insert result), the count is 3 provided that insert result is not negative.
     */
    @Override
    public int updateTaskReplies(Collection<TaskReplyInfoImpl> replies) {
        int result = 0;
        // A null or empty collection returns 0 without opening a transaction.
        if (replies == null || replies.size() == 0)
            return result;

        String whereClause = String.format("%s=?", "replyid");
        // One reusable argument array; each loop pass overwrites slot 0 with the current replyid
        // before the update.
        String[] whereArgs = new String[1];

        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            try {
                int rc = 0;
                for (TaskReplyInfoImpl m : replies) {
                    ContentValues values = getContentValues(m);
                    whereArgs[0] = Integer.toString(m.getReplyId());
                    rc = updateWithTransaction(db, "taskotherreply", whereClause, whereArgs, values);
                    if (rc == 0) {
                        rc = (int) insertWithTransaction(db, "taskotherreply", null, values);
                    }
                    if (rc >= 0)
                        result += 1;
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return result;
    }

    @Override
    public String getReplyMaxTime(long taskId) {
        String sql = "select max(updatetime) from taskotherreply where taskid=" + taskId;
        // The anonymous callback can only write captured final locals, so the answer is passed out
        // through a one-element array.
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
     * Loads one non-deleted reply with its author's name and avatar and the number of taskcomment
     * rows pointing at it. It returns null when there is no match, including when the author has
     * no users row, because of the inner join.
     */
    @Override
    public TaskReplyInfoImpl getTaskReplyById(int id) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        sql.append("a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",")
                .append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));
        // Count over c.replyid skips the NULLs produced by the left join, so a reply without
        // comments gets commentCount 0 rather than 1.
        sql.append(", Count(c.").append("replyid").append(")").append("commentCount");
        sql.append(" from ").append("taskotherreply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append("userid").append("=b.").append("uid");
        sql.append(" left join ").append("taskcomment").append(" c");
        sql.append(" on a.").append("replyid").append("=c.").append("replyid");
        sql.append(" where a.").append("deleted").append("=0");
        sql.append(" and a.").append("replyid").append("=?");
        // Grouping by every non-aggregate selected column collapses the joined comment rows back
        // into one row per reply for the count.
        sql.append(" group by a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",")
                .append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));
        String[] selectionArgs = new String[]{Integer.toString(id)};

        final TaskReplyInfoImpl[] reply = new TaskReplyInfoImpl[1];
        rawQuery(sql.toString(), selectionArgs, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    reply[0] = getInfoImpl(cursor);
                    reply[0].setAvator(cursor.getString("avator"));
                    reply[0].setUserName(cursor.getString("username"));
                    reply[0].setCommentCount(cursor.getInt("commentCount"));
                }
            }
        });
        return reply[0];
    }

    /**
     * Pages replies of a task around a replyid cursor. With isLessReplyId false, it takes replies
     * with replyid above minReplyId in ascending order; with true, below minReplyId in descending
     * order. Either way it returns at most size rows.
     */
    @Override
    public DbResult<TaskReplyInfoImpl> getTaskReplies(long taskId, int minReplyId, int size, int toUserId, boolean isLessReplyId,
                                                      String otherRoleUserIds) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        sql.append("a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",");
        sql.append("b.username,b.avator,b.sex ");
        sql.append(",m.username tousername,m.avator toavator ");
        sql.append(" from ").append("taskotherreply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append("userid").append("=b.").append("uid");
        sql.append(" left join users m on a.touser = m.uid ");
        sql.append(" where ");
        sql.append("  a.").append("taskid").append("=?");
        // For example, minReplyId=40, isLessReplyId=true and size=10 give the ten highest replyids
        // below 40, newest first.
        if (!isLessReplyId) {
            sql.append(" and a.").append("replyid").append(">?");
        } else {
            sql.append(" and a.").append("replyid").append("<?");
        }
        List<String> inArgs = new ArrayList<>();
        // A toUserId of 0 skips the audience filter entirely; otherwise a row qualifies if it is
        // addressed to that user, written by that user, or has touser 0.
        if (toUserId != 0) {
            sql.append(" and ((" + toUserId + " in (a.touser) or " + toUserId + " = a.userId or a.touser=0 ) ");
            // The author list narrows the audience filter further and sits inside the outer
            // parentheses. With toUserId=7 and otherRoleUserIds "3, 5,,9", the text becomes ((7 in
            // (a.touser) or 7 = a.userId or a.touser=0 )  and a.userId in(?,?,?)), with 3, 5 and 9
            // bound.
            if (!Util.isNullOrEmpty(otherRoleUserIds)) {
                sql.append(" and a.userId in(" + toPlaceholders(otherRoleUserIds, inArgs) + ")");
            }
            sql.append(")");
        }
        if (!isLessReplyId) {
            sql.append(" order by a.").append("replyid").append(" asc");
        } else {
            sql.append(" order by a.").append("replyid").append(" desc");
        }
        sql.append(" limit 0,").append(size);

        // The argument order must match the order of the ? marks in the SQL: taskId, then
        // minReplyId, then the author ids collected by toPlaceholders.
        List<String> args = new ArrayList<>();
        args.add(Long.toString(taskId));
        args.add(Integer.toString(minReplyId));
        args.addAll(inArgs);
        String[] selectionArgs = args.toArray(new String[args.size()]);
        final IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
        final DbResult<TaskReplyInfoImpl> result = new DbResult<TaskReplyInfoImpl>(1, size);
        rawQuery(sql.toString(), selectionArgs, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                // The count is the number of rows this page returned, which is at most size, not
                // the total for the task.
                result.setCount(cursor.getCount());
                while (cursor.moveToNext()) {
                    TaskReplyInfoImpl reply = getInfoImpl(cursor);
                    reply.setAvator(cursor.getString("avator"));
                    reply.setUserName(cursor.getString("username"));
                    reply.setSex(cursor.getInt("sex"));
                    reply.toUserName = cursor.getString("tousername");
                    reply.toUserAvator = cursor.getString("toavator");
                    // One role lookup per row; element 0 is used as the department name and
                    // element 1 as the role name.
                    String[] rdinfo = roleProvider.getUserDepartAndRoleInfo(reply.getUserId());
                    reply.setDepartName(rdinfo[0]);
                    reply.setRoleName(rdinfo[1]);
                    result.addItem(reply);
                }
            }
        });

        return result;
    }

    /**
     * Same paging and audience filter as getTaskReplies above, but only for replies with deleted 0
     * and istop 0. It reads no sex column and does no department or role lookup.
     */
    @Override
    public DbResult<TaskReplyInfoImpl> getNoTopTaskReplies(long taskId, int minReplyId, int size, int toUserId, boolean isLessReplyId,
                                                           String otherRoleUserIds) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        sql.append("a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",");
        sql.append("b.username,b.avator ");
        sql.append(",m.username tousername,m.avator toavator ");
        sql.append(" from ").append("taskotherreply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append("userid").append("=b.").append("uid");
        sql.append(" left join users m on a.touser = m.uid ");

        sql.append(" where a.").append("deleted").append("=0");
        sql.append(" and a.").append("taskid").append("=?");
        sql.append(" and a.").append("istop").append("=0");
        if (!isLessReplyId) {
            sql.append(" and a.").append("replyid").append(">?");
        } else {
            sql.append(" and a.").append("replyid").append("<?");
        }

        List<String> inArgs = new ArrayList<>();
        if (toUserId != 0) {
            sql.append(" and ((" + toUserId + " in (a.touser) or " + toUserId + " = a.userId or a.touser=0 ) ");
            if (!Util.isNullOrEmpty(otherRoleUserIds)) {
                sql.append(" and a.userId in(" + toPlaceholders(otherRoleUserIds, inArgs) + ")");
            }
            sql.append(")");
        }
        if (!isLessReplyId) {
            sql.append(" order by a.").append("replyid").append(" asc");
        } else {
            sql.append(" order by a.").append("replyid").append(" desc");
        }
        sql.append(" limit 0,").append(size);

        List<String> args = new ArrayList<>();
        args.add(Long.toString(taskId));
        args.add(Integer.toString(minReplyId));
        args.addAll(inArgs);
        String[] selectionArgs = args.toArray(new String[args.size()]);
        final DbResult<TaskReplyInfoImpl> result = new DbResult<TaskReplyInfoImpl>(1, size);
        rawQuery(sql.toString(), selectionArgs, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                result.setCount(cursor.getCount());
                while (cursor.moveToNext()) {
                    TaskReplyInfoImpl reply = getInfoImpl(cursor);
                    reply.setAvator(cursor.getString("avator"));
                    reply.setUserName(cursor.getString("username"));
                    reply.toUserName = cursor.getString("tousername");
                    reply.toUserAvator = cursor.getString("toavator");
                    result.addItem(reply);
                }
            }
        });
        return result;
    }

    /**
     * Returns, newest update first and without a row limit, the pinned non-deleted replies of the
     * task written by userId, plus the author's pinned replies addressed to everyone (touser 0).
     */
    @Override
    public DbResult<TaskReplyInfoImpl> getSingleTopTaskReplies(long taskId, int userId, int authorUserId) {
        // 置顶回复：指定用户的，或作者发给所有人的
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        sql.append("a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",");
        sql.append("b.username,b.avator");
        sql.append(",m.username tousername,m.avator toavator ");
        sql.append(" from ").append("taskotherreply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append("userid").append("=b.").append("uid");
        sql.append(" left join users m on a.touser = m.uid ");
        sql.append(" where a.").append("deleted").append("=0");
        sql.append(" and a.").append("taskid").append("=?");
        sql.append(" and a.").append("istop").append("=1");
        // userId and authorUserId are ints, so they are written into the SQL as plain numbers,
        // while taskId stays a bound argument.
        sql.append(" and (a.").append("userid").append("=").append(userId);
        sql.append(" or (a.userid=" + authorUserId + " and touser=0))");
        sql.append(" order by a.").append("updatetime").append(" desc");

        String[] selectionArgs = new String[]{Long.toString(taskId)};
        final IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
        final DbResult<TaskReplyInfoImpl> result = new DbResult<TaskReplyInfoImpl>(1, 0);
        rawQuery(sql.toString(), selectionArgs, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                result.setCount(cursor.getCount());
                while (cursor.moveToNext()) {
                    TaskReplyInfoImpl reply = getInfoImpl(cursor);
                    reply.setAvator(cursor.getString("avator"));
                    reply.setUserName(cursor.getString("username"));
                    // Every row returned here is pinned, so each one is flagged for top display
                    // before role details are added.
                    reply.setShouldTopDisplay(1);
                    reply.toUserName = cursor.getString("tousername");
                    reply.toUserAvator = cursor.getString("toavator");
                    String[] rdinfo = roleProvider.getUserDepartAndRoleInfo(reply.getUserId());
                    reply.setDepartName(rdinfo[0]);
                    reply.setRoleName(rdinfo[1]);
                    result.addItem(reply);
                }
            }
        });
        return result;
    }

    /**
     * Returns all pinned replies of the task, newest update first, each flagged for top display
     * and given department and role names.
     */
    @Override
    public DbResult<TaskReplyInfoImpl> getTopTaskReplies(long taskId) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        sql.append("a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",");
        sql.append("b.username,b.avator");
        sql.append(",m.username tousername,m.avator toavator ");
        sql.append(" from ").append("taskotherreply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append("userid").append("=b.").append("uid");
        sql.append(" left join users m on a.touser = m.uid ");
        sql.append(" where ");
        sql.append(" a.").append("taskid").append("=?");
        sql.append(" and a.").append("istop").append("=1");
        sql.append(" order by a.").append("updatetime").append(" desc");

        String[] selectionArgs = new String[]{Long.toString(taskId)};
        final IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
        final DbResult<TaskReplyInfoImpl> result = new DbResult<TaskReplyInfoImpl>(1, 0);
        rawQuery(sql.toString(), selectionArgs, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                result.setCount(cursor.getCount());
                while (cursor.moveToNext()) {
                    TaskReplyInfoImpl reply = getInfoImpl(cursor);
                    reply.setAvator(cursor.getString("avator"));
                    reply.setUserName(cursor.getString("username"));
                    reply.setShouldTopDisplay(1);
                    reply.toUserName = cursor.getString("tousername");
                    reply.toUserAvator = cursor.getString("toavator");
                    String[] rdinfo = roleProvider.getUserDepartAndRoleInfo(reply.getUserId());
                    reply.setDepartName(rdinfo[0]);
                    reply.setRoleName(rdinfo[1]);
                    result.addItem(reply);
                }
            }
        });
        return result;
    }

    @Override
    public int deleteTaskReply(int id) {
        String whereClause = String.format("%s=?", "replyid");
        String[] whereArgs = new String[]{Integer.toString(id)};
        int result = delete("taskotherreply", whereClause, whereArgs);
        return result;
    }

    @Override
    public int deleteTaskReplies(int... ids) {
        String whereClause = null;
        String[] whereArgs = null;

        // A single id is bound as an argument. Several ids are put into the IN list as text, which
        // is limited to int digits and signs. With zero ids, nothing is deleted and 0 is returned.
        if (ids.length == 0) {
            return 0;
        }
        if (ids.length == 1) {
            whereClause = String.format("%s=?", "replyid");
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
            whereClause = String.format("%s %s", "replyid", sb.toString());
        }

        int result = delete("taskotherreply", whereClause, whereArgs);
        return result;
    }

    /**
     * Removes every reply row belonging to the task, whatever its replyid or deleted flag.
     */
    @Override
    public int deleteTaskReplies(long taskId) {
        String whereClause = String.format("%s=?", "taskid");
        String[] whereArgs = new String[]{Long.toString(taskId)};
        int result = delete("taskotherreply", whereClause, whereArgs);
        return result;
    }

    @Override
    public List<Integer> getTaskReplyIdsBy(long taskId, int jumpNo, int toUserId, int size) {
        String sql = "select * from taskotherreply where taskid=" + taskId;
        if (toUserId != 0) {
            sql += " and touser=" + toUserId;
        }
        sql += " and globalno <= " + jumpNo;
        // jumpNo is used as the upper bound on globalno. With jumpNo=50 and size=20, rows with
        // globalno <= 50 are sorted downwards and at most the first 20 ids are returned.
        sql += " order by globalno DESC  limit 0," + size;
        final List<Integer> ids = new ArrayList<>();
        rawQuery(sql.toString(), null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                while (cursor.moveToNext()) {
                    // Whole rows are mapped through getInfoImpl even though only the replyid is
                    // kept, which is why the query selects all columns.
                    TaskReplyInfoImpl reply = getInfoImpl(cursor);
                    ids.add(reply.getReplyId());
                }
            }
        });
        return ids;
    }

    @Override
    public DbResult<TaskReplyInfoImpl> getTaskReplies(long taskId, int page, int size) {
        return null;
    }

    @Override
    public DbResult<TaskReplyInfoImpl> getTaskReplies(long taskId, int replyId) {
        return null;
    }

    /**
     * Removes every reply that shares the given baseid, returning the deleted row count.
     */
    @Override
    public int deleteAllSameBaseIdReplies(int baseReplyId) {
        String whereClause = String.format("%s=?", "baseid");
        String[] whereArgs = new String[]{Integer.toString(baseReplyId)};
        int result = delete("taskotherreply", whereClause, whereArgs);
        return result;
    }

    @Override
    public String getReplyMinTime(long taskId) {
        String sql = "select min(updatetime) from taskotherreply where taskid=" + taskId;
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

    @Override
    public List<TaskReplyInfoImpl> getTaskReplies(String ids) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        sql.append("a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",")
                .append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));
        sql.append(", Count(c.").append("replyid").append(")").append("commentCount");
        sql.append(" from ").append("taskotherreply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append("userid").append("=b.").append("uid");
        sql.append(" left join ").append("taskcomment").append(" c");
        sql.append(" on a.").append("replyid").append("=c.").append("replyid");
        sql.append(" where a.").append("deleted").append("=0");
        List<String> idArgs = new ArrayList<>();
        // Each id from the list is bound as a separate argument through the placeholders, in the
        // order it appears.
        sql.append(" and a.").append("replyid").append(" in (" + toPlaceholders(ids, idArgs) + ")");
        sql.append(" group by a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",")
                .append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));
        sql.append(" order by a.").append("replyid").append(" desc");

        final DbResult<TaskReplyInfoImpl> result = new DbResult<TaskReplyInfoImpl>(1, 0);
        rawQuery(sql.toString(), idArgs.toArray(new String[idArgs.size()]), new Callback() {
            @Override
            public void callback(Cursor cursor) {
                result.setCount(cursor.getCount());
                while (cursor.moveToNext()) {
                    TaskReplyInfoImpl reply = getInfoImpl(cursor);
                    reply.setAvator(cursor.getString("avator"));
                    reply.setUserName(cursor.getString("username"));
                    reply.setCommentCount(cursor.getInt("commentCount"));
                    result.addItem(reply);
                }
            }
        });
        // Only the collected list is handed back; the count set on the DbResult is not returned to
        // the caller.
        return result.getList();
    }

    /**
     * Splits ids on commas, trims each piece and skips empty ones, emitting one ? per value and
     * appending the value to args in the same order. For "3, 5,,9" it returns "?,?,?" and adds
     * "3", "5" and "9"; for null it returns an empty string and adds nothing.
     */
    private static String toPlaceholders(String ids, List<String> args) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (String id : ids.split(",")) {
                String value = id.trim();
                if (value.length() == 0)
                    continue;
                if (sb.length() > 0)
                    sb.append(",");
                sb.append("?");
                args.add(value);
            }
        }
        return sb.toString();
    }

    @Override
    public int[] getMaxReplyAndCommentId(long taskId) {
        final int[] n = new int[2];
        // Slot 0 takes the highest replyid of the task from the taskreply table.
        String sql = "select max(replyid) from taskreply where taskid='" + taskId + "'";
        super.rawQuery(sql, null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    n[0] = cursor.getInt(0);
                }
            }
        });
        // Slot 1 takes the highest taskcomment id among comments attached to that task's taskreply
        // rows.
        String sql2 = "select max(tc.id) from taskcomment tc,taskreply t where tc.replyid=t.replyid and taskid='"
                + taskId + "'";
        super.rawQuery(sql2, null, new Callback() {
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
    public int getMaxReplyId(long taskId) {
        // Highest replyid for the task, passed out of the callback through a one-element array.
        final int[] n = new int[1];
        // It returns 0 if the cursor has no row.
        String sql = "select max(replyid) from taskotherreply where taskid='" + taskId + "'";
        super.rawQuery(sql, null, new Callback() {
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
    public int getMinReplyId(long taskId) {
        // Lowest replyid for the task, read the same way as getMaxReplyId.
        final int[] n = new int[1];
        // It returns 0 if the cursor has no row.
        String sql = "select min(replyid) from taskotherreply where taskid='" + taskId + "'";
        super.rawQuery(sql, null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    n[0] = cursor.getInt(0);
                }
            }
        });
        return n[0];
    }
}
