/*
 * Keeps learning types in the "learntype" table, keyed by typeid, with a parentid column linking
 * each type to its parent. getContentValues and getInfoImpl convert between LearnTypeInfoImpl and
 * the columns. The update methods run an update-then-insert inside a transaction while
 * synchronized on the shared database object. Reads return one type, all types, or the children of
 * one type, and getMaxTime reports the newest update time.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ILearnTypeProvider;
import com.cms.db.model.LearnTypeInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class LearnTypeProviderImpl   extends BaseProvider implements ILearnTypeProvider
{
	final private static String[] COLUMNS = new String[]{"isdel","leftvalue","parentid","rightvalue","typeid","typename","updatetime"};
	
	@Override
	protected <T> ContentValues getContentValues(T obj) 
	{
		ContentValues values = new ContentValues();
		LearnTypeInfoImpl info = (LearnTypeInfoImpl) obj;

		values.put("leftvalue", info.getLeftvalue());
		values.put("parentid", info.getParentid());
		values.put("rightvalue", info.getRightvalue());
		values.put("typeid", info.getTypeid());
		values.put("typename", info.getTypename());
		values.put("updatetime", info.getUpdatetime());
		values.put("isdel", info.getIsdel());
        
        return values;
	}
	
	@Override
	protected LearnTypeInfoImpl getInfoImpl(Cursor cursor) 
	{
		LearnTypeInfoImpl info = new LearnTypeInfoImpl();
		info.setIsdel(cursor.getInt("isdel"));
		info.setLeftvalue(cursor.getInt("leftvalue"));
		info.setParentid(cursor.getInt("parentid"));
		info.setRightvalue(cursor.getInt("rightvalue"));
		info.setTypeid(cursor.getInt("typeid"));
		info.setTypename(cursor.getString("typename"));
		info.setUpdatetime(cursor.getString("updatetime"));
		return info;
	}
	
	@Override
	public LearnTypeInfoImpl getLearnTypeById(int id) 
	{
		final String selection = "typeid=?";
		final String[] selectionArgs = new String[]{Integer.toString(id)};
		
		LearnTypeInfoImpl info = (LearnTypeInfoImpl) getSingleItem("learntype", COLUMNS, 
                selection, selectionArgs, null, null, null);
		return info;
	}

	@Override
	public List<LearnTypeInfoImpl> getAllLearnTypes() {
		// There is no selection, so every row is returned, including those whose isdel is set.
		DbResult<LearnTypeInfoImpl> dbResult = getDbResult("learntype", COLUMNS, null, null, null, null, null);
		return dbResult.getList();
	}
	@Override
	public int updateLearnType(LearnTypeInfoImpl type) {
		String where = String.format("%s=?", "typeid");
		String[] whereArgs = new String[]{Integer.toString(type.getTypeid())};
		
		SQLiteDatabase db = getDb();
		synchronized (db) 
		{
			db.beginTransaction();
			try
			{
				ContentValues values = getContentValues(type);
				// update the existing row, insert when none matched
				int flag = updateWithTransaction(db,"learntype",where,whereArgs,values);
				// No row matched this typeid, so the same values are inserted instead.
				if(flag == 0)
				{
					flag = (int)insertWithTransaction(db, "learntype", null, values);
				}
				// Marks the transaction for commit. endTransaction in the finally block then
				// commits it, or rolls it back if an exception skipped this line.
				db.setTransactionSuccessful();
				return flag;
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	@Override
	public int updateLearnTypes(Collection<LearnTypeInfoImpl> types) {
		// The collection is iterated without a null check. An empty one commits an empty
		// transaction and returns 0.
		final String where = "typeid=?";
		final String[] whereArgs = new String[1];
		SQLiteDatabase db = this.getDb();
		synchronized (db)
		{
			db.beginTransaction();
			int i = 0;
			try
			{
				for (LearnTypeInfoImpl group : types)
				{
					whereArgs[0] = Integer. toString(group.getTypeid());
					// The type object itself is handed to updateWithTransaction and
					// insertWithTransaction, rather than a ContentValues built here.
					long flag = updateWithTransaction(db, "learntype", where, whereArgs, group);
					if (flag == 0)
					{
						flag = insertWithTransaction(db, "learntype", null,group);
					}
					// Each type whose update or insert result is non-negative counts once toward
					// the returned total.
					if (flag >= 0)
					{
						i++;
					}
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
			return i;
		}
	}

	@Override
	public int deleteLearnType(int id) {
		String where = String.format("%s=?", "typeid");
		String [] whereArgs = new String[]{Integer.toString(id)};
		int flag  = this.delete("learntype", where, whereArgs);
		return flag;
	}

	@Override
	public int deleteLearnTypes(int... ids) {
		int i=0;
		String where = null;
		String[] whereArgs = null;
		// One id uses a bound argument. Several ids are written inline as an IN list, so {2,5}
		// gives "typeid  IN (2,5)".
		if (ids.length == 1)
		{
			where = String.format("%s=?", "typeid");
			whereArgs = new String[]{Integer.toString(ids[0])};
		}
		else if (ids.length > 1)
		{
			// several ids: build an "IN (...)" clause from the numeric ids
			StringBuilder sb = new StringBuilder(" IN (");
			for (i = 0; i < ids.length; i++)
			{
				sb.append(ids[i]);
				if (i < ids.length - 1)
				{
					sb.append(",");
				}
			}
			sb.append(")");
			
			where = String.format("%s %s", "typeid", sb.toString());
		}
		
		// Only an empty id list leaves where null. Returning here keeps delete from running
		// without a clause.
		if (where == null)
		{
			return 0;
		}
		
		i = delete("learntype", where, whereArgs);
		return i;
	}

	@Override
	public List<LearnTypeInfoImpl> getChildLearnTypes(LearnTypeInfoImpl type) {
		String where = String.format("%s=?", "parentid");
		// Children are the rows whose parentid equals this type's typeid.
		String[] whereArgs = new String[]{Long.toString(type.getTypeid())};
		
		DbResult<LearnTypeInfoImpl> dbResult = getDbResult("learntype", COLUMNS, where, whereArgs, null, null, null);
		return dbResult.getList();
	}

	@Override
	public String getMaxTime() {
		// Over an empty table, max() still yields one row holding NULL, so the method returns
		// null.
		String sql = "select max(updatetime) from learntype";
		final String[] maxTime = new String[1];
		super.rawQuery(sql, null, new Callback() 
		{
			
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext())
				{
					maxTime[0] = cursor.getString(0);
				}
			}
		});
		return maxTime[0];
	}
}
