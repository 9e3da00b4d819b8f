/*
 * Keeps one process-wide connection to the SQLCipher database, plus a registry of provider classes
 * keyed by class name. getInstance loads the native libraries once with the application context
 * and then builds the instance. Its constructor opens the writable database through an anonymous
 * SQLiteDataHelper that runs table creation or upgrade SQL taken from ProviderFactory. The new
 * instance is then passed to ProviderFactory.createAllProviders. close and resetDb drop the
 * instance, so the next getInstance opens the database again.
 */
package com.cms.db;

import android.content.Context;

import com.cms.base.BaseApplication;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DBHelper {

	private static final String DB_PWD = "";// database pwd 

	private static final String LOGTAG = DBHelper.class.getSimpleName();// Log tag

	private static DBHelper instance = null;

	private SQLiteDatabase db;

	private static boolean isInitialized = false;

	private static Context context = null;
	public static int DB_VERSION = 80;
	/**
	 * Deletes every file in the directory holding the database file, not only the database;
	 * File.delete cannot remove a non-empty subdirectory, so such folders stay.
	 */
	public static void deleteDataFile(Context context) {
		File file = context.getDatabasePath(SQLiteDataHelper.getDbName());
		final File parentFile = file.getParentFile();
		if (parentFile.exists()) {
			File[] list = parentFile.listFiles();
			for (File tmp : list) {
				tmp.delete();
			}
		}
	}

	/**
	 * Runs once until resetDb clears the flag; SQLCipher's native libraries must be loaded before
	 * any database is opened.
	 */
	private static synchronized void initDatabase(Context context) {
		if (!isInitialized) {
			isInitialized = true;
			DBHelper.context = context;
			SQLiteDatabase.loadLibs(context);
		}
	}

	/**
	 * synObj and hashtable are declared further down, but as instance field initializers they are
	 * already set when this body runs.
	 */
	private DBHelper() {
        SQLiteOpenHelper helper = new SQLiteDataHelper(context) {
			
			// Runs on the first open of a new database file and executes the creation statements
			// ProviderFactory returns.
			@Override
			public void onCreate(SQLiteDatabase db) {
				List<String> sqlList = DBHelper.this.getCreateTableSqlArray();
				execSqls(db,sqlList);
			}
			
			// ProviderFactory picks the statements from the old and new version numbers.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				List<String> sqlList = DBHelper.this.getUpgradeTableSqlArray(oldVersion,newVersion);
				execSqls(db,sqlList);
			}
		};
		if (db == null) {
			synchronized (synObj) {
				db = helper.getWritableDatabase(DB_PWD);
			}	
		}
	}

	/**
	 * Synchronized on the class, so concurrent first calls build a single instance and hand it to
	 * ProviderFactory once.
	 */
	public static synchronized DBHelper getInstance() {
		if (!isInitialized) {
			initDatabase(BaseApplication.getContext());
		}
		if (instance != null) {
			return instance;
		} else {
			newInstance();
			return instance;
		}
	}

	public void init(){};
	/**
	 * new instance
	 */
	private static synchronized void newInstance() {
		if (instance == null) {
			instance = new DBHelper();
			ProviderFactory.createAllProviders(instance);
		}
	}
	/**
	 * set instance
	 */
	public static void setInstance(DBHelper instance) {
		DBHelper.instance = instance;
	}
	/**
	 * get DataBase
	 */
	public SQLiteDatabase getDataBase() {
		return db;
	}
	/**
	 * reset database
	 */
	public void resetDb(){
		close();
		isInitialized = false;
		instance = null;
		db = null;
	}
	/**
	 * close db
	 */
	public void close() {
		if (db != null) {
			synchronized (db) {
				if (db == null) {
					return;
				}
				if (db.isOpen()) {
					db.close();
					db = null;
				}
			}
			instance = null;
			hashtable.clear();
		}
	}
	
	private Object synObj = new Object();

	private final Hashtable<String, Class<? extends BaseProvider>> hashtable = new Hashtable<String, Class<? extends BaseProvider>>();
	
	private List<String> getCreateTableSqlArray(){
		return ProviderFactory.getCreateTableSqlArray();
	}
	
	protected List<String> getUpgradeTableSqlArray(int oldVersion, int newVersion) {
		return ProviderFactory.getUpgradeTableSqlArray(oldVersion, newVersion);
	}

	/**
	 * Hashtable rejects null keys and values with NullPointerException.
	 */
	public void addProvider(String key, Class<? extends BaseProvider> provider) {
		hashtable.put(key, provider);
	}

	/**
	 * Keys by fully qualified class name, the same key getProvider(Class) looks up.
	 */
	public void addProvider(Class<?> key, Class<? extends BaseProvider> provider) {
		hashtable.put(key.getName(), provider);
	}
	
	public void removeProvider(String key) {
		hashtable.remove(key);
	}
	
	public void removeProvider(Class<?> key) {
		hashtable.remove(key.getName());
	}

	/**
	 * Builds a new provider on every call through the registered class's no-argument constructor;
	 * an unknown key or a failed construction ends in UnsupportedOperationException, and because
	 * the cast is unchecked, a wrong registration fails only where the caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	public <T>T getProvider(Class<T> clazz) {
		if (hashtable.containsKey(clazz.getName())) {
			try {
				return (T)hashtable.get(clazz.getName()).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		throw new UnsupportedOperationException();
	}
	
	@SuppressWarnings("unchecked")
	public <T>T getProvider(String className){
		if (hashtable.containsKey(className)) {
			try {
				return (T)hashtable.get(className).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		throw new UnsupportedOperationException();
	}
}
