/*
 * Stores calendar plans in the "plans" table and reads them back by id, by user and date, or by
 * keyword page. It converts CalendarPlanInfoImpl objects with getContentValues and getInfoImpl and
 * delegates the SQL to BaseProvider helpers. Saves update by id first and insert when nothing
 * matched, inside a transaction held under the database object's monitor.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ICalendarPlanProvider;
import com.cms.db.model.CalendarPlanInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CalendarPlanProviderImpl extends BaseProvider implements ICalendarPlanProvider {
	/**
	 * Query projection; each name here is read back in getInfoImpl.
	 */
	private static final String COLUMNS[] = new String[] {
		"createuserid",
		"description",
		"endtime",
		"id",
		"isallday",
		"location",
		"starttime",
		"subject",
		"userid", 
		"uids",
		"client"};
	/**
	 * The plan id is written into the id column, so an inserted row keeps the caller's plan id.
	 */
	@Override
	protected <T> ContentValues getContentValues(T data) {
		ContentValues cv = new ContentValues();
		CalendarPlanInfoImpl model = (CalendarPlanInfoImpl)data;
		cv.put("createuserid", model.getCreateUserId());
		cv.put("description", model.getDescription());
		cv.put("endtime", model.getEndTime());
		cv.put("id", model.getPlanId());
		cv.put("isallday", model.getIsAllDay());
		cv.put("location", model.getLocation());
		cv.put("starttime", model.getStartTime());
		cv.put("subject", model.getSubject());
		cv.put("userid", model.getUserId());
		cv.put("uids", model.getUserIds());
		cv.put("client", model.getClient());
		return cv;
	}

	@Override
	protected CalendarPlanInfoImpl getInfoImpl(Cursor cursor) {
		CalendarPlanInfoImpl model = new CalendarPlanInfoImpl();
		model.setCreateUserId(cursor.getInt("createuserid"));
		model.setDescription(cursor.getString("description"));
		model.setEndTime(cursor.getString("endtime"));
		model.setPlanId(cursor.getInt("id"));
		model.setIsAllDay(cursor.getInt("isallday"));
		model.setLocation(cursor.getString("location"));
		model.setStartTime(cursor.getString("starttime"));
		model.setSubject(cursor.getString("subject"));
		model.setUserId(cursor.getInt("userid"));
		model.setUserIds(cursor.getString("uids"));
		model.setClient(cursor.getInt("client"));
		return model;
	}

	public boolean existsPlan(long id) {
		String where = String.format("%s=?","id");
		String[] args = new String[]{Long.toString(id)};
		return existsItem("plans", where, args);
	}

	public CalendarPlanInfoImpl getPlanById(long id) {
		String where = String.format("%s=?","id");
		String[] args = new String[]{Long.toString(id)};
		return getSingleItem("plans", COLUMNS, where, args, null, null, null);
	}

	/**
	 * Returns the user's plans whose span, taken at day granularity, covers time. A plan is kept
	 * when the start of day of its endtime is not before time and the start of day of its
	 * starttime is not after it. The comparison is on text, so time must use the same format that
	 * SQLite's datetime returns. Results are ordered by ascending id.
	 */
	public DbResult<CalendarPlanInfoImpl> getAllPlan(String time, int userId) {
		StringBuffer sb = new StringBuffer();
		sb.append("userid");
		sb.append("=? AND ");
		sb.append(" datetime(");
		sb.append("endtime");
		sb.append(",'start of day') >=? AND datetime(");
		sb.append("starttime");
		sb.append(", 'start of day')<=?");
		String where = sb.toString();
		String[] args = new String[]{Integer.toString(userId), time, time};
		String sortExpr = String.format("%s ASC","id");
		return getDbResult("plans", COLUMNS, where, args, null, null, sortExpr);
	}
	
	/**
	 * Returns the user's plans that overlap the range from starttime to endtime, newest id first.
	 * The time bounds are compared as text.
	 */
	public DbResult<CalendarPlanInfoImpl> getAllPlan(String starttime, String endtime, int userId) {
		// escape single quotes of the time bounds embedded as SQL literals
		String start = starttime == null ? null : starttime.replace("'", "''");
		String end = endtime == null ? null : endtime.replace("'", "''");
		StringBuffer sb = new StringBuffer();
		sb.append("userid");
		sb.append("=? and (");
		// The four alternatives cover a start inside the range, an end inside the range, a plan
		// containing the range start, and a plan containing the range end.
		sb.append("(starttime >='"+start+"' and starttime<='"+end+"' ) ");
		sb.append(" or (endtime>='"+start+"' and endtime<='"+end+"')");
		sb.append("or (starttime <= '"+start+"' and '"+start+"' <= endtime)");
		sb.append("or (starttime <='"+end+"' and '"+end+"' <=endtime ))");
		String where = sb.toString();
		String[] args = new String[]{Integer.toString(userId)};
		String sortExpr = String.format("%s DESC","id");
		return getDbResult("plans", COLUMNS, where, args, null, null, sortExpr);
	}

	/**
	 * Upsert of one plan by id. Unlike updateAttachment-style methods, a successful insert adds
	 * exactly 1, so the result is the update count or 1, and it is 0 when the insert returns an id
	 * of 0 or less.
	 */
	public int updatePlan(CalendarPlanInfoImpl model) {
		int result = 0;
		String where = String.format("%s=?","id");
		String[] whereArgs = new String[]{Long.toString(model.getPlanId())};
		SQLiteDatabase db = super.getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues values = getContentValues(model);
				result = updateWithTransaction(db, "plans", where, whereArgs,
						values);
				if (result == 0) {
					int id = (int) insertWithTransaction(db,
							"plans", null, values);
					if (id > 0) {
						result += 1;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return result;
		}
	}

	/**
	 * Batch upsert in one transaction. Each plan counts once when its update matched or its insert
	 * returned a non-negative value. An exception ends the transaction without it being marked
	 * successful, so no item is kept.
	 */
	public int updatePlans(Collection<CalendarPlanInfoImpl> models) {
		int result = 0;
		String where = String.format("%s=?","id");
		String[] whereArgs = new String[1];
		SQLiteDatabase db = super.getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (CalendarPlanInfoImpl model : models) {
					ContentValues values = getContentValues(model);
					whereArgs[0] = Long.toString(model.getPlanId());
					int ret = updateWithTransaction(db,
							"plans", where, whereArgs, values);
					if (ret == 0) {
						ret = (int) insertWithTransaction(db,
								"plans", null, values);
					}
					if (ret >= 0) {
						result += 1;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return result;
		}
	}

	public int deletePlan(int planId) {
		String where = String.format("%s=?", "id");
		String[] whereArgs = new String[] { Integer.toString(planId) };
		int result = super.delete("plans", where, whereArgs);
		return result;
	}

	/**
	 * A null where clause deletes every row in plans, for all users.
	 */
	public int deleteAllPlans() {
		int result = super.delete("plans", null, null);
		return result;
	}

	public int deletePlans(int... ids) {
		String where = null;
		String[] whereArgs = null;
		// With no ids, nothing is deleted.
		if (ids.length == 0) {
			return 0;
		}
		if (ids.length == 1) {
			where = String.format("%s=?", "id");
			whereArgs = new String[] { Integer.toString(ids[0]) };
		} else if (ids.length > 1) {
			// Several ids go into an inline IN list, built from ints; ids 2, 5, 8 give "id  IN
			// (2,5,8)".
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < ids.length; i++) {
				sb.append(ids[i]);
				if (i < ids.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			where = String.format("%s %s", "id",
					sb.toString());
		}
		int result = super.delete("plans", where, whereArgs);
		return result;
	}

	/**
	 * Returns one page of the user's plans, newest id first. The page is set by startIndex and
	 * maxCoun, which are forwarded to getDbResult.
	 */
	public DbResult<CalendarPlanInfoImpl> queryAllPlan(int startIndex, int maxCoun, int useId,
			String keysearch) {
		StringBuffer sb = new StringBuffer();
		sb.append("userid").append("= ?");
		if (keysearch != null) {
			// Single quotes are doubled because the keyword is embedded as an SQL literal. Any %
			// or _ it contains still acts as a LIKE wildcard.
			String likeKeysearchs = keysearch.replace("'", "''");
			// The keyword matches when it appears anywhere in subject, description or location.
			sb.append(" and (").append("subject")
					.append(" like '%").append(likeKeysearchs).append("%' or ")
					.append("description")
					.append(" like '%").append(likeKeysearchs).append("%' or ")
					.append("location")
					.append(" like '%").append(likeKeysearchs).append("%')");
		}
		String[] selectionArgs = new String[]{Integer.toString(useId)};
		String orderBy = String.format("%s DESC", "id");
		return getDbResult("plans", COLUMNS, sb.toString(),
				selectionArgs, null, null, orderBy, startIndex, maxCoun);
	}
}
