/*
 * Stores and reads responsive records in the responsiveinfo table of a SQLCipher database, turning
 * cursor rows into ResponsiveInfoImpl objects and back into ContentValues through the two
 * BaseProvider hooks. The two getResponsives overloads limit rows to the load-time window stored
 * under key 6, keep only rows with power 1 or with power 0 and intimity 1, and page the result.
 * They then attach each row's users and its count of notifications of kind 16. The write methods
 * lock on the shared database object and, inside one transaction, update by responsiveid and
 * insert when no row matched. deleteAll clears both the table and load-time entry 6.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.activity.ResponsiveActivity;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.INotificationProvider;
import com.cms.db.IResponsiveProvider;
import com.cms.db.IResponsiveUserProvider;
import com.cms.db.model.LoadTimeImpl;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.ResponsiveUserInfoImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ResponsiveProviderImpl extends BaseProvider implements
		IResponsiveProvider {
	/**
	 * Projection passed to every query here; each name getInfoImpl reads must appear in this list.
	 */
	private static final String[] COLUMNS = new String[] { "responsiveid",
			"responsivetypeid", "responsivetitle",
			"responsivecontent", "responsivestate",
			"isdel", "createtime",
			"finshtime", "updatetime",
			"attachmentids", "client",
			"intimity", "execid",
			"formatidstr", "power" };

	/**
	 * Fills one record from the cursor's current row, reading each column by name rather than by
	 * position.
	 */
	@Override
	protected ResponsiveInfoImpl getInfoImpl(Cursor c) {
		ResponsiveInfoImpl info = new ResponsiveInfoImpl();
		info.setResponsiveid(c.getInt("responsiveid"));
		info.setResponsivetypeid(c.getInt("responsivetypeid"));
		info.setResponsivetitle(c.getString("responsivetitle"));
		info.setResponsivecontent(c
				.getString("responsivecontent"));
		info.setResponsivestate(c.getInt("responsivestate"));
		info.setIsdel(c.getInt("isdel"));
		info.setCreatetime(c.getString("createtime"));
		info.setFinshtime(c.getString("finshtime"));
		info.setUpdatetime(c.getString("updatetime"));
		info.setAttachmentids(c.getString("attachmentids"));
		info.setClient(c.getInt("client"));
		info.setIntimity(c.getInt("intimity"));
		info.setExecid(c.getInt("execid"));
		info.setFormatidstr(c.getString("formatidstr"));
		info.setPower(c.getInt("power"));

		return info;
	}

	/**
	 * Casts to ResponsiveInfoImpl, so any other entry type throws ClassCastException. It writes
	 * responsiveid as well, so the insert fallback stores the caller's id and an update rewrites
	 * the key with the same value.
	 */
	@Override
	protected <T> ContentValues getContentValues(T entry) {
		ContentValues values = new ContentValues();
		ResponsiveInfoImpl tt = (ResponsiveInfoImpl) entry;
		values.put("responsiveid", tt.getResponsiveid());
		values.put("responsivetypeid",
				tt.getResponsivetypeid());
		values.put("responsivetitle",
				tt.getResponsivetitle());
		values.put("responsivecontent",
				tt.getResponsivecontent());
		values.put("responsivestate",
				tt.getResponsivestate());
		values.put("isdel", tt.getIsdel());
		values.put("createtime", tt.getCreatetime());
		values.put("finshtime", tt.getFinshtime());
		values.put("updatetime", tt.getUpdatetime());
		values.put("attachmentids",
				tt.getAttachmentids());
		values.put("client", tt.getClient());
		values.put("intimity", tt.getIntimity());
		values.put("execid",
				tt.getExecid());
		values.put("formatidstr",
				tt.getFormatidstr());
		values.put("power",
				tt.getPower());
		return values;
	}

	@Override
	public DbResult<ResponsiveInfoImpl> getResponsives(String keyword, boolean type,
			String uptime, int page,int size) {
		// Single quotes are doubled because both strings are spliced into SQL literals below, e.g.
		// O'Neil becomes O''Neil and stays inside its quotes.
		if (keyword != null) {
			keyword = keyword.replace("'", "''");
		}
		if (uptime != null) {
			uptime = uptime.replace("'", "''");
		}

		String orderby = "updatetime DESC";

		StringBuilder selection = new StringBuilder();

		ILoadTimeProvider loadTimeImpl = DBHelper.getInstance().getProvider(
				ILoadTimeProvider.class);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		// Key 6 selects this table's load window; a missing record is replaced by an empty one so
		// the null fallbacks below apply.
		LoadTimeImpl lastTime = loadTimeImpl
				.getLoadTimeImpl(6);
		if (lastTime == null) {
			lastTime = new LoadTimeImpl();
		}

		// 最新时间和最早时间
		String maxTime = lastTime.getMaxtime();
		String minTime = lastTime.getMintime();
		// A null bound becomes the current time. If both are null, the window shrinks to the
		// single formatted second "now", so few or no rows match. Text comparison works here
		// because the fixed-width yyyy-MM-dd HH:mm:ss format sorts in time order.
		if (maxTime == null) {
			maxTime = format.format(new Date());
		}
		if (minTime == null) {
			minTime = format.format(new Date());
		}

		// type true keeps rows at or before uptime (<=); false keeps only rows strictly older (<).
		// Apart from that, the two branches build the same clause.
		if (type) {
			selection
					.append("responsiveinfo.updatetime")
					.append("<='").append(uptime).append("' and ");
			selection
					.append("responsiveinfo.updatetime")
					.append(">='").append(minTime).append("' and ");
			selection
					.append("responsiveinfo.updatetime")
					.append("<='").append(maxTime).append("'");
			if (keyword != null) {
				// The keyword is matched against the title and also against responsivetypeid
				// through LIKE; % or _ in the keyword act as wildcards.
				selection
						.append(" and (responsivetitle like '%"
								+ keyword + "%'  or responsivetypeid like '%"
								+ keyword + "%')");
			}
		} else {
			selection
					.append("responsiveinfo.updatetime")
					.append("<'").append(uptime).append("' and ");
			selection
					.append("responsiveinfo.updatetime")
					.append(">='").append(minTime).append("' and ");
			selection
					.append("responsiveinfo.updatetime")
					.append("<='").append(maxTime).append("'");
			if (keyword != null) {
				selection
						.append(" and (responsivetitle like '%"
								+ keyword + "%'  or responsivetypeid like '%"
								+ keyword + "%')");
			}
		}
		// Visibility rule: power 1 always passes, power 0 passes only with intimity 1, and any
		// other power value is dropped.
		selection.append(" and (power=1 or (power=0 and intimity=1)) ");

		DbResult<ResponsiveInfoImpl> result = getDbResult("responsiveinfo",
				COLUMNS, selection.toString(), null, null, null, orderby, page,size);
		List<ResponsiveInfoImpl> impls = result.getList();
		INotificationProvider notifyProvider = DBHelper.getInstance()
				.getProvider(INotificationProvider.class);
		IResponsiveUserProvider requestUserProvider = DBHelper.getInstance()
				.getProvider(IResponsiveUserProvider.class);
		// Each returned row costs two more queries (its users and its kind-16 notification count),
		// so work grows with the page size.
		for (ResponsiveInfoImpl impl : impls) {
			DbResult<ResponsiveUserInfoImpl> requsers = requestUserProvider
					.getResponsiveUsersAndUserNames(impl.getResponsiveid());
			impl.addUsers(requsers.getList());
			int newTip = notifyProvider.getNotificationByDataId(
					16, impl.getResponsiveid());
			impl.setNewTipCount(newTip);
		}
		return result;
	}
	
	/**
	 * Same window, visibility rule and enrichment as the overload above, but the keyword is passed
	 * as bound arguments and there is no uptime bound; paging comes from sreach.
	 */
	@Override
	public DbResult<ResponsiveInfoImpl> getResponsives(final ResponsiveActivity.ResponsiveSreach sreach) {

		String orderby = "updatetime DESC";

		ILoadTimeProvider loadTimeImpl = DBHelper.getInstance().getProvider(
				ILoadTimeProvider.class);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		LoadTimeImpl lastTime = loadTimeImpl
				.getLoadTimeImpl(6);
		if (lastTime == null) {
			lastTime = new LoadTimeImpl();
		}

		// 最新时间和最早时间
		String maxTime = lastTime.getMaxtime();
		String minTime = lastTime.getMintime();
		if (maxTime == null) {
			maxTime = format.format(new Date());
		}
		if (minTime == null) {
			minTime = format.format(new Date());
		}

			// Excludes the row whose id is 0; the argument array starts with just that "0".
			String selection = "responsiveid" + " <> ?";
			String[] seleArgs = {String.valueOf(0)};
			if (sreach != null
					&& sreach.keyword != null) {
				        // The three arguments must follow the placeholder order: "0" for the id
				        // test, "%keyword%" for the title LIKE, then the keyword for the exact id
				        // match.
				        selection += " and (" + "responsivetitle" + " like ? or " 
				        		+ "responsiveid" + " = ?) ";
				        	String temp = sreach.keyword.replace("'", "''");
				        	String[] temArrays = {String.valueOf(0),"%" + sreach.keyword + "%",temp};
				        	seleArgs = temArrays;
			}
			// Unlike the keyword, the time bounds are spliced into the SQL as literals, not bound.
			selection+= " and " + "responsiveinfo.updatetime" +">='"+minTime+"' and ";
			selection+= "responsiveinfo.updatetime" +"<='"+maxTime+"'";

			selection += " and (power=1 or (power=0 and intimity=1))";

			DbResult<ResponsiveInfoImpl> result = getDbResult("responsiveinfo",
                    COLUMNS, selection, seleArgs, null, null, orderby, sreach.page,
                    sreach.size);
			List<ResponsiveInfoImpl> impls = result.getList();
			INotificationProvider notifyProvider = DBHelper.getInstance()
					.getProvider(INotificationProvider.class);
			IResponsiveUserProvider requestUserProvider = DBHelper.getInstance()
					.getProvider(IResponsiveUserProvider.class);
			for (ResponsiveInfoImpl impl : impls) {
				DbResult<ResponsiveUserInfoImpl> requsers = requestUserProvider
						.getResponsiveUsersAndUserNames(impl.getResponsiveid());
				impl.addUsers(requsers.getList());
				int newTip = notifyProvider.getNotificationByDataId(
						16, impl.getResponsiveid());
				impl.setNewTipCount(newTip);
			}
			return result;
	}

	/**
	 * Returns every row, newest updatetime first, with no window, paging or power filter.
	 */
	@Override
	public DbResult<ResponsiveInfoImpl> getUpDateTime() {
		final String orderBy = String.format("%s DESC",
				"updatetime");
		return getDbResult("responsiveinfo", COLUMNS, null, null, null, null,
				orderBy);
	}

	/**
	 * Same as getUpDateTime but oldest first.
	 */
	@Override
	public DbResult<ResponsiveInfoImpl> getUpDateTimeMin() {
		final String orderBy = String.format("%s ASC",
				"updatetime");
		return getDbResult("responsiveinfo", COLUMNS, null, null, null, null,
				orderBy);
	}

	/**
	 * Upserts each entry by responsiveid and returns how many entries gave a non-negative update
	 * or insert result. An empty or null list returns 0 without opening a transaction.
	 */
	public int updateResponsiveInfo(ArrayList<ResponsiveInfoImpl> infos) {
		if (infos == null || infos.size() == 0) {
			return 0;
		}

		int count = 0;
		final String where = String.format("%s=?", "responsiveid");
		final String args[] = new String[1];

		final SQLiteDatabase db = getDb();
		// Locking on the shared db object serializes this batch with other writers that lock it.
		// If anything throws before setTransactionSuccessful, endTransaction in finally rolls back
		// the whole batch.
		synchronized (db) {
			db.beginTransaction();

			try {
				for (ResponsiveInfoImpl entry : infos) {
					ContentValues values = getContentValues(entry);
					// The one-element args array is reused, so it is reset for each entry before
					// its update.
					args[0] = Long.toString(entry.getResponsiveid());
					int rowCount = updateWithTransaction(db,
							"responsiveinfo", where, args, values);
					// Zero rows updated means the id is new, so the same values are inserted.
					if (rowCount == 0) {
						rowCount = (int) insertWithTransaction(db,
								"responsiveinfo", null, values);
					}
					if (rowCount >= 0) {
						count++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		return count;
	}

	/**
	 * Returns null when no row has this id. Users are attached only to a found row, and the
	 * notification count is not set here, unlike in the list queries.
	 */
	@Override
	public ResponsiveInfoImpl getResponsiveById(long id) {
		final String where = String.format("%s=?", "responsiveid");
		final String[] args = { Long.toString(id) };

		IResponsiveUserProvider requestUserProvider = DBHelper.getInstance()
				.getProvider(IResponsiveUserProvider.class);

		ResponsiveInfoImpl requestInfoImpl = (ResponsiveInfoImpl) getSingleItem("responsiveinfo", COLUMNS,
				where, args, null, null, null);

		if (requestInfoImpl != null) {
			DbResult<ResponsiveUserInfoImpl> requsers = requestUserProvider
					.getResponsiveUsersAndUserNames(id);
			requestInfoImpl.addUsers(requsers.getList());
		}
		return requestInfoImpl;
	}

	/**
	 * Upserts one entry. It returns the number of rows updated, or, on the insert fallback, the
	 * insert result cast to int.
	 */
	@Override
	public int updateResponsive(ResponsiveInfoImpl entry) {
		final String where = String.format("%s=?", "responsiveid");
		final String args[] = new String[1];
		args[0] = Long.toString(entry.getResponsiveid());

		ContentValues values = getContentValues(entry);
		final SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			int rowCount = 0;
			try {
				rowCount = updateWithTransaction(db, "responsiveinfo", where,
						args, values);
				if (rowCount == 0) {
					rowCount = (int) insertWithTransaction(db,
							"responsiveinfo", null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			return rowCount;
		}
	}

	/**
	 * Same upsert loop as updateResponsiveInfo, accepting any Collection; it returns the count of
	 * entries whose result was not negative.
	 */
	@Override
	public int updateResponsives(Collection<ResponsiveInfoImpl> infos) {
		if (infos == null || infos.size() == 0) {
			return 0;
		}

		int count = 0;
		final String where = String.format("%s=?", "responsiveid");
		final String args[] = new String[1];

		final SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();

			try {
				for (ResponsiveInfoImpl entry : infos) {
					ContentValues values = getContentValues(entry);
					args[0] = Long.toString(entry.getResponsiveid());
					int rowCount = updateWithTransaction(db,
							"responsiveinfo", where, args, values);
					if (rowCount == 0) {
						rowCount = (int) insertWithTransaction(db,
								"responsiveinfo", null, values);
					}
					if (rowCount >= 0) {
						count++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		return count;
	}

	/**
	 * Drops load-time entry 6 before clearing the table, so later queries fall back to the
	 * current-time window. Returns the result of the table delete.
	 */
	@Override
	public int deleteAll() {
		ILoadTimeProvider loadTimeImpl =DBHelper.getInstance().getProvider(
				ILoadTimeProvider.class);
		loadTimeImpl.delete(6);
		return delete("responsiveinfo", null, null);
	}

}
