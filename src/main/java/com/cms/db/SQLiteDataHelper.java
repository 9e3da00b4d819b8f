/*
 * Base SQLCipher open helper whose database file name is built from saved preferences, so each
 * login user, server and root id opens its own file; subclasses run schema scripts through
 * execSqls.
 */
package com.cms.db;

import android.content.Context;

import com.cms.base.BaseApplication;
import com.cms.common.LogUtil;
import com.cms.common.SharedPreferencesUtils;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class SQLiteDataHelper extends SQLiteOpenHelper {
	private static final String LOGTAG = LogUtil.makeLogTag(SQLiteDataHelper.class);

	// 数据库名称
	private static final String DB_NAME = "db_mos_%s_%s_%s.db";

	// 数据库版本
	public static final int DB_VERSION = 80;

	/**
	 * Dots are stripped from HOST and both ports appended, e.g. host a.b.c, ports 5222 and 80,
	 * user 7, rootid 3 give db_mos_7_abc522280_3.db.
	 */
	public static String getDbName() {
		SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils
				.getInstance(BaseApplication.getContext());
		int rootid = sharedPrefsUtils.getParam("rootid", -1);

		String strHostAddress = sharedPrefsUtils.getParam("HOST", "server.example");
		String strHostMobilePort = sharedPrefsUtils.getParam("MOBILE_PORT", "5222");
		String strHostHttpPort = sharedPrefsUtils.getParam("HTTP_PORT", "80");

		int userId = sharedPrefsUtils.getParam("LOGIN_USER_ID", 0);
		String host = String.format("%s%s%s", strHostAddress == null ? "" : strHostAddress.replaceAll("\\.", ""), strHostMobilePort, strHostHttpPort);
		return String.format(DB_NAME, userId, host, rootid);
	}

	public SQLiteDataHelper(Context context) {
		// The name is computed once here, so a later change to the preferences does not move this
		// helper to another file.
		super(context, getDbName(), null, DB_VERSION);
	}
	
	/**
	 * 逐条执行Sqlite语句，跳过空语句。
	 * 
	 * @param sqlList
	 */
	protected synchronized void execSqls(SQLiteDatabase db, List<String> sqlList) {
		for (String sql : sqlList) {
			// Null, empty and blank entries are skipped; an exception from execSQL ends the loop
			// with earlier statements already run, unless the caller holds a transaction.
			if (sql == null || sql.isEmpty() || sql.trim().isEmpty()) {
				continue;
			}
			db.execSQL(sql);
		}
	}
	
}
