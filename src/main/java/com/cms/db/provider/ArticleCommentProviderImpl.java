/*
 * Maps rows of the comment table to ArticleCommentInfoImpl objects and back, and offers batch
 * upsert, lookups by article and deletion by comment id on top of the query and write helpers
 * inherited from BaseProvider. getInfoImpl and getContentValues are the two converters that those
 * helpers and the upsert loop rely on. Both use the same ten column names as COLUMNS, so a column
 * added in one place must be added in all three. The batch write runs inside one transaction while
 * holding a lock on the database object from getDb, so the batch is committed as a whole or
 * discarded when an exception escapes.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IArticleCommentProvider;
import com.cms.db.model.ArticleCommentInfoImpl;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 文章评论信息的实现类
 * 
 * @see ArticleCommentInfoImpl
 */
public class ArticleCommentProviderImpl extends BaseProvider implements
        IArticleCommentProvider {

    /**
     * Projection for the single-table queries; every name here is read by getInfoImpl, so the two
     * lists must stay in step.
     */
    private static final String[] COLUMNS = { "articleid",
            "commentid", "contents",
            "createdate", "isdel",
            "tocommentid", "touserid",
            "updatetime", "userid",
            "client" };

    /**
     * Reads each column by name, so the cursor must carry all ten COLUMNS names; a query with a
     * narrower projection cannot use it.
     */
    @Override
    protected ArticleCommentInfoImpl getInfoImpl(Cursor cursor) {
        ArticleCommentInfoImpl info = new ArticleCommentInfoImpl();
        info.setArticleid(cursor.getInt("articleid"));
        info.setCommentid(cursor.getInt("commentid"));
        info.setContents(cursor.getString("contents"));
        info.setCreatedate(cursor.getString("createdate"));
        info.setIsdel(cursor.getInt("isdel"));
        info.setToCommentid(cursor.getInt("tocommentid"));
        info.setToUserid(cursor.getInt("touserid"));
        info.setUpdatetime(cursor.getString("updatetime"));
        info.setUserid(cursor.getInt("userid"));
        info.setClient(cursor.getInt("client"));
        return info;
    }

    /**
     * The cast is unchecked, so passing any other type fails with ClassCastException. commentid is
     * written too, so an insert keeps the caller's id and an update rewrites it with the same
     * value the where clause matched on.
     */
    @Override
    protected <T> ContentValues getContentValues(T value) {
        ContentValues values = new ContentValues();
        ArticleCommentInfoImpl info = (ArticleCommentInfoImpl) value;
        values.put("articleid", info.getArticleid());
        values.put("commentid", info.getCommentid());
        values.put("contents", info.getContents());
        values.put("createdate", info.getCreatedate());
        values.put("isdel", info.getIsdel());
        values.put("tocommentid", info.getToCommentid());
        values.put("touserid", info.getToUserid());
        values.put("updatetime", info.getUpdatetime());
        values.put("userid", info.getUserid());
        values.put("client", info.getClient());
        return values;
    }

    /**
     * Upserts each comment by commentid and returns how many entries got a non-negative result.
     * For example, three entries where one row already exists and two do not give one update plus
     * two inserts, so 3 is returned. Null or empty input returns 0 without touching the database.
     */
    public int updateArticleComment(Collection<ArticleCommentInfoImpl> atts) {
        if (atts == null || atts.size() == 0)
            return 0;

        String where = String.format("%s=?", "commentid");
        // One argument array is reused for the whole loop; slot 0 is overwritten for each entry
        // before its update.
        String[] whereArgs = new String[1];

        SQLiteDatabase db = getDb();
        // Locking the database object keeps other code that synchronizes on the same object from
        // interleaving with this transaction.
        synchronized (db) {
            int count = 0;

            db.beginTransaction();
            try {
                ContentValues values = null;
                for (ArticleCommentInfoImpl entry : atts) {
                    values = getContentValues(entry);
                    whereArgs[0] = Long.toString(entry.getCommentid());
                    // update the row, insert it if it does not exist yet
                    int r = updateWithTransaction(db,
                            "comment", where, whereArgs,
                            values);
                    // An update result of 0 means no row had this commentid, so the same values
                    // are inserted and the insert result, cast to int, replaces r.
                    if (r == 0) {
                        r = (int) insertWithTransaction(db,
                                "comment", null, values);
                    }

                    // A negative result is not counted; every other result counts the entry once.
                    if (r >= 0) {
                        count = count + 1;
                    }
                }

                // Success is marked only after the loop, so an exception from any entry skips it
                // and endTransaction discards the whole batch.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            return count;
        }
    }

    /**
     * With one id the filter is a bound parameter; with several the ids are written into an IN
     * list with no arguments, e.g. ids 4 and 8 give articleid followed by IN (4,8). Rows come back
     * with the largest updatetime text first.
     */
    public DbResult<ArticleCommentInfoImpl> getAllArticleComment(
            int... articleIds) {
        String[] selectionArgs = null;
        String sortOrder = String.format("%s DESC",
                "updatetime");
        String selection = null;
        if (articleIds.length == 1) {
            selection = String.format("%s=?", "articleid");
            selectionArgs = new String[] { Integer.toString(articleIds[0]) };
        } else {
            StringBuilder sb = new StringBuilder(" IN (");
            for (int i = 0; i < articleIds.length; i++) {
                sb.append(articleIds[i]);
                if (i < articleIds.length - 1)
                    sb.append(",");
            }
            sb.append(")");
            selection = String.format("%s %s", "articleid",
                    sb.toString());
        }

        return getDbResult("comment", COLUMNS, selection, selectionArgs,
                null, null, sortOrder);
    }

    public ArrayList<ArticleCommentInfoImpl> getAllArticleCommentWithNames(
            int articleId) {
        String sortOrder = String.format("%s DESC", "C."
                + "updatetime");
        // Rows whose isdel is 1 are left out; by SQL comparison rules a NULL isdel is left out as
        // well.
        String selection = String.format("%s=? and C.%s != 1",
                "articleid", "isdel");
        String[] selectionArgs = new String[] { Integer.toString(articleId) };

        // The inner join keeps only comments whose author exists in users; the left join keeps
        // comments whose touserid has no matching user, with a null second user name.
        String table = "comment"
                + " C inner join users U on C.userid= U.uid left join users U1 on C.touserid = U1.uid";
        // Rows are read by position below, so this order fixes which setter gets which value;
        // reordering or inserting a column shifts every later index.
        String[] columns = new String[] { "articleid",
                "commentid",
                "contents",
                "C." + "createdate",
                "tocommentid",
                "touserid",
                "C." + "updatetime",
                "C." + "userid", "U." + "username",
                "U." + "avator", "U1." + "username",
                "U." + "sex", "C." + "client" };

        SQLiteDatabase db = getDb();
        synchronized (db) {
            Cursor c = null;
            ArrayList<ArticleCommentInfoImpl> returnList = new ArrayList<ArticleCommentInfoImpl>();
            try {
                // The first argument asks for distinct rows; no limit is applied.
                c = db.query(true, table, columns, selection, selectionArgs,
                        null, null, sortOrder, null);
                // Positional reads are needed because U.username and U1.username share the column
                // name username.
                while (c.moveToNext()) {
                    ArticleCommentInfoImpl temp = new ArticleCommentInfoImpl();
                    temp.setArticleid(c.getInt(0));
                    temp.setCommentid(c.getInt(1));
                    temp.setContents(c.getString(2));
                    temp.setCreatedate(c.getString(3));
                    temp.setToCommentid(c.getInt(4));
                    temp.setToUserid(c.getInt(5));
                    temp.setUpdatetime(c.getString(6));
                    temp.setUserid(c.getInt(7));
                    temp.setUserName(c.getString(8));
                    temp.setAvator(c.getString(9));
                    temp.setUserName2(c.getString(10));
                    temp.setSex(c.getInt(11));
                    temp.setClient(c.getInt(12));
                    returnList.add(temp);
                }
            } finally {
                // If the query threw, c is still null when it reaches close.
                close(c);
            }
            return returnList;
        }
    }

    /**
     * Same single-versus-IN building as getAllArticleComment, applied to commentid; returns the
     * result of delete.
     */
    public int deleteArticleComment(int... commentIds) {
        String[] whereArgs = null;
        String whereClause = null;
        if (commentIds.length == 1) {
            whereClause = String.format("%s=?", "commentid");
            whereArgs = new String[] { Integer.toString(commentIds[0]) };
        } else {
            StringBuilder sb = new StringBuilder(" IN (");
            for (int i = 0; i < commentIds.length; i++) {
                sb.append(commentIds[i]);
                if (i < commentIds.length - 1)
                    sb.append(",");
            }
            sb.append(")");
            whereClause = String.format("%s %s", "commentid",
                    sb.toString());
        }
        return delete("comment", whereClause, whereArgs);
    }

    /**
     * Returns every comment of the article with the largest updatetime text first, so the first
     * item holds the latest time.
     */
    public DbResult<ArticleCommentInfoImpl> getArticleCommentMaxTime(
            int articleId) {
        String selection = String.format("%s=?", "articleid");
        String sortOrder = String.format("%s DESC",
                "updatetime");
        String[] selectionArgs = new String[] { Integer.toString(articleId) };
        return getDbResult("comment", COLUMNS, selection, selectionArgs,
                null, null, sortOrder);
    }

    /**
     * List form of the varargs delete. A null first element fails with NullPointerException when
     * it is unboxed for the single-id case.
     */
    public int deleteArticleComment(ArrayList<Integer> maps) {
        String[] whereArgs = null;
        String whereClause = null;
        int len = maps.size();
        if (len == 1) {
            whereClause = String.format("%s=?", "commentid");
            whereArgs = new String[] { Integer.toString(maps.get(0)) };
        } else {
            StringBuilder sb = new StringBuilder(" IN (");
            for (int i = 0; i < len; i++) {
                sb.append(maps.get(i));
                if (i < len - 1)
                    sb.append(",");
            }
            sb.append(")");
            whereClause = String.format("%s %s",
                    "commentid", sb.toString());
        }
        return delete("comment", whereClause, whereArgs);
    }

}
