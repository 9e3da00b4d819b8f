/*
 * Stores and reads announcement rows in the Announcements table. getContentValues and getInfoImpl
 * convert between AnnouncementInfoImpl objects and rows for the inherited query and write helpers.
 * Paged reads sort by updatetime, newest first, and take a caller-supplied updatetime as the
 * boundary. Each returned item then gets its creator's user name and a notification count, looked
 * up through the user and notification providers from DBHelper. Batch writes lock the shared
 * database object and run in one transaction, so an exception before setTransactionSuccessful ends
 * the transaction without committing.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IAnnouncementProvider;
import com.cms.db.INotificationProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.AnnouncementInfoImpl;
import com.cms.db.model.UserInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class AnnouncementProviderImpl extends BaseProvider implements IAnnouncementProvider {

	/**
	 * Projection passed to the table queries here; getInfoImpl reads by column name, so the order
	 * does not matter but every column it reads must be listed.
	 */
	private static final String[] COLUMNS = new String[] { "announcementid", "content", "isalluser", "title", "typeid",
			"userid", "viewuserid", "createtime", "createuserid", "updatetime", "isread" };

	/**
	 * Casts the argument to AnnouncementInfoImpl, so any other type throws ClassCastException;
	 * announcementid is written too, so an update rewrites the key with its own value.
	 */
	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		AnnouncementInfoImpl info = (AnnouncementInfoImpl) t;

		values.put("announcementid", info.getAnnouncementId());
		values.put("content", info.getContent());
		values.put("isalluser", info.getIsAllUser());
		values.put("title", info.getTitle());
		values.put("typeid", info.getTypeId());
		values.put("userid", info.getUserId());
		values.put("viewuserid", info.getViewUserId());
		values.put("createuserid", info.getCreateUserId());
		values.put("createtime", info.getCreatetime());
		values.put("updatetime", info.getUpdatetime());
		values.put("isread", info.getIsRead());
		return values;
	}

	/**
	 * Builds one announcement from the cursor's current row by column name, which requires the
	 * cursor to carry every column named in COLUMNS.
	 */
	@Override
	protected AnnouncementInfoImpl getInfoImpl(Cursor cursor) {
		AnnouncementInfoImpl ann = new AnnouncementInfoImpl();
		ann.setAllUser(cursor.getInt(cursor.getColumnIndex("isalluser")));
		ann.setAnnouncementId(cursor.getInt(cursor.getColumnIndex("announcementid")));
		ann.setContent(cursor.getString(cursor.getColumnIndex("content")));
		ann.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		ann.setTypeId(cursor.getInt(cursor.getColumnIndex("typeid")));
		ann.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
		ann.setViewUserId(cursor.getString(cursor.getColumnIndex("viewuserid")));
		ann.setCreateUserId(cursor.getInt(cursor.getColumnIndex("createuserid")));
		ann.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
		ann.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
		ann.setIsRead(cursor.getInt(cursor.getColumnIndex("isread")));
		return ann;
	}

	/**
	 * The id is bound as a string argument rather than formatted into the selection.
	 */
	public boolean existsAnnouncement(final int announcementId) {
		final String selection = "announcementid=?";
		final String[] selectionArgs = { Integer.toString(announcementId) };

		return existsItem("Announcements", selection, selectionArgs);
	}

	public AnnouncementInfoImpl getAnnouncementById(final int announcementId) {
		final String selection = "announcementid=?";
		final String[] selectionArgs = { Integer.toString(announcementId) };

		return (AnnouncementInfoImpl) getSingleItem("Announcements", COLUMNS, selection, selectionArgs, null, null,
				null);
	}

	/**
	 * No filter, grouping or order is given, so rows come back in whatever order the database
	 * returns them.
	 */
	public DbResult<AnnouncementInfoImpl> getAllAnnouncement() {
		String selection = null;
		String[] selectionArgs = null;
		final String groupBy = null;
		final String having = null;
		final String orderBy = null;
		return getDbResult("Announcements", COLUMNS, selection, selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * Returns one page sorted by updatetime descending; with a non-null condition only rows at or
	 * before its updatetime are kept, so a caller can page backward from the last item it holds.
	 */
	public DbResult<AnnouncementInfoImpl> getAnnouncement(int page, int size, AnnouncementInfoImpl condition,
			final boolean isFirstLoad) {

		String selection = null;
		String[] selectionArgs = null;
		final String groupBy = null;
		final String having = null;

		final String orderBy = String.format(" %s DESC", "updatetime");

		if (condition != null) {
			selectionArgs = new String[1];
			String updateTime = condition.getUpdatetime();
			// For boundary T, the first load uses <= and includes rows stamped exactly T, while
			// later loads use < so the boundary row already shown is not fetched again.
			if (isFirstLoad) {
				selection = String.format(" %s<=? ", "updatetime");
			} else {
				selection = String.format(" %s<? ", "updatetime");
			}
			selectionArgs[0] = updateTime;
		}

		// Both providers are fetched once and reused for every row of the page.
		INotificationProvider notifyProvider = DBHelper.getInstance().getProvider(INotificationProvider.class);
		IUserProvider userProvide = DBHelper.getInstance().getProvider(IUserProvider.class);
		DbResult<AnnouncementInfoImpl> infos = getDbResult("Announcements", COLUMNS, selection,
				selectionArgs, groupBy, having, orderBy, page, size);

		List<AnnouncementInfoImpl> iss = infos.getList();
		for (AnnouncementInfoImpl i : iss) {
			UserInfoImpl userInfo = userProvide.getUserById(i.getCreateUserId());
			// A missing user leaves the name unset instead of failing the page.
			if (userInfo != null)
				i.setUserName(userInfo.getUserName());
			// Counts notifications keyed by data type 8 and this announcement's id.
			i.setNewTipCount(
					notifyProvider.getNotificationByDataId(8, i.getAnnouncementId()));
		}
		return infos;
	}

	public int addAnnouncement(AnnouncementInfoImpl announcement) {
		return 0;
	}

	/**
	 * Sorts isalluser=1 rows by announcementid descending and reads the first, giving the largest
	 * id; 0 when no such row exists.
	 */
	public int getMaxAnnouncementId(final int userId) {
		int maxId = 0;
		Cursor cursor = null;
		final String selection = String.format("%s=1", "isalluser");
		final String[] args = null;
		try {
			SQLiteDatabase db = getDb();
			cursor = db.query("Announcements", COLUMNS, selection, args, null, null,
					String.format(" %s DESC", "announcementid"));
			if (cursor.moveToFirst()) {
				maxId = cursor.getInt(cursor.getColumnIndex("announcementid"));
			}
		} finally {
			// The cursor is closed even when the query or the read throws.
			close(cursor);
		}
		return maxId;
	}

	/**
	 * Upserts one announcement matched on announcementid alone; a zero update result falls through
	 * to an insert of the same values, and that insert result, cast to int, is returned instead.
	 */
	public int updateAnnouncement(AnnouncementInfoImpl ann) {
		final String whereClause = String.format("%s=?", "announcementid");
		final String[] whereArgs = new String[] { Long.toString(ann.getAnnouncementId()) };
		int i;
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues values = getContentValues(ann);
				i = updateWithTransaction(db, "Announcements", whereClause, whereArgs, values);
				if (i == 0) {
					i = (int) insertWithTransaction(db, "Announcements", null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return i;
		}
	}

	/**
	 * Inserts each announcement in one transaction, passing the object itself rather than
	 * ContentValues, and counts only inserts whose result is above 0.
	 */
	public int addAnnouncements(Collection<AnnouncementInfoImpl> anns) {
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			int i = 0;
			try {
				for (AnnouncementInfoImpl ann : anns) {
					if ((int) insertWithTransaction(db, "Announcements", null, ann) > 0)
						i++;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return i;
		}
	}

	/**
	 * Both the id and the userid must match, so a row with the same id but another userid is kept.
	 */
	public int deleteAnnouncement(int announcementId, int userId) {
		final String whereClause = "announcementid=? and userid=?";
		final String[] whereArgs = { Integer.toString(announcementId), Integer.toString(userId) };

		return delete("Announcements", whereClause, whereArgs);
	}

	/**
	 * For ids 3, 7 and 9 the clause becomes announcementid IN (3,7,9); the ints are written into
	 * the clause, so no arguments are bound, and an empty call skips the delete and returns 0.
	 */
	public int deleteAnnouncement(int... announcementId) {
		int i = 0;
		if (announcementId.length != 0) {
			String whereClause = String.format("%s IN (", "announcementid");
			String[] whereArgs = null;
			StringBuilder sb = new StringBuilder();
			for (int index = 0; index < announcementId.length; index++) {
				sb.append(announcementId[index]);
				if (index < announcementId.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			whereClause += sb.toString();
			i = delete("Announcements", whereClause, whereArgs);
		}
		return i;
	}

	public int deleteAllAnnouncements() {
		return 0;
	}

	/**
	 * Uses the same descending query as getMaxAnnouncementId but reads the last row, which holds
	 * the smallest id; 0 when no isalluser=1 row exists.
	 */
	public int getMinAnnouncementId(int userId) {
		int minId = 0;
		Cursor cursor = null;
		final String selection = String.format("%s=1", "isalluser");
		final String[] args = null;
		try {
			SQLiteDatabase db = getDb();
			cursor = db.query("Announcements", COLUMNS, selection, args, null, null,
					String.format(" %s DESC", "announcementid"));
			if (cursor.moveToLast()) {
				minId = cursor.getInt(cursor.getColumnIndex("announcementid"));
			}
		} finally {
			close(cursor);
		}
		return minId;
	}

	/**
	 * Upserts a list keyed on announcementid and userid together; null or empty input returns 0
	 * before any transaction starts.
	 */
	public int updateAnnouncements(List<AnnouncementInfoImpl> anns) {
		if (anns == null || anns.size() == 0) {
			return 0;
		}
		final String whereClause = String.format("%s=? and %s=?", "announcementid", "userid");
		// One argument array is reused, with both slots refilled for each entry before its update.
		final String[] whereArgs = new String[2];
		int i = 0;
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (AnnouncementInfoImpl entry : anns) {
					ContentValues values = getContentValues(entry);
					whereArgs[0] = Integer.toString(entry.getAnnouncementId());
					whereArgs[1] = Integer.toString(entry.getUserId());
					int j = updateWithTransaction(db, "Announcements", whereClause, whereArgs, values);
					if (j == 0) {
						j = (int) insertWithTransaction(db, "Announcements", null, values);
					}
					// An entry counts when its update or fallback insert result is not negative.
					if (j >= 0) {
						i++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return i;
	}

	/**
	 * Latest updatetime in the table, or null when it has no rows; the one-element array lets the
	 * anonymous callback hand the value back.
	 */
	public String getMaxTime(final int userId) {
		final String[] time = new String[1];
		String sql = String.format("select %s from %s order by %s desc limit 0,1", "updatetime",
				"Announcements", "updatetime");

		rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getString(0);
				}
			}
		});
		return time[0];
	}

	/**
	 * Same query sorted ascending, giving the earliest updatetime or null.
	 */
	public String getMinTime(final int userId) {
		final String[] time = new String[1];
		String sql = String.format("select %s from %s  order by %s asc limit 0,1", "updatetime",
				"Announcements", "updatetime");
		rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getString(0);
				}
			}
		});
		return time[0];
	}

	public int updateAnnouncementRead(int announcementId, int isRead) {
		// Both values are ints concatenated into the statement, so execSQL gets no bind arguments.
		String sql = "update Announcements set isread=" + isRead + " where announcementid=" + announcementId;
		execSQL(sql);
		return 0;
	}

	public List<AnnouncementInfoImpl> queryAnnouncements(String keyword) {

		final String orderBy = String.format(" %s DESC", "updatetime");

		// Single quotes are doubled so the keyword can sit inside the quoted LIKE literal, e.g.
		// it's becomes it''s.
		if (keyword != null)
			keyword = keyword.replace("'", "''");

		// Matches the keyword as a substring of either title or content.
		String selection = "title like '%" + keyword + "%' or content like '%" + keyword + "%'";

		IUserProvider userProvide = DBHelper.getInstance().getProvider(IUserProvider.class);
		DbResult<AnnouncementInfoImpl> infos = getDbResult("Announcements", COLUMNS, selection, null,
				null, null, orderBy);

		List<AnnouncementInfoImpl> iss = infos.getList();
		// Only the creator's name is attached here; no notification count is set.
		for (AnnouncementInfoImpl i : iss) {
			UserInfoImpl userInfo = userProvide.getUserById(i.getCreateUserId());
			if (userInfo != null)
				i.setUserName(userInfo.getUserName());
		}
		return infos.getList();
	}

	/**
	 * Counts rows whose isread is 0; the array keeps 0 if the callback sees no row.
	 */
	public int getUnReadAnnouncementCount() {
		final int[] time = new int[1];
		String sql = "select count(*) from Announcements where isread=0 limit 0,1";
		rawQuery(sql, null, new Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getInt(0);
				}
			}
		});
		return time[0];
	}
}
