/*
 * Gives table providers shared read and write helpers over the one SQLCipher database that
 * DBHelper holds. Subclasses supply two hooks: getInfoImpl turns the current cursor row into an
 * item, and getContentValues turns an item into column values. The generic query, insert, update
 * and replace helpers call these hooks. The plain helpers fetch the database on each call and lock
 * on that database object while they work; where they check isOpen, a closed database is logged
 * and yields null, 0 or an empty result. The WithTransaction helpers take a database on which the
 * caller has already begun a transaction, throw RuntimeException if none is active, and take no
 * lock.
 */
package com.cms.db;

import android.content.ContentValues;
import android.util.Log;

import com.nostra13.universalimageloader.utils.L;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public abstract class BaseProvider {
	/**
	 * Selects the constant string literal 'x' rather than real columns, because the existence
	 * checks only need the row count.
	 */
	protected final static String[] COLUMN_X = {"'x'"};

	/**
	 * Looks the database up through DBHelper on every call instead of caching it, so after
	 * DBHelper closes or resets, the next helper call reaches the newly opened database.
	 */
	protected SQLiteDatabase getDb(){
		return DBHelper.getInstance().getDataBase();
	}

	/**
	 * Maps the row the cursor currently sits on; callers position it with moveToNext beforehand
	 * and close it afterwards, so an implementation that moves or closes it would break their
	 * loops.
	 */
	protected abstract <T>T getInfoImpl(Cursor cursor);
	/**
	 * Builds the column values written by the insert, update and replace overloads that take an
	 * item instead of ContentValues.
	 */
	protected abstract <T>ContentValues getContentValues(T info);

	protected boolean existsItem(String tableName, String whereClause,
			String[] whereArgs) {
		SQLiteDatabase db=getDb();
		// Locking on the shared database object serializes this query with every other plain
		// helper call, across all providers.
		synchronized (db) {
			Cursor cursor = null;
			try {
				cursor = db.query(tableName, COLUMN_X,
						whereClause, whereArgs, null, null,
						null);
				// Any exception, such as an unknown table, is printed and ends in false, the same
				// answer as no matching row.
				return cursor.getCount() > 0;
			} catch (Exception ex) {
				ex.printStackTrace();
			}finally {
				close(cursor);
			}
			return false;
		}
	}

	/**
	 * Returns the first row of the query mapped by getInfoImpl, or null when nothing matches, the
	 * database is closed or the query throws; orderBy decides which row counts as first.
	 */
	protected <T>T getSingleItem(String tableName,String[] columns,
								   String selection, String[] selectionArgs,
								   String groupBy, String having,
								   String orderBy) {
		T result = null;
		SQLiteDatabase db=getDb();
        if (!db.isOpen())
        {
            Log.i(BaseProvider.class.getSimpleName(), "DB not open");
        }else {
	        synchronized (db) {
				Cursor cursor = null;
				try {
					cursor = db.query(tableName, columns,
							selection, selectionArgs, groupBy, having, orderBy);
					// Only one row is read even when several match.
					if (cursor.moveToNext()) {
						result = this.<T>getInfoImpl(cursor);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					close(cursor);
				}
	        }
        }
        return result;
	}
	/**
	 * Page 0 and size 0 leave the limit null, so every matching distinct row comes back in one
	 * result.
	 */
	protected <T>DbResult<T> getDbResult(String tableName,String[] columns,
				 String selection, String[] selectionArgs,
				 String groupBy, String having,
				 String orderBy) {
		return getDbResult(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, 0, 0);
	}

	protected <T>DbResult<T> getDbResult(String tableName,String[] columns,
				 String selection, String[] selectionArgs,
				 String groupBy, String having,
				 String orderBy, int page, int size) {
		DbResult<T> result = new DbResult<T>(page, size);
		SQLiteDatabase db=getDb();
        if (!db.isOpen())
        {
            Log.i(BaseProvider.class.getSimpleName(), "DB not open");
        }else {
        	String limit = null;
        	// Page is 1-based: page 3 with size 20 gives the limit "40,20", which SQLite reads as
        	// skip 40 rows and return 20, so rows 41 to 60.
        	if (page > 0 || size > 0) {
				limit = String.format("%s,%s", (page - 1) * size, size);
			}
	        synchronized (db) {
				Cursor cursor = null;
				try {
					L.d("cms","table ="+tableName+ "  columns ="+ columns +"  selection ="+selection+"  selectionArgs = "+selectionArgs);
					// The leading true makes the query DISTINCT, so identical result rows collapse
					// into one.
					cursor = db.query(true,tableName, columns,
							selection, selectionArgs, groupBy, having, orderBy,limit);
					// The count is the number of rows this limited query returned (at most size
					// when paging), not the total number of matches in the table.
					result.setCount(cursor.getCount());
					while (cursor.moveToNext()) {
						T object = this.<T>getInfoImpl(cursor);
						result.addItem(object);
					}
				} catch (Exception e) {
					// After an exception the result keeps the rows added before it, so a caller
					// may receive a partial page instead of an error.
					e.printStackTrace();
				} finally {
					close(cursor);
				}
	        }
        }
        return result;
	}

	/**
	 * When the database is closed this only logs; unlike the query helpers it lets SQL exceptions
	 * reach the caller.
	 */
	protected void execSQL(String sql,Object... bindArgs){
		SQLiteDatabase db=getDb();
		if(!db.isOpen()){
			Log.i(BaseProvider.class.getSimpleName(), "DB not open");
		}else{
			synchronized (db) {
				db.execSQL(sql, bindArgs);
			}
		}
	}
	/**
	 * Returns the number of rows deleted, or 0 when the database is closed; SQL exceptions are not
	 * caught.
	 */
	protected int delete(String tableName, String whereClause,
			String[] whereArgs) {
		int i=0;
		SQLiteDatabase db=getDb();
        if (!db.isOpen())
        {
            Log.i(BaseProvider.class.getSimpleName(), "DB not open");
        }else {
	        synchronized (db) {
	           i= db.delete(tableName, whereClause, whereArgs);
	        }
        }
        return i;
	}

	/**
	 * The cursor is closed as soon as callback returns, so it must be read inside the callback and
	 * not kept.
	 */
	public interface Callback{
	    void callback(Cursor c);
	}

	/**
	 * A null callback throws before the database is touched; exceptions from the query or from the
	 * callback are caught and printed, so the caller sees no error.
	 */
	protected void rawQuery(String sql, String[] selectionArgs, Callback callback){
		if (callback==null){
			throw new RuntimeException("callback can not be null.");
		}
		SQLiteDatabase db=getDb();
		if (!db.isOpen()) {
			Log.i(BaseProvider.class.getSimpleName(), "DB not open");
		} else {
			synchronized (db) {
				Cursor cursor = null;
				try {
					cursor = db.rawQuery(sql, selectionArgs);
					callback.callback(cursor);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					close(cursor);
				}
			}
		}
	}

    /**
     * Accepts null and already closed cursors, so each finally block can call it even when the
     * query threw before the cursor was assigned.
     */
    protected void close(Cursor cursor){
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
    }

	/**
	 * Returns the row id from SQLiteDatabase.insert, which reports -1 on failure; a closed
	 * database gives 0 instead.
	 */
	protected long insert(String table, String nullColumnHack,
			ContentValues values) {
		long i=0l;
		SQLiteDatabase db=getDb();
        if (!db.isOpen())
        {
            Log.i(BaseProvider.class.getSimpleName(), "DB not open");
        }else {
	        synchronized (db) {
	           i= db.insert(table, nullColumnHack, values);
	        }
        }
        return i;
	}

	protected <T> long insert(String table, String nullColumnHack, T info) {
		// Converts info and delegates to the ContentValues overload, which does the open check and
		// locking.
		return insert(table, nullColumnHack, getContentValues(info));
	}
	protected <T>int update(String tableName, String whereClause,
						String[] whereArgs, T info) {
		return update(tableName, whereClause,
						whereArgs, getContentValues(info));
	}
	/**
	 * Returns the number of rows changed, or 0 when the database is closed.
	 */
	protected int update(String tableName, String whereClause,
			String[] whereArgs, ContentValues values) {
		int i=0;
		SQLiteDatabase db=getDb();
        if (!db.isOpen())
        {
            Log.i(BaseProvider.class.getSimpleName(), "DB not open");
        }else {
	        synchronized (db) {
	           i= db.update(tableName, values, whereClause, whereArgs);
	        }
        }
        return i;
	}
	protected <T> long replace(String table, String nullColmunHack, T info){
		// Converts info and delegates; replace follows SQLite INSERT OR REPLACE, so a row clashing
		// on a unique key is removed and the new one inserted.
		return replace(table, nullColmunHack, getContentValues(info));
	}
	/**
	 * Returns the row id of the inserted or replacing row, -1 on failure, or 0 when the database
	 * is closed.
	 */
	protected long replace(String table, String nullColumnHack,
			ContentValues initialValues) {
		long i=0l;
		SQLiteDatabase db=getDb();
        if (!db.isOpen())
        {
            Log.i(BaseProvider.class.getSimpleName(), "DB not open");
        }else {
	        synchronized (db) {
	           i= db.replace(table, nullColumnHack, initialValues);
	        }
        }
        return i;
	}
	
	/**
	 * The caller owns the transaction, including commit and rollback; this takes no lock, skips
	 * the open check and lets SQL exceptions propagate to the caller's error handling.
	 */
	protected int deleteWithTransaction(SQLiteDatabase dataBase,String tableName, String whereClause, String[] whereArgs) {
		if(!dataBase.inTransaction()){
			throw new RuntimeException("Database require a transaction.");
		}
		return dataBase.delete(tableName, whereClause, whereArgs);
	}
	/**
	 * use transaction
	 */
	protected void execSQLWithTransaction(SQLiteDatabase dataBase,String sql, Object[] bindArgs) {
		// Exceptions propagate, so the caller's transaction handling decides what happens after a
		// failing statement.
		if(!dataBase.inTransaction()){
			throw new RuntimeException("Database require a transaction.");
		}
		dataBase.execSQL(sql, bindArgs);
	}
	/**
	 * use transaction
	 */
	protected void rawQueryWithTransaction(SQLiteDatabase dataBase,String sql, String[] selectionArgs,Callback callback){
		// The transaction check comes before the null-callback check; unlike the WithTransaction
		// writers, errors from the query or callback are printed here and do not reach the caller.
		if(!dataBase.inTransaction()){
			throw new RuntimeException("Database require a transaction.");
		}
		if (callback==null){
			throw new RuntimeException("callback can not be null.");
		}
		Cursor cursor = null;
		try {
			cursor = dataBase.rawQuery(sql, selectionArgs);
			callback.callback(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
	}
    /**
     * use transaction
     */
	protected boolean existsItemWithTransaction(SQLiteDatabase dataBase,String tableName, String whereClause,
			String[] whereArgs) {
		// Same count check as existsItem, but on the caller's transaction and without locking;
		// errors yield false.
		if(!dataBase.inTransaction()){
			throw new RuntimeException("Database require a transaction.");
		}
		Cursor cursor = null;
		try {
			cursor = dataBase.query(tableName, COLUMN_X,
					whereClause, whereArgs, null, null,
					null);
			return cursor.getCount() > 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			close(cursor);
		}
		return false;
	}
    /**
     * use transaction
     */
	protected <T>T getSingleItemWithTransaction(SQLiteDatabase dataBase,String tableName, String[] columns,
									  String selection, String[] selectionArgs,
									  String groupBy, String having,
									  String orderBy) {
		// Like getSingleItem, but with no lock and no isOpen check; it returns the first matching
		// row or null.
		if(!dataBase.inTransaction()){
			throw new RuntimeException("Database require a transaction.");
		}
		T result = null;
		Cursor cursor = null;
		try {
			cursor = dataBase.query(tableName, columns,
					selection, selectionArgs, groupBy, having, orderBy);
			if (cursor.moveToNext()) {
				result = this.<T>getInfoImpl(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
        return result;
	}
	protected <T>DbResult<T> getDbResultWithTransaction(SQLiteDatabase dataBase,String tableName,
														String[] columns,
									 String selection, String[] selectionArgs,
									 String groupBy, String having,
									 String orderBy) {
		return getDbResultWithTransaction(dataBase, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, 0, 0);
	}
    /**
     * use transaction
     */
	protected <T>DbResult<T> getDbResultWithTransaction(SQLiteDatabase dataBase,String tableName,
														String[] columns,
									 String selection, String[] selectionArgs,
									 String groupBy, String having,
									 String orderBy, int page, int size) {
			// Same paging rule as getDbResult: page 2 with size 10 gives "10,10", rows 11 to 20,
			// and the count is the rows on that page.
			if(!dataBase.inTransaction()){
				throw new RuntimeException("Database require a transaction.");
			}
			String limit = null;
			DbResult<T> result = new DbResult<T>(page, size);
			if (page > 0 || size > 0) {
				limit = String.format("%s,%s", (page - 1) * size, size);
			}
			Cursor cursor = null;
			try {
				cursor = dataBase.query(true,tableName, columns,
						selection, selectionArgs, groupBy, having, orderBy,limit);
				result.setCount(cursor.getCount());
				while (cursor.moveToNext()) {
					T object = this.<T>getInfoImpl(cursor);
					result.addItem(object);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(cursor);
			}
        return result;
	}
    /**
     * use transaction
     */
	protected <T> long insertWithTransaction(SQLiteDatabase dataBase,String table, String nullColumnHack, T info) {
		return insertWithTransaction(dataBase, table, nullColumnHack, getContentValues(info));
	}

	protected long insertWithTransaction(SQLiteDatabase dataBase,String table, String nullColumnHack,
											 ContentValues values) {
		if(!dataBase.inTransaction()){
			throw new RuntimeException("Database require a transaction.");
		}
		 // Returns the new row id, or -1 when SQLiteDatabase.insert reports a failure.
		 return dataBase.insert(table, nullColumnHack, values);
	}
    /**
     * use transaction
     */
	protected <T>int updateWithTransaction(SQLiteDatabase dataBase,String tableName, String whereClause,
									  String[] whereArgs, T info) {
		return updateWithTransaction(dataBase, tableName, whereClause, whereArgs, getContentValues(info));
	}

	protected int updateWithTransaction(SQLiteDatabase dataBase,String tableName, String whereClause,
			String[] whereArgs, ContentValues values) {
		if(!dataBase.inTransaction()){
			throw new RuntimeException("Database require a transaction.");
		}
		 // Returns the number of rows updated; exceptions reach the caller.
		 return dataBase.update(tableName, values, whereClause, whereArgs);
	}
    /**
     * use transaction
     */
	protected <T> long replaceWithTransaction(SQLiteDatabase dataBase,String table, String nullColmunHack, T info){
		return replaceWithTransaction(dataBase, table, nullColmunHack, getContentValues(info));
	}

	protected long replaceWithTransaction(SQLiteDatabase dataBase,String table, String nullColumnHack,
										  ContentValues initialValues) {
		if(!dataBase.inTransaction()){
			throw new RuntimeException("Database require a transaction.");
		}
		 // Returns the inserted or replacing row id, or -1 on failure.
		 return dataBase.replace(table, nullColumnHack, initialValues);
	}
}
