/*
 * Stores and queries help-request records in the encrypted "seek_help" table, turning each record
 * object into a column set and back again. Writes go through getContentValues and try an update
 * and then an insert inside one transaction while holding the database object's lock, so a record
 * replaces its askHelpId row if one exists and is inserted if not. Reads build SQL that joins
 * seek_help_user on askHelpId, turn each cursor row into an object with getInfoImpl, and attach
 * that request's users with one users-provider query per row. List queries take their time bounds
 * from load-time entry 5, which deleteAll clears along with the table.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.ISeekHelpProvider;
import com.cms.db.ISeekHelpUsersProvider;
import com.cms.db.model.LoadTimeImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SeekHelpProviderImpl extends BaseProvider implements
		ISeekHelpProvider {

	/**
	 * Index 0 must stay "askHelpId", because every key clause here is built from COLUMNS[0]; the
	 * names must also match those written in getContentValues and read in getInfoImpl.
	 */
	private static final String[] COLUMNS = new String[] { "askHelpId",
			"attachmentIds", "client", "contents", "createdate", "finishdate",
			"isClose", "isdel", "replydate", "state", "title", "updatetime",
			"alerttext", "statetext", "flag", "formatidstr", "ishavetag",
			"badge", "categoryid","projectid","rank","projecttitle","categoryname" };

	/**
	 * Casts the argument to SeekHelpInfoImpl, so any other type throws ClassCastException; every
	 * column is written, the key included, so an update rewrites askHelpId with the same value.
	 */
	protected <T> ContentValues getContentValues(T info) {
		SeekHelpInfoImpl t = (SeekHelpInfoImpl) info;
		ContentValues values = new ContentValues();
		values.put("askHelpId", t.getAskHelpId());
		values.put("attachmentIds", t.getAttachmentids());
		values.put("client", t.getClient());
		values.put("contents", t.getContents());
		values.put("createdate", t.getCreatedate());
		values.put("finishdate", t.getFinishdate());
		values.put("isClose", t.getIsClose());
		values.put("isdel", t.getIsdel());
		values.put("replydate", t.getReplydate());
		values.put("state", t.getState());
		values.put("title", t.getTitle());
		values.put("updatetime", t.getUpdatetime());
		values.put("alerttext", t.getAlerttext());
		values.put("statetext", t.getStatetext());
		// The "flag" column holds the alert flag, and the list queries filter on this column for
		// queryState 1 to 3.
		values.put("flag", t.getAlertflag());
		values.put("formatidstr", t.getFormatidstr());
		values.put("ishavetag", t.ishavetag);
		values.put("badge", t.badge);
		values.put("categoryid", t.categoryid);
		values.put("projectid", t.projectid);
		values.put("rank", t.rank);
		values.put("projecttitle", t.projecttitle);
		values.put("categoryname", t.categoryname);
		return values;
	}

	/**
	 * The cursor must hold every column named here, which is why the list queries select a.* and
	 * the single lookup projects COLUMNS.
	 */
	protected SeekHelpInfoImpl getInfoImpl(Cursor cursor) {
		SeekHelpInfoImpl t = new SeekHelpInfoImpl();
		t.setAskHelpId(cursor.getInt("askHelpId"));
		t.setAttachmentids(cursor.getString("attachmentIds"));
		t.setClient(cursor.getInt("client"));
		t.setContents(cursor.getString("contents"));
		t.setCreatedate(cursor.getString("createdate"));
		t.setFinishdate(cursor.getString("finishdate"));
		t.setIsClose(cursor.getInt("isClose"));
		t.setIsdel(cursor.getInt("isdel"));
		t.setReplydate(cursor.getString("replydate"));
		t.setState(cursor.getInt("state"));
		t.setTitle(cursor.getString("title"));
		t.setUpdatetime(cursor.getString("updatetime"));
		t.setAlertflag(cursor.getInt("flag"));
		t.setStatetext(cursor.getString("statetext"));
		t.setAlerttext(cursor.getString("alerttext"));
		t.setFormatidstr(cursor.getString("formatidstr"));
		t.ishavetag = cursor.getInt("ishavetag");
		t.badge = cursor.getInt("badge");
		t.categoryid = cursor.getInt("categoryid");
		t.projectid = cursor.getString("projectid");
		t.rank = cursor.getInt("rank");
		t.projecttitle = cursor.getString("projecttitle");
		t.categoryname = cursor.getString("categoryname");
	
		return t;
	}

	/**
	 * Returns null when no row has this id, and users are attached only when a row is found.
	 */
	public SeekHelpInfoImpl getSeekHelpInfoImplById(int askHelpId) {
		String where = String.format("%s=?", COLUMNS[0]);
		String[] whereArgs = new String[] { Long.toString(askHelpId) };
		SeekHelpInfoImpl helpImpl = (SeekHelpInfoImpl) getSingleItem(
				"seek_help", COLUMNS, where,
				whereArgs, null, null, null);
		if (helpImpl != null) {
			ISeekHelpUsersProvider usersProvider = DBHelper.getInstance()
					.getProvider(ISeekHelpUsersProvider.class);
			List<SeekHelpUserInfoImpl> users = usersProvider
					.getSeekHelpUserInfoImpls(askHelpId);
			helpImpl.setHelpUsers(users);
		}
		return helpImpl;
	}

	/**
	 * Upserts the whole batch in one transaction and returns how many records got a non-negative
	 * result; a null or empty collection returns 0 without opening the database.
	 */
	public int updateSeekHelpInfoImpls(Collection<SeekHelpInfoImpl> helpImpls) {
		int effect = 0;
		if (helpImpls != null && helpImpls.size() != 0) {
			String asshelpId = COLUMNS[0];
			String where = String.format("%s=?", new Object[] { asshelpId });
			// One argument array is reused, and its slot is overwritten with each record's id
			// before that record's update.
			String[] args = new String[1];
			SQLiteDatabase db = getDb();
			synchronized (db) {
				db.beginTransaction();
				try {
					int ret;
					for (SeekHelpInfoImpl info : helpImpls) {
						ContentValues values = getContentValues(info);
						args[0] = Long.toString(info.getAskHelpId());
						ret = updateWithTransaction(db,
								"seek_help",
								where, args, values);
						// An update count of 0 means no row had this id, so the same values are
						// inserted instead.
						if (ret == 0) {
							ret = (int) insertWithTransaction(db,
									"seek_help",
									null, values);
						}
						if (ret >= 0) {
							effect += 1;
						}
					}
					// If any update or insert throws, this line is skipped and endTransaction
					// rolls back the whole batch, not just the failing record.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		}
		return effect;
	}

	/**
	 * Returns the number of rows updated or, when none matched, the insert result cast to int.
	 */
	public int updateSeekHelpInfoImpl(SeekHelpInfoImpl helpImpl) {
		String where = String.format("%s=?", COLUMNS[0]);
		String[] args = new String[] { Long.toString(helpImpl.getAskHelpId()) };
		SQLiteDatabase db = getDb();
		int ret;
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues values = getContentValues(helpImpl);
				ret = updateWithTransaction(db,
						"seek_help", where, args,
						values);
				if (ret == 0) {
					ret = (int) insertWithTransaction(db,
							"seek_help", null,
							values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return ret;
	}

	public int deleteSeekHelpInfoImpls(int... newIds) {
		StringBuilder where = new StringBuilder();
		// The ids are ints appended straight into the clause. For example, ids 4, 9 give
		// "askHelpId IN (4,9)". With no ids nothing is deleted.
		if (newIds.length == 0) {
			return 0;
		}
		// A single id uses the equals form, so id 7 gives "askHelpId=7".
		if (newIds.length == 1) {
			where.append("askHelpId").append("=").append(newIds[0]);
		} else if (newIds.length > 1) {
			where.append("askHelpId");
			where.append(" IN (").append(Util.arrayJoin(",", newIds))
					.append(")");
		}
		// No bind arguments are passed because the ids are already written into the clause.
		int ret = delete("seek_help",
				where.toString(), null);
		return ret;
	}

	/**
	 * Finds the latest updatetime among requests linked to the user; the one-element array lets
	 * the anonymous callback hand its value back, and "" is returned if the cursor has no row.
	 */
	@Override
	public String getMaxTime(int userid) {
		String sql = "select max(a.updatetime) from seek_help a,seek_help_user b where a.askHelpId=b.askHelpId and userid=?";
		final String[] data = new String[] { "" };
		String[] selectionArgs = new String[] { Integer.toString(userid) };
		rawQuery(sql, selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext())
					data[0] = cursor.getString(0);
			}
		});
		return data[0];
	}

	/**
	 * Mirrors getMaxTime with min, giving the oldest updatetime linked to the user.
	 */
	@Override
	public String getMinTime(int userid) {
		String sql = "select min(a.updatetime) from seek_help a,seek_help_user b where a.askHelpId=b.askHelpId and userid=?";
		final String[] data = new String[] { "" };
		String[] selectionArgs = new String[] { Integer.toString(userid) };
		rawQuery(sql, selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext())
					data[0] = cursor.getString(0);
			}
		});
		return data[0];
	}

	/**
	 * Lists a user's requests, newest first, with optional time, state and keyword filters and
	 * paging.
	 */
	public List<SeekHelpInfoImpl> getSeekHelpInfoImpls(int userId,
			String timeLine, int pageIndex, final int pageSize, int queryState,
			String keywords) {
		String limit = null;
		if (pageIndex > 0 || pageSize > 0) {
			// pageIndex counts from 1 and the string is SQLite's "offset,count" form, so page 3 of
			// 20 gives "40,20".
			limit = String.format("%s,%s", new Object[] { Integer.valueOf((pageIndex - 1) * pageSize), Integer.valueOf(pageSize) });
		}
		String[] selectionArgs;
		
		ILoadTimeProvider loadTimeProvider = DBHelper.getInstance()
				.getProvider(ILoadTimeProvider.class);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// A missing entry becomes an empty LoadTimeImpl, and each null bound falls back to the
		// current time formatted to the second.
		LoadTimeImpl loadtime = loadTimeProvider.getLoadTimeImpl(5);
		
		if (loadtime == null)
			loadtime = new LoadTimeImpl();
		String maxtime = loadtime.getMaxtime();
		String mintime = loadtime.getMintime();
		if (maxtime == null)
			maxtime = sdf.format(new Date());
		if (mintime == null)
			mintime = sdf.format(new Date());
		
		// values are bound as query parameters
		List<String> args = new ArrayList<String>();
		// DISTINCT folds together the copies of a request that the join yields when it has more
		// than one matching seek_help_user row.
		String sql = "select distinct a.* from seek_help a,seek_help_user b where a.askHelpId=b.askHelpId and b.userid= " + userId;
		if (!Util.isNullOrEmpty(timeLine)){			
			// The three placeholders are bound in the order timeLine, maxtime, mintime, so the
			// args.add calls below must keep that order.
			sql +=  " and a.updatetime<? and a.updatetime<=?  and a.updatetime>=? ";
			args.add(timeLine);
			args.add(maxtime);
			args.add(mintime);
		}
			
		// States 1 to 3 keep rows whose flag equals the state, 4 keeps requests listed in
		// unread-status notifications for module 15, and any other value adds no filter.
		if (queryState > 0) {
			if(queryState==1){
				sql += " and flag = 1";
			}else if(queryState==3){
				sql += " and flag = 3 ";
			}else if(queryState==2){
				sql += " and flag = 2 ";
			}else if(queryState==4){				
				sql += " and a.askHelpId in (select dataid from notifications where moduleid=15 and status=0)";
			}
		}

		if(!Util.isNullOrEmpty(keywords)){
			// The keyword is bound twice, once for an exact id match and once for a title
			// substring, so "12" matches id 12 or any title containing "12".
			sql += " and (a.askHelpId = ? or a.title like ?) ";
			args.add(keywords);
			args.add("%" + keywords + "%");
		}
		// Passes null rather than an empty array when no placeholder was added.
		selectionArgs = args.isEmpty() ? null : args.toArray(new String[args.size()]);
		
		sql+= " order by a.updatetime DESC ";
		// The limit is appended after ORDER BY, as SQL requires, so paging applies to the sorted
		// rows.
		if (pageIndex > 0 || pageSize > 0) {
			sql += (limit == null ? "" : " limit " + limit);
		}
		final DbResult<SeekHelpInfoImpl> result = new DbResult<SeekHelpInfoImpl>(1, 0);		
		final ISeekHelpUsersProvider usersProvider = DBHelper
				.getInstance().getProvider(ISeekHelpUsersProvider.class);
		super.rawQuery(sql.toString(), selectionArgs, new Callback() {
			public void callback(Cursor cursor) {
				// The size is taken from the cursor count before the rows are read.
				result.setSize(cursor.getCount());
				while (cursor.moveToNext()) {
					SeekHelpInfoImpl helpImpl = getInfoImpl(cursor);
					
					// The unread count is copied from the stored badge here;
					// getOtherSeekHelpInfoImpls does not set it.
					helpImpl.setNewTipCount(helpImpl.badge);
							
					// Runs one users query per row, so a page of 20 requests costs 20 more
					// queries.
					List<SeekHelpUserInfoImpl> users = usersProvider.getSeekHelpUserInfoImpls(helpImpl.getAskHelpId());
					helpImpl.setHelpUsers(users);
					result.addItem(helpImpl);
				}
			}
		});
		return result.getList();
	}
	
	/**
	 * Lists requests linked to both userId and adminuserId through two EXISTS subqueries, which
	 * cannot repeat a row and so need no DISTINCT; the paging, time, state and keyword handling
	 * matches getSeekHelpInfoImpls.
	 */
	public List<SeekHelpInfoImpl> getOtherSeekHelpInfoImpls(int adminuserId, int userId,
			String timeLine, int pageIndex, final int pageSize, int queryState,
			String keywords) {
		String limit = null;
		if (pageIndex > 0 || pageSize > 0) {
			limit = String.format("%s,%s", new Object[] { Integer.valueOf((pageIndex - 1) * pageSize), Integer.valueOf(pageSize) });
		}
		String[] selectionArgs;
		
		ILoadTimeProvider loadTimeProvider = DBHelper.getInstance()
				.getProvider(ILoadTimeProvider.class);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		LoadTimeImpl loadtime = loadTimeProvider.getLoadTimeImpl(5);
		
		if (loadtime == null)
			loadtime = new LoadTimeImpl();
		String maxtime = loadtime.getMaxtime();
		String mintime = loadtime.getMintime();
		if (maxtime == null)
			maxtime = sdf.format(new Date());
		if (mintime == null)
			mintime = sdf.format(new Date());
		
		// values are bound as query parameters
		List<String> args = new ArrayList<String>();
		String sql = "select a.* from seek_help a where  EXISTS (SELECT 'x' FROM seek_help_user c WHERE a.askHelpId = c.askHelpId AND c.userid="+userId+" ) AND (EXISTS (SELECT 'x' FROM seek_help_user e WHERE a.askHelpId = e.askHelpId and e.userid="+adminuserId+")) "; 
		if (!Util.isNullOrEmpty(timeLine)){			
			sql +=  " and a.updatetime<? and a.updatetime<=?  and a.updatetime>=? ";
			args.add(timeLine);
			args.add(maxtime);
			args.add(mintime);
		}
			
		if (queryState > 0) {
			if(queryState==1){
				sql += " and flag = 1";
			}else if(queryState==3){
				sql += " and flag = 3 ";
			}else if(queryState==2){
				sql += " and flag = 2 ";
			}else if(queryState==4){				
				sql += " and a.askHelpId in (select dataid from notifications where moduleid=15 and status=0)";
			}
		}

		if(!Util.isNullOrEmpty(keywords)){
			sql += " and (a.askHelpId = ? or a.title like ?) ";
			args.add(keywords);
			args.add("%" + keywords + "%");
		}
		selectionArgs = args.isEmpty() ? null : args.toArray(new String[args.size()]);
		
		sql+= " order by a.updatetime DESC ";
		if (pageIndex > 0 || pageSize > 0) {
			sql += (limit == null ? "" : " limit " + limit);
		}
		final DbResult<SeekHelpInfoImpl> result = new DbResult<SeekHelpInfoImpl>(1, 0);		
		final ISeekHelpUsersProvider usersProvider = DBHelper
				.getInstance().getProvider(ISeekHelpUsersProvider.class);
		super.rawQuery(sql.toString(), selectionArgs, new Callback() {
			public void callback(Cursor cursor) {
				result.setSize(cursor.getCount());
				while (cursor.moveToNext()) {
					SeekHelpInfoImpl helpImpl = getInfoImpl(cursor);
					
					List<SeekHelpUserInfoImpl> users = usersProvider.getSeekHelpUserInfoImpls(helpImpl.getAskHelpId());
					helpImpl.setHelpUsers(users);
					result.addItem(helpImpl);
				}
			}
		});
		return result.getList();
	}	

	/**
	 * Clears every request row and load-time entry 5, so later list queries fall back to the
	 * current time for their bounds.
	 */
	public void deleteAll() {
		delete("seek_help", null, null);
		ILoadTimeProvider loadTimeProvider = DBHelper.getInstance()
				.getProvider(ILoadTimeProvider.class);
		loadTimeProvider.delete(5);
	}
}
