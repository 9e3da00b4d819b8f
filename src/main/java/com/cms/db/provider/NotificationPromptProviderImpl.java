package com.cms.db.provider;

import android.content.ContentValues;
import android.util.SparseIntArray;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.INotificationPromptProvider;
import com.cms.db.model.NotificationPromptInfoImpl;
import com.cms.db.model.NotificationPromptInfoImpl.CatalogInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.Cursor;

public class NotificationPromptProviderImpl extends BaseProvider implements INotificationPromptProvider {
	private final static String[] COLUMNS = {
			"id", "userid", "moduleid", "dataid",
			"status", "prompttime", "message" };

	@Override
	protected <T> ContentValues getContentValues(T item) {
		// These keys must match the column names in COLUMNS and the ones read back in getInfoImpl.
		ContentValues values = new ContentValues();
		NotificationPromptInfoImpl notification = (NotificationPromptInfoImpl) item;
		values.put("dataid", Long.valueOf(notification.getDataId()));
		values.put("id", Long.valueOf(notification.getId()));
		values.put("moduleid", Integer.valueOf(notification.getModuleId()));
		values.put("prompttime", notification.getPrompttime());
		values.put("status", Integer.valueOf(notification.getStatus()));
		values.put("userid", Integer.valueOf(notification.getUserId()));
		values.put("message", notification.getMessage());
		return values;
	}
	
	@Override
	protected NotificationPromptInfoImpl getInfoImpl(Cursor cursor) {
		NotificationPromptInfoImpl nti = new NotificationPromptInfoImpl();
		nti.setId(cursor.getLong("id"));
		nti.setDataId(cursor.getLong("dataid"));
		nti.setModuleId(cursor.getInt("moduleid"));
		nti.setPrompttime(cursor.getString("prompttime"));
		nti.setStatus(cursor.getInt("status"));
		nti.setUserId(cursor.getInt("userid"));
		nti.setMessage(cursor.getString("message"));
		return nti;
	}
		
