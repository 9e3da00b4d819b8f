/*
 * Reads and writes EnshrineInfo rows through BaseProvider, keyed by enshrineid, with an active
 * flag that the listing queries filter on. Writers upsert inside a transaction under the database
 * lock, and getUpDateInfo clears the flag instead of deleting the row. Readers sort newest first
 * by updatedate or by enshrineid. getEnshrineInfosByKey joins users to attach each author's
 * avatar, name and sex, and filters by keyword, module and an updatedate cutoff that serves as the
 * paging point. getInfoImpl and getContentValues must stay in step with COLUMNS.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IEnshrineInfoProvider;
import com.cms.db.model.EnshrineInfoImpl;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class EnshrineInfoProviderImpl extends BaseProvider implements
		IEnshrineInfoProvider {

	/**
	 * Projection for the getDbResult reads; its ten entries are the positions
	 * getEnshrineInfosByKey assumes E.* fills before the joined user columns.
	 */
	private final static String[] COLUMNS = { "active", "enshrineid", "module",
			"moduleid", "fromuserId", "updatedate", "contents", "title",
			"parentid", "attachments" };

	@Override
	protected EnshrineInfoImpl getInfoImpl(Cursor cursor) {
		// Reads the ten EnshrineInfo columns by name; callers that join users fill the user fields
		// themselves.
		EnshrineInfoImpl enshrineInfo = new EnshrineInfoImpl();
		enshrineInfo.setEnshrineid(cursor.getInt("enshrineid"));
		enshrineInfo.setActive(cursor.getBoolean("active"));
		enshrineInfo.setModule(cursor.getInt("module"));
		enshrineInfo.setModuleid(cursor.getInt("moduleid"));
		enshrineInfo.setFromuserId(cursor.getInt("fromuserId"));
		enshrineInfo.setUpdatedate(cursor.getString("updatedate"));
		enshrineInfo.setContents(cursor.getString("contents"));
		enshrineInfo.setTitle(cursor.getString("title"));
		enshrineInfo.setParentid(cursor.getInt("parentid"));
		enshrineInfo.setAttachments(cursor.getString("attachments"));
		return enshrineInfo;
	}

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		EnshrineInfoImpl enshrineInfo = (EnshrineInfoImpl) t;
		values.put("enshrineid", enshrineInfo.getEnshrineid());
		values.put("active", enshrineInfo.getActive());
		values.put("module", enshrineInfo.getModule());
		values.put("moduleid", enshrineInfo.getModuleid());
		values.put("fromuserId", enshrineInfo.getFromuserId());
		values.put("updatedate", enshrineInfo.getUpdatedate());
		values.put("contents", enshrineInfo.getContents());
		values.put("title", enshrineInfo.getTitle());
		values.put("parentid", enshrineInfo.getParentid());
		values.put("attachments", enshrineInfo.getAttachments());
		return values;
	}

	@Override
	public int updateEnshrineInfo(EnshrineInfoImpl enshrineInfo) {
		int result = 0;
		// A null item returns 0 without touching the database.
		if (enshrineInfo == null) {
			return result;
		}
		String where = String.format("%s=?", "enshrineid");
		String[] whereValue = new String[1];
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				// For an existing row only active is rewritten, leaving contents, title and the
				// other columns as stored; the full set of values is used only when no row matched
				// and one is inserted.
				ContentValues item = new ContentValues();
				item.put("active", enshrineInfo.getActive());
				whereValue[0] = Integer.toString(enshrineInfo.getEnshrineid());
				int r = updateWithTransaction(db,
						"EnshrineInfo", where, whereValue,
						item);
				if (r == 0) {
					r = (int) insertWithTransaction(db,
							"EnshrineInfo", null, getContentValues(enshrineInfo));
				}
				// result ends as 0 or 1: it is 1 when the update or the insert returned a
				// non-negative value.
				if (r >= 0) {
					result++;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

	@Override
	public int updateEnshrineInfo(ArrayList<EnshrineInfoImpl> enshrineInfo) {
		int result = 0;
		// A null or empty list returns 0 before any transaction is opened.
		if (enshrineInfo == null || enshrineInfo.size() == 0) {
			return result;
		}
		String where = String.format("%s=?", "enshrineid");
		String[] whereValue = new String[1];
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				int r = -1;
				for (EnshrineInfoImpl enshrine : enshrineInfo) {
					// Unlike the single-item overload, an existing row is overwritten with every
					// column here.
					ContentValues item = getContentValues(enshrine);
					whereValue[0] = Integer.toString(enshrine.getEnshrineid());
					r = updateWithTransaction(db,
							"EnshrineInfo", where,
							whereValue, item);
					if (r == 0) {
						r = (int) insertWithTransaction(db,
								"EnshrineInfo", null, item);
					}
					if (r >= 0) {
						result++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

	@Override
	public DbResult<EnshrineInfoImpl> getEnshrineInfosAll() {
		String[] whereValue = null;
		// The bare column name as the where clause keeps rows whose active value is true, so rows
		// cleared by getUpDateInfo drop out.
		String selection = String.format("%s", "active");
		String orderBy = String.format("%s DESC", "updatedate");

		DbResult<EnshrineInfoImpl> result = getDbResult(
				"EnshrineInfo", COLUMNS, selection,
				whereValue, null, null, orderBy);
		return result;
	}

	@Override
	public DbResult<EnshrineInfoImpl> getEnshrineInfos(int... enshrineids) {
		String[] whereValue = null;
		String orderBy = String
				.format("%s DESC", "enshrineid");
		String selection = null;
		// A single id is bound as an argument; several ids are written straight into an IN list
		// with no arguments, e.g. ids 4, 7 and 9 give enshrineid IN (4,7,9).
		if (enshrineids.length == 1) {
			// 一个
			selection = String.format("%s=?", "enshrineid");
			whereValue = new String[] { Integer.toString(enshrineids[0]) };
		} else {
			StringBuilder build = new StringBuilder(" IN (");
			for (int i = 0; i < enshrineids.length; i++) {
				build.append(enshrineids[i]);
				if (i < enshrineids.length - 1) {
					build.append(",");
				}
			}
			build.append(")");
			selection = String.format("%s %s", "enshrineid",
					build.toString());
		}
		DbResult<EnshrineInfoImpl> result = null;
		result = getDbResult("EnshrineInfo", COLUMNS,
				selection, whereValue, null, null, orderBy);

		return result;
	}

	@Override
	public DbResult<EnshrineInfoImpl> getEnshrineInfosBeforeTime(
			int enshrineid, String time) {
		String[] whereValue = null;
		String topTimeCondition = "";
		String orderBy = String.format("%s DESC", "updatedate");
		String selection = null;
		// With no time, only the id is matched, since topTimeCondition adds nothing; with a time,
		// rows must also have an updatedate less than it, compared as SQLite compares the stored
		// values.
		if (time == null) {
			selection = String.format("%s=? %s", "enshrineid",
					topTimeCondition);
			whereValue = new String[] { Integer.toString(enshrineid) };
		} else {
			selection = String.format("%s=? and %s < ?",
					"enshrineid", "updatedate");
			whereValue = new String[] { Integer.toString(enshrineid), time };
		}
		DbResult<EnshrineInfoImpl> result = null;
		result = getDbResult("EnshrineInfo", COLUMNS,
				selection, whereValue, null, null, orderBy);

		return result;
	}

	@Override
	public DbResult<EnshrineInfoImpl> getUpDateTime() {
		// Returns every row with the newest updatedate first, so the first item carries the latest
		// update time.
		String orderBy = String.format("%s DESC", "updatedate");
		DbResult<EnshrineInfoImpl> result = null;
		result = getDbResult("EnshrineInfo", COLUMNS, null,
				null, null, null, orderBy);
		return result;
	}

	@Override
	public ArrayList<EnshrineInfoImpl> getEnshrineInfosByKey(String key,
			String moduleid, String time, int pageNum) {
		String[] field = null;
		String where = "";
		// Prefixed with the E alias so the column resolves against EnshrineInfo in the join.
		String orderBy = String.format("E.%s DESC", "updatedate");
		// The left join keeps items whose fromuserId has no matching users row; their user fields
		// then read as null.
		String tableName = String.format("%s E left join %s U on E.%s = U.%s",
				"EnshrineInfo", "users",
				"fromuserId", "uid");
		// E.* comes first, then avator, username and sex, which the loop below reads at positions
		// 10, 11 and 12.
		String[] columns = { String.format("E.*,U.%s,U.%s,U.%s",
				"avator", "username", "sex") };
		// Used as the LIMIT clause, meaning offset 0 and pageNum rows: pageNum 20 gives 0,20.
		// Later pages come from the time cutoff, not from an offset.
		String page = "0," + pageNum;
		// Every branch adds conditions in the order their placeholders are filled in field:
		// keyword twice, then moduleid, then time. With key abc, moduleid 3 and no time, the
		// clause is (contents like ? or title like ?)and  module = ? and active = 1 and field is
		// {%abc%, %abc%, 3}.
		if (key != null && !"".equals(key)) {
			where = "(" + "contents" + " like ? " + "or " + "title"
					+ " like ?)" + "and ";
			// A null moduleid or -1 means no module filter.
			if (moduleid != null && !"-1".equals(moduleid)) {
				if (time == null) {
					where = where
							+ String.format(" %s = ? and %s = %s ",
									"module", "active", "1");
					field = new String[3];
					field[0] = "%" + key + "%";
					field[1] = "%" + key + "%";
					field[2] = moduleid;
				} else {
					where = where
							+ String.format(" %s = ? and %s = %s and "
									+ "E.%s < ? ", "module",
									"active", "1",
									"updatedate");
					field = new String[4];
					field[0] = "%" + key + "%";
					field[1] = "%" + key + "%";
					field[2] = moduleid;
					field[3] = time;
				}
			} else {
				if (time == null) {
					where = where + String.format(" %s = %s ", "active", "1");
					field = new String[2];
					field[0] = "%" + key + "%";
					field[1] = "%" + key + "%";
				} else {
					where = where
							+ String.format(" %s = %s and E.%s < ? ",
									"active", "1",
									"updatedate");
					field = new String[3];
					field[0] = "%" + key + "%";
					field[1] = "%" + key + "%";
					field[2] = time;
				}
			}
		} else {
			if (moduleid != null && !"-1".equals(moduleid)) {
				if (time == null) {
					where = where
							+ String.format(" %s = ? and %s = %s ",
									"module", "active", "1");
					field = new String[1];
					field[0] = moduleid;
				} else {
					where = where
							+ String.format(" %s = ? and %s = %s and "
									+ "E.%s < ? ", "module",
									"active", "1",
									"updatedate");
					field = new String[2];
					field[0] = moduleid;
					field[1] = time;
				}
			} else {
				if (time == null) {
					where = where + String.format(" %s = %s ", "active", "1");
					// With no keyword, module or time, only active = 1 remains, and there are no
					// arguments.
					field = null;
				} else {
					where = where
							+ String.format(" %s = %s and E.%s < ? ",
									"active", "1",
									"updatedate");
					field = new String[1];
					field[0] = time;
				}
			}
		}
		ArrayList<EnshrineInfoImpl> arypost = new ArrayList<EnshrineInfoImpl>();
		SQLiteDatabase db = getDb();
		synchronized (db) {
			// Running the query and the cursor loop under the lock keeps them from overlapping
			// other code synchronized on the same database object.
			Cursor cs = db.query(tableName, columns, where, field,
					null, null, orderBy, page);
			while (cs.moveToNext()) {
				EnshrineInfoImpl temp = getInfoImpl(cs);
				// Index 10 onward assumes E.* yields exactly the ten EnshrineInfo columns, ahead
				// of the three user columns.
				temp.setUserHead(cs.getString(10));
				temp.setUserName(cs.getString(11));
				temp.setSex(cs.getInt(12));
				arypost.add(temp);
			}
			cs.close();
		}
		return arypost;
	}

	/**
	 * Sets active to false for one enshrineid instead of deleting, so the row stays but the reads
	 * that filter on active skip it; returns the count from update.
	 */
	public int getUpDateInfo(int enshrineid) {
		String where = String.format("%s=?", "enshrineid");
		String[] whereValue = new String[1];
		whereValue[0] = Integer.toString(enshrineid);

		ContentValues item = new ContentValues();
		item.put("active", false);
		return update("EnshrineInfo", where, whereValue,
				item);
	}

	public int deleteAll() {
		String where = null;
		String[] args = null;
		// A null where clause and null arguments apply no filter, so every EnshrineInfo row is
		// targeted.
		return delete("EnshrineInfo", where, args);
	}
}
