/*
 * Stores and reads one profile-detail row per user in the userdetail table, keyed by userid, using
 * BaseProvider's query and transaction helpers. getContentValues turns a MyDetailInfoImpl into
 * column values and getInfoImpl turns a cursor row back into one. updateAtt writes through the
 * first, while the queries return rows through getDbResult and getSingleItem using COLUMNS.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IMyDetialProvider;
import com.cms.db.model.MyDetailInfoImpl;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MyDetialProviderImpl extends BaseProvider implements IMyDetialProvider {

	/**
	 * Projection for every query here; getInfoImpl reads each of these twelve columns by name.
	 */
	private static final String[] COLUMNS = new String[] {
	        "address", "birthday", "blood", "constellation",
	        "createdate", "height", "hobby", "hometown", "ismarried",
	        "school", "updatetime", "userid"
	};

	/**
	 * Skipped columns are absent from the values, so an update keeps what the row already stores
	 * for them: e.g. a profile with height -1 and a new school changes school and leaves the
	 * stored height alone. Only userid is always written.
	 */
	@Override
	protected <T> ContentValues getContentValues(T tt) {
		ContentValues value = new ContentValues();
		MyDetailInfoImpl t = (MyDetailInfoImpl) tt;

		// blank strings and -1 numbers are left out
		String tempStr = t.getAddress();
		if (tempStr != null && !tempStr.trim().equals("")) {
			value.put("address", tempStr);
		}
		tempStr = t.getBirthday();
		if (tempStr != null && !tempStr.trim().equals("")) {
			value.put("birthday", tempStr);
		}
		int tempInt = t.getBlood();
		if (tempInt != -1) {
			value.put("blood", tempInt);
		}
		tempInt = t.getConstellation();
		if (tempInt != -1) {
			value.put("constellation", tempInt);
		}
		tempStr = t.getCreatedate();
		if (tempStr != null && !tempStr.trim().equals("")) {
			value.put("createdate", tempStr);
		}
		tempInt = t.getHeight();
		if (tempInt != -1) {
			value.put("height", tempInt);
		}
		tempStr = t.getHobby();
		if (tempStr != null && !tempStr.trim().equals("")) {
			value.put("hobby", tempStr);
		}
		tempStr = t.getHometown();
		if (tempStr != null && !tempStr.trim().equals("")) {
			value.put("hometown", tempStr);
		}
		tempInt = t.getIsmarried();
		if (tempInt != -1) {
			value.put("ismarried", tempInt);
		}
		tempStr = t.getSchool();
		if (tempStr != null && !tempStr.trim().equals("")) {
			value.put("school", tempStr);
		}
		tempStr = t.getUpdatetime();
		if (tempStr != null && !tempStr.trim().equals("")) {
			value.put("updatetime", tempStr);
		}
		value.put("userid", t.getUserid());
		return value;
	}

	/**
	 * Reads the current row by column name, so the cursor must contain every column of COLUMNS.
	 */
	@Override
	protected MyDetailInfoImpl getInfoImpl(Cursor cursor) {
		MyDetailInfoImpl t = new MyDetailInfoImpl();
		t.setAddress(cursor.getString("address"));
		t.setBirthday(cursor.getString("birthday"));
		t.setBlood(cursor.getInt("blood"));
		t.setConstellation(cursor.getInt("constellation"));
		t.setCreatedate(cursor.getString("createdate"));
		t.setHeight(cursor.getInt("height"));
		t.setHobby(cursor.getString("hobby"));
		t.setHometown(cursor.getString("hometown"));
		t.setIsmarried(cursor.getInt("ismarried"));
		t.setSchool(cursor.getString("school"));
		t.setUpdatetime(cursor.getString("updatetime"));
		t.setUserid(cursor.getInt("userid"));
		return t;
	}

	/**
	 * Upserts each profile by userid in one transaction, updating first and inserting when no row
	 * matched, and counts each write whose result is not negative; null or empty input returns 0.
	 * An exception before setTransactionSuccessful makes endTransaction roll back the whole batch.
	 */
	@Override
	public int updateAtt(ArrayList<MyDetailInfoImpl> atts) {

		int result = 0;
		if (atts == null || atts.size() == 0) {
			return result;
		}

		String where = String.format("%s=?", "userid");
		String[] whereArgs = new String[1];
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (MyDetailInfoImpl t : atts) {
					ContentValues value = getContentValues(t);
					whereArgs[0] = Integer.toString(t.getUserid());
					// update the existing row, insert when none matched
					int rows = updateWithTransaction(db, "userdetail", where, whereArgs, value);
					if (rows == 0) {
						rows = (int) insertWithTransaction(db, "userdetail", null, value);
					}

					if (rows >= 0) {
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
	public DbResult<MyDetailInfoImpl> getAtts(int... ids) {

		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = String.format("%s DESC", "userid");

		// A single id is bound as a parameter; several are inlined, e.g. 2 and 7 give userid IN
		// (2,7), and results come sorted by userid descending.
		if (ids.length == 1) {
			selection = String.format("%s=?", "userid");
			selectionArgs = new String[] {
				Integer.toString(ids[0])
			};
		} else {
			StringBuilder sb = new StringBuilder(" IN (");
			for (int i = 0; i < ids.length; i++) {
				sb.append(ids[i]);
				if (i < ids.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			selection = String.format("%s %s", "userid", sb.toString());
		}

		return getDbResult("userdetail", COLUMNS, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public DbResult<MyDetailInfoImpl> getAttsBeforeTime(int userId, String time) {
		String selection;
		String[] selectionArgs;
		String sortOrder = String.format("%s DESC", "updatetime");

		// A null time returns all rows of the user; otherwise only rows whose updatetime is below
		// time, newest first.
		if (time == null) {
			selection = String.format("%s=? ", "userid");
			selectionArgs = new String[] {
				Integer.toString(userId)
			};
		} else {
			selection = String.format("%s=? and %s < ?", "userid", "updatetime");
			selectionArgs = new String[] {
			        Integer.toString(userId),
			        time
			};
		}

		return getDbResult("userdetail", COLUMNS, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Returns all columns of the user's rows with no ordering.
	 */
	@Override
	public DbResult<MyDetailInfoImpl> getUpDateTime(int id) {
		String selection;
		String[] selectionArgs;

		selection = String.format("%s=?", "userid");
		selectionArgs = new String[] {
			Integer.toString(id)
		};
		return getDbResult("userdetail", COLUMNS, selection, selectionArgs, null, null, null);
	}

	/**
	 * Fetches the user's single detail row through getSingleItem and casts it to the model type.
	 */
	@Override
	public MyDetailInfoImpl getUserDetailInfoImpl(int userId) {
		String selection = String.format("%s=?", "userid");
		String[] selectionArgs = new String[] {
			Long.toString(userId)
		};
		MyDetailInfoImpl myDetailInfo = (MyDetailInfoImpl) getSingleItem(
		        "userdetail", COLUMNS, selection,
		        selectionArgs, null, null, null);

		return myDetailInfo;
	}

}
