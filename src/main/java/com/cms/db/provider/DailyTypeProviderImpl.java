/*
 * Stores and reads daily-type rows in the "dailytype" table through the shared BaseProvider query,
 * update, insert and delete helpers. getContentValues and getInfoImpl map between a DailyTypeImpl
 * and the table's columns. updateDailies uses getContentValues to upsert each item inside one
 * transaction.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IDailyTypeProvider;
import com.cms.db.model.DailyTypeImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DailyTypeProviderImpl extends BaseProvider implements IDailyTypeProvider{
	private static final String COLUMNS[]={
		"dailytypeid",
		"dailytypename",
		"disabled",
		"ispublic",
		"isneeded"
	};

	/**
	 * Only rows whose disabled column equals 0 are returned, highest id first because the order is
	 * dailytypeid descending.
	 */
	@Override
	public DbResult<DailyTypeImpl> getAllDaily() {
		String selection=String.format("%s=?","disabled");
		String selectionArgs[]={Long.toString(0)};
		String orderBy=String.format(" %s DESC","dailytypeid");
		return getDbResult("dailytype",COLUMNS, selection, selectionArgs, null,null, orderBy);
	}

	@Override
	public int updateDailies(Collection<DailyTypeImpl> dailies) {
		int result=0;
		if(dailies!=null&&dailies.size()!=0)
		{
			String whereClause="dailytypeid=?";
			String[] whereArgs=new String[1];
			SQLiteDatabase db=getDb();
			// The database object's monitor is held while the transaction runs, so other code
			// locking the same object cannot start its own transaction in between.
			synchronized (db) {
				db.beginTransaction();
				try{
					for(DailyTypeImpl type:dailies){
						ContentValues values=getContentValues(type);
						whereArgs[0]=Long.toString(type.getDailytypeid());
						int id=updateWithTransaction(db, "dailytype", whereClause, whereArgs, values);
						// A zero return is taken as no row having this id, so the same values are
						// inserted instead; a negative result is not counted in the returned
						// total.
						if(id==0){
							id=(int) insertWithTransaction(db, "dailytype", null, values);
						}
						if(id>=0){
							result++;
						}
					}
					// This is reached only after every item is written; if any call throws,
					// endTransaction runs without it and the whole batch is rolled back.
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
				}
			}
		}
		return result;
	}

	@Override
	public int deleteDailies(long... dailytypeids) {
		// With no ids both stay null and are passed to delete as such. With ids 3 and 7 the clause
		// becomes "dailytypeid  IN (3,7)", with the values written inline and whereArgs left null.
		String whereClause = null;
		String[] whereArgs = null;
		if (dailytypeids.length == 1) {
			whereClause = String.format("%s=?", "dailytypeid");
			whereArgs = new String[] { Long.toString(dailytypeids[0]) };
		} else if (dailytypeids.length > 1) {
			StringBuilder sbClause = new StringBuilder(" IN (");
			for (int i = 0; i < dailytypeids.length; i++) {
				sbClause.append(dailytypeids[i]);
				if (i < dailytypeids.length - 1) {
					sbClause.append(",");
				}
			}
			sbClause.append(")");
			whereClause = String.format("%s %s", "dailytypeid",
					sbClause.toString());
		}
		return delete("dailytype", whereClause, whereArgs);
	}

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values=new ContentValues();
		DailyTypeImpl type=(DailyTypeImpl)t;
		values.put("dailytypeid", type.getDailytypeid());
		values.put("dailytypename", type.getDailytypename());
		values.put("disabled", type.getDisabled());
		values.put("ispublic", type.getIspublic());
		values.put("isneeded", type.getIsneeded());
		return values;
	}

	@Override
	protected DailyTypeImpl getInfoImpl(Cursor cursor) {
		DailyTypeImpl type=new DailyTypeImpl();
    	type.setDailytypeid(cursor.getInt("dailytypeid"));
    	type.setDailytypename(cursor.getString("dailytypename"));
    	type.setDisabled(cursor.getInt("disabled"));
    	type.setIsneeded(cursor.getInt("isneeded"));
    	type.setIspublic(cursor.getInt("ispublic"));
    	return type;
	}

	@Override
	public String getMaxTime() {
		return null;
	}

}
