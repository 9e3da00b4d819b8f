/*
 * Maps forum section records between ForumSectionImpl objects and the "forum" table of an
 * SQLCipher database, building on the generic query, insert, update and delete helpers inherited
 * from BaseProvider. getContentValues and getInfoImpl are the two conversion hooks: the first
 * turns a model into column values for writes, the second builds a model from the current cursor
 * row for reads, and both use the thirteen column names listed in COLUMNS. Sections are identified
 * by forumId, which the single lookup, the single update, the batch upsert and the deletes all
 * filter on. Other queries filter by groupId, an updateTime range or a name pattern, and two
 * methods read the earliest and latest updateTime.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IForumSectionProvider;
import com.cms.db.model.ForumSectionImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ForumSectionProviderImpl extends BaseProvider implements
        IForumSectionProvider {

    /**
     * Projection for the reads that go through getSingleItem or getDbResult; getInfoImpl reads
     * each of these names, so a column added here must also be written in getContentValues and
     * read in getInfoImpl.
     */
    private static final String[] COLUMNS = new String[]{
            "allPostNum", "allThreadNum",
            "forumDescription", "forumId",
            "forumModerators", "forumName",
            "forumPic", "groupId", "isDel",
            "sort", "todayNum", "updateTime",
            "forummoderatornames"};

    /**
     * Turns the model into column values for writes; the cast throws ClassCastException for any
     * other type. Every field is written, including forumId, so an update also rewrites the key
     * with its current value.
     */
    @Override
    protected <T> ContentValues getContentValues(T t) {
        ContentValues values = new ContentValues();
        ForumSectionImpl impl = (ForumSectionImpl) t;
        values.put("allPostNum", impl.getAllPostNum());
        values.put("allThreadNum", impl.getAllThreadNum());
        values.put("forumDescription", impl.getForumDescription());
        values.put("forumId", impl.getForumId());
        values.put("forumModerators", impl.getForumModerators());
        values.put("forumName", impl.getForumName());
        values.put("forumPic", impl.getForumPic());
        values.put("groupId", impl.getGroupId());
        values.put("isDel", impl.getIsDel());
        values.put("sort", impl.getSort());
        values.put("todayNum", impl.getTodayNum());
        values.put("updateTime", impl.getUpdateTime());
        values.put("forummoderatornames", impl.getForumModeratorNames());

        return values;
    }

    /**
     * Builds one model from the cursor's current row by reading each column in COLUMNS by name; it
     * never moves the cursor, so the caller must position it first.
     */
    @Override
    protected ForumSectionImpl getInfoImpl(Cursor cursor) {
        ForumSectionImpl info = new ForumSectionImpl();
        info.setAllPostNum(cursor.getInt("allPostNum"));
        info.setAllThreadNum(cursor.getInt("allThreadNum"));
        info.setForumDescription(cursor
                .getString("forumDescription"));
        info.setForumId(cursor.getInt("forumId"));
        info.setForumModerators(cursor.getString("forumModerators"));
        info.setForumName(cursor.getString("forumName"));
        info.setForumPic(cursor.getString("forumPic"));
        info.setGroupId(cursor.getInt("groupId"));
        info.setIsDel(cursor.getInt("isDel"));
        info.setSort(cursor.getInt("sort"));
        info.setTodayNum(cursor.getInt("todayNum"));
        info.setUpdateTime(cursor.getString("updateTime"));
        info.setForumModeratorNames(cursor.getString("forummoderatornames"));
        return info;
    }

    /**
     * Looks up one section by forumId with the id passed as a bound argument; for id 7 the filter
     * is forumId=? with the argument "7".
     */
    @Override
    public ForumSectionImpl getForumSectionById(int id) {
        String where = "forumId" + "=?";
        String[] whereArgs = new String[]{Integer.toString(id)};
        return getSingleItem("forum", COLUMNS, where, whereArgs,
                null, null, null);
    }

    /**
     * Inserts with no existence check first; to add or replace sections by forumId,
     * updateForumSections does the update-then-insert.
     */
    @Override
    public long addForumSction(ForumSectionImpl info) {
        return insert("forum", null, info);
    }

    @Override
    public DbResult<ForumSectionImpl> getAllForumSections() {
        // Sorts by sort first and breaks ties by forumId, so sections with equal sort values still
        // come back in a fixed order.
        String orderBy = "sort" + "," + "forumId";
        return getDbResult("forum", COLUMNS, null, null, null,
                null, orderBy);
    }

    /**
     * Updates the row whose forumId equals the model's own forumId and returns what the inherited
     * update returns.
     */
    @Override
    public int updateForumSection(ForumSectionImpl info) {
        String where = "forumId" + "=?";
        String[] whereArgs = new String[]{Integer.toString(info.getForumId())};
        return update("forum", where, whereArgs, info);
    }

    /**
     * Upserts a batch inside one transaction: each section is first updated by forumId and
     * inserted only when the update touched no row. The returned total counts each item whose
     * final result is zero or more.
     */
    @Override
    public int updateForumSections(Collection<ForumSectionImpl> infos) {
        int total = 0;
        String where = "forumId" + "=?";
        // One argument array is reused for every item, its single slot overwritten on each pass of
        // the loop.
        String[] whereArgs = new String[1];
        SQLiteDatabase db = getDb();
        // Locking on the shared database object keeps other code that synchronizes on it from
        // running statements inside this transaction.
        synchronized (db) {
            db.beginTransaction();
            try {
                long rowId;
                for (ForumSectionImpl info : infos) {
                    whereArgs[0] = Integer.toString(info.getForumId());
                    // try update first
                    rowId = updateWithTransaction(db, "forum",
                            where, whereArgs, info);
                    // An update result of 0 means no row had this forumId, so the section is
                    // treated as new and inserted.
                    if (rowId == 0) {
                        rowId = insertWithTransaction(db,
                                "forum", null, info);
                    }
                    // A negative result is not counted; for example, three items where two update
                    // one row each and the third is inserted with a row id give a total of 3.
                    if (rowId >= 0) {
                        total++;
                    }
                }
                // Marked successful only after the whole loop finishes; if any item throws,
                // endTransaction in the finally block rolls back every change from the batch.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return total;
    }

    /**
     * Puts the ids into the filter as literal numbers rather than bound arguments: one id 5 gives
     * forumId=5, and several give forumId IN (...) with the ids joined by Util.arrayJoin using a
     * comma.
     */
    @Override
    public int deleteForumSection(int... id) {
        StringBuilder sb = new StringBuilder();
        if (id.length == 1) {
            sb.append("forumId").append("=").append(id[0]);
        } else if (id.length > 1) {
            sb.append("forumId");
            sb.append(" IN (").append(Util.arrayJoin(",", id)).append(")");
        }

        return delete("forum", sb.toString(), null);
    }

    /**
     * Returns the largest updateTime by sorting descending and taking one row, or the empty string
     * when the table has no rows. Ordering is by the stored value, so it follows time order only
     * when the updateTime strings sort chronologically.
     */
    @Override
    public String getMaxTime() {
        // A one-element array lets the anonymous callback hand its result back, since it can only
        // capture final locals.
        final String[] arr = new String[]{""};
        String sql = String
                .format("select %s from %s order by %s desc limit 0,1",
                        "updateTime", "forum",
                        "updateTime");

        rawQuery(sql, null, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    arr[0] = cursor.getString(0);
                }
            }
        });

        return arr[0];
    }

    /**
     * Same query as getMaxTime but ascending, giving the smallest updateTime, or the empty string
     * on an empty table.
     */
    @Override
    public String getMinTime() {
        final String[] arr = new String[]{""};
        String sql = String
                .format("select %s from %s order by %s asc limit 0,1",
                        "updateTime", "forum",
                        "updateTime");

        rawQuery(sql, null, new Callback() {

            @Override
            public void callback(Cursor cursor) {
                if (cursor.moveToNext()) {
                    arr[0] = cursor.getString(0);
                }
            }
        });

        return arr[0];
    }

    /**
     * Builds the filter from whichever of groupId, start and end are given: groupId -1 and a null
     * start or end leave that condition out. For groupId 3, start "a" and a null end, the filter
     * is groupId=? and updateTime>=? with arguments "3" and "a". The range includes start and
     * excludes end; results are ordered by sort and paged by getDbResult.
     */
    @Override
    public List<ForumSectionImpl> getAllForumSections(int groupId, String start,
                                                      String end, int page, int pageSize) {

        StringBuilder where = new StringBuilder();
        String orderBy = "sort";
        String[] whereArgs = null;
        List<String> args = new ArrayList<String>();

        if (groupId != -1) {
            args.add(Integer.toString(groupId));
            where.append("groupId").append("=? ");
        }

        if (start != null) {
            // The connecting and is needed only when the groupId condition was already appended.
            if (groupId != -1) {
                where.append(" and ").append("updateTime")
                        .append(">=?");
            } else {
                where.append("updateTime").append(">=?");
            }
            args.add(start);
        }

        if (end != null) {
            // End needs a connecting and when either groupId or start has already added a
            // condition.
            if (groupId != -1 || start != null) {
                where.append(" and ").append("updateTime")
                        .append("<?");
            } else {
                where.append("updateTime").append("<?");
            }
            args.add(end);
        }

        // whereArgs stays null when no condition was added, so no argument array is passed with
        // the empty filter.
        if (!args.isEmpty()) {
            whereArgs = args.toArray(new String[args.size()]);
        }

        DbResult<ForumSectionImpl> result = getDbResult("forum",
                COLUMNS, where.toString(), whereArgs, null, null, orderBy,
                page, pageSize);
        List<ForumSectionImpl> infos = result.getList();
        return infos;
    }

    /**
     * Finds sections whose name contains forumName anywhere, limited to one group unless groupId
     * is -1, newest updateTime first. forumName is wrapped in % wildcards, and the escape '/'
     * clause lets a caller put / before % or _ in forumName to match that character literally.
     */
    @Override
    public List<ForumSectionImpl> queryAllForumSections(int groupId,
                                                        String forumName) {
        StringBuilder where = new StringBuilder();
        String orderBy = "updateTime" + " DESC";
        String[] whereArgs = null;

        if (groupId != -1) {
            whereArgs = new String[]{Integer.toString(groupId), "%" + forumName + "%"};
            where.append("groupId").append("=? ");
            where.append(" and (").append("forumName")
                    .append(" like ? escape '/') ");
        } else {
            whereArgs = new String[]{"%" + forumName + "%"};
            where.append("(").append("forumName")
                    .append(" like ? escape '/') ");
        }

        DbResult<ForumSectionImpl> result = getDbResult("forum",
                COLUMNS, where.toString(), whereArgs, null, null, orderBy, 0,
                0);
        List<ForumSectionImpl> infos = result.getList();
        return infos;
    }

    /**
     * Returns every row whose forumId equals the argument as a list, newest updateTime first,
     * rather than a single item as getForumSectionById does.
     */
    public List<ForumSectionImpl> queryGroupId(int forumId) {
        StringBuilder where = new StringBuilder();
        String orderBy = "updateTime" + " DESC";
        String[] whereArgs = null;
        whereArgs = new String[]{Integer.toString(forumId)};
        where.append("forumId").append("=? ");

        DbResult<ForumSectionImpl> result = getDbResult("forum",
                COLUMNS, where.toString(), whereArgs, null, null, orderBy, 0,
                0);
        List<ForumSectionImpl> infos = result.getList();
        return infos;
    }

    /**
     * A null filter makes the delete apply to every row of the forum table.
     */
    @Override
    public void deleteAll() {
        delete("forum", null, null);
    }

}
