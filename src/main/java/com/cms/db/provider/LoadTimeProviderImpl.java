/*
 * Keeps a min and a max time string for each numeric type in the "loadtimes" table, keyed by type.
 * getLoadTimeImpl reads a row by type, updateLoadTime overwrites or creates it inside a
 * transaction, and delete removes it.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.model.LoadTimeImpl;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class LoadTimeProviderImpl extends BaseProvider implements ILoadTimeProvider {
	final private static String[] COLUMNS = new String[]{"type","mintime","maxtime"};
	@Override
	protected <T> ContentValues getContentValues(T obj) {
		ContentValues values = new ContentValues();
        LoadTimeImpl info = (LoadTimeImpl) obj;

        values.put("type", info.getType());
        values.put("mintime", info.getMintime());
        values.put("maxtime", info.getMaxtime());
        
        return values;
	}

	@Override
	protected LoadTimeImpl getInfoImpl(Cursor cursor) {
		LoadTimeImpl info = new LoadTimeImpl();
		info.setType(cursor.getInt("type"));
		info.setMintime(cursor.getString("mintime"));
		info.setMaxtime(cursor.getString("maxtime"));
		
        return info;
		
	}

	@Override
	public LoadTimeImpl getLoadTimeImpl(int type) {
		String where = "type=?";
		String[] whereArgs = new String[]{Integer.toString(type)};
		
		return (LoadTimeImpl) getSingleItem("loadtimes", 
        		COLUMNS, where, whereArgs, null, null, null);
	}

	@Override
	public long updateLoadTime(LoadTimeImpl loadTimeImpl) {
		final String where = "type=?";
		final String[] whereArgs = new String[1];
		SQLiteDatabase db = this.getDb();
		synchronized (db)
		{
			db.beginTransaction();
			try
			{
				// The record's own type selects the row to update.
				whereArgs[0] = Integer. toString(loadTimeImpl.getType());
				// update the existing row, insert when none matched
				long id = updateWithTransaction(db, "loadtimes" , 
						where, whereArgs, loadTimeImpl);
				// Zero rows updated means this type has no row yet, so the record is inserted. The
				// returned value is then the insert result instead of a row count.
				if (id == 0)
				{
					id = insertWithTransaction(db, "loadtimes" , null,loadTimeImpl);
				}
				
				db.setTransactionSuccessful();
				return id;
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	@Override
	public void delete(int type) {
		String where = "type=?";
		String[] whereArgs = new String[]{""+type};
		delete("loadtimes", where, whereArgs);
	}

}
