/*
 * Maps reply records between TaskReplyInfoImpl objects and the "taskreply" table of a SQLCipher
 * database, and runs the queries callers use to page, look up, upsert and delete replies.
 * getContentValues and getInfoImpl form the two-way column mapping that every write and read goes
 * through. Most reads inner-join "users" for the author's name and avatar, several left-join
 * "users" again for the addressed user, and two left-join "taskcomment" to count comments per
 * reply. Writes lock the shared database object and run in a transaction that tries an update
 * keyed on replyid and inserts when no row matched. Query results are collected by anonymous
 * Callback instances handed to the base rawQuery, which fill a single-element array or a DbResult
 * captured from the enclosing method.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IRoleProvider;
import com.cms.db.ITaskReplyProvider;
import com.cms.db.model.TaskReplyInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 任务讨论
 */
public class TaskReplyProviderImpl extends BaseProvider implements ITaskReplyProvider {
    /**
     * Column names of the taskreply table. Util.arrayJoin turns them into the "a."-prefixed select
     * list and the matching group-by list, so a column added here appears in both clauses of every
     * joined query that uses it.
     */
    private static final String[] COLUMNS = {
            "attids",
            "baseid",
            "content",
            "directno",
            "globalno",
            "replyid",
            "istop",
            "mediaid",
            "refcontent",
            "refids",
            "replytime",
            "taskid",
            "touser",
            "userid",
            "updatetime",
            "deleted",
            "client",
            "roleName",
            "departName",
            "isenshrined",
            "gratuitymoney",
            "gratuitynumber",
            "agreement"

    };

    /**
     * Builds the column-to-value map for one reply. The argument must be a TaskReplyInfoImpl, or
     * the cast throws ClassCastException. The same map serves as both the update set and the
     * insert values in the upsert methods, so a column left out here is never written by either
     * path.
     */
    @Override
    protected <T> ContentValues getContentValues(T t) {
        ContentValues values = new ContentValues();
        TaskReplyInfoImpl reply = (TaskReplyInfoImpl) t;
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
        values.put("roleName", reply.getRoleName());
        values.put("departName", reply.getDepartName());
        values.put("deleted", reply.getIsDelete());
        values.put("isenshrined", reply.getIsenshrined());
        values.put("gratuitymoney", reply.gratuitymoney);
        values.put("gratuitynumber", reply.gratuitynumber);
        values.put("agreement", reply.agreement);
        return values;
    }

    /**
     * Reads each field by column name. Any query feeding this method must therefore select every
     * mapped column under these exact names; the joined queries do so through COLUMNS, and
     * getTaskReplyIdsBy does so through "select *". taskid is read as a long, and the other
     * numeric columns are read as ints.
     */
    @Override
    protected TaskReplyInfoImpl getInfoImpl(Cursor cursor) {
        TaskReplyInfoImpl reply = new TaskReplyInfoImpl();
        reply.setAttIds(cursor.getString("attids"));
        reply.setBaseId(cursor.getInt("baseid"));
        reply.setContent(cursor.getString("content"));
        reply.setGlobalNo(cursor.getInt("globalno"));
        reply.setReplyId(cursor.getInt("replyid"));
        reply.setIsTop(cursor.getInt("istop"));
        reply.setRefContent(cursor.getString("refcontent"));
        reply.setRefIds(cursor.getString("refids"));
        reply.setReplyTime(cursor.getString("replytime"));
        reply.setTaskId(cursor.getLong("taskid"));
        reply.setToUsers(cursor.getString("touser"));
        reply.setUserId(cursor.getInt("userid"));
        reply.setUpdateTime(cursor.getString("updatetime"));
        reply.setIsDelete(cursor.getInt("deleted"));
        reply.setClient(cursor.getInt("client"));
        reply.setRoleName(cursor.getString("roleName"));
        reply.setDepartName(cursor.getString("departName"));
        reply.setIsenshrined(cursor.getInt("isenshrined"));
        reply.gratuitymoney = cursor.getInt("gratuitymoney");
        reply.gratuitynumber = cursor.getInt("gratuitynumber");
        reply.agreement = cursor.getInt("agreement");
        return reply;
    }

