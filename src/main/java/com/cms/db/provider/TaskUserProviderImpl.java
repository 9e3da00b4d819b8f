/*
 * Records which users take part in a task and in what role, with one taskusers row per task id,
 * user id and userstatus value. Writes convert a TaskUserInfoImpl to columns and upsert on that
 * three-part key inside a transaction locked on the database object. Reads share one SQL builder:
 * getMainSql joins taskusers to users, each public getTaskUsers overload appends its own filters,
 * and the private getTaskUsers adds ordering and fills a DbResult. Each row in that result also
 * carries the user's avatar, name and sex. Deletes match by task, and optionally by user and role.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ITaskUserProvider;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 任务用户
 */
public class TaskUserProviderImpl extends BaseProvider implements
        ITaskUserProvider {
    /**
     * Copies every persisted field, reading schedulepercent directly from the field rather than
     * through a getter; taskid is a long while userid is an int.
     */
    @Override
    protected <T> ContentValues getContentValues(T tt) {
        ContentValues cv = new ContentValues();
        TaskUserInfoImpl t = (TaskUserInfoImpl) tt;
        cv.put("delaydate", t.getDelayDate());
        cv.put("finishdate", t.getFinishDate());
        cv.put("ismustreply", t.getIsMustReply());
        cv.put("isread", t.getIsRead());
        cv.put("replydate", t.getReplyDate());
        cv.put("sort", t.getSort());
        cv.put("taskid", t.getTaskId());
        cv.put("taskstate", t.getTaskState());
        cv.put("userid", t.getUserId());
        cv.put("userstatus", t.getUserStatus());
        cv.put("client", t.getClient());
        cv.put("looktime", t.getLookTime());
        cv.put("schedulepercent", t.schedulepercent);
        return cv;
    }

    /**
     * Reads the thirteen taskusers columns back; it is used by the base helpers and by the joined
     * query callback, which then adds the users columns itself.
     */
    @Override
    protected TaskUserInfoImpl getInfoImpl(Cursor cursor) {
        TaskUserInfoImpl info = new TaskUserInfoImpl();
        info.setDelayDate(cursor.getString("delaydate"));
        info.setFinishDate(cursor.getString("finishdate"));
        info.setIsMustReply(cursor.getInt("ismustreply"));
        info.setIsRead(cursor.getInt("isread"));
        info.setReplyDate(cursor.getString("replydate"));
        info.setSort(cursor.getInt("sort"));
        info.setTaskId(cursor.getLong("taskid"));
        info.setTaskState(cursor.getInt("taskstate"));
        info.setUserId(cursor.getInt("userid"));
        info.setUserStatus(cursor.getInt("userstatus"));
        info.setClient(cursor.getInt("client"));
        info.setLookTime(cursor.getString("looktime"));
        info.schedulepercent = cursor.getInt("schedulepercent");
        return info;
    }

    /**
     * 是否存在共享类型
     */
    @Override
    public boolean existsTaskUser(long taskId, int userid, TaskUserRole role) {
        // The role is matched against userstatus through its string form, while updateTaskUser
        // keys on the stored integer userStatus.
        String where = String.format("%s=? and %s=? and %s=?",
                "taskid", "userid", "userstatus");
        String whereArgs[] = {Long.toString(taskId), Integer.toString(userid),
                role.toString()};
        return existsItem("taskusers", where, whereArgs);
    }

    @Override
    public int updateTaskUser(TaskUserInfoImpl taskuser) {
        // A task can hold several rows for one user as long as userstatus differs, so all three
        // columns form the match key.
        String whereClause = String.format("%s=? and %s=? and %s=?",
                "taskid", "userid", "userstatus");
        String[] whereArgs = {Long.toString(taskuser.getTaskId()),
                Integer.toString(taskuser.getUserId()),
                Integer.toString(taskuser.getUserStatus())};
        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            int i = 0;
            try {
                ContentValues values = getContentValues(taskuser);
                i = updateWithTransaction(db, "taskusers", whereClause,
                        whereArgs, values);
                // When no row matched, the values are inserted instead; the result is the update
                // count or the insert result cast to int.
                if (i == 0) {
                    i = (int) insertWithTransaction(db, "taskusers", null,
                            values);

                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return i;
        }

    }

    @Override
    public int updateTaskUsers(Collection<TaskUserInfoImpl> taskusers) {
        int t = 0;
        // Null or empty input returns 0 without touching the database.
        if (taskusers == null || taskusers.size() == 0) {
            return t;
        }
        String whereClause = String.format("%s=? and %s=? and %s=?",
                "taskid", "userid", "userstatus");
        // One array is reused, and its three slots are rewritten for each entry in the same order
        // as the placeholders.
        String whereArgs[] = new String[3];
        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            t = 0;
            try {
                for (TaskUserInfoImpl entry : taskusers) {
                    ContentValues values = getContentValues(entry);
                    whereArgs[0] = Long.toString(entry.getTaskId());
                    whereArgs[1] = Integer.toString(entry.getUserId());
                    whereArgs[2] = Integer.toString(entry.getUserStatus());
                    int i = updateWithTransaction(db, "taskusers", whereClause,
                            whereArgs, values);
                    if (i == 0) {
                        i = (int) insertWithTransaction(db, "taskusers", null,
                                values);
                    }
                    // Counts each entry whose update or insert result is not negative.
                    if (i >= 0) {
                        t++;
                    }
                }
                // The whole batch commits together, and an exception rolls back every entry.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        }
        return t;
    }

    /**
     * Column order of the select that getMainSql builds, each prefixed with the alias a.
     */
    private static final String[] COLUMNS = {"delaydate",
            "finishdate", "ismustreply",
            "isread", "replydate", "sort",
            "taskid", "taskstate", "userid",
            "userstatus", "client", "looktime",
            "schedulepercent"};

    /**
     * Selects every COLUMNS entry from alias a, joined through Util.arrayJoin with ",a.", plus
     * b.avator, b.username and b.sex, from taskusers a and users b where a.userid=b.uid. Task
     * users with no matching users row are left out. Because the SQL already ends in a where
     * condition, callers append filters that begin with " and ".
     */
    private StringBuilder getMainSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("select a.").append(Util.arrayJoin(",a.", COLUMNS));
        sql.append(",b.").append("avator");
        sql.append(",b.").append("username");
        sql.append(",b.").append("sex");
        sql.append(" from ");
        sql.append("taskusers").append(" a,");
        sql.append("users").append(" b ");
        sql.append("where a.").append("userid").append("=b.")
                .append("uid");
        return sql;
    }

    /**
     * Appends the order by clause to the builder it is given, so it must run after all filters
     * have been added.
     */
    private DbResult<TaskUserInfoImpl> getTaskUsers(StringBuilder sql,
                                                    String[] selectionArgs) {
        final DbResult<TaskUserInfoImpl> result = new DbResult<TaskUserInfoImpl>(
                1, 0);
        sql.append(" order by a.").append("sort");
        rawQuery(sql.toString(), selectionArgs, new Callback() {
            @Override
            public void callback(Cursor cursor) {
                // Count and size are both set to the number of rows returned, so the result is
                // never paged.
                result.setCount(cursor.getCount());
                result.setSize(result.getCount());
                while (cursor.moveToNext()) {
                    TaskUserInfoImpl item = getInfoImpl(cursor);
                    // These joined columns from users are not covered by getInfoImpl, so they are
                    // read here.
                    item.setAvator(cursor.getString("avator"));
                    item.setUserName(cursor.getString("username"));
                    item.setSex(cursor.getInt("sex"));
                    result.addItem(item);
                }
            }
        });
        return result;
    }

    /**
     * 获取用户共享工作任务
     *
     * @param taskId 任务id
     * @param userId 用户id
     * @param roles  查看权限
     */
    @Override
    public DbResult<TaskUserInfoImpl> getTaskUsers(long taskId, int userId,
                                                   TaskUserRole... roles) {
        // Only the task and user ids are bound as parameters, while roles go into the SQL text.
        String selectionArgs[] = {Long.toString(taskId),
                Integer.toString(userId)};

        StringBuilder sql = getMainSql();
        sql.append(" and a.").append("taskid").append("=?");
        sql.append(" and a.").append("userid").append("=?");
        // One role gives "and a.userstatus=<role>", and several give an in(...) list built with
        // Util.arrayJoin. With no roles, no status filter is added, so every row of that user for
        // the task is returned.
        if (roles.length == 1) {
            sql.append(" and a.").append("userstatus").append("=")
                    .append(roles[0]);
        } else if (roles.length > 1) {
            String strRoles = Util.arrayJoin(",", roles);
            sql.append(" and a.").append("userstatus")
                    .append(" in(").append(strRoles).append(")");
        }

        return getTaskUsers(sql, selectionArgs);
    }

    @Override
    public DbResult<TaskUserInfoImpl> getTaskUsers(long taskId) {
        // Returns every participant of the task, in any role.
        String selectionArgs[] = {Long.toString(taskId)};

        StringBuilder sql = getMainSql();
        sql.append(" and a.").append("taskid").append("=?");

        return getTaskUsers(sql, selectionArgs);
    }

    /**
     * 获取任务共享人员列表
     *
     * @param taskId 任务id
     * @param role   权限
     */
    @Override
    public DbResult<TaskUserInfoImpl> getTaskUsers(long taskId, TaskUserRole role) {
        // The role is bound as a parameter using its string form.
        String selectionArgs[] = {Long.toString(taskId), role.toString()};

        StringBuilder sql = getMainSql();
        sql.append(" and a.").append("taskid").append("=?");
        sql.append(" and a.").append("userstatus").append("=?");

        return getTaskUsers(sql, selectionArgs);
    }

    @Override
    public int deleteTaskUser(long taskId, int userId, TaskUserRole role) {
        // Removes the single row matching task, user and role.
        String whereClause = String.format("%s=? and %s=? and %s=?",
                "taskid", "userid", "userstatus");
        String[] whereArgs = {Long.toString(taskId), Integer.toString(userId),
                role.toString()};
        return delete("taskusers", whereClause, whereArgs);
    }


    @Override
    public int deleteTaskUsers(long taskId, TaskUserRole... roles) {
        // Returning early avoids building an empty "in ()" list. Otherwise roles are written as
        // literals; for example, task 5 with two roles gives "taskid=? and userstatus in (r1,r2)"
        // with arguments {"5"}.
        if (roles.length == 0) {
            return 0;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("taskid").append("=? and ");
        sb.append("userstatus").append(" in (");
        for (int i = 0; i < roles.length; i++) {
            sb.append(roles[i]);
            if (i < roles.length - 1) {
                sb.append(",");
            }
        }
        sb.append(")");
        String whereClause = sb.toString();
        String whereArgs[] = {Long.toString(taskId)};
        return delete("taskusers", whereClause, whereArgs);
    }

    @Override
    public int deleteAllTaskUser(long taskId) {
        // Removes every row of the task, whatever the user or role.
        String whereClause = String.format("%s=?", "taskid");
        String whereArgs[] = {Long.toString(taskId)};
        return delete("taskusers", whereClause, whereArgs);
    }
}
