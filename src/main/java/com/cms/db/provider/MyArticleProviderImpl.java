/*
 * Stores and reads article rows of the userarticle table, each keyed by articleid and owned by a
 * userid, using the query, transaction and delete helpers inherited from BaseProvider. getInfoImpl
 * and getContentValues convert between a MyArticleInfoImpl and a row, and the read and write
 * methods go through them, so the column names in COLUMNS and in both converters must stay in
 * step. Batch writes and read-modify-write updates lock the database object returned by getDb, and
 * batches run in one transaction. Praise and collect toggles keep a comma-separated id list and a
 * matching counter in the same row.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.adapter.ChatSearchResultAdapter;
import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IMyArticleProvider;
import com.cms.db.model.MyArticleInfoImpl;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MyArticleProviderImpl extends BaseProvider implements IMyArticleProvider {
	/**
	 * Projection for the plain queries made through getDbResult; it lists the same 27 columns that
	 * getInfoImpl reads by name, so a column added here must also be read there and written in
	 * getContentValues.
	 */
	private static final String[] COLUMNS = new String[] {
		"articleid",// 0
		"attids",
		"collectcount",
		"collectusers",
		"commentcount",
		"contents",
		"createdate",
		"experience",
		"isdel",
		"praisecount",
		"praiseusers",
		"title",
		"transcount",
		"transid",
		"transtitle",
		"transuser",
		"transusers",
		"updatetime",
		"userid",
		"iscomment",
		"client",
		"transusernames",
		"collectusernames",
		"praiseusernames",
		"transusername",
		"roleid",
		"rolename"
	};

	/**
	 * Builds one article from the cursor's current row, looking each column up by name, so the
	 * cursor must carry every column of COLUMNS; the joined queries below supply them through A.*.
	 */
	@Override
	protected MyArticleInfoImpl getInfoImpl(Cursor cursor) {
		MyArticleInfoImpl t = new MyArticleInfoImpl();

		t.setArticleid(cursor.getInt("articleid"));
		t.setAttids(cursor.getString("attids"));
		t.setCollectcount(cursor.getInt("collectcount"));
		t.setCollectusers(cursor.getString("collectusers"));
		t.setCommentcount(cursor.getInt("commentcount"));
		t.setContents(cursor.getString("contents"));
		t.setCreatedate(cursor.getString("createdate"));
		t.setExperience(cursor.getString("experience"));
		t.setIsdel(cursor.getInt("isdel"));
		t.setPraisecount(cursor.getInt("praisecount"));
		t.setPraiseusers(cursor.getString("praiseusers"));
		t.setTitle(cursor.getString("title"));
		t.setTranscount(cursor.getInt("transcount"));
		t.setTransid(cursor.getInt("transid"));
		t.setTranstitle(cursor.getString("transtitle"));
		t.setTransuser(cursor.getInt("transuser"));
		t.setTransusers(cursor.getString("transusers"));
		t.setUpdatetime(cursor.getString("updatetime"));
		t.setUserid(cursor.getInt("userid"));
		t.setIsComment(cursor.getInt("iscomment"));
		t.setClient(cursor.getInt("client"));
		t.transusernames = cursor.getString("transusernames");
		t.collectusernames = cursor.getString("collectusernames");
		t.praiseusernames = cursor.getString("praiseusernames");
		t.transusername = cursor.getString("transusername");
		t.roleid = cursor.getInt("roleid");
		t.rolename = cursor.getString("rolename");
		return t;
	}

	/**
	 * Maps every article field to its column without skipping nulls or defaults, so an update
	 * built from these values overwrites the whole stored row; the cast fails for anything but a
	 * MyArticleInfoImpl.
	 */
	@Override
	protected <T> ContentValues getContentValues(T tt) {
		ContentValues value = new ContentValues();
		MyArticleInfoImpl t = (MyArticleInfoImpl) tt;

		value.put("articleid", t.getArticleid());
		value.put("attids", t.getAttids());
		value.put("collectcount", t.getCollectcount());
		value.put("collectusers", t.getCollectusers());
		value.put("commentcount", t.getCommentcount());
		value.put("contents", t.getContents());
		value.put("createdate", t.getCreatedate());
		value.put("experience", t.getExperience());
		value.put("isdel", t.getIsdel());
		value.put("praisecount", t.getPraisecount());
		value.put("praiseusers", t.getPraiseusers());
		value.put("title", t.getTitle());
		value.put("transcount", t.getTranscount());
		value.put("transid", t.getTransid());
		value.put("transtitle", t.getTranstitle());
		value.put("transuser", t.getTransuser());
		value.put("transusers", t.getTransusers());
		value.put("updatetime", t.getUpdatetime());
		value.put("userid", t.getUserid());
		value.put("iscomment", t.getIsComment());
		value.put("client", t.getClient());
		value.put("transusernames", t.transusernames);
		value.put("collectusernames", t.collectusernames);
		value.put("praiseusernames", t.praiseusernames);
		value.put("transusername", t.transusername);
		value.put("roleid", t.roleid);
		value.put("rolename", t.rolename);
		return value;
	}

	/**
	 * Upserts each article by articleid in one transaction and returns how many were written, e.g.
	 * three articles of which two already exist give two updates, one insert and a result of 3; a
	 * null or empty list returns 0 without touching the database.
	 */
	@Override
	public int updateArticle(ArrayList<MyArticleInfoImpl> atts) {

		int result = 0;
		if (atts == null || atts.size() == 0) {
			return result;
		}

		String where = String.format("%s=?", "articleid");
		String[] whereArgs = new String[1];

		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (MyArticleInfoImpl t : atts) {
					ContentValues value = getContentValues(t);
					whereArgs[0] = Long.toString(t.getArticleid());

					// update the existing row, insert when none matched
					int rows = updateWithTransaction(db, "userarticle", where, whereArgs, value);
					if (rows == 0) {
						rows = (int) insertWithTransaction(db, "userarticle", null, value);
					}

					// A negative insert result is not counted, so the returned number can be lower
					// than the list size.
					if (rows >= 0) {
						result++;
					}
				}

				// Reached only when no exception escaped the loop; otherwise endTransaction rolls
				// back every update and insert of this batch.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		return result;
	}

	/**
	 * Returns the given articles with the newest updatetime first; a single id is bound as a
	 * parameter, while several are written into the SQL as a literal list, e.g. ids 3, 5 and 8
	 * give the clause articleid IN (3,5,8).
	 */
	@Override
	public DbResult<MyArticleInfoImpl> getArticle(int... articleids) {
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = String.format("%s DESC", "updatetime");

		if (articleids.length == 1) {
			selection = String.format("%s=?", "articleid");
			selectionArgs = new String[] { Integer.toString(articleids[0])
			};
		} else {
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < articleids.length; i++) {
				sb.append(articleids[i]);
				if (i < articleids.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			selection = String.format("%s %s", "articleid", sb.toString());
		}

		return getDbResult("userarticle", COLUMNS, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Deletes the given articles with the same bound-id or IN-list clause as getArticle and
	 * returns what delete reports.
	 */
	@Override
	public int deleteArticle(int... articleids) {

		String whereClause = null;
		String[] whereArgs = null;

		if (articleids.length == 1) {
			whereClause = String.format("%s=?", "articleid");
			whereArgs = new String[] { Integer.toString(articleids[0])
			};
		} else {
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < articleids.length; i++) {
				sb.append(articleids[i]);
				if (i < articleids.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			whereClause = String.format("%s %s", "articleid", sb.toString());
		}

		return delete("userarticle", whereClause, whereArgs);
	}

	@Override
	public int transmitArticle(int... transid) {
		return 0;
	}

	/**
	 * Toggles one user's praise on the stored row according to att.isPraised(): it reads the
	 * current praisecount and praiseusers, appends or removes the user id, moves the count by one
	 * and writes both columns back; it always returns 0.
	 */
	@Override
	public int praiseStateArticle(MyArticleInfoImpl att, int userId) {

		String[] praiseArgs = new String[] {
			Integer.toString(att.getArticleid())
		};
		String praisewhereClause = String.format("%s=?", "articleid");
		SQLiteDatabase db = getDb();
		// The read and the update both run under this lock, so other code locking the same
		// database object cannot change the row between them.
		synchronized (db) {
			Cursor cursor = null;
			try {
				cursor = db.query(true, "userarticle", new String[] {
					"praisecount",
					"praiseusers"
				}, praisewhereClause, praiseArgs, null, null, null, null);
				ContentValues praiseValue = new ContentValues();
				int count = 0;
				String array = "";
				// With no matching row the new values are built from a count of 0 and an empty
				// list, and the final update then matches no row.
				if (cursor.moveToNext()) {
					count = cursor.getInt(0);
					array = cursor.getString(1);
				}
				// Praising appends to the list, e.g. "4,9" with count 2 becomes "4,9,12" with
				// count 3 for user 12; a null or blank list becomes just "12".
				if (att.isPraised()) {
					if (array == null || array.trim().equals("")) {
						praiseValue.put("praiseusers", userId);
					} else {
						praiseValue.put("praiseusers", array + "," + userId);
					}
					praiseValue.put("praisecount", ++count);
				} else {
					// Removal drops every list entry equal to the id, e.g. "4,9,12" without 12
					// gives "4,9".
					array = ColleagueCircleArticleProviderImpl.removeUserId(array, userId);
					praiseValue.put("praiseusers", array);
					praiseValue.put("praisecount", --count);
				}
				db.update("userarticle", praiseValue, praisewhereClause, praiseArgs);
			} finally {
				close(cursor);
			}
			return 0;
		}
	}

	/**
	 * Same read-modify-write as praiseStateArticle, applied to collectcount and collectusers and
	 * driven by att.isCollection(); it also always returns 0.
	 */
	@Override
	public int collectionStateArticle(MyArticleInfoImpl att, int userId) {
		String[] collectArgs = new String[] {
			Integer.toString(att.getArticleid())
		};
		String collectwhereClause = String.format("%s=?", "articleid");

		SQLiteDatabase db = getDb();
		synchronized (db) {
			Cursor cursor = null;
			try {
				cursor = db.query(true, "userarticle", new String[] {
					"collectcount",
					"collectusers"
				}, collectwhereClause, collectArgs, null, null, null, null);
				ContentValues collectValue = new ContentValues();
				int count = 0;
				String array = "";
				if (cursor.moveToNext()) {
					count = cursor.getInt(0);
					array = cursor.getString(1);
				}
				if (att.isCollection()) {
					if (array != null && !array.trim().equals("")) {
						collectValue.put("collectusers", array + "," + userId);
					} else {
						collectValue.put("collectusers", userId);
					}
					collectValue.put("collectcount", ++count);
				} else {
					array = ColleagueCircleArticleProviderImpl.removeUserId(array, userId);
					collectValue.put("collectusers", array);
					collectValue.put("collectcount", --count);
				}
				db.update("userarticle", collectValue, collectwhereClause, collectArgs);
			} finally {
				close(cursor);
			}
			return 0;
		}
	}

	/**
	 * Returns every row of the user sorted by updatetime descending, so the first item carries the
	 * newest time.
	 */
	@Override
	public DbResult<MyArticleInfoImpl> getArticleMaxTime(int userId) {
		final String selection = String.format("%s=?", "userid");
		String sortOrder = String.format("%s DESC", "updatetime");

		String[] selectionArgs = new String[] {
			Integer.toString(userId)
		};

		return getDbResult("userarticle", COLUMNS, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Returns one page of the user's articles that are not marked isdel = 1, have an articleid
	 * below id and contain filter in title, experience or contents, sorted by highest id first;
	 * passing the lowest articleid of the previous page as id yields the next older page.
	 */
	@Override
	public DbResult<MyArticleInfoImpl> getAttsBeforeTime(int userId, int id, int length,
	        String filter) {
		if (filter == null) {
			filter = "";
		}
		final int page = 1;
		// page is fixed at 1, so the limit is always built and its offset is always 0, e.g. length
		// 20 gives "0,20", the first 20 matching rows.
		final String limit = (page > 0 || length > 0) ? String.format("%s,%s", 0 * length, length) : null;
		String sortOrder = String.format("%s DESC", "A.articleid");
		// Each of the three like patterns wraps the filter in %, so a null filter, turned into an
		// empty one above, reduces every pattern to "%%".
		final String selection = String.format("%s=? and %s < ? and A.%s != 1 and (%s like ? escape '/' or %s like ? escape '/' or %s like ? escape '/')",
		        "A.userid", "A.articleid", "isdel", "title", "experience", "contents");
		String[] selectionArgs = new String[] {
		        Integer.toString(userId),
		        id + "",
		        "%" + filter + "%",
		        "%" + filter + "%",
		        "%" + filter + "%"
		};

		// The count set below is the number of rows this page returned, at most length, not the
		// total number of matches.
		DbResult<MyArticleInfoImpl> result = new DbResult<MyArticleInfoImpl>(1, length);
		SQLiteDatabase db = getDb();
		// The left join keeps articles whose transuser has no users row, and U.username is added
		// after all A columns.
		String _table = "userarticle" + " A left join " + "users U on A.transuser = U.uid";
		String[] columns = {
			"A.*,U.username"
		};

		synchronized (db) {
			Cursor cursor = null;
			try {
				cursor = db.query(true, _table, columns, selection, selectionArgs, null, null, sortOrder, limit);
				result.setCount(cursor.getCount());

				while (cursor.moveToNext()) {
					MyArticleInfoImpl t = getInfoImpl(cursor);
					// With a filter, the three search fields get their matches marked by
					// changeTextBgColor; without one they hold the raw title, contents and
					// experience.
					t.searchTitle = !Util.isNullOrEmpty(filter) ? ChatSearchResultAdapter.changeTextBgColor(filter, t.getTitle()) : t.getTitle();
					t.searchContent = !Util.isNullOrEmpty(filter) ? ChatSearchResultAdapter.changeTextBgColor(filter, t.getContents()) : t.getContents();
					t.searchTransTitle = !Util.isNullOrEmpty(filter) ? ChatSearchResultAdapter.changeTextBgColor(filter, t.getExperience()) : t
					        .getExperience();
					t.setUserTransName(cursor.getString("transusername"));
					result.addItem(t);
				}

			} finally {
				close(cursor);
			}
		}

		return result;
	}

	@Override
	public int deleteArticle(ArrayList<Integer> articles) {
		String whereClause = null;
		String[] whereArgs = null;

		int size = articles.size();

		if (size == 1) {
			whereClause = String.format("%s=?", "articleid");
			whereArgs = new String[] { Integer.toString(articles.get(0))
			};
		} else {
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < size; i++) {
				sb.append(articles.get(i));
				if (i < size - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			whereClause = String.format("%s %s", "articleid", sb.toString());
		}

		return delete("userarticle", whereClause, whereArgs);
	}

	@Override
	public int deleteAll() {
		final String selection = null;
		final String[] selectionArgs = null;
		return delete("userarticle", selection, selectionArgs);
	}

	/**
	 * Returns the highest articleid stored for the user; the result passes through a one-element
	 * array because the anonymous callback can only write through an effectively final variable,
	 * and n[0] keeps 0 when the callback gets no row.
	 */
	@Override
	public int getMaxArticleId(int userId) {
		final int[] n = new int[1];

		String sql = "select max(articleid) from userarticle where userid=" + userId;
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

	/**
	 * Mirror of getMaxArticleId using min(), with the same one-element array and the same default
	 * of 0.
	 */
	@Override
    public int getMinArticleId(int userId) {
		 final int[] n = new int[1];

	        String sql = "select min(articleid) from userarticle where userid=" + userId;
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

	/**
	 * Deletes all of the user's articles through a bound parameter and returns 1 whatever execSQL
	 * did.
	 */
	@Override
	public int deleteMyArticles(int userId) {

		String sql = "delete from userarticle where userid=?";
		execSQL(sql, userId);
		return 1;
	}


	/**
	 * Returns the user's article with this id as a list, which is empty when the row is missing or
	 * marked isdel = 1; it uses the same users join as getAttsBeforeTime but no filter or limit.
	 */
	@Override
	public List<MyArticleInfoImpl> getArticle(int userId, int articleId) {

		String _table = "userarticle" + " A left join " + "users U on A.transuser = U.uid";

		String selection = String.format("A.%s=? and A.%s = ? and A.%s != 1", "userid", "articleid", "isdel");

		String[] selectionArgs = new String[] { Integer.toString(userId), articleId + "" };

		String[] columns = { "A.*,U.username" };

		final String limit = null;
		String sortOrder = String.format("%s DESC", "A.articleid");

		List<MyArticleInfoImpl> result = new ArrayList<MyArticleInfoImpl>();

		SQLiteDatabase db = getDb();

		synchronized (db) {
			Cursor cursor = null;
			try {
				cursor = db.query(true, _table, columns, selection, selectionArgs, null, null, sortOrder, limit);
				while (cursor.moveToNext()) {
					MyArticleInfoImpl t = getInfoImpl(cursor);
					t.setUserTransName(cursor.getString("transusername"));
					result.add(t);
				}
			} finally {
				close(cursor);
			}
		}

		return result;
	}

	/**
	 * Returns the user's latest updatetime as the stored text, or null when the callback gets no
	 * row, since maxTime[0] is then never set.
	 */
	@Override
    public String getMaxUpdateTime(int userId) {
		String sql = "select max(updatetime) from userarticle where userid=" + userId;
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
}
