/*
 * Records which users have viewed which announcements in announcementViewUsers, keyed by
 * announcementid and viewuserid. An empty or null viewtime counts as not viewed.
 * getAnnouncementViewUsers left joins users to attach each viewer's name, avatar and sex, and can
 * narrow the rows to viewed or unviewed by viewtime. The batch add and update methods hold the
 * database object's lock and write inside one transaction, and getMaxViewTime reports the latest
 * stored viewtime.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IAnnouncementViewUserProvider;
import com.cms.db.model.AnnouncementViewUserInfoImpl;

import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class AnnouncementViewUserProviderImpl extends BaseProvider implements IAnnouncementViewUserProvider {

	private static final String[] COLUMNS = new String[] { "announcementid", "viewtime", "viewuserid" };

	/**
	 * Casts the argument to AnnouncementViewUserInfoImpl, so any other type throws
	 * ClassCastException; only these three columns are written.
	 */
	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		AnnouncementViewUserInfoImpl info = (AnnouncementViewUserInfoImpl) t;

		values.put("announcementid", info.getAnnouncementId());
		values.put("viewuserid", info.getViewuserId());
		values.put("viewtime", info.getViewtime());

		return values;
	}

	@Override
	protected AnnouncementViewUserInfoImpl getInfoImpl(Cursor cursor) {
		AnnouncementViewUserInfoImpl info = new AnnouncementViewUserInfoImpl();
		info.setAnnouncementId(cursor.getInt(cursor.getColumnIndex("announcementid")));
		info.setViewuserId(cursor.getInt(cursor.getColumnIndex("viewuserid")));
		info.setViewtime(cursor.getString(cursor.getColumnIndex("viewtime")));
		return info;
	}

	/**
	 * Reads the users columns added by the join in getAnnouncementViewUsers, so it only works on
	 * cursors from that query; with a left join these values may be null when no user matches
	 * viewuserid.
	 */
	private AnnouncementViewUserInfoImpl getUserName(AnnouncementViewUserInfoImpl t, Cursor cursor) {
		t.setViewuserName(cursor.getString(cursor.getColumnIndex("username")));
		t.setViewuserAvatar(cursor.getString(cursor.getColumnIndex("avator")));
		t.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
		return t;
	}

	public int deleteAnnouncementViewUsers(int announcementId) {

		final String whereClause = String.format("%s=?", "announcementid");
		final String[] whereArgs = { Integer.toString(announcementId) };

		return delete("announcementViewUsers", whereClause, whereArgs);
	}

	public List<AnnouncementViewUserInfoImpl> getAnnouncementViewUsers(int announcementId, int type) {
		StringBuffer sb = new StringBuffer();
		sb.append("select a.*,u.username,u.avator,u.sex ")
				.append("from announcementViewUsers a left join users u on a.viewuserid=u.uid where ")
				.append("a.announcementid=?");

		// type 1: viewed users, type 2: users who have not viewed yet
		if (type == 1) {
			// A NULL viewtime fails both <> comparisons as well, so only rows whose viewtime is a
			// non-empty string other than the text 'null' remain.
			sb.append(" and a.viewtime<>'' and a.viewtime<>'null'");
		} else if (type == 2) {
			// Matches NULL or empty viewtime; a type other than 1 or 2 adds no condition, so every
			// viewer row of the announcement is returned.
			sb.append(" and (a.viewtime is null or a.viewtime=='')");
		}

		final String[] args = new String[] { Integer.toString(announcementId) };
		// Serves only as a list collector filled by the callback.
		final DbResult<AnnouncementViewUserInfoImpl> res = new DbResult<>(0, 0);

		rawQuery(sb.toString(), args, new Callback() {

			@Override
			public void callback(Cursor cursor) {

				// Each row is mapped by getInfoImpl and then given the joined user fields.
				while (cursor.moveToNext()) {
					AnnouncementViewUserInfoImpl commentInfo = getInfoImpl(cursor);
					commentInfo = getUserName(commentInfo, cursor);
					res.addItem(commentInfo);
				}
			}
		});

		return res.getList();
	}

	public AnnouncementViewUserInfoImpl getAnnouncementViewUser(int annoucementId, int viewUserId) {

		final String selection = String.format("%s=? and %s=?", "announcementid", "viewuserid");
		final String[] selectionArgs = { Integer.toString(annoucementId), Integer.toString(viewUserId) };

		return (AnnouncementViewUserInfoImpl) getSingleItem("announcementViewUsers", COLUMNS, selection, selectionArgs,
				null, null, null);
	}

	/**
	 * Inserts each entry with no update attempt; null or empty input returns 0, and an entry
	 * counts when the insert result is not negative.
	 */
	public int addAnnouncementViewUsers(Collection<AnnouncementViewUserInfoImpl> viewUsers) {
		if (viewUsers == null || viewUsers.size() == 0) {
			return 0;
		}
		int i = 0;
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (AnnouncementViewUserInfoImpl entry : viewUsers) {
					ContentValues values = getContentValues(entry);
					if ((int) insertWithTransaction(db, "announcementViewUsers", null, values) >= 0) {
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
	 * Builds announcementid IN (...) from the ints, e.g. 4 and 5 give IN (4,5), removing every
	 * view row of those announcements; no ids means no delete and a result of 0.
	 */
	public int deleteAnnouncementViewUserss(int... announcementid) {
		int i = 0;
		if (announcementid.length != 0) {
			String whereClause = String.format("%s IN (", "announcementid");
			String[] whereArgs = null;
			StringBuilder sb = new StringBuilder();
			for (int index = 0; index < announcementid.length; index++) {
				sb.append(announcementid[index]);
				if (index < announcementid.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			whereClause += sb.toString();
			i = delete("announcementViewUsers", whereClause, whereArgs);
		}
		return i;
	}

	/**
	 * Upserts each entry by the announcementid and viewuserid pair, inserting when the update
	 * result is 0, and counts results that are not negative; the where-argument array is refilled
	 * per entry.
	 */
	public int updateAnnouncementViewUsers(Collection<AnnouncementViewUserInfoImpl> viewUsers) {
		if (viewUsers == null || viewUsers.size() == 0)
			return 0;
		final String whereClause = String.format("%s=? And %s=?", "announcementid", "viewuserid");
		final String[] whereArgs = new String[2];
		int i = 0;
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (AnnouncementViewUserInfoImpl entry : viewUsers) {
					ContentValues values = getContentValues(entry);
					whereArgs[0] = Integer.toString(entry.getAnnouncementId());
					whereArgs[1] = Integer.toString(entry.getViewuserId());
					int j = updateWithTransaction(db, "announcementViewUsers", whereClause, whereArgs,
							values);
					if (j == 0) {
						j = (int) insertWithTransaction(db, "announcementViewUsers", null, values);
					}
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
	 * Queries max(viewtime) over the whole table while holding the database lock and returns the
	 * string read from the first row, or null when no row is read; the cursor is closed in
	 * finally.
	 */
	public String getMaxViewTime() {
		String[] columns = new String[] { "max(viewtime)" };
		Cursor cursor = null;
		String maxViewTime = null;
		SQLiteDatabase db = getDb();
		synchronized (db) {
			try {
				cursor = db.query(false, "announcementViewUsers", columns, null, null, null, null, null,
						null);
				if (cursor.moveToNext()) {
					maxViewTime = cursor.getString(0);
				}
			} finally {
				close(cursor);
			}
			return maxViewTime;
		}
	}
}
