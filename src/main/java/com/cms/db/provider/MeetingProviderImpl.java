/*
 * Maps meetings between MeetingInfoImpl objects and the community_meeting table, using
 * BaseProvider's query, update, insert and delete helpers. Writes turn an object into column
 * values and then update or insert it by conferenceid, inside a transaction held under the
 * database object's lock. Reads rebuild objects from cursor rows and attach participant lists from
 * a meeting user provider; the paged list also attaches a notification count. Other queries return
 * the row count and the earliest and latest updatetime.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IMeetingProvider;
import com.cms.db.IMeetingUserProvider;
import com.cms.db.INotificationProvider;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.model.MeetingUserInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/** 
 * 会议 数据访问类
 */
public class MeetingProviderImpl extends BaseProvider implements
		IMeetingProvider {

	/**
	 * The cast throws ClassCastException for any type other than MeetingInfoImpl. The column names
	 * must match the ones read back in getInfoImpl; note that content is stored in the "contents"
	 * column.
	 */
	protected <T> ContentValues getContentValues(T info) {
		MeetingInfoImpl meeting = (MeetingInfoImpl) info;
		ContentValues values = new ContentValues();
		values.put("conferenceid", meeting.getConferenceid());
		values.put("rootid", meeting.getRootid());
		values.put("title", meeting.getTitle());
		values.put("attachmentids",
				meeting.getAttachmentids());
		values.put("state", meeting.getState());
		values.put("type", meeting.getType());
		values.put("client", meeting.getClient());
		values.put("startdate", meeting.getStartdate());
		values.put("finishdate", meeting.getFinishdate());
		values.put("updatetime", meeting.getUpdatetime());
		values.put("minutesattids",
				meeting.getMinutesattids());
		values.put("formatidstr", meeting.getFormatidstr());
		values.put("compereuserid",
				meeting.getCompereuserid());
		values.put("joinuserid", meeting.getJoinuserid());
		values.put("ischeckin", meeting.getIscheckin());
		values.put("curroleid", meeting.getCurroleid());
		values.put("contents", meeting.getContent());
		values.put("minutescontents",
				meeting.getMinutescontent());
		return values;
	}

	/**
	 * Mirror of getContentValues: each column is read by name into the matching setter, so a
	 * column added on one side must be added on the other.
	 */
	protected MeetingInfoImpl getInfoImpl(Cursor cur) {
		MeetingInfoImpl info = new MeetingInfoImpl();
		info.setConferenceid(cur.getInt("conferenceid"));
		info.setRootid(cur.getInt("rootid"));
		info.setTitle(cur.getString("title"));
		info.setAttachmentids(cur.getString("attachmentids"));
		info.setState(cur.getInt("state"));
		info.setType(cur.getInt("type"));
		info.setClient(cur.getInt("client"));
		info.setStartdate(cur.getString("startdate"));
		info.setFinishdate(cur.getString("finishdate"));
		info.setUpdatetime(cur.getString("updatetime"));
		info.setMinutesattids(cur.getString("minutesattids"));
		info.setFormatidstr(cur.getString("formatidstr"));
		info.setCompereuserid(cur.getInt("compereuserid"));
		info.setJoinuserid(cur.getString("joinuserid"));
		info.setIscheckin(cur.getInt("ischeckin"));
		info.setCurroleid(cur.getInt("curroleid"));
		info.setContent(cur.getString("contents"));
		info.setMinutescontent(cur.getString(
				"minutescontents"));
		return info;
	}

	public boolean existsMeeting(long conferenceId) {
		String selection = String.format("%s=?", "conferenceid");
		String[] selectionArgs = { Long.toString(conferenceId) };
		return existsItem("community_meeting", selection, selectionArgs);
	}

	/**
	 * Upsert keyed by conferenceid. The result is the updated-row count when a row matched,
	 * otherwise the value from insertWithTransaction cast to int.
	 */
	public int updateMeeting(MeetingInfoImpl meeting) {
		String selection = String.format("%s=?", "conferenceid");
		String[] selectionArgs = { Long.toString(meeting.getConferenceid()) };
		int rowId = -1;
		SQLiteDatabase db = getDb();
		// Locking on db makes other threads that lock the same object wait until this transaction
		// has ended.
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues cv = getContentValues(meeting);
				rowId = updateWithTransaction(db, "community_meeting",
						selection, selectionArgs, cv);
				// Zero updated rows means no record with this conferenceid exists yet, so the same
				// values are inserted.
				if (rowId == 0) {
					rowId = (int) insertWithTransaction(db,
							"community_meeting", null, cv);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return rowId;
	}

	public int updateMeetings(Collection<MeetingInfoImpl> items) {
		int count = 0;
		// A null or empty collection returns 0 without opening a transaction.
		if (items == null || items.size() == 0)
			return count;
		String selection = String.format("%s=?", "conferenceid");
		// One argument array is reused for every item and refilled before each update.
		String[] selectionArgs = new String[1];
		int rowId = -1;
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (MeetingInfoImpl meeting : items) {
					ContentValues cv = getContentValues(meeting);
					selectionArgs[0] = Long.toString(meeting.getConferenceid());
					rowId = updateWithTransaction(db,
							"community_meeting", selection,
							selectionArgs, cv);
					if (rowId == 0) {
						rowId = (int) insertWithTransaction(db,
								"community_meeting", null, cv);
					}
					// Each item counts once when its update or insert gives a non-negative value;
					// for example, three meetings that each update one row give 3.
					if (rowId >= 0) {
						count += 1;
					}
				}
				// All items commit together; if an exception skips this call, endTransaction rolls
				// back every item in the batch.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return count;
	}

	public MeetingInfoImpl getMeetingById(long conferenceId) {
		String selection = String.format("%s=?", "conferenceid");
		String[] selectionArgs = { Long.toString(conferenceId) };

		IMeetingUserProvider requestUserProvider = new MeetingUserProviderImpl();
		MeetingInfoImpl result = (MeetingInfoImpl) getSingleItem("community_meeting",
				MeetingInfoImpl.COLUMNS, selection, selectionArgs, null, null,
				null);
		// Participants are loaded only when the meeting exists; otherwise null is returned.
		if (result != null) {
			DbResult<MeetingUserInfoImpl> dbUserResult = requestUserProvider
					.getMeetingUsersAndUserNames(conferenceId);
			result.addUsers(dbUserResult.getList());
		}
		return result;
	}

	/**
	 * 获取会议总数
	 * 
	 * @return
	 */
	public int getMeetingCount() {
		// A one-element array lets the anonymous callback write a result that the method can
		// return.
		final int[] result = new int[1];
		String sql = "select count(*) from community_meeting";
		rawQuery(sql, null, new BaseProvider.Callback() {
			public void callback(Cursor cursor) {
				// count(*) always yields exactly one row, so the moveToNext result is not checked.
				cursor.moveToNext();
				result[0] = cursor.getInt(0);
			}
		});
		return result[0];
	}

	/**
	 * 获取数据库中最早会议时间
	 * 
	 * @return
	 */
	public String getMeetingMinTime() {
		String sql = "select min(updatetime) from community_meeting";
		final String[] minTime = new String[1];
		super.rawQuery(sql, null, new BaseProvider.Callback() {
			public void callback(Cursor cursor) {
				// minTime stays null if the cursor has no row.
				if (cursor.moveToNext()) {
					minTime[0] = cursor.getString(0);
				}
			}
		});
		return minTime[0];
	}

	/**
	 * 获取数据库中最新会议时间
	 * 
	 * @return
	 */
	public String getMeetingMaxtime() {
		String sql = "select max(updatetime) from community_meeting";
		final String[] maxTime = new String[1];
		super.rawQuery(sql, null, new BaseProvider.Callback() {
			public void callback(Cursor cursor) {
				// maxTime stays null if the cursor has no row.
				if (cursor.moveToNext()) {
					maxTime[0] = cursor.getString(0);
				}
			}
		});
		return maxTime[0];
	}

	public DbResult<MeetingInfoImpl> getMyMeetings(int guid,
			String updateTimeMax, int page, int pagesize) {
		String orderBy = "updatetime DESC";
		String strLimit = null;
		// page is 1-based: page 2 with pagesize 20 gives "20,20", which skips 20 rows and takes
		// 20.
		if (page > 0 || pagesize > 0) {
			strLimit = String.format("%s,%s", (page - 1) * pagesize, pagesize);
		}
		StringBuilder selection = new StringBuilder();
		selection.append("SELECT * FROM ");
		selection.append("community_meeting");
		String[] selectionArgs = null;
		// Rows are kept only if updatetime is strictly earlier than updateTimeMax; with the DESC
		// order this loads the next batch of older meetings.
		if (!Util.isNullOrEmpty(updateTimeMax)) {
			selection.append(" where updatetime < ?");
			selectionArgs = new String[] { updateTimeMax };
		} // 查询条件
		selection.append(" ORDER BY ")
				.append(orderBy) // 排序
				.append(strLimit == null ? "" : " limit " + strLimit); // 分页

		System.out.println("selection query sql: " + selection.toString());

		final INotificationProvider notifyProvider = DBHelper.getInstance()
				.getProvider(INotificationProvider.class);
		final IMeetingUserProvider requestUserProvider = new MeetingUserProviderImpl();
		final DbResult<MeetingInfoImpl> result = new DbResult<MeetingInfoImpl>(1,
				0);

		rawQuery(selection.toString(), selectionArgs, new BaseProvider.Callback() {
			public void callback(Cursor cursor) {
				try {
					// The count is the number of rows in this page, not the table total.
					result.setCount(cursor.getCount());
					while (cursor.moveToNext()) {
						// Each row runs further queries for its users and its notification count,
						// so page size sets the cost.
						MeetingInfoImpl meeting = getInfoImpl(cursor);
						DbResult<MeetingUserInfoImpl> dbUserResult = requestUserProvider
								.getMeetingUsersAndUserNames(meeting
										.getConferenceid());
						meeting.addUsers(dbUserResult.getList());
						// 25: 会议类通知
						meeting.setNewTipCount(notifyProvider
								.getNotificationByDataId(
										25,
										meeting.getConferenceid()));
						result.addItem(meeting);
					}

				} finally {
					// The cursor is closed here, even if building a meeting throws.
					close(cursor);
				}
			}
		});
		return result;
	}

	public void deleteAll() {
		// Null where values leave the delete unfiltered, so every meeting row is targeted.
		String whereClause = null;
		String[] whereArgs = null;
		delete("community_meeting", whereClause, whereArgs);
	}

}
