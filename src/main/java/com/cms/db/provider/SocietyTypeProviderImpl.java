/*
 * Keeps society types in the societytype table: it converts between rows and SocietyTypeInfoImpl,
 * applies bulk updates-or-inserts keyed by typeid, lists types and deletes them.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISocietyTypeProvider;
import com.cms.db.model.SocietyTypeInfoImpl;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SocietyTypeProviderImpl extends BaseProvider implements ISocietyTypeProvider {
	private final static String[] COLUMNS = new String[] { "isdel", "typeid", "typename", "updatetime" };

	@Override
	protected SocietyTypeInfoImpl getInfoImpl(Cursor cursor) {
		SocietyTypeInfoImpl info = new SocietyTypeInfoImpl();
		info.setIsdel(cursor.getInt("isdel"));
		info.setTypeid(cursor.getInt("typeid"));
		info.setTypename(cursor.getString("typename"));
		info.setUpdatetime(cursor.getString("updatetime"));
		return info;
	}

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		SocietyTypeInfoImpl tt = (SocietyTypeInfoImpl) t;
		values.put("isdel", tt.getIsdel());
		values.put("typeid", tt.getTypeid());
		values.put("updatetime", tt.getUpdatetime());
		values.put("typename", tt.getTypename());
		return values;
	}

	@Override
	public int updateSocietyType(List<SocietyTypeInfoImpl> users) {
		int count = 0;
		if (users != null && users.size() != 0) {
			final String whereClause = String.format("%s=?", "typeid");
			final String[] whereArgs = new String[1];
			SQLiteDatabase db = getDb();
			synchronized (db) {
				db.beginTransaction();
				try {
					int result;
					for (SocietyTypeInfoImpl entry : users) {
						ContentValues values = getContentValues(entry);
						whereArgs[0] = Long.toString(entry.getTypeid());

						result = updateWithTransaction(db, "societytype", whereClause, whereArgs, values);
						if (result == 0)
							result = (int) insertWithTransaction(db, "societytype", null, values);
						if (result >= 0) {
							++count;
						}

					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}

		return count;
	}

	@Override
	public DbResult<SocietyTypeInfoImpl> getAllSocietyType() {
		final String orderBy = String.format("%s ASC", "typeid");
		final String selection = String.format(" %s != 1", "isdel");
		return getDbResult("societytype", COLUMNS, selection, null, null, null, orderBy);
	}

	@Override
	public int deleteSocietyType(int societyType) {
		final String whereClause = String.format("%s=?", "typeid");
		String[] whereArgs = new String[] { Integer.toString(societyType) };
		return delete("societytype", whereClause, whereArgs);
	}

	@Override
	public DbResult<SocietyTypeInfoImpl> getMaxTime() {
		final String order = String.format("%s DESC", "updatetime");
		return getDbResult("societytype", COLUMNS, null, null, null, null, order);
	}
}
