/*
 * Maps rows of the "article" table to ColleagueCircleArticleInfoImpl objects and back through
 * getInfoImpl and getContentValues, which the BaseProvider helpers (getDbResult,
 * updateWithTransaction, insertWithTransaction, delete) use for reads, upserts and deletes. Batch
 * upserts and the praise and collection toggles lock the shared database object so their several
 * steps are not interleaved with other code that locks it. The toggles keep a comma-separated user
 * id list and its counter in the same row in step. Search and single-article reads join the users
 * table twice, once for the author and once for the forwarding user, and fill display fields from
 * those joined columns.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IColleagueCircleArticleProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ColleagueCircleArticleProviderImpl extends BaseProvider implements
        IColleagueCircleArticleProvider {

    /**
     * Column list passed to getDbResult by getArticle(int...) and getArticleMaxTime; every name
     * here must exist in the table and match the keys read in getInfoImpl and written in
     * getContentValues.
     */
    private static final String[] COLUMNS = {
            "articleid", "attids", "collectcount", "collectusers", "commentcount",
            "contents", "createdate", "experience", "isdel",
            "praisecount", "praiseusers", "title", "transcount",
            "transid", "transtitle", "transuser", "transusers",
            "updatetime", "userid", "iscomment", "client"
            , "transusernames", "collectusernames", "praiseusernames", "transusername"
            , "roleid", "rolename"
    };

    @Override
    protected ColleagueCircleArticleInfoImpl getInfoImpl(Cursor cursor) {
        // Reads every column by name, so any cursor given here must carry all of them; the join
        // queries select C.* for that reason.
        ColleagueCircleArticleInfoImpl info = new ColleagueCircleArticleInfoImpl();
        info.setArticleid(cursor.getInt("articleid"));
        info.setAttids(cursor.getString("attids"));
        info.setCollectcount(cursor.getInt("collectcount"));
        info.setCollectusers(cursor.getString("collectusers"));
        info.setCommentcount(cursor.getInt("commentcount"));
        info.setContents(cursor.getString("contents"));
        info.setCreatedate(cursor.getString("createdate"));
        info.setExperience(cursor.getString("experience"));
        info.setIsdel(cursor.getInt("isdel"));
        info.setPraisecount(cursor.getInt("praisecount"));
        info.setPraiseusers(cursor.getString("praiseusers"));
        info.setTitle(cursor.getString("title"));
        info.setTranscount(cursor.getInt("transcount"));
        info.setTransid(cursor.getInt("transid"));
        info.setTranstitle(cursor.getString("transtitle"));
        info.setTransuser(cursor.getInt("transuser"));
        info.setTransusers(cursor.getString("transusers"));
        info.setUpdatetime(cursor.getString("updatetime"));
        info.setUserid(cursor.getInt("userid"));
        info.setIsComment(cursor.getInt("iscomment"));
        info.setClient(cursor.getInt("client"));
        // The name lists and role fields are public fields on the model, set directly rather than
        // through setters.
        info.transusernames = cursor.getString("transusernames");
        info.collectusernames = cursor.getString("collectusernames");
        info.praiseusernames = cursor.getString("praiseusernames");
        info.transusername = cursor.getString("transusername");

        info.roleid = cursor.getInt("roleid");
        info.rolename = cursor.getString("rolename");
        return info;
    }

    @Override
    protected <T> ContentValues getContentValues(T t) {
        ContentValues values = new ContentValues();
        // The cast makes any other model type fail with a ClassCastException; articleid is
        // included so an insert keeps the id it came with.
        ColleagueCircleArticleInfoImpl tt = (ColleagueCircleArticleInfoImpl) t;
        values.put("articleid", tt.getArticleid());
        values.put("attids", tt.getAttids());
        values.put("collectcount", tt.getCollectcount());
        values.put("collectusers", tt.getCollectusers());
        values.put("commentcount", tt.getCommentcount());
        values.put("contents", tt.getContents());
        values.put("createdate", tt.getCreatedate());
        values.put("experience", tt.getExperience());
        values.put("isdel", tt.getIsdel());
        values.put("praisecount", tt.getPraisecount());
        values.put("praiseusers", tt.getPraiseusers());
        values.put("title", tt.getTitle());
        values.put("transcount", tt.getTranscount());
        values.put("transid", tt.getTransid());
        values.put("transtitle", tt.getTranstitle());
        values.put("transuser", tt.getTransuser());
        values.put("transusers", tt.getTransusers());
        values.put("updatetime", tt.getUpdatetime());
        values.put("userid", tt.getUserid());
        values.put("iscomment", tt.getIsComment());
        values.put("client", tt.getClient());
        values.put("transusernames", tt.transusernames);
        values.put("collectusernames", tt.collectusernames);
        values.put("praiseusernames", tt.praiseusernames);
        values.put("transusername", tt.transusername);

        values.put("roleid", tt.roleid);
        values.put("rolename", tt.rolename);
        return values;
    }

    @Override
    public int updateArticle(final ArrayList<ColleagueCircleArticleInfoImpl> atts) {
        // Null or empty input returns 0 before any transaction is opened.
        if (atts == null || atts.size() == 0) {
            return 0;
        }

        int n = 0;

        final String whereClause = String.format("%s=?", "articleid");
        // One argument array is refilled for each entry, as each update finishes before the next
        // entry is read.
        final String[] whereArgs = new String[1];

        SQLiteDatabase db = getDb();
        synchronized (db) {
            db.beginTransaction();
            try {
                for (ColleagueCircleArticleInfoImpl entry : atts) {
                    ContentValues values = getContentValues(entry);
                    whereArgs[0] = Long.toString(entry.getArticleid());
                    long count = updateWithTransaction(db, "article",
                            whereClause, whereArgs, values);
                    // A result of 0 means no row had this articleid, so the entry is inserted
                    // instead.
                    if (count == 0) {
                        count = insertWithTransaction(db, "article", null,
                                values);
                    }
                    // A negative result is not counted, so n can be lower than atts.size().
                    if (count >= 0) {
                        n++;
                    }
                }
                // Reached only if no entry threw; an exception skips it, and endTransaction then
                // rolls back every entry of the batch.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        return n;
    }

    @Override
    public DbResult<ColleagueCircleArticleInfoImpl> getArticle(int... id) {
        String order = String.format("%s DESC", "updatetime");
        String whereClause;
        String[] whereArgs = null;

        // One id is passed as a bound argument; several are written straight into the SQL, e.g.
        // {3,7,9} gives "articleid  IN (3,7,9)" with whereArgs left null. Results come newest
        // updatetime first.
        if (id.length == 1) {
            whereClause = String.format("%s=?", "articleid");
            whereArgs = new String[]{
                    Integer.toString(id[0]),
            };
        } else {
            StringBuilder sp = new StringBuilder(" IN (");
            for (int i = 0; i < id.length; i++) {
                sp.append(id[i]);
                if (i < id.length - 1) {
                    sp.append(",");
                }
            }
            sp.append(")");

            whereClause = String.format("%s %s", "articleid",
                    sp.toString());
        }

        return getDbResult("article", COLUMNS, whereClause,
                whereArgs, null, null, order);
    }

    @Override
    public int transmitArticle(int... id) {
        return 0;
    }

    @Override
    public int praiseStateArticle(ColleagueCircleArticleInfoImpl articleInfo, int userId) {
        String[] selectionArgs = new String[]{
                Integer.toString(articleInfo.getArticleid()),
        };
        String whereClause = String.format("%s=?", "articleid");
        SQLiteDatabase db = getDb();

        synchronized (db) {
            Cursor cursor = null;
            try {
                cursor = db.query(true, "article", new String[]{
                                "praisecount", "praiseusers"
                        },
                        whereClause, selectionArgs, null, null, null, null);
                String praiseUsers = "";
                int count = 0;
                // With no matching row the count stays 0 and the list empty, and the update below
                // matches nothing.
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                    praiseUsers = cursor.getString(1);
                }

                // 赞
                ContentValues values = new ContentValues();
                if (articleInfo.isPraised()) {
                    // A null or blank list becomes just the id, e.g. 12 gives "12"; otherwise it
                    // is appended, e.g. "5" gives "5,12".
                    if (praiseUsers == null || praiseUsers.trim().equals("")) {
                        values.put("praiseusers", userId);
                    } else {
                        values.put("praiseusers", praiseUsers + "," + userId);
                    }
                    count++;
                    values.put("praisecount", count);
                } else {
                    // Removal drops every entry equal to the id, e.g. "5,12" or "12,5" both become
                    // "5". The count drops by one in every case.
                    praiseUsers = removeUserId(praiseUsers, userId);
                    values.put("praiseusers", praiseUsers);
                    count--;
                    values.put("praisecount", count);
                }
                db.update("article", values, whereClause, selectionArgs);
            } finally {
                close(cursor);
            }
            return 0;
        }
    }

    @Override
    public int collectionStateArticle(ColleagueCircleArticleInfoImpl articleInfo, int userId) {
        String[] selectionArgs = new String[]{
                Integer.toString(articleInfo.getArticleid()),
        };
        String whereClause = String.format("%s=?", "articleid");
        SQLiteDatabase db = getDb();

        synchronized (db) {
            Cursor cursor = null;
            try {
                cursor = db.query(true, "article", new String[]{
                                "collectcount", "collectusers"
                        },
                        whereClause, selectionArgs, null, null, null, null);
                ContentValues values = new ContentValues();
                String collectUsers = "";
                int collectcount = 0;
                if (cursor.moveToNext()) {
                    collectcount = cursor.getInt(0);
                    collectUsers = cursor.getString(1);
                }

                if (articleInfo.isCollection()) {
                    //收藏
                    if (collectUsers == null || collectUsers.trim().equals("")) {
                        values.put("collectusers", userId);
                    } else {
                        values.put("collectusers", collectUsers + "," + userId);
                    }
                    collectcount++;

                    values.put("collectcount", collectcount);
                } else {

                    collectUsers = removeUserId(collectUsers, userId);
                    values.put("collectusers", collectUsers);
                    collectcount--;
                    values.put("collectcount", collectcount);
                }
                db.update("article", values, whereClause, selectionArgs);
            } finally {
                close(cursor);
            }
        }
        return 0;
    }

    /**
     * Splits on commas, drops each piece whose trimmed text equals the decimal userId and rejoins
     * the rest untrimmed; e.g. "5, 12,7" with 12 gives "5,7". Null gives "", and "" stays "".
     */
    static String removeUserId(String users, int userId) {
        StringBuilder sb = new StringBuilder();
        if (users == null) {
            return "";
        }
        for (String s : users.split(",")) {
            if (!s.trim().equals(Integer.toString(userId))) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    @Override
    public ArrayList<ColleagueCircleArticleInfoImpl> getAttsBeforeTime(int articleId, int pageNum, String searchKey) {
        // A null key becomes "", so each pattern is "%%" and matches any non-null value of its
        // column.
        if (searchKey == null) {
            searchKey = "";
        }
        String orderBy = String.format("%s DESC", " C.articleid");
        String whereClause = null;
        String[] whereArgs = null;
        String limit = null;
        String selection = " C.articleid";
        String tableName = "article C inner join users U on C.userid = U.uid left join users U1 on C.transuser = U1.uid";

        // One string carrying several comma-separated expressions; U1.username is given an alias
        // so that the column name "username" refers only to the author's name from U.
        String[] tableColunms = {"C.*,U.avator,U.username,U1.username getAttsBeforeTime ,U.sex"};
        // Keeps rows with id below articleId that are not marked isdel = 1 and whose title,
        // experience, contents or author name contain the key; escape '/' makes a '/' in the key
        // mark the next % or _ as literal.
        whereClause = String.format("%s < ? and C.%s != 1 and (%s like ? escape '/' or %s like ? escape '/' or %s like ? escape '/' or %s like ? escape '/' ) ",
                selection, "isdel", "title", "experience", "contents", "U.username");
        whereArgs = new String[]{
                articleId + "", "%" + searchKey + "%", "%" + searchKey + "%", "%" + searchKey + "%", "%" + searchKey + "%"
        };
        // A positive pageNum takes the first rows only, e.g. 20 gives limit "0,20"; 0 or less
        // means no limit.
        if (pageNum > 0) {
            limit = String.format("%s,%s", 0, pageNum);
        }


        SQLiteDatabase db = getDb();
        ArrayList<ColleagueCircleArticleInfoImpl> articleList = new ArrayList<ColleagueCircleArticleInfoImpl>();
        synchronized (db) {
            Cursor cursor = null;
            try {
                cursor = db.query(tableName, tableColunms,
                        whereClause, whereArgs, null, null, orderBy, limit);

                while (cursor.moveToNext()) {
                    ColleagueCircleArticleInfoImpl articleTemp = getInfoImpl(cursor);
                    // With a non-empty key the three search fields hold changeTextBgColor output;
                    // otherwise they hold the plain title, contents and experience.
                    articleTemp.searchTitle = !Util.isNullOrEmpty(searchKey) ? ChatSearchResultAdapter.changeTextBgColor(searchKey, articleTemp.getTitle()) : articleTemp.getTitle();
                    articleTemp.searchContent = !Util.isNullOrEmpty(searchKey) ? ChatSearchResultAdapter.changeTextBgColor(searchKey, articleTemp.getContents()) : articleTemp.getContents();
                    articleTemp.searchTransTitle = !Util.isNullOrEmpty(searchKey) ? ChatSearchResultAdapter.changeTextBgColor(searchKey, articleTemp.getExperience()) : articleTemp.getExperience();
                    articleTemp.setAvator(cursor.getString(cursor.getColumnIndex("avator")));
                    articleTemp.setUserName(cursor.getString(cursor.getColumnIndex("username")));
                    // Reads the article's own stored transusername column from C.*, not the name
                    // joined from U1.
                    articleTemp.setUserTransName(cursor.getString(cursor.getColumnIndex("transusername")));
                    articleTemp.setSex(cursor.getInt(cursor.getColumnIndex("sex")));

                    // The duty name comes from the rolename stored in the article row, not from
                    // getDutyName.
                    articleTemp.setDutyName(articleTemp.rolename);

                    articleList.add(articleTemp);
                }
            } finally {
                close(cursor);
            }
        }
        return articleList;
    }

    @Override
    public String getDutyName(int userId) {
        String sRoleName = "无";

        IUserSectorProvider userSectorProvider = DBHelper.getInstance().getProvider(IUserSectorProvider.class);
        List<UserSectorInfoImpl> mUserSectorInfoList = userSectorProvider.getSectors(userId).getList();

        List<Integer> roleIds = new ArrayList<Integer>();
        for (UserSectorInfoImpl it : mUserSectorInfoList) {
            // Keeps each role id once, in first-seen order, before the array handed to getRoles is
            // built.
            if (!roleIds.contains(it.getRoleId())) {
                roleIds.add(it.getRoleId());
            }
        }
        Integer[] _roleIds = new Integer[roleIds.size()];
        for (int i = 0; i < roleIds.size(); i++) {
            _roleIds[i] = roleIds.get(i);
        }

        IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
        List<RoleInfoImpl> mRoleInfoList = roleProvider.getRoles(_roleIds).getList();

        // The outer loop has no break, so with several main sectors the last one that matches a
        // loaded role wins.
        for (UserSectorInfoImpl it : mUserSectorInfoList) {
            if (it.isMain()) {
                for (RoleInfoImpl rl : mRoleInfoList) {
                    if (rl.getRoleId() == it.getRoleId()) {
                        sRoleName = rl.getRoleName();
                        break;
                    }
                }
            }
        }

        return sRoleName;
    }

    @Override
    public DbResult<ColleagueCircleArticleInfoImpl> getArticleMaxTime() {
        String whereClause = null;
        String[] whereArgs = null;
        String group = null;
        String having = null;
        String order = String.format("%s DESC", "articleid");

        return getDbResult("article", COLUMNS, whereClause, whereArgs, group, having, order);
    }


    public int deleteArticle(int... articleId) {
        String whereClause = null;
        String[] whereArgs = null;

        // Builds the clause as getArticle(int...) does: a bound argument for one id, an inline IN
        // list for several.
        if (articleId.length == 1) {
            // 条件语句
            whereClause = String.format("%s=?", "articleid");
            // 参数
            whereArgs = new String[]{
                    Integer.toString(articleId[0]),
            };
        } else {
            StringBuilder sp = new StringBuilder(" IN (");
            for (int i = 0; i < articleId.length; i++) {
                sp.append(articleId[i]);
                if (i < articleId.length - 1) {
                    sp.append(",");
                }
            }
            sp.append(")");

            whereClause = String.format("%s %s", "articleid", sp.toString());
        }

        return delete("article", whereClause, whereArgs);
    }

    @Override
    public int deleteArticle(ArrayList<Integer> artIds) {
        String whereClause = null;
        String[] whereArgs = null;

        int IdsSize = artIds.size();
        if (IdsSize == 1) {
            // 条件语句
            whereClause = String.format("%s=?", "articleid");
            // 参数
            whereArgs = new String[]{
                    Integer.toString(artIds.get(0)),
            };
        } else {
            StringBuilder sp = new StringBuilder(" IN (");
            for (int i = 0; i < IdsSize; i++) {
                sp.append(artIds.get(i));
                if (i < IdsSize - 1) {
                    sp.append(",");
                }
            }
            sp.append(")");

            whereClause = String.format("%s %s", "articleid", sp.toString());
        }

        return delete("article", whereClause, whereArgs);
    }

    @Override
    public int praiseArticle(int... articleId) {
        return 0;
    }

    @Override
    public int unPraiseArticle(int... articleId) {
        return 0;
    }

    @Override
    public int getMaxArticleId() {
        // The one-element array lets the anonymous callback hand its value back; it stays 0 if the
        // cursor has no row.
        final int[] n = new int[1];
        String sql = "select max(articleid) from article";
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
    public int getMinArticleId() {
        final int[] n = new int[1];
        String sql = "select min(articleid) from article";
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
    public String getMaxUpdateTime() {
        String sql = "select max(updatetime) from article";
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
    public int deleteArticles() {
        // Removes every row of the table; the result is 1 whatever was deleted.
        String sql = "delete from article";
        execSQL(sql);
        return 1;
    }

    @Override
    public List<ColleagueCircleArticleInfoImpl> getArticle(int articleid) {
        String orderBy = String.format("%s DESC", " C.articleid");
        String whereClause = null;
        String[] whereArgs = null;
        String limit = null;
        String tableName = "article C left join users U on C.userid = U.uid left join users U1 on C.transuser = U1.uid";

        // Joined columns get aliases (uavatar, uusername, tusername, usex) so they do not collide
        // with names that C.* already supplies.
        String[] tableColunms = {"C.*,U.avator uavatar,U.username uusername,U1.username tusername,U.sex usex"};
        whereClause = String.format("C.%s = ? and C.%s != 1",
                "articleid", "isdel");
        whereArgs = new String[]{
                articleid + ""
        };

        SQLiteDatabase db = getDb();
        ArrayList<ColleagueCircleArticleInfoImpl> articleList = new ArrayList<ColleagueCircleArticleInfoImpl>();
        synchronized (db) {
            Cursor cursor = null;
            try {
                cursor = db.query(tableName, tableColunms,
                        whereClause, whereArgs, null, null, orderBy, limit);

                while (cursor.moveToNext()) {
                    ColleagueCircleArticleInfoImpl articleTemp = getInfoImpl(cursor);
                    articleTemp.setAvator(cursor.getString(cursor.getColumnIndex("uavatar")));
                    articleTemp.setUserName(cursor.getString(cursor.getColumnIndex("uusername")));
                    // As in the search query, the forwarding user's name comes from the article's
                    // stored transusername, not from the joined tusername.
                    articleTemp.setUserTransName(cursor.getString(cursor.getColumnIndex("transusername")));
                    articleTemp.setSex(cursor.getInt(cursor.getColumnIndex("usex")));

                    articleTemp.setDutyName(articleTemp.rolename);
                    articleList.add(articleTemp);
                }
            } finally {
                close(cursor);
            }
        }
        return articleList;
    }
}