	@Override
	public DbResult<CatalogInfo> getNotificationCatalog(int userId) {
		final DbResult<CatalogInfo> result = new DbResult<CatalogInfo>(0, 0);
		// s1 lists every module the user has any prompt in; s2 counts only that user's status-0
		// rows per module. The left join keeps modules with no status-0 rows, and "count" is taken
		// from s2. For example, module 3 with five prompts, two of them at status 0, yields count
		// 2.
		String sql = new StringBuilder()
			.append("select count,moduleid")
			.append(" from ")
			.append("((select count(b.moduleid) bcount,b.moduleid moduleid from ").append("notificationprompts").append(" b ")
			.append("where b.userid=" + userId + " group by b.moduleid )")
			.append(" s1 ")
			.append(" left join ")
			.append(" (select COUNT(a.moduleid) count, a.moduleid bmoduleid from ").append("notificationprompts").append(" a ")
			.append(" where a.status=0 and a.userid=" + userId + " group by a.moduleid)")
			.append(" s2 ")
			.append(" on s1.moduleid = s2.bmoduleid")
			.append(")").toString();
		rawQuery(sql + "", null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				while (cursor.moveToNext()) {
					CatalogInfo ci = new CatalogInfo();
					ci.setCatalogModuleId(cursor.getInt("moduleid"));
					ci.setEventsCount(cursor.getInt("count"));
					// Every catalog entry built here gets type 0.
					ci.setCatalogType(0);
					result.addItem(ci);
				}
			}
		});
		return result;
	}

	@Override
	public boolean existsNotification(long id) {
		String selection = new StringBuilder().append("id").append("=?").toString();
		String[] selectionArgs = new String[] { Long.toString(id) };
		return super.existsItem("notificationprompts", selection, selectionArgs);
	}

	@Override
	public NotificationPromptInfoImpl getNotificationById(long id) {
		String selection = new StringBuilder().append("id").append("=?").toString();
		String[] selectionArgs = new String[] { Long.toString(id) };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		return (NotificationPromptInfoImpl) super.getSingleItem("notificationprompts", COLUMNS, selection, selectionArgs, groupBy, having, orderBy);
	}

	@Override
	public DbResult<NotificationPromptInfoImpl> getNotifications(int page, int size, NotificationPromptInfoImpl condition) {
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		return super.getDbResult("notificationprompts", COLUMNS, selection, selectionArgs, groupBy, having, orderBy, page, size);
	}

	@Override
	public List<NotificationPromptInfoImpl> getNotifications(int page, int size, String beginTime, String endTime, String keyword) {
		if(keyword!=null)
		{
			keyword=keyword.replace("'", "''");
		}
		StringBuffer selection = new StringBuffer();
		// "1=1" lets every optional condition below start with " and ", whichever of them are
		// present.
		selection.append("1=1 ");

		// Bound values are collected comma-separated in the same order as their placeholders,
		// beginTime before endTime. Both set gives "a,b,", which is trimmed and split into
		// ["a","b"].
		StringBuffer args = new StringBuffer();
		if (!Util.isNullOrEmpty(beginTime)) {
			selection.append(" and " + "prompttime" + ">=? ");
			args.append(beginTime).append(",");
		}
		if (!Util.isNullOrEmpty(endTime)) {
			selection.append(" and " + "prompttime" + "<=? ");
			args.append(endTime).append(",");
		}
		if (!Util.isNullOrEmpty(keyword)) {
			selection.append(" and " + "message" + " like '%" + keyword + "%' ");
		}
		String[] selectionArgs = null;
		if (args.length() > 0) {
			selectionArgs = args.substring(0, args.length() - 1).split(",");
		}
		String groupBy = null;
		String having = null;
		String orderBy = " " + "prompttime" + " desc ";
		DbResult<NotificationPromptInfoImpl> result = super.getDbResult("notificationprompts", COLUMNS, selection.toString(), selectionArgs, groupBy, having, orderBy, page, size);
		return result.getList();
	}

	@Override
	public int getNotificationByDataId(int moduleId, long dataId) {
		String[] selectionArgs = new String[] { Integer.toString(moduleId), Long.toString(dataId) };
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(").append("moduleid").append(") count");
		sql.append(" FROM ").append("notificationprompts");
		sql.append(" WHERE ").append("moduleid").append("=?");
		sql.append(" AND ").append("dataid").append("=?");
		sql.append(" AND ").append("status").append("=0");
		// A one-element array lets the anonymous callback write the result back into this method.
		// It stays 0 if the cursor has no row.
		final int[] count = { 0 };
		super.rawQuery(sql.toString(), selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				// COUNT without GROUP BY returns exactly one row, so the loop sets the value once.
				while (cursor.moveToNext()) {
					count[0] = cursor.getInt("count");
				}
			}
		});
		return count[0];
	}

	@Override
	public long addNotification(NotificationPromptInfoImpl notify) {
		String nullColumnHack = null;
		return super.insert("notificationprompts", nullColumnHack, notify);
	}

	@Override
	public long addNotifications(Collection<NotificationPromptInfoImpl> notifications) {
		// Counts every item passed in, whatever addNotification returns for it.
		long i = 0;
		Iterator<NotificationPromptInfoImpl> iterator = notifications.iterator();
		while (iterator.hasNext()) {
			NotificationPromptInfoImpl notify = iterator.next();
			addNotification(notify);
			i++;
		}
		return i;
	}

	@Override
	public int updateNotification(long id, int status) {
		ContentValues values = new ContentValues();
		String whereClause = new StringBuilder().append("id").append("=?").toString();
		String[] whereArgs = new String[] { Long.toString(id) };
		values.put("status", Integer.valueOf(status));
		return super.update("notificationprompts", whereClause, whereArgs, values);
	}

	@Override
	public int updateNotification(int moduleId, long dataId, int status) {
		ContentValues values = new ContentValues();
		String whereClause = new StringBuilder().append("moduleid").append("=? and ").append("dataid").append("=?").toString();
		String[] whereArgs = new String[] { Integer.toString(moduleId), Long.toString(dataId) };
		values.put("status", Integer.valueOf(status));
		return super.update("notificationprompts", whereClause, whereArgs, values);
	}

	@Override
	public int updateNotification(int moduleId, int status) {
		ContentValues values = new ContentValues();
		// Rows already at the target status are excluded, so the returned count covers only rows
		// whose status actually changes.
		String whereClause = new StringBuilder().append("moduleid").append("=? AND ").append("status").append("<>?").toString();
		String[] whereArgs = new String[] { Integer.toString(moduleId), Integer.toString(status) };
		values.put("status", Integer.valueOf(status));
		return super.update("notificationprompts", whereClause, whereArgs, values);
	}

	@Override
	public int deleteNotification(long... ids) {
		if (ids.length == 0) {
			return 0;
		}
		String whereClause = null;
		String[] whereArgs = null;
		if (ids.length == 1) {
			whereClause = new StringBuilder().append("id").append("=?").toString();
			whereArgs = new String[] { Long.toString(ids[0]) };
		} else if (ids.length > 1) {
			// Several ids are written straight into an IN list. They are longs, so only digits and
			// minus signs appear; {4, 9} gives "id IN (4,9)". An empty ids array deletes nothing
			// and returns 0.
			StringBuilder sb = new StringBuilder();
			sb.append("IN (");
			for (int i = 0; i < ids.length; i++) {
				sb.append(ids[i]);
				if (i < ids.length - 1) {
					sb.append(",");
				}
			}
			sb.append(")");
			whereClause = new StringBuilder().append("id").append(" ").append(sb.toString()).toString();
		}
		return super.delete("notificationprompts", whereClause, whereArgs);
	}

	@Override
	public int deleteNotification(String offset) {
		String whereClause = new StringBuilder().append("prompttime").append("<?").toString();
		String[] whereArgs = new String[] { offset };
		return super.delete("notificationprompts", whereClause, whereArgs);
	}

	@Override
	public SparseIntArray getNotificationByModuleId(int moduleId) {
		String[] selectionArgs = new String[] { Integer.toString(moduleId) };
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(").append("moduleid").append(") count,");
		sql.append("dataid");
		sql.append(" FROM ").append("notificationprompts");
		sql.append(" WHERE ").append("moduleid").append("=?");
		sql.append(" AND ").append("status").append("=0");
		sql.append(" group by dataid");
		final SparseIntArray map = new SparseIntArray();
		super.rawQuery(sql.toString(), selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				while (cursor.moveToNext()) {
					// Column 1 (dataid) is the key and column 0 is that dataid's count of status-0
					// rows.
					map.put(cursor.getInt(1), cursor.getInt(0));
				}
			}
		});
		return map;
	}
	
	@Override
	public int getTotalUnReadNotices() {
		String sql="select count(*) from "+"notificationprompts"+" where "+"status"+"=0";
		// Same one-element-array pattern as in getNotificationByDataId. The result is 0 when no
		// row comes back.
		final int[] time={0};
		rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()) {
					time[0]=cursor.getInt(0);
				}
			}
		});
		return time[0];
	}
	
	@Override
	public int getTotalUnReadNotices(int moduleId) {
		String sql="select count(*) from "+"notificationprompts"+" where "+"status"+"=0 and "+"moduleid"+"="+moduleId;
		final int[] time={0};
		rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()) {
					time[0]=cursor.getInt(0);
				}
			}
		});
		return time[0];
	}

	@Override
	public List<CatalogInfo> getNotificationCatalog(String moduleids) {
		List<String> idArgs = new ArrayList<String>();
		StringBuilder placeholders = new StringBuilder();
		if (moduleids != null) {
			// Splits on commas, trims each part and skips blank parts, and binds every remaining
			// id to its own placeholder. " 3, ,5" becomes "?,?" with ["3","5"].
			for (String part : moduleids.split(",")) {
				String value = part.trim();
				if (value.length() == 0) {
					continue;
				}
				if (placeholders.length() > 0) {
					placeholders.append(",");
				}
				placeholders.append("?");
				idArgs.add(value);
			}
		}
		String sql="select count("+"moduleid"+") c ,"+"moduleid"+" from "+"notificationprompts"+" where "+"moduleid"+" in("+placeholders.toString()+") and "+"status"+"=0 group by "+"moduleid";
		final DbResult<CatalogInfo> result = new DbResult<CatalogInfo>(0, 0);
		rawQuery(sql, idArgs.toArray(new String[idArgs.size()]), new Callback() {
			@Override
			public void callback(Cursor cursor) {
				while(cursor.moveToNext())
				{
					CatalogInfo ci = new CatalogInfo();
					ci.setCatalogModuleId(cursor.getInt("moduleid"));
					ci.setEventsCount(cursor.getInt("c"));
					ci.setCatalogType(0);
					result.addItem(ci);
				}
			}
		});
		return result.getList();
	}
}