    /**
     * Delegates to the base existsItem with a bound replyid match, so the answer depends only on
     * that id.
     */
    @Override
    public boolean existsTaskReply(int id) {
        String selection = String.format("%s=?", "replyid");
        String[] selectionArgs = {Integer.toString(id)};
        return existsItem("taskreply", selection, selectionArgs);
    }

    /**
     * Upserts a single reply. The update runs first, keyed on replyid. If it touches no row, the
     * same values are inserted. The result is the updated row count, or the value returned by
     * insertWithTransaction narrowed to int. Locking on the db object serializes this method with
     * every other writer that synchronizes on the same instance.
     */
    @Override
    public int updateTaskReply(TaskReplyInfoImpl reply) {
        String whereClause = String.format("%s=?", "replyid");
        String[] whereArgs = {Integer.toString(reply.getReplyId())};

        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            try {
                int result;
                ContentValues values = getContentValues(reply);
                result = updateWithTransaction(
                        db,
                        "taskreply",
                        whereClause,
                        whereArgs,
                        values);
                // Zero means no row had this replyid, so the reply is new locally and is inserted
                // with the values already built.
                if (result == 0) {
                    result = (int) insertWithTransaction(
                            db,
                            "taskreply",
                            null,
                            values);
                }
                // The commit is marked only after both steps succeed. An exception skips this
                // line, and endTransaction then rolls back the partial work.
                db.setTransactionSuccessful();
                return result;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Upserts a batch of replies in one transaction. A null or empty collection returns 0 without
     * touching the database. The single whereArgs array is reused, with slot 0 overwritten for
     * each item before its update runs.
     */
    @Override
    public int updateTaskReplies(Collection<TaskReplyInfoImpl> replies) {
        int result = 0;
        if (replies == null || replies.size() == 0)
            return result;
        String whereClause = String.format("%s=?", "replyid");
        String[] whereArgs = new String[1];
        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            try {
                int key;
                for (TaskReplyInfoImpl item : replies) {
                    ContentValues values = getContentValues(item);
                    whereArgs[0] = Integer.toString(item.getReplyId());
                    key = updateWithTransaction(
                            db,
                            "taskreply",
                            whereClause,
                            whereArgs,
                            values);
                    if (key == 0) {
                        key = (int) insertWithTransaction(
                                db,
                                "taskreply",
                                null,
                                values);
                    }
                    // For example, with three replies where two match existing rows (update
                    // returns 1) and one is inserted with a non-negative result, the count is 3.
                    // An item whose update matched nothing and whose insert returned a negative
                    // value is not counted.
                    if (key >= 0) {
                        ++result;
                    }
                }
                // All items commit together. If any item throws, the whole batch rolls back and
                // nothing from it is kept.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * Returns the greatest updatetime string among the task's replies. The aggregate yields one
     * row even when the task has no replies, and its value is then SQL NULL. taskId is a long, so
     * concatenating it into the SQL can only insert digits and a sign.
     */
    @Override
    public String getReplyMaxTime(long taskId) {
        String sql = "select max(updatetime) from taskreply where taskid=" + taskId;
        // The anonymous callback cannot assign to a local variable, so it writes into this
        // one-element array, and the method reads the array back after rawQuery returns.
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
     * Loads one non-deleted reply by id, together with its author's name and avatar and the number
     * of its taskcomment rows. Returns null when there is no such reply, when it is marked
     * deleted, or when its userid has no row in users, because the inner join drops it.
     */
    @Override
    public TaskReplyInfoImpl getTaskReplyById(int id) {
        StringBuilder sql = new StringBuilder();
        // The username and avator columns come from users and are not part of COLUMNS, so they are
        // added to the select list and the group-by separately and read separately in the
        // callback.
        sql.append("select ").append("a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",").append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));
        //查询讨论中所有评论id有多少
        sql.append(", Count(c.").append("replyid").append(")").append("commentCount");
        // Count(c.replyid) counts only non-null values. A reply with no comments still survives
        // the left join with null c columns, so it gets 0 rather than 1.
        sql.append(" from ").append("taskreply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append("userid").append("=b.").append("uid");

        // 关联查询讨论中子评论
        sql.append(" left join ").append("taskcomment").append(" c");
        sql.append(" on a.").append("replyid").append("=c.").append("replyid");

        sql.append(" where a.").append("deleted").append("=0");
        sql.append(" and a.").append("replyid").append("=?");

        // Grouping by every selected non-aggregate column collapses the one-row-per-comment join
        // back to one row per reply, which lets Count report the comment total.
        sql.append(" group by a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",").append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));

        String[] selectionArgs = {Integer.toString(id)};
        final TaskReplyInfoImpl[] reply = new TaskReplyInfoImpl[1];
        super.rawQuery(sql.toString(), selectionArgs, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    // getInfoImpl fills only the COLUMNS fields, so the joined user data and the
                    // aggregate are copied onto the object here.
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
     * Keyset paging over one task's replies, using minReplyId as the cursor. If isLessReplyId is
     * false, it returns ids greater than minReplyId in ascending order. If true, it returns ids
     * less than minReplyId in descending order. For example, minReplyId=100, size=20,
     * isLessReplyId=true yields up to 20 replies with ids 99, 98 and so on downward. This query
     * has no deleted condition.
     */
    @Override
    public DbResult<TaskReplyInfoImpl> getTaskReplies(
            long taskId, int minReplyId, int size, int toUserId, boolean isLessReplyId, String otherRoleUserIds) {
        //获取指定任务的讨论列表
        StringBuilder sql = new StringBuilder();
        sql.append("select ").append("a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",");
        sql.append("b.username,b.avator,b.sex ");
        sql.append(",m.username tousername,m.avator toavator ");
        sql.append(" from ").append("taskreply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append("userid").append("=b.").append("uid");
        sql.append(" left join users m on a.touser = m.uid ");
        sql.append(" where ");
        sql.append(" a.").append("taskid").append("=?");
        if (!isLessReplyId) {
            sql.append(" and a.").append("replyid").append(">?");
        } else {
            sql.append(" and a.").append("replyid").append("<?");
        }
        List<String> userIdArgs = new ArrayList<>();
        if (toUserId != 0) {
            // IN with a single column operand compares against that column's value, so this acts
            // as toUserId = a.touser. A row matches if it is addressed to the user or written by
            // the user. toUserId is an int, so it is inlined as digits.
            sql.append(" and ((" + toUserId + " in (a.touser) or " + toUserId + " = a.userId  ) ");
            if (!Util.isNullOrEmpty(otherRoleUserIds)) {
                // The author must also be among the given ids. appendPlaceholders emits one "?"
                // per id and queues each value in userIdArgs, and those values are bound after
                // taskId and minReplyId.
                sql.append(" and a.userId in(").append(appendPlaceholders(otherRoleUserIds, userIdArgs)).append(")");
            }
            sql.append(")");
        }
        if (!isLessReplyId) {
            sql.append(" order by a.").append("replyid").append(" asc");
        } else {
            sql.append(" order by a.").append("replyid").append(" desc");
        }
        // SQLite reads "limit 0,n" as offset 0, count n. A size of 0 returns no rows.
        sql.append(" limit 0,").append(size);

        // The bind order must match the textual order of the "?" marks: taskid first, then
        // replyid, then any author ids.
        List<String> args = new ArrayList<>();
        args.add(Long.toString(taskId));
        args.add(Integer.toString(minReplyId));
        args.addAll(userIdArgs);
        String[] selectionArgs;
        selectionArgs = args.toArray(new String[0]);

        IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
        final DbResult<TaskReplyInfoImpl> result = new DbResult<>(1, size);
        rawQuery(sql.toString(), selectionArgs, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                // getCount is the number of rows in this limited page, not the number of matching
                // replies in the task.
                result.setCount(cursor.getCount());
                while (cursor.moveToNext()) {
                    TaskReplyInfoImpl reply = getInfoImpl(cursor);
                    reply.setAvator(cursor.getString("avator"));
                    reply.setUserName(cursor.getString("username"));
                    reply.setSex(cursor.getInt("sex"));

                    reply.toUserName = cursor.getString("tousername");
                    reply.toUserAvator = cursor.getString("toavator");
                    result.addItem(reply);
                }
            }
        });
        return result;
    }

    /**
     * Uses the same paging as getTaskReplies but skips deleted and pinned replies (istop=0). With
     * a user filter, it also admits replies whose touser is 0. It does not select b.sex, so sex is
     * left unset on the returned objects.
     */
    @Override
    public DbResult<TaskReplyInfoImpl> getNoTopTaskReplies(
            long taskId, int minReplyId, int size, int toUserId, boolean isLessReplyId, String otherRoleUserIds) {
        //获取指定任务的讨论列表
        StringBuilder sql = new StringBuilder();
        sql.append("select ").append("a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",");
        sql.append("b.username,b.avator ");
        sql.append(",m.username tousername,m.avator toavator ");
        sql.append(" from ").append("taskreply").append(" a");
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
        List<String> userIdArgs = new ArrayList<>();
        if (toUserId != 0) {
            // The extra "a.touser=0" branch keeps replies that are addressed to no one, so they
            // stay visible under the user filter.
            sql.append(" and ((" + toUserId + " in (a.touser) or " + toUserId + " = a.userId or a.touser=0 ) ");
            if (!Util.isNullOrEmpty(otherRoleUserIds)) {
                sql.append(" and a.userId in(").append(appendPlaceholders(otherRoleUserIds, userIdArgs)).append(")");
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
        args.addAll(userIdArgs);
        String[] selectionArgs;
        selectionArgs = args.toArray(new String[0]);

        final DbResult<TaskReplyInfoImpl> result = new DbResult<>(1, size);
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
     * Returns the task's pinned replies written by userId, newest updatetime first, with each
     * marked for top display. userId is an int and is inlined as digits. No deleted condition is
     * applied, and the result is not limited in size.
     */
    @Override
    public DbResult<TaskReplyInfoImpl> getSingleTopTaskReplies(
            long taskId, int userId, int authorUserId) {
        //获取指定任务的讨论列表(作者自己评论的置顶的评论)
        StringBuilder sql = new StringBuilder();
        sql.append("select ").append("a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",");
        sql.append("b.username,b.avator");
        sql.append(",m.username tousername,m.avator toavator ");
        sql.append(" from ").append("taskreply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append("userid").append("=b.").append("uid");
        sql.append(" left join users m on a.touser = m.uid ");
        sql.append(" where ");
        sql.append(" a.").append("taskid").append("=?");
        sql.append(" and a.").append("istop").append("=1");
        sql.append(" and a.").append("userid").append("=").append(userId);
        sql.append(" order by a.").append("updatetime").append(" desc");

        String[] selectionArgs;
        selectionArgs = new String[]{Long.toString(taskId)};

        IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
        final DbResult<TaskReplyInfoImpl> result = new DbResult<>(1, 0);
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
                    // This is one extra provider lookup per row, made while the outer cursor is
                    // still open. Element 0 replaces the department name and element 1 replaces
                    // the role name that were read from the reply row.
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
     * Returns every non-deleted pinned reply of the task, from any author, newest updatetime
     * first. Each reply gets its department and role from the role provider, which overrides the
     * values stored in the row.
     */
    @Override
    public DbResult<TaskReplyInfoImpl> getTopTaskReplies(
            long taskId) {
        //获取指定任务的讨论列表(置顶的评论)
        StringBuilder sql = new StringBuilder();
        sql.append("select ").append("a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",");
        sql.append("b.username,b.avator");
        sql.append(",m.username tousername,m.avator toavator ");
        sql.append(" from ").append("taskreply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append("userid").append("=b.").append("uid");
        sql.append(" left join users m on a.touser = m.uid ");
        sql.append(" where");
        sql.append(" a.").append("taskid").append("=?");
        sql.append(" and a.").append("istop").append("=1");
        sql.append(" and a.").append("deleted").append("=0");
        sql.append(" order by a.").append("updatetime").append(" desc");

        // This provider is fetched once before the query, and the callback captures it for its
        // per-row lookups.
        IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
        String[] selectionArgs;
        selectionArgs = new String[]{Long.toString(taskId)};

        final DbResult<TaskReplyInfoImpl> result = new DbResult<>(1, 0);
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

    /**
     * Removes the row outright by bound replyid, with no soft-delete flag, and returns whatever
     * the base delete returns.
     */
    @Override
    public int deleteTaskReply(int id) {
        String whereClause = String.format("%s=?", "replyid");
        String[] whereArgs = {Integer.toString(id)};
        return delete("taskreply", whereClause, whereArgs);
    }

    /**
     * Varargs overload. Calling it with no arguments gives an empty array and returns 0. Passing
     * an explicit null array throws NullPointerException at ids.length.
     */
    @Override
    public int deleteTaskReplies(int... ids) {
        if (ids.length == 0)
            return 0;
        String whereClause = null;
        String[] whereArgs = null;
        // A single id uses a bound placeholder. Several ids are inlined as integers. For example,
        // {3,7,9} gives "replyid  IN (3,7,9)". With no ids, nothing is deleted and 0 is
        // returned.
        if (ids.length == 1) {
            whereClause = String.format("%s=?", "replyid");
            whereArgs = new String[]{Integer.toString(ids[0])};
        } else if (ids.length > 1) {
            StringBuilder sb = new StringBuilder(" IN (");
            for (int i = 0; i < ids.length; ++i) {
                sb.append(ids[i]);
                if (i < ids.length - 1) {
                    sb.append(",");
                }
            }
            sb.append(")");
            whereClause = String.format("%s %s", "replyid", sb.toString());
        }
        return delete("taskreply", whereClause, whereArgs);
    }

    /**
     * A single int argument, such as deleteTaskReplies(5), binds to this overload by widening,
     * because Java considers non-varargs candidates before varargs ones. That call therefore
     * deletes every reply of task 5, not reply 5.
     */
    @Override
    public int deleteTaskReplies(long taskId) {
        String whereClause = String.format("%s=?", "taskid");
        String[] whereArgs = {Long.toString(taskId)};
        return delete("taskreply", whereClause, whereArgs);
    }

    /**
     * Returns the replyids of up to size replies of the task whose globalno is at most jumpNo,
     * highest globalno first. For example, jumpNo=50 and size=10 walk down from globalno 50 and
     * stop at 10 ids. No deleted condition is applied.
     */
    @Override
    public List<Integer> getTaskReplyIdsBy(long taskId, int jumpNo, int toUserId, int size) {
        //此处要过滤与我无关的回复
        String sql = "select * from taskreply where taskid=" + taskId;
        // With a nonzero toUserId, only replies whose touser equals that id are kept. Zero
        // disables the filter.
        if (toUserId != 0) {
            sql += " and touser=" + toUserId;
        }
        // All three values are numeric parameters concatenated into the SQL, so only digits and a
        // sign can reach it.
        sql += " and globalno <= " + jumpNo;
        sql += " order by globalno DESC  limit 0 ," + size;
        final List<Integer> ids = new ArrayList<>();
        rawQuery(sql.toString(), null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                while (cursor.moveToNext()) {
                    TaskReplyInfoImpl reply = getInfoImpl(cursor);
                    ids.add(reply.getReplyId());
                }
            }
        });
        return ids;
    }

    /**
     * Deletes every reply sharing the given baseid, so one call can remove several rows. The
     * return value is the base delete's result.
     */
    @Override
    public int deleteAllSameBaseIdReplies(int baseReplyId) {
        //base_id表示回复的层，根据层删除
        String whereClause = String.format("%s=?", "baseid");
        String[] whereArgs = {Integer.toString(baseReplyId)};
        return delete("taskreply", whereClause, whereArgs);
    }

    /**
     * Returns the smallest updatetime among the task's replies. It follows the same single-row
     * aggregate pattern as getReplyMaxTime.
     */
    @Override
    public String getReplyMinTime(long taskId) {
        String sql = "select min(updatetime) from taskreply where taskid=" + taskId;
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
     * Loads replies by a comma-separated id list, each with its author and comment count, highest
     * replyid first. For example, "5, 8,12" becomes "in (?,?,?)" bound to "5", "8" and "12". No
     * deleted condition is applied. A null string throws from split inside appendPlaceholders.
     */
    @Override
    public List<TaskReplyInfoImpl> getTaskReplies(String ids) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ").append("a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",").append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));
        //查询讨论中所有评论id有多少
        sql.append(", Count(c.").append("replyid").append(")").append("commentCount");
        sql.append(" from ").append("taskreply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append("userid").append("=b.").append("uid");

        // 关联查询讨论中子评论
        sql.append(" left join ").append("taskcomment").append(" c");
        sql.append(" on a.").append("replyid").append("=c.").append("replyid");

        List<String> idArgs = new ArrayList<>();
        // The ids are never concatenated into the SQL. Each one is bound, and idArgs holds the
        // only parameters of this query.
        sql.append(" where a.").append("replyid").append(" in (").append(appendPlaceholders(ids, idArgs)).append(")");

        sql.append(" group by a.").append(Util.arrayJoin(",a.", COLUMNS)).append(",").append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));
        sql.append(" order by a.").append("replyid").append(" desc");

        final DbResult<TaskReplyInfoImpl> result = new DbResult<>(1, 0);
        super.rawQuery(sql.toString(), idArgs.toArray(new String[0]), new Callback() {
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
        // The DbResult only gathers the rows, and callers receive just its list.
        return result.getList();
    }

    /**
     * Element 0 is the greatest replyid of the task. Element 1 is the greatest taskcomment id
     * among comments on that task's replies. The two queries run separately, outside any
     * transaction.
     */
    @Override
    public int[] getMaxReplyAndCommentId(long taskId) {
        final int[] maxIds = new int[2];
        String sql = "select max(replyid) from taskreply where taskid='" + taskId + "'";
        super.rawQuery(sql, null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    maxIds[0] = cursor.getInt(0);
                }
            }
        });
        // The comma join with tc.replyid=t.replyid limits comments to those whose reply row exists
        // locally and belongs to this task.
        String sql2 = "select max(tc.id) from taskcomment tc,taskreply t where tc.replyid=t.replyid and taskid='" + taskId + "'";
        super.rawQuery(sql2, null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    maxIds[1] = cursor.getInt(0);
                }
            }
        });
        return maxIds;
    }

    /**
     * Returns the same value as element 0 of getMaxReplyAndCommentId, using only the first query.
     */
    @Override
    public int getMaxReplyId(long taskId) {
        final int[] maxId = new int[1];
        String sql = "select max(replyid) from taskreply where taskid='" + taskId + "'";
        super.rawQuery(sql, null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    maxId[0] = cursor.getInt(0);
                }
            }
        });
        return maxId[0];
    }

    /**
     * Returns the smallest replyid of the task, with the same single-row aggregate handling as
     * getMaxReplyId.
     */
    @Override
    public int getMinReplyId(long taskId) {
        final int[] minId = new int[1];
        String sql = "select min(replyid) from taskreply where taskid='" + taskId + "'";
        super.rawQuery(sql, null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    minId[0] = cursor.getInt(0);
                }
            }
        });
        return minId[0];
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
     * Turns a comma-separated id string into "?" marks for an IN list and appends each trimmed id
     * to args in the same order. For example, "3, 7 ,9" returns "?,?,?" and adds "3", "7" and "9".
     * Callers must add args only after the arguments of any earlier placeholders.
     */
    private static String appendPlaceholders(String ids, List<String> args) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            // A comma goes before each mark except the first, so the list has no leading or
            // trailing comma.
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("?");
            args.add(id.trim());
        }
        return sb.toString();
    }

}
