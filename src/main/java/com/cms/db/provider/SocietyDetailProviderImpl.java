/*
 * Maps rows of the society table to SocietyInfoImpl objects and back, and provides per-society
 * queries and writes. getInfoImpl and getContentValues handle the thirteen columns in COLUMNS;
 * getSociety also reads typename from societytype and username from users. Writes lock the shared
 * database object and run inside a transaction.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISocietyDetaiProvider;
import com.cms.db.model.SocietyInfoImpl;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SocietyDetailProviderImpl extends BaseProvider implements
		ISocietyDetaiProvider {

	/**
	 * Projection used by getMaxTime; the same names are read in getInfoImpl and written in
	 * getContentValues.
	 */
	private static final String[] COLUMNS = { "isdel", "createtime",
			"createuser", "societydescription", "disabled", "societyid",
			"societyname", "usernums", "isallow", "typeid", "updatetime",
			"master", "master2" };

	@Override
	protected SocietyInfoImpl getInfoImpl(Cursor cursor) {
		SocietyInfoImpl info 			= new SocietyInfoImpl();
		info.setIsdel(cursor.getInt("isdel"));
		info.setTypeid(cursor.getInt("typeid"));
		info.setUpdatetime(cursor.getString("updatetime"));
		info.setCreatetime(cursor.getString("createtime"));
		info.setCreateuser(cursor.getInt("createuser"));
		info.setDisabled(cursor.getInt("disabled"));
		info.setIsAllow(cursor.getInt("isallow"));
		info.setSocietydescription(cursor
				.getString("societydescription"));
		info.setSocietyid(cursor.getInt("societyid"));
		info.setSocietyname(cursor.getString("societyname"));
		info.setUsernums(cursor.getInt("usernums"));
		info.setMaster(cursor.getInt("master"));
		info.setMaster2(cursor.getString("master2"));
		return info;
	}

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		// The generic argument must be a SocietyInfoImpl or this cast throws ClassCastException.
		SocietyInfoImpl tt = (SocietyInfoImpl) t;
		values.put("isdel", tt.getIsdel());
		values.put("typeid", tt.getTypeid());
		values.put("createtime", tt.getCreatetime());
		values.put("createuser", tt.getCreateuser());
		values.put("societydescription", tt.getSocietydescription());
		values.put("disabled", tt.getDisabled());
		values.put("societyid", tt.getSocietyid());
		values.put("societyname", tt.getSocietyname());
		values.put("updatetime", tt.getUpdatetime());
		values.put("usernums", tt.getUsernums());
		values.put("isallow", tt.getIsAllow());
		values.put("master", tt.getMaster());
		values.put("master2", tt.getMaster2());
		return values;
	}

	@Override
	public DbResult<SocietyInfoImpl> getMaxTime(int societyid) {
		// Returns every row of this society ordered by updatetime descending, so the newest comes
		// first rather than being the only row.
		String order = String.format("%s DESC", "updatetime");
		String selection = String.format("%s = ?", "societyid");
		return getDbResult("society", COLUMNS,
				selection, new String[] { "" + societyid }, null, null, order);
	}

	// Updates the society row, inserting it when no row matched
	@Override
	public int updateSocietyDetail(SocietyInfoImpl societyinfo) {
		// A null society writes nothing and returns 0.
		if (societyinfo == null) {
			return 0;
		}
		int result = 0;
		String wherestr = String.format("%s=?", "societyid");
		String[] whereArgs = { "" };
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues values = getContentValues(societyinfo);
				whereArgs[0] = Long.toString(societyinfo.getSocietyid());
				int ret = updateWithTransaction(db, "society",
						wherestr, whereArgs, values);
				// No row matched this societyid, so the society is inserted; a negative result
				// leaves result at 0.
				if (ret == 0) {
					ret = (int) insertWithTransaction(db,
							"society", null, values);
				}
				if (ret >= 0) {
					result += 1;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

	/**
	 * Writes only the five given columns on the matching row; for updateSociety("Chess", 3, 42, 0,
	 * "desc", 9), row 9 gets those values and keeps its other columns. The update count is
	 * discarded and nothing is inserted when the row is absent.
	 */
	public void updateSociety(String content, int typeid, int uid, int disabled,
			String desc, int societyid) {
		String wherestr = String.format("%s=?", "societyid");
		String[] whereArgs = { "" };
		ContentValues values = new ContentValues();
		values.put("typeid", typeid);
		values.put("societyname", content);
		values.put("master", uid);
		values.put("disabled", disabled);
		values.put("societydescription", desc);
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				whereArgs[0] = "" + societyid;
				updateWithTransaction(db, "society", wherestr,
						whereArgs, values);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	// Loads the society together with its type name and master's user name
	@Override
	public DbResult<SocietyInfoImpl> getSociety(int id) {
		DbResult<SocietyInfoImpl> result = new DbResult<SocietyInfoImpl>(0, 0);
		SQLiteDatabase db = getDb();
		// Left joins keep the society even without a matching type or master, in which case
		// typename and username are NULL.
		String table = "society S left join societytype T on S.typeid = T.typeid"
				+ " left join users U on S.master = U.uid";
		// The whole column list goes in as one projection entry.
		String columns = "S.*,typename,username";
		synchronized (db) {
			Cursor cursor = null;
			try {
				// The first argument true asks for distinct rows.
				cursor = db.query(true, table, new String[] { columns },
						String.format("%s = ?", "societyid"),
						new String[] { "" + id }, null, null, null, null);
				// The count is taken from the cursor before the rows are read.
				result.setCount(cursor.getCount());
				while (cursor.moveToNext()) {
					SocietyInfoImpl t = getInfoImpl(cursor);
					t.setType(cursor.getString("typename"));
					t.setMasterName(cursor.getString("username"));
					result.addItem(t);
				}
			} finally {
				// The cursor is closed in finally so it is released even if mapping a row throws.
				close(cursor);
			}
			return result;
		}
	}
}
