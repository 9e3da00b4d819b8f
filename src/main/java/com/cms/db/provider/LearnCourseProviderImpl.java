/*
 * Stores course records in the "learncourse" table and reads them back, keyed by courseid.
 * getContentValues and getInfoImpl convert between LearnCourseInfoImpl and the columns in COLUMNS.
 * The update methods feed those values into an update-then-insert step inside a transaction, held
 * while synchronized on the shared database object. Lookups, deletes and the update-time query
 * work on single rows or id lists without a transaction of their own.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.ILearnCourseProvider;
import com.cms.db.model.LearnCourseInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class LearnCourseProviderImpl   extends BaseProvider implements ILearnCourseProvider
{
	/**
	 * Projection for getSingleItem. It must name every column getInfoImpl reads, since getInfoImpl
	 * reads them by name.
	 */
	final private static String[] COLUMNS = new String[]{"courseid","state","coursename","typeid","coursetype",
			"description","lectuer","stime","etime","place","number","userid","createtime","updatetime",
			"readcount","commentcount","praisecount","collectcount","signupusers","praiseusers","isdel"};
	
	@Override
	protected <T> ContentValues getContentValues(T obj) 
	{
		ContentValues values = new ContentValues();
		LearnCourseInfoImpl info = (LearnCourseInfoImpl) obj;

		values.put("courseid", info.getCourseid());
		values.put("state", info.getState());
		values.put("coursename", info.getCoursename());
		values.put("typeid", info.getTypeid());
		values.put("coursetype", info.getCoursetype());
		values.put("description", info.getDescription());
		values.put("lectuer", info.getLectuer());
		values.put("stime", info.getStime());
		values.put("etime", info.getEtime());
		values.put("place", info.getPlace());
		values.put("number", info.getNumber());
		values.put("userid", info.getUserid());
		values.put("createtime", info.getCreatetime());
		values.put("updatetime", info.getUpdatetime());
		values.put("readcount", info.getReadcount());
		values.put("commentcount", info.getCommentcount());
		values.put("praisecount", info.getPraisecount());
		values.put("collectcount", info.getCollectcount());
		values.put("signupusers", info.getSignupusers());
		values.put("praiseusers", info.getPraiseusers());
		values.put("isdel", info.getIsdel());
        
        return values;
	}
	
	@Override
	protected LearnCourseInfoImpl getInfoImpl(Cursor cursor) 
	{
		LearnCourseInfoImpl info = new LearnCourseInfoImpl();
		info.setCourseid(cursor.getInt("courseid"));
		info.setState(cursor.getInt("state"));
		info.setCoursename(cursor.getString("coursename"));
		info.setTypeid(cursor.getInt("typeid"));
		info.setCoursetype(cursor.getInt("coursetype"));
		info.setDescription(cursor.getString("description"));
		info.setLectuer(cursor.getString("lectuer"));
		info.setStime(cursor.getString("stime"));
		info.setEtime(cursor.getString("etime"));
		info.setPlace(cursor.getString("place"));
		info.setNumber(cursor.getInt("number"));
		info.setUserid(cursor.getInt("userid"));
		info.setCreatetime(cursor.getString("createtime"));
		info.setUpdatetime(cursor.getString("updatetime"));
		info.setReadcount(cursor.getInt("readcount"));
		info.setCommentcount(cursor.getInt("commentcount"));
		info.setPraisecount(cursor.getInt("praisecount"));
		info.setCollectcount(cursor.getInt("collectcount"));
		info.setSignupusers(cursor.getString("signupusers"));
		info.setPraiseusers(cursor.getString("praiseusers"));
		info.setIsdel(cursor.getInt("isdel"));
		
		return info;
	}
	
	/**
	 * Adds the author name and avatar to a record that getInfoImpl has already filled. The cursor
	 * must carry "username" and "avator" columns, which the plain table projection lacks.
	 */
	public LearnCourseInfoImpl getUserInfoImpl(LearnCourseInfoImpl info,Cursor cursor)
	{
		info.setUserName(cursor.getString("username"));
		info.setAvator(cursor.getString("avator"));
		return info;
	}
    
    @Override
    public int updateLearnCourseInfo(LearnCourseInfoImpl info) 
    {
        final String where = String.format("%s=?", "courseid");
		final String[] whereArgs = new String[]{Integer.toString(info.getCourseid())};
		SQLiteDatabase db = this.getDb();
		// Threads that also synchronize on this database object wait here, so their transactions
		// do not interleave with this one.
		synchronized (db) {
			db.beginTransaction();
			try
			{
				ContentValues values = getContentValues(info);
				// update the existing row, insert when none matched
				int rows = updateWithTransaction(db, "learncourse", where, whereArgs, values);
				// Zero means no row had this courseid, so the same values are inserted instead.
				// The return is then whatever insertWithTransaction gives, cast to int.
				if (rows == 0)
				{
					rows = (int) insertWithTransaction(db, "learncourse", null,values);
				}
				
				// Without this mark, endTransaction in the finally block rolls back both the
				// update and the insert.
				db.setTransactionSuccessful();
				return rows;
			}
			finally
			{
				db.endTransaction();
			}
		}
	}
    
    @Override
    public int updateLearnCourseInfos(Collection<LearnCourseInfoImpl> infos)
    {
    	int count = 0;
		// Null or empty input returns 0 without opening a transaction.
		if (infos == null || infos.size() == 0)
		{
			return count;
		}
		
		final String where = String.format("%s=?", "courseid");
		// One argument array is reused for every record; its single slot is overwritten before
		// each update.
		final String[] whereArgs = new String[1];
		SQLiteDatabase db = this.getDb();
		synchronized (db)
		{
			db.beginTransaction();
			try
			{
				for (LearnCourseInfoImpl info : infos)
				{
					ContentValues values = getContentValues(info);
					whereArgs[0] = Integer. toString(info.getCourseid());
					int rows = updateWithTransaction(db, "learncourse", 
									where, whereArgs, values);
					if (rows == 0)
					{
						rows = (int) insertWithTransaction(db, "learncourse", null,values);
					}
					// Counts each record whose update or insert result is non-negative. For three
					// records that are all upserted, count is 3.
					if (rows >= 0)
					{
						count++;
					}
				}
				
				// All records commit together. An exception from any of them skips this line, and
				// the whole batch rolls back.
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		
		return count;
    }

    @Override
    public LearnCourseInfoImpl getLearnCourseInfoById(int id) 
    {
        final String where = String.format("%s=?", "courseid");
        final String[] whereArgs = new String[]{Integer.toString(id)};
        return (LearnCourseInfoImpl) getSingleItem("learncourse", COLUMNS, 
                    where, whereArgs, null, null, null);
    }

    @Override
    public int deleteLearnCourseInfo(int id) 
    {
        final String where = String.format("%s=?", "courseid");
		final String[] whereArgs = new String[]{Integer.toString(id)};
		
		return delete("learncourse", where, whereArgs);
    }

    @Override
    public int deleteLearnCourseInfos(int... ids) 
    {
    	String where = null;
		String[] whereArgs = null;
		// An empty varargs call deletes nothing and returns 0.
		if (ids.length == 0)
		{
			return 0;
		}
		if (ids.length == 1)
		{
			where = String.format("%s=?", "courseid");
			whereArgs = new String[]{Integer.toString(ids[0])};
		}
		else if (ids.length > 1)
		{
			// several ids: build an "IN (...)" clause from the numeric ids
			StringBuilder sb = new StringBuilder(" IN (");
			// For ids {3,7,9} this builds " IN (3,7,9)", giving the clause "courseid  IN (3,7,9)".
			// whereArgs stays null because the ids are written inline.
			for (int i = 0; i < ids.length; i++)
			{
				sb.append(ids[i]);
				if (i < ids.length - 1)
				{
					sb.append(",");
				}
			}
			sb.append(")");
			
			where = String.format("%s %s", "courseid", sb.toString());
		}
		
		return delete("learncourse", where, whereArgs);
    }
	@Override
	public String getCourseUpdateTime(int id) 
	{
		// The id is concatenated into the SQL text, so no selection arguments are passed.
		String sql = "select updatetime from learncourse where courseid = "+id;
		final String [] maxTime = new String[1];
		super.rawQuery(sql ,null ,new Callback() 
		{	
			@Override
			public void callback(Cursor cursor) 
			{
				// Only the first row is read; with no matching course the method returns null.
				if(cursor.moveToNext())
				{
					maxTime[0] = cursor.getString(0);
				}
			}
		});
		return maxTime[0];
	}
}
