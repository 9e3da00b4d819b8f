/*
 * Stores daily entries in the dailies table, keyed by id, with DailyInfoImpl as the object form.
 * getContentValues and getInfoImpl convert in each direction for the inherited helpers. Single and
 * batch upserts update by id and insert when no row matched, inside one transaction while holding
 * the database object's monitor. Queries return a user's entries for one date, a per-date count
 * over a date range through a raw grouped query, or a page of entries filtered by a content
 * search. Deletes work by id, by an id list, or on the whole table.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IDailyProvider;
import com.cms.db.model.DailyInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DailyProviderImpl extends BaseProvider implements IDailyProvider {

	// @formatter:off
	private static final String[] COLUMNS = new String[] {"id", "dailydate", "userid", "commentuserid",
		"createtime", "dailytypeid", "content", "client", "attids"};
	// @formatter:on

	@Override
	protected <T> ContentValues getContentValues(T item) {
		ContentValues values = new ContentValues();
		// Passing any other type fails at this cast with a ClassCastException.
		DailyInfoImpl impl = (DailyInfoImpl) item;
		values.put("id", impl.getDailyId());
		values.put("dailydate", impl.getDailyDate());
		values.put("userid", impl.getUserId());
		values.put("createtime", impl.getCreateTime());
		values.put("dailytypeid", impl.getType());
		values.put("content", impl.getContent());
		values.put("client", impl.getClient());
		values.put("commentuserid", impl.getCommentUserId());
		// attids is read from the public field, and getInfoImpl writes it back the same way.
		values.put("attids", impl.attids);
		return values;
	}

	@Override
	protected DailyInfoImpl getInfoImpl(Cursor cursor) {
		// Every column in COLUMNS must be present in the cursor, because getColumnIndex yields -1
		// for a missing one.
		DailyInfoImpl daily = new DailyInfoImpl();
		daily.setContent(cursor.getString(cursor.getColumnIndex("content")));
		daily.setCreateTime(cursor.getString(cursor.getColumnIndex("createtime")));
		daily.setDailyDate(cursor.getString(cursor.getColumnIndex("dailydate")));
		daily.setDailyId(cursor.getInt(cursor.getColumnIndex("id")));
		daily.setType(cursor.getInt(cursor.getColumnIndex("dailytypeid")));
		daily.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
		daily.setClient(cursor.getInt(cursor.getColumnIndex("client")));
		daily.setCommentUserId(cursor.getInt(cursor.getColumnIndex("commentuserid")));
		daily.attids = cursor.getString(cursor.getColumnIndex("attids"));
		return daily;
	}

	@Override
	public boolean existsDaily(long dailyId) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Long.toString(dailyId) };
		return existsItem("dailies", selection, selectionArgs);
	}

	@Override
	public DailyInfoImpl getDailyById(long dailyId) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[] { Long.toString(dailyId) };
		return getSingleItem("dailies", COLUMNS, selection, selectionArgs, null,
				null, null);
	}

	@Override
	public DbResult<DailyInfoImpl> getAllDaily(String date, int userId) {
		// Both the date and the user id must match, and the date is compared as the exact bound
		// string.
		String selection = String.format("%s=? and %s=?", "dailydate",
				"userid");
		String[] selectionArgs = new String[] { date,
				Integer.toString(userId) };
		String orderBy = String.format(" %s ASC", "id");
		return getDbResult("dailies", COLUMNS, selection, selectionArgs, null,
				null, orderBy);
	}

	@Override
	public int updateDaily(DailyInfoImpl dailyInfo) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Long.toString(dailyInfo
				.getDailyId()) };
		ContentValues values = getContentValues(dailyInfo);
		// ret is the update count or, when nothing was updated, the insert result narrowed to int.
		int ret = 0;

		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				ret = updateWithTransaction(db, "dailies", whereClause,
						whereArgs, values);
				if (ret == 0) {
					ret = (int) insertWithTransaction(db, "dailies", null,
							values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return ret;
		}
	}

	@Override
	public int updateDailies(Collection<DailyInfoImpl> datas) {
		// A null or empty collection returns 0 before any lock or transaction.
		if (datas != null && datas.size() != 0) {
			int ret = 0;
			String whereClause = "id=?";
			String[] whereArgs = new String[1];
			SQLiteDatabase db = getDb();
			synchronized (db) {
				db.beginTransaction();
				try {
					for (DailyInfoImpl impl : datas) {
						ContentValues values = getContentValues(impl);
						whereArgs[0] = Long.toString(impl.getDailyId());
						int rowId = updateWithTransaction(db, "dailies",
								whereClause, whereArgs, values);
						if (rowId == 0) {
							rowId = (int) insertWithTransaction(db, "dailies", null,
									values);
						}
						// An entry is counted when its final update or insert result is
						// non-negative.
						if (rowId >= 0) {
							ret++;
						}
					}
					// All entries commit together, and an exception rolls back the whole batch.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				return ret;
			}
		}
		return 0;
	}

	@Override
	public int deleteDaily(long id) {

		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Long.toString(id) };
		return delete("dailies", whereClause, whereArgs);
	}

	@Override
	public int deleteAllDailies() {
		// Null clause and arguments are passed to remove every row.
		return delete("dailies", null, null);
	}

	@Override
	public int deleteDailies(long... ids) {
		String whereClause = null;
		String[] whereArgs = null;
		// A single id is bound, while several are inlined, e.g. {1,2} gives "id  IN (1,2)".
		if (ids.length == 1) {
			whereClause = String.format("%s=?", "id");
			whereArgs = new String[] { Long.toString(ids[0]) };
		} else if (ids.length > 1) {
			StringBuilder builder = new StringBuilder(" IN (");
			for (int index = 0; index < ids.length; index++) {
				builder.append(ids[index]);
				if (index < ids.length - 1)
					builder.append(",");
			}
			builder.append(")");
			whereClause = String.format("%s %s", "id", builder.toString());
		}
		return delete("dailies", whereClause, whereArgs);
	}

	@Override
	public DbResult<DailyInfoImpl> getAllDaily(String startDate,
			String endDate, int userId) {

		StringBuffer selection = new StringBuffer();
		// The dates are bound and the user id is concatenated, so userId 12 gives "dailydate>=?
		// and dailydate<=? and userid=12", with both ends of the range inclusive.
		selection.append(String.format("%s>=? and %s<=? and %s=" + userId,
				"dailydate", "dailydate", "userid"));
		// bound as text, so a null date compares like the literal 'null'
		String[] selectionArgs = new String[] { String.valueOf(startDate),
				String.valueOf(endDate) };

		StringBuilder sql = new StringBuilder();
		// Grouping returns one row per distinct dailydate, with its row count aliased dailyCount,
		// the name the callback reads back.
		sql.append("select dailydate,count(dailydate) dailyCount  from dailies")
				.append(" where ").append(selection.toString())
				.append(" group by dailydate");

		final DbResult<DailyInfoImpl> result = new DbResult<DailyInfoImpl>(1, 0);
		Callback callback = new Callback() {

			@Override
			public void callback(Cursor cursor) {
				// The size is the number of distinct dates, not the number of dailies.
				result.setSize(cursor.getCount());
				while (cursor.moveToNext()) {
					// These items carry only the date and its count; every other field keeps its
					// default.
					DailyInfoImpl item = new DailyInfoImpl();
					item.setDailyDate(cursor.getString(cursor.getColumnIndex("dailydate")));
					item.setDailyCount(cursor.getInt(cursor.getColumnIndex("dailyCount")));
					result.addItem(item);
				}
			}
		};
		super.rawQuery(sql.toString(), selectionArgs, callback);
		return result;
	}

	@Override
	public DbResult<DailyInfoImpl> queryAllDaily(int pageIndex, int pageSize,
			int userId, String key) {
		// Single quotes are doubled so the key can sit inside the quoted LIKE literal, e.g. it's
		// becomes it''s; percent and underscore in the key still act as LIKE wildcards.
		if (key != null) {
			key = key.replace("'", "''");
		}
		StringBuffer selection = new StringBuffer();
		selection.append("userid= ?");
		if (key != null) {
			// With key plan the selection becomes "userid= ? and content like '%plan%'", so only
			// the user id is bound.
			selection.append(" and ").append("content").append(" like '%" + key + "%'");
		}
		String[] selectionArgs = new String[] { Integer.toString(userId) };
		String orderBy = String.format(" %s DESC", "id");
		// The rows are ordered by id descending, and pageIndex and pageSize are passed on to the
		// paging overload of getDbResult.
		return getDbResult("dailies", COLUMNS, selection.toString(),
				selectionArgs, null, null, orderBy, pageIndex, pageSize);
	}
}
