/*
 * Reads and writes rows of the "roles" table as RoleInfoImpl objects keyed by roleId.
 * getContentValues and getInfoImpl convert between objects and columns, storing disabled as 1 or
 * 0. Simple lookups go through the BaseProvider helpers with bound arguments, while id lists and
 * joins with the sectors and departs tables, which link users to roles and departments, are built
 * as raw SQL text. updateRoles locks the database object and, inside one transaction, updates by
 * roleId and inserts when nothing matched; the other writes use the single-call insert, update and
 * delete helpers.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IRoleProvider;
import com.cms.db.model.RoleInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class RoleProviderImpl extends BaseProvider implements IRoleProvider {

    @Override
    protected <T> ContentValues getContentValues(T t) {
        ContentValues values = new ContentValues();
        RoleInfoImpl rii = (RoleInfoImpl) t;
        values.put("roleId", rii.getRoleId());
        values.put("roleName", rii.getRoleName());
        values.put("level", rii.getLevel());
        values.put("disabled", rii.isDisabled() ? 1 : 0);
        values.put("updatetime", rii.getUpdateTime());
        values.put("isdel", rii.getIsDel());
        return values;
    }

    @Override
    protected RoleInfoImpl getInfoImpl(Cursor cursor) {
        // Leaves userId unset; only getRolesByUserId(Integer...) fills it from the joined sectors
        // column.
        RoleInfoImpl rii = new RoleInfoImpl();
        rii.setRoleId(cursor.getInt("roleId"));
        rii.setRoleName(cursor.getString("roleName"));
        rii.setLevel(cursor.getInt("level"));
        rii.setDisabled(cursor.getBoolean("disabled"));
        rii.setUpdateTime(cursor.getString("updatetime"));
        rii.setIsDel(cursor.getInt("isdel"));
        return rii;
    }

    private static final String COLUMNS[] = {
            "roleId",
            "roleName",
            "level",
            "disabled",
            "updatetime",
            "isdel"};

    @Override
    public boolean existsRole(int roleid) {
        String selection = "roleId" + "=?";

        String[] selectionArgs = new String[1];
        selectionArgs[0] = Integer.toString(roleid);
        return existsItem("roles", selection, selectionArgs);
    }

    @Override
    public RoleInfoImpl getRoleById(int roleid) {
        String selection = "roleId" + "=?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = Integer.toString(roleid);
        String orderby = null;
        String groupby = null;
        String having = null;
        return (RoleInfoImpl) getSingleItem("roles", COLUMNS,
                selection, selectionArgs, groupby, having, orderby);
    }

    @Override
    public DbResult<RoleInfoImpl> getAllRoles() {
        // In SQL a NULL isdel makes "isdel != 1" unknown rather than true, so only rows with a
        // non-null isdel other than 1 are returned.
        String selection = String.format("%s != 1", "isdel");
        String[] selectionArgs = null;
        String groupby = null;
        String having = null;
        String orderby = null;
        return getDbResult("roles", COLUMNS, selection, selectionArgs, groupby, having, orderby);
    }

    public DbResult<RoleInfoImpl> getAllRolesByLevel() {
        String selection = String.format("%s != 1", "isdel");
        String[] selectionArgs = null;
        String groupby = null;
        String having = null;
        // Same soft-delete filter as getAllRoles, sorted ascending by level.
        String orderby = "level";
        return getDbResult("roles", COLUMNS, selection, selectionArgs, groupby, having, orderby);
    }

    public DbResult<RoleInfoImpl> getAllRolesByRoleId() {
        // Without a selection, rows with isdel 1 are included, sorted ascending by roleId.
        String selection = null;
        String[] selectionArgs = null;
        String groupby = null;
        String having = null;
        String orderby = "roleId";
        return getDbResult("roles", COLUMNS, selection, selectionArgs, groupby, having, orderby);
    }

    @Override
    public DbResult<RoleInfoImpl> getRoles(int page, int size, RoleInfoImpl rii) {
        String selection = null;
        String[] selectionArgs = null;
        String groupby = null;
        String having = null;
        String orderby = null;

        // A positive roleId takes priority over the name; a null rii, or a roleId of 0 or less
        // with an empty name, leaves the selection null so every row is paged.
        if (rii != null) {
            if (rii.getRoleId() > 0) {
                selection = "roleId" + "=?";
                selectionArgs = new String[1];
                selectionArgs[0] = Integer.toString(rii.getRoleId());
            } else if (rii.getRoleName() != null && !rii.getRoleName().isEmpty()) {
                selection = "roleName" + " like ?";
                // bound as a parameter, so no quote escaping is needed
                String roleName = rii.getRoleName();
                selectionArgs = new String[1];
                // Wrapping in % on both sides makes LIKE a substring match, for example "adm"
                // becomes "%adm%".
                selectionArgs[0] = "%" + roleName + "%";
            }
        }

        return getDbResult("roles", COLUMNS, selection, selectionArgs, groupby, having, orderby, page, size);
    }

    @Override
    public DbResult<RoleInfoImpl> getRoles(final Integer[] roleids) {
        final DbResult<RoleInfoImpl> result = new DbResult<>(1, 0);
        // Null or empty input returns the empty result without querying.
        if (roleids == null || roleids.length == 0)
            return result;
        StringBuilder sql = new StringBuilder();

        // All columns but the last are written with a trailing comma and the last alone, giving
        // "SELECT roleId,roleName,level,disabled,updatetime,isdel".
        int m = COLUMNS.length - 1;
        sql.append("SELECT ");
        for (int i = 0; i < m; i++)
            sql.append(COLUMNS[i]).append(",");
        sql.append(COLUMNS[COLUMNS.length - 1]);
        sql.append(" FROM ").append("roles");
        sql.append(" WHERE ").append("roleId");

        // One id becomes "=5"; several are joined by Util.arrayJoin with "," inside IN, for
        // example " IN (1,2,3)".
        if (roleids.length == 1) {
            sql.append("=").append(roleids[0]);
        } else {
            sql.append(" IN (").append(Util.arrayJoin(",", roleids)).append(")");
        }

        rawQuery(sql.toString(), null, new BaseProvider.Callback() {
            @Override
            public void callback(Cursor cursor) {
                // Count and size are both set to the number of matching rows.
                result.setCount(cursor.getCount());
                result.setSize(result.getCount());
                while (cursor.moveToNext()) {
                    RoleInfoImpl referrer = getInfoImpl(cursor);
                    result.addItem(referrer);
                }
            }
        });
        return result;
    }

    @Override
    public long addRole(RoleInfoImpl rii) {
        return insert("roles", null, rii);
    }

    @Override
    public long addRoles(Collection<RoleInfoImpl> roles) {
        // Every element is counted whatever addRole returns, each insert is its own call with no
        // shared transaction, and a null collection throws NullPointerException.
        int result = 0;
        for (RoleInfoImpl rii : roles) {
            addRole(rii);
            result++;
        }
        return result;
    }

    @Override
    public int updateRole(RoleInfoImpl rii) {
        String whereClause = "roleId" + "=?";

        String[] whereArgs = new String[1];
        whereArgs[0] = Integer.toString(rii.getRoleId());
        return update("roles", whereClause, whereArgs, rii);
    }

    /**
     * Unlike updateResponsiveUsers there is no null or empty check, so a null collection throws
     * NullPointerException once the database is locked and the transaction begun; result counts
     * elements whose update or insert result is non-negative.
     */
    @Override
    public int updateRoles(Collection<RoleInfoImpl> roles) {
        String whereClause = "roleId" + "=?";

        String[] whereArgs = new String[1];
        int result = 0;
        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            try {
                for (RoleInfoImpl rii : roles) {
                    ContentValues values = getContentValues(rii);
                    whereArgs[0] = Integer.toString(rii.getRoleId());
                    int count = updateWithTransaction(db, "roles", whereClause, whereArgs, values);
                    if (count == 0)//invalid update
                    {
                        count = (int) insertWithTransaction(db, "roles", null, values);
                    }
                    if (count >= 0)
                        result++;
                }
                // All roles commit together; an exception partway through rolls back the earlier
                // ones.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        return result;
    }

    @Override
    public int deleteRole(int id) {
        String whereClause = "roleId" + "=?";

        String[] whereArgs = new String[1];
        whereArgs[0] = Integer.toString(id);

        return delete("roles", whereClause, whereArgs);
    }

    @Override
    public int deleteRoles(int... ids) {
        int result = 0;
        // Each id is deleted by its own call and the per-id results are summed.
        for (int roleId : ids)
            result += deleteRole(roleId);
        return result;
    }

    @Override
    public List<RoleInfoImpl> getRolesByUserId(int userId) {
        // Returns the roles linked to the user through sectors rows; a role linked by several
        // sectors rows for the same user appears once per row.
        String sql = "select a.* from roles a,sectors b where a.roleId=b.roleid and b.userid=" + userId;

        final List<RoleInfoImpl> rs = new ArrayList<>();

        rawQuery(sql, null, new BaseProvider.Callback() {
            @Override
            public void callback(Cursor cursor) {
                while (cursor.moveToNext()) {
                    RoleInfoImpl rii = getInfoImpl(cursor);
                    rs.add(rii);
                }
            }
        });

        return rs;

    }

    @Override
    public int deleteAllRoles() {
        // A null where clause deletes every row in the table.
        String whereClause = null;
        String[] whereArgs = null;

        return delete("roles", whereClause, whereArgs);
    }

    @Override
    public String getMaxTime() {
        // A one-element array lets the anonymous callback assign the result; it stays "" when the
        // table has no rows.
        final String time[] = {""};

        // "limit 0,1" means offset 0 and one row, so only the highest updatetime in descending
        // sort order is read.
        String sql = String.format("select %s from %s order by %s desc limit 0,1",
                "updatetime",
                "roles",
                "updatetime"
        );
        rawQuery(sql, null, new BaseProvider.Callback() {
            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    time[0] = cursor.getString(0);
                }
            }
        });

        return time[0];
    }

    @Override
    public List<RoleInfoImpl> getRolesByUserId(Integer... userId) {
        StringBuffer sb = new StringBuffer();
        // Ids are joined with commas but no trailing one, for example (3, 8) gives "in(3,8)".
        for (int i = 0; i < userId.length; i++) {
            sb.append(userId[i]);
            if (i != userId.length - 1) {
                sb.append(",");
            }
        }
        String sql = "select a.*,b.userid from roles a,sectors b where a.roleId=b.roleid and b.userid in(" + sb.toString() + ")";

        final List<RoleInfoImpl> rs = new ArrayList<>();

        rawQuery(sql, null, new BaseProvider.Callback() {
            @Override
            public void callback(Cursor cursor) {
                while (cursor.moveToNext()) {
                    RoleInfoImpl rii = getInfoImpl(cursor);
                    // Each row also carries the user it was matched for, so a role shared by two
                    // users yields two objects with different userId values.
                    rii.setUserId(cursor.getInt("userid"));
                    rs.add(rii);
                }
            }
        });

        return rs;

    }

    @Override
    public String[] getUserDepartAndRoleInfo(int userId) {
        // Only the user's sectors row with ismain=1 is joined to its department and role.
        String sql = "select a.*,b.userid,d.departname from roles a,sectors b,departs d " +
                " where a.roleId=b.roleid and b.departid = d.departid and b.userid =" + userId + " and b.ismain=1";

        final String[] info = new String[2];
        rawQuery(sql, null, new BaseProvider.Callback() {
            @Override
            public void callback(Cursor cursor) {
                // Only the first row is used; with no match both slots of the returned array stay
                // null, and otherwise slot 0 holds departname and slot 1 roleName.
                if (cursor.moveToNext()) {
                    info[0] = cursor.getString("departname");
                    info[1] = cursor.getString("roleName");
                }
            }
        });
        return info;
    }

}
