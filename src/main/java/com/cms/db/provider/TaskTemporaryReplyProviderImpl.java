/*
 * Stores task replies in the SQLCipher table "taskTemporaryReply" and reads them back, often
 * joined with the users table for author and addressee names and avatars. getContentValues and
 * getInfoImpl map a TaskReplyInfoImpl to a row and back, and every read ends in getInfoImpl plus a
 * few extra joined columns. Writes update by replyid and insert when no row matched, inside a
 * transaction while holding the database object's lock. Reads build SQL by hand and pass an
 * anonymous Callback to rawQuery, which fills a one-element array or a DbResult captured from the
 * enclosing method. Several list queries also ask IRoleProvider for each author's department and
 * role.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IRoleProvider;
import com.cms.db.ITaskTemporaryReplyProvider;
import com.cms.db.model.TaskReplyInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class TaskTemporaryReplyProviderImpl extends BaseProvider implements ITaskTemporaryReplyProvider {
    /**
     * Column list shared by the select lists and group-by clauses below; the joined queries prefix
     * each name with "a." so it refers to the reply table. Adding a column here changes every such
     * query, so getInfoImpl and the table must have it too.
     */
    private final static String[] COLUMNS = new String[]{"attids",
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
            "isenshrined",
            "gratuitymoney",
            "gratuitynumber",
            "agreement"
    };

    @Override
    protected <T> ContentValues getContentValues(T t) {
        ContentValues cv = new ContentValues();
        // Callers in this class always pass a TaskReplyInfoImpl, which is what makes this
        // unchecked cast hold.
        TaskReplyInfoImpl reply = (TaskReplyInfoImpl) t;
        cv.put("attids", reply.getAttIds());
        cv.put("baseid", reply.getBaseId());
        cv.put("content", reply.getContent());
        cv.put("globalno", reply.getGlobalNo());
        cv.put("replyid", reply.getReplyId());
        cv.put("istop", reply.getIsTop());
        cv.put("refcontent", reply.getRefContent());
        cv.put("refids", reply.getRefIds());
        cv.put("replytime", reply.getReplyTime());
        cv.put("taskid", reply.getTaskId());
        cv.put("touser", reply.getToUsers());
        cv.put("userid", reply.getUserId());
        cv.put("updatetime", reply.getUpdateTime());
        cv.put("client", reply.getClient());
        cv.put("deleted", reply.getIsDelete());
        cv.put("isenshrined", reply.getIsenshrined());
        cv.put("gratuitymoney", reply.gratuitymoney);
        cv.put("gratuitynumber", reply.gratuitynumber);
        cv.put("agreement", reply.agreement);
        return cv;
    }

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
        reply.setIsenshrined(cursor.getInt("isenshrined"));
        reply.gratuitymoney = cursor.getInt("gratuitymoney");
        reply.gratuitynumber=cursor.getInt("gratuitynumber");
        reply.agreement=cursor.getInt("agreement");
        return reply;
    }

    @Override
    public boolean existsTaskReply(int replyId) {
        // Matches on replyid alone, so the same id under another task still counts as existing.
        String whereClause = String.format("%s=?", "replyid");
        String[] whereArgs = new String[]{Integer.toString(replyId)};
        return existsItem("taskTemporaryReply", whereClause, whereArgs);
    }

    @Override
    public int updateTaskReply(TaskReplyInfoImpl reply) {
        String whereClause = String.format("%s=?", "replyid");
        String[] whereArgs = new String[]{Integer.toString(reply.getReplyId())};
        int rowId = 0;
        SQLiteDatabase db = getDb();
        //lock this database
        synchronized (db) {
            db.beginTransaction();
            try {
                ContentValues cv = getContentValues(reply);
                rowId = updateWithTransaction(db, "taskTemporaryReply", whereClause, whereArgs, cv);
                // Zero rows changed means the reply is new; the same ContentValues are reused for
                // the insert so both paths write identical data.
                if (rowId == 0) {
                    rowId = (int) insertWithTransaction(db, "taskTemporaryReply", null, cv);
                }
                // Only when this is reached does endTransaction commit; an exception skips it, and
                // the finally block then rolls back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return rowId;
    }

    @Override
    public int updateTaskReplies(Collection<TaskReplyInfoImpl> replies) {
        int count = 0;
        if (replies == null || replies.size() == 0)
            return count;
        String whereClause = String.format("%s=?", "replyid");
        // One argument array is reused for every reply; it is refilled before each update because
        // updateWithTransaction reads it on each call.
        String[] whereArgs = new String[1];
        SQLiteDatabase db = getDb();
        //lock this database
        synchronized (db) {
            db.beginTransaction();
            try {
                for (TaskReplyInfoImpl reply : replies) {
                    ContentValues cv = getContentValues(reply);
                    whereArgs[0] = Integer.toString(reply.getReplyId());
                    int rowId = updateWithTransaction(db, "taskTemporaryReply", whereClause, whereArgs, cv);
                    if (rowId == 0) {
                        rowId = (int) insertWithTransaction(db, "taskTemporaryReply", null, cv);
                    }
                    // A negative return is left out of the count; for example three replies where
                    // one insert returns -1 gives a count of 2.
                    if (rowId >= 0) {
                        count++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return count;
    }

    @Override
    public String getReplyMaxTime(long taskId) {
        // The one-element array lets the anonymous callback hand its value back to this method,
        // since local variables it captures must be final.
        final String[] maxTime = new String[1];
        String sql = "select max(updatetime) from taskTemporaryReply where taskid=" + taskId;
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
    public TaskReplyInfoImpl getTaskReplyById(int replyId) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ").append("a.");
        sql.append(Util.arrayJoin(",a.", COLUMNS)).append(",");
        sql.append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));
        // Count over the left-joined comments gives 0 for a reply with no comments, since Count
        // ignores the NULLs from unmatched rows.
        sql.append(", Count(c.").append("replyid").append(")").append("commentCount");
        sql.append(" from ").append("taskTemporaryReply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append("userid").append("=b.").append("uid");
        sql.append(" left join ").append("taskcomment").append(" c");
        sql.append(" on a.").append("replyid").append("=c.").append("replyid");
        sql.append(" where a.").append("deleted").append("=0");
        sql.append(" and a.").append("replyid").append("=?");
        // Grouping by every selected reply and user column folds the one-row-per-comment join back
        // into one row per reply.
        sql.append(" group by a.");
        sql.append(Util.arrayJoin(",a.", COLUMNS)).append(",");
        sql.append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));

        String[] selectionArgs = new String[]{Integer.toString(replyId)};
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

    @Override
    public DbResult<TaskReplyInfoImpl> getTaskReplies(long taskId, int minReplyId, int size, int toUserId, final boolean isLessReplyId, String otherRoleUserIds) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ").append("a.");
        sql.append(Util.arrayJoin(",a.", COLUMNS)).append(",");
        sql.append("b.username,b.avator");
        sql.append(",m.username tousername,m.avator toavator ");
        sql.append(" from ").append("taskTemporaryReply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append("userid").append("=b.").append("uid");
        // The left join keeps replies whose touser has no users row, such as touser 0; tousername
        // and toavator are then null.
        sql.append(" left join users m on a.touser = m.uid ");
        sql.append(" where");
        sql.append(" a.").append("taskid").append("=?");
        if (!isLessReplyId) {
            sql.append(" and a.").append("replyid").append(">?");
        } else {
            sql.append(" and a.").append("replyid").append("<?");
        }
        // A negative user id keeps only that user's own replies; a positive one keeps
        // replies written by, addressed to, or sent to everyone by that user.
        List<String> args = new ArrayList<String>();
        // Argument order must follow the ? order in the SQL: taskid, then the anchor id, then any
        // ids added by inPlaceholders.
        args.add(Long.toString(taskId));
        args.add(Integer.toString(minReplyId));
        if (toUserId < 0) {
            // Only the absolute value is put in the SQL; for example toUserId -5 keeps replies
            // with userId 5.
            sql.append(" and (a.userId =  " + Math.abs(toUserId) + " ");
            if (!Util.isNullOrEmpty(otherRoleUserIds)) {
                // Combined with and, so a row must match both conditions; for example toUserId -5
                // with "3,5" gives "a.userId = 5 and a.userId in(?,?)" and args ending in "3","5".
                sql.append(" and a.userId in(" + inPlaceholders(otherRoleUserIds, args) + ")");
            }
            sql.append(")");
        } else if (toUserId != 0) {
            // "x in (a.touser)" is a one-element list, so it matches exactly when touser equals
            // toUserId; touser 0 rows pass for every user.
            sql.append(" and ((" + toUserId + " in (a.touser) or " + toUserId + " = a.userId or a.touser=0 ) ");
            if (!Util.isNullOrEmpty(otherRoleUserIds)) {
                sql.append(" and a.userId in(" + inPlaceholders(otherRoleUserIds, args) + ")");
            }
            sql.append(")");
        }
        if (!isLessReplyId) {
            sql.append(" order by a.").append("replyid").append(" asc");
        } else {
            sql.append(" order by a.").append("replyid").append(" desc");
        }
        // SQLite reads "limit 0,n" as offset 0 and at most n rows, so paging relies only on the
        // replyid anchor.
        sql.append(" limit 0,").append(size);

        String[] selectionArgs = args.toArray(new String[args.size()]);
        // Looked up once before the query so the callback can reuse it for every row.
        final IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);

        final DbResult<TaskReplyInfoImpl> result = new DbResult<TaskReplyInfoImpl>(1, size);
        rawQuery(sql.toString(), selectionArgs, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                // The count set here is the number of rows on this page, not the total for the
                // task.
                result.setCount(cursor.getCount());
                while (cursor.moveToNext()) {
                    TaskReplyInfoImpl reply = getInfoImpl(cursor);
                    reply.setAvator(cursor.getString("avator"));
                    reply.setUserName(cursor.getString("username"));
                    reply.toUserName = cursor.getString("tousername");
                    reply.toUserAvator = cursor.getString("toavator");

                    // One role lookup per row; index 0 is used as the department name and index 1
                    // as the role name.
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
    public DbResult<TaskReplyInfoImpl> getNoTopTaskReplies(long taskId, int minReplyId, int size, int toUserId, boolean isLessReplyId, String otherRoleUserIds) {
        return null;
    }

    @Override
    public DbResult<TaskReplyInfoImpl> getTaskReplies(long taskId, int replyId) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ").append("a.");
        sql.append(Util.arrayJoin(",a.", COLUMNS)).append(",");
        sql.append("b.username,b.avator");
        sql.append(",m.username tousername,m.avator toavator ");
        sql.append(" from ").append("taskTemporaryReply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append("userid").append("=b.").append("uid");
        sql.append(" left join users m on a.touser = m.uid ");
        sql.append(" where a.").append("deleted").append("=0");
        sql.append(" and a.").append("taskid").append("=?");
        sql.append(" and a.").append("replyid").append("=?");


        String[] selectionArgs = new String[]{Long.toString(taskId), Integer.toString(replyId)};
        final IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);

        final DbResult<TaskReplyInfoImpl> result = new DbResult<TaskReplyInfoImpl>(1, 1);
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
    public DbResult<TaskReplyInfoImpl> getSingleTopTaskReplies(long taskId, int userId, int authorUserId) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ").append("a.");
        sql.append(Util.arrayJoin(",a.", COLUMNS)).append(",");
        sql.append("b.username,b.avator");
        sql.append(",m.username tousername,m.avator toavator ");
        sql.append(" from ").append("taskTemporaryReply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append("userid").append("=b.").append("uid");
        sql.append(" left join users m on a.touser = m.uid ");
        sql.append(" where a.").append("deleted").append("=0");
        sql.append(" and a.").append("taskid").append("=?");
        sql.append(" and a.").append("istop").append("=1");
        // Both ids are written straight into the SQL text, so only taskid goes through
        // selectionArgs.
        sql.append(" and (a.").append("userid").append("=").append(userId).append(" or (a.userid=" + authorUserId + " and touser=0))");
        sql.append(" order by a.").append("replyid").append(" desc");


        final IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);

        String[] selectionArgs = new String[]{Long.toString(taskId)};
        final DbResult<TaskReplyInfoImpl> result = new DbResult<TaskReplyInfoImpl>(1, 0);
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
                    // Every row returned by this query is flagged for top display; the other read
                    // methods leave the flag as getInfoImpl set it.
                    reply.setShouldTopDisplay(1);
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
    public DbResult<TaskReplyInfoImpl> getTopTaskReplies(long taskId) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ").append("a.");
        sql.append(Util.arrayJoin(",a.", COLUMNS)).append(",");
        sql.append("b.username,b.avator");
        sql.append(",m.username tousername,m.avator toavator ");
        sql.append(" from ").append("taskTemporaryReply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append("userid").append("=b.").append("uid");
        sql.append(" left join users m on a.touser = m.uid ");
        sql.append(" where ");
        sql.append("  a.").append("taskid").append("=?");
        sql.append(" and a.").append("istop").append("=1");
        sql.append(" order by a.").append("replyid").append(" desc");

        String[] selectionArgs = new String[]{Long.toString(taskId)};
        final DbResult<TaskReplyInfoImpl> result = new DbResult<TaskReplyInfoImpl>(1, 0);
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

    @Override
    public int deleteTaskReply(int replyId) {
        String whereClause = String.format("%s=?", "replyid");
        String[] whereArgs = new String[]{Integer.toString(replyId)};
        return delete("taskTemporaryReply", whereClause, whereArgs);
    }

    @Override
    public int deleteTaskReplies(int... replyIds) {
        String whereClause;
        String[] whereArgs = null;
        if (replyIds.length == 1) {
            whereClause = String.format("%s=?", "replyid");
            whereArgs = new String[]{Integer.toString(replyIds[0])};
        } else if (replyIds.length > 1) {
            // For example ids 4, 7 and 9 give "replyid  IN (4,7,9)" with whereArgs left null.
            StringBuilder sb = new StringBuilder(" IN (");
            for (int i = 0; i < replyIds.length; i++) {
                sb.append(replyIds[i]);
                if (i < replyIds.length - 1) {
                    sb.append(",");
                }
            }
            sb.append(")");
            whereClause = String.format("%s %s", "replyid", sb.toString());
        } else {
            // With no ids nothing is deleted.
            return 0;
        }
        return this.delete("taskTemporaryReply", whereClause, whereArgs);
    }

    @Override
    public List<TaskReplyInfoImpl> getTaskReplies(String replyIds) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ").append("a.");
        sql.append(Util.arrayJoin(",a.", COLUMNS)).append(",");
        sql.append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));
        sql.append(", Count(c.").append("replyid").append(")").append("commentCount");
        sql.append(" from ").append("taskTemporaryReply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append("userid").append("=b.").append("uid");
        sql.append(" left join ").append("taskcomment").append(" c");
        sql.append(" on a.").append("replyid").append("=c.").append("replyid");
        sql.append(" where a.").append("deleted").append("=0");
        List<String> args = new ArrayList<String>();
        // inPlaceholders both builds "?,?,..." and fills args, so args is complete before it is
        // converted for rawQuery.
        sql.append(" and a.").append("replyid").append(" in ("+inPlaceholders(replyIds, args)+")");
        sql.append(" group by a.");
        sql.append(Util.arrayJoin(",a.", COLUMNS)).append(",");
        sql.append(Util.arrayJoin(",b.", new String[]{"username", "avator"}));
        sql.append(" order by a.").append("replyid").append(" desc");

        final DbResult<TaskReplyInfoImpl> result = new DbResult<TaskReplyInfoImpl>(1, 0);
        rawQuery(sql.toString(), args.toArray(new String[args.size()]), new Callback() {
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
        // Only the list is returned; the row count set above is not passed on.
        return result.getList();
    }

    @Override
    public int deleteTaskReplies(long taskId) {
        String whereClause = String.format("%s=?", "taskid");
        String[] whereArgs = new String[]{Long.toString(taskId)};
        return delete("taskTemporaryReply", whereClause, whereArgs);
    }

    @Override
    public List<Integer> getTaskReplyIdsBy(long taskId, int jumpNo, int toUserId, int size) {
        // select * returns every table column, which lets getInfoImpl read the row even though
        // only replyid is kept.
        String sql = "select * from taskTemporaryReply where taskid=" + taskId;
        if (toUserId != 0) {
            sql += " and touser=" + toUserId;
        }
        sql += " and globalno <= " + jumpNo;
        sql += " order by globalno DESC ";
        sql += " limit 0," + size;
        final List<Integer> ids = new ArrayList<Integer>();
        rawQuery(sql.toString(), null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                while (cursor.moveToNext()) {
                    TaskReplyInfoImpl info = getInfoImpl(cursor);
                    ids.add(info.getReplyId());
                }
            }
        });
        return ids;
    }

    @Override
    public int getMaxReplyId(long taskId) {
        final int[] n = new int[1];
        String sql = "select max(replyid) from taskTemporaryReply where taskid='" + taskId + "'";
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
        final int[] n = new int[1];
        String sql = "select min(replyid) from taskTemporaryReply where taskid='" + taskId + "'";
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
    public DbResult<TaskReplyInfoImpl> getTaskReplies(long taskId, int page, int size) {

        String limit = null;
        // The offset is (page - 1) * size: page 1 with size 20 gives "0,20" and page 3 gives
        // "40,20". When both page and size are 0 or less no limit is added and every reply is
        // returned.
        if (page > 0 || size > 0) {
            limit = String.format("%s,%s", (page - 1) * size, size);
        }

        StringBuilder sql = new StringBuilder();
        sql.append("select ").append("a.");
        sql.append(Util.arrayJoin(",a.", COLUMNS)).append(",");
        sql.append("b.username,b.avator");
        sql.append(",m.username tousername,m.avator toavator ");
        sql.append(" from ").append("taskTemporaryReply").append(" a");
        sql.append(" inner join ").append("users").append(" b");
        sql.append(" on a.").append("userid").append("=b.").append("uid");
        sql.append(" left join users m on a.touser = m.uid ");
        sql.append(" where a.").append("deleted").append("=0");
        sql.append(" and a.").append("taskid").append("=?");
        sql.append(" order by a.").append("replyid").append(" desc");
        sql.append(limit == null ? "" : " limit " + limit);

        String[] selectionArgs = new String[]{Long.toString(taskId)};
        final IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);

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
    public int deleteAllSameBaseIdReplies(int baseReplyId) {
        String whereClause = String.format("%s=?", "baseid");
        String[] whereArgs = new String[]{Integer.toString(baseReplyId)};
        return delete("taskTemporaryReply", whereClause, whereArgs);
    }

    @Override
    public String getReplyMinTime(long taskId, int toUserId) {
        final String[] minTime = new String[1];
        String sql = "select min(updatetime) from taskTemporaryReply where taskid=" + taskId + " and userid=" + toUserId;
        super.rawQuery(sql, null, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    minTime[0] = cursor.getString(0);
                }
            }
        });
        return minTime[0];
    }

    @Override
    public int[] getMaxReplyAndCommentId(long taskId) {
        return null;
    }

    @Override
    public String getReplyMinTime(long taskId) {
        return null;
    }

    /**
     * Turns a comma-separated id string into one ? per non-blank id and appends each trimmed id to
     * args in the same order; for example "3, ,5" returns "?,?" and adds "3" and "5". A null or
     * empty string returns an empty string and adds nothing.
     */
    private static String inPlaceholders(String ids, List<String> args) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (String id : ids.split(",")) {
                String value = id.trim();
                // Skipping blanks keeps extra or trailing commas from adding empty arguments.
                if (value.length() == 0) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append("?");
                args.add(value);
            }
        }
        return sb.toString();
    }

}
