/*
 * Stores request records in the SQLCipher "request" table and answers the list queries the app
 * runs over them. getContentValues and getInfoImpl map a RequestInfoImpl to and from a row, and
 * the BaseProvider helpers use them for reads and writes. Writes are upserts: each one tries an
 * update by id and inserts when no row matched, inside a transaction while holding the database
 * object's lock. List queries filter by membership in requestuser or requestalertuser and by a
 * lasttime window whose lower bound comes from load-time record 2. They then attach each request's
 * user list, which they fetch from IRequestUserProvider through the DBHelper singleton.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.IRequestAlertUserProvider;
import com.cms.db.IRequestProvider;
import com.cms.db.IRequestUserProvider;
import com.cms.db.model.LoadTimeImpl;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.enums.ReplyStatus;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.packet.model.RequestState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class RequestProviderImpl extends BaseProvider implements IRequestProvider {

	/**
	 * Projection passed to getSingleItem and getDbResult. getRequestNotifications also uses it for
	 * its select and group-by lists, so every name here must be a real column of the request
	 * table.
	 */
	private static final String[] COLUMNS = new String[] {
        "addtime",
        "content",
        "finishdate",
        "finishtime",
        "id",
        "lasttime",
        "replydate",
        "state",
        "title",
        "mediastr",
        "client",
        "alerttext",
        "statetext",
        "flag",
        "formatidstr",
        "ishavetag",
        "badge",
        "categoryid",
        "projectid",
        "rank",
        "projecttitle",
        "categoryname",
        "isclose",
    };
	
	/**
	 * Builds the row for both update and insert in the upsert methods. It casts without checking,
	 * so any item that is not a RequestInfoImpl throws ClassCastException.
	 */
	@Override
	protected <T> ContentValues getContentValues(T item) {
		ContentValues values = new ContentValues();
		
		RequestInfoImpl request = (RequestInfoImpl)item;
		values.put("addtime", request.getAddTime());
		values.put("content", request.getContent());
		values.put("finishdate", request.getFinishDate());

		values.put("id", request.getId());
		values.put("lasttime", request.getLastTime());
		values.put("replydate", request.getReplyDate());
		values.put("state", request.getState());
		values.put("title", request.getTitle());
		values.put("mediastr", request.getMediaStr());
		values.put("client", request.getClient());
		values.put("alerttext", request.getAlerttext());
		values.put("statetext", request.getStatetext());
		values.put("flag",request.getAlertflag());
		values.put("formatidstr",request.getFormatidstr());
		values.put("ishavetag",request.ishavetag);
		values.put("badge", request.badge);
		values.put("categoryid", request.categoryid);
		values.put("projectid", request.projectid);
		values.put("rank", request.rank);
		values.put("projecttitle", request.projecttitle);
		values.put("categoryname", request.categoryname);
		values.put("isclose", request.isclose);
		return values;
	}
	
	/**
	 * Inverse of getContentValues: it reads each field by column name, so the cursor must have
	 * been queried with names matching these keys, as COLUMNS does.
	 */
	@Override
	protected RequestInfoImpl getInfoImpl(Cursor cursor) {
		RequestInfoImpl request = new RequestInfoImpl();
		
		request.setAddTime(cursor.getString("addtime"));
		request.setContent(cursor.getString("content"));
		request.setFinishDate(cursor.getString("finishdate"));

		request.setId(cursor.getLong("id"));
		request.setLastTime(cursor.getString("lasttime"));
		request.setReplyDate(cursor.getString("replydate"));
		request.setState(cursor.getInt("state"));
		request.setTitle(cursor.getString("title"));
		request.setMediaStr(cursor.getString("mediastr"));
		request.setClient(cursor.getInt("client"));
		request.setAlertflag(cursor.getInt("flag"));
		request.setStatetext(cursor.getString("statetext"));
		request.setAlerttext(cursor.getString("alerttext"));
		request.setFormatidstr(cursor.getString("formatidstr"));

		request.ishavetag = cursor.getInt("ishavetag");
		request.badge = cursor.getInt("badge");
		request.categoryid = cursor.getInt("categoryid");
		request.projectid = cursor.getString("projectid");
		request.rank = cursor.getInt("rank");
		request.projecttitle = cursor.getString("projecttitle");
		request.categoryname = cursor.getString("categoryname");
		request.isclose = cursor.getInt("isclose");
		return request;
	}
	/**
	 * The id is bound as a "?" argument, so existsItem gets the plain text of the number.
	 */
	@Override
	public boolean existsRequest(long id) {
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[]{ Long.toString(id) };
		
		return existsItem("request", selection, selectionArgs);
	}
	
	/**
	 * Upsert for one request. The return is the number of rows the update changed, or, when none
	 * matched, the value insertWithTransaction returns, narrowed to int.
	 */
	@Override
	public int updateRequest(RequestInfoImpl request) {
		String whereClause = String.format("%s=?", "id");
		String[] whereArgs = new String[]{ Long.toString(request.getId()) };
		
		SQLiteDatabase db = getDb();
		// Locking on the shared db object serializes this transaction with the other writers in
		// this class that lock the same instance.
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues values = getContentValues(request);
				int count = updateWithTransaction(db, "request", whereClause, whereArgs, values);
				// A zero count means no row has this id yet. For example, saving id 42 into an
				// empty table updates nothing and falls through to the insert.
				if (count == 0) {
					count = (int)insertWithTransaction(db, "request", null, values);
				}
				
				// Without this mark, endTransaction in the finally block rolls the work back. An
				// exception thrown before this point therefore discards the update or insert.
				db.setTransactionSuccessful();
				
				return count;
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Batch upsert in a single transaction. It returns how many items got a non-negative update or
	 * insert result, and returns 0 for a null or empty collection before touching the database.
	 */
	@Override
	public int updateRequests(Collection<RequestInfoImpl> requests) {
		int count = 0;
		if ( requests == null || requests.size() == 0) {
			return count;
		}
		
		String whereClause = String.format("%s=?", "id");
		// One array is reused for every item. Its single slot is overwritten before each update,
		// so the where clause always binds the current request's id.
		String[] whereArgs = new String[1];
		
		SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (RequestInfoImpl request : requests) {
					ContentValues values = getContentValues(request);
					whereArgs[0] = Long.toString(request.getId());
					int r = updateWithTransaction(db, "request", whereClause, whereArgs, values);
					if (r == 0) {
						r = (int)insertWithTransaction(db, "request", null, values);
					}
					
					// An item counts when its update touched rows or its insert returned zero or
					// more. If any item throws, the whole batch is rolled back and nothing is
					// returned.
					if (r >= 0) {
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
	 * Returns null when no row has this id, and then skips both user lookups. Otherwise it fills
	 * in the participant list and the alert-user list from their own providers.
	 */
	@Override
	public RequestInfoImpl getRequestById(long id) {
		
		String selection = String.format("%s=?", "id");
		String[] selectionArgs = new String[]{ Long.toString(id) };
		
    	IRequestUserProvider requestUserProvider = DBHelper.getInstance().getProvider(IRequestUserProvider.class);

		RequestInfoImpl requestInfoImpl = (RequestInfoImpl) getSingleItem("request", COLUMNS, selection, selectionArgs, null, null, null);
    	if(requestInfoImpl!=null){
    		DbResult<RequestUserInfoImpl> requsers = requestUserProvider.getRequestUsersAndUserNames(id);
	    	requestInfoImpl.addUsers(requsers.getList());
	    	
	    	IRequestAlertUserProvider alertProvider = DBHelper.getInstance()
					.getProvider(IRequestAlertUserProvider.class);
	    	List<RequestAlertUserInfoImpl> talertUsers = alertProvider.getRequestAlertUsersAndUserName(id);
			requestInfoImpl.setAlertUsers(talertUsers);
    	}
		return requestInfoImpl;
	}
	

	@Override
	public int getRequestCount() {
		// A one-element array lets the anonymous callback hand its value back to the enclosing
		// method.
		final int[] result = new int[1];
		String sql = "select count(*) from request";

		rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				// count(*) always yields exactly one row, so the result of moveToNext is not
				// checked here.
				cursor.moveToNext();
				result[0] = cursor.getInt(0);
			}
		});
		
		return result[0];
	}
	
	/**
	 * Gives the oldest lasttime. On an empty table min() still returns one row holding NULL, so
	 * the result is null in that case.
	 */
	@Override
	public String getRequestMinTime() {
		String sql = "select min(lasttime) from request";
		final String[] minTime = new String[1];
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()){
					minTime[0] = cursor.getString(0);
				}
			}
		});
		return minTime[0];
	}
	
	
	/**
	 * Same pattern as getRequestMinTime, with max(); the result is null on an empty table.
	 */
	@Override
	public String getRequestMaxtime() {
		String sql = "select max(lasttime) from request";
		final String[] maxTime = new String[1];
		super.rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext()){
					maxTime[0] = cursor.getString(0);
				}
			}
		});
		return maxTime[0];
	}
	
	
	/**
	 * Lists requests where the user holds the given userStatus and whose state is one of
	 * requestStates, newest lasttime first. It loads only the first page of size rows.
	 */
	@Override
	public DbResult<RequestInfoImpl> getRequestForPeople(int userId, int userStatus, RequestState[] requestStates, boolean isIncludeThisTime, String time, int size) {
		StringBuilder selection = new StringBuilder();
		// Order matters: the first "?" in the exists clause is userstatus (%8$s) and the second is
		// userid (%7$s), so the status goes first here.
		String[] selectionArgs = new String[]{ Integer.toString(userStatus), Integer.toString(userId) };
		// The joined states are written straight into the SQL as the "in(...)" list. Only the
		// user, time and mintime values are bound.
		String containsStatus= Util.arrayJoin(",",requestStates);
		selection.append(String.format("exists (select %1$s from %5$s where %2$s.%3$s=%5$s.%6$s and %5$s.%8$s=? and %5$s.%7$s=?)",
				COLUMN_X[0], "request", "id", "state", "requestuser", "requestid", "userid", "userstatus", containsStatus));
		
		String orderBy = "lasttime DESC";
		
		// Reuses the same positional argument list: %2$s.%4$s becomes request.state and %9$s
		// becomes the joined state list. The clause ends with "and " so the lasttime bounds
		// appended below can follow.
		selection.append(String.format(" and %2$s.%4$s in(%9$s) and ",
				COLUMN_X[0], "request", "id", "state", "requestuser", "requestid", "userid", "userstatus", containsStatus));
		
		ILoadTimeProvider loadTimeProvider = DBHelper.getInstance().getProvider(ILoadTimeProvider.class);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		
		// Load-time record 2 holds the bounds of the loaded window. If the record is missing or
		// empty, both bounds default to the current time formatted to the second.
		LoadTimeImpl loadTimeImpl = loadTimeProvider.getLoadTimeImpl(2);
		if(loadTimeImpl==null){
			loadTimeImpl = new LoadTimeImpl();
		}
		
		String maxtime = loadTimeImpl.getMaxtime();
		String mintime = loadTimeImpl.getMintime();
		
		if(maxtime==null){
			maxtime = sdf.format(new Date());
		}
		
		if(mintime==null){
			mintime = sdf.format(new Date());
		}
		
		// The upper bound is time, inclusive or exclusive, and the lower bound is always mintime.
		// That gives paging: passing the previous page's oldest lasttime with isIncludeThisTime
		// false returns only older rows.
		if(isIncludeThisTime){
			selection.append("request.lasttime").append("<=").append("?").append(" and ")
			.append("request.lasttime").append(">=").append("?");
		}else{
			selection.append("request.lasttime").append("<").append("?").append(" and ").append("request.lasttime")
			.append(">=").append("?");
		}
		// The final argument order has to follow the placeholders: userstatus, userid, time,
		// mintime.
		selectionArgs = new String[]{ selectionArgs[0], selectionArgs[1], String.valueOf(time), mintime };
		
		System.out.println("selection query sql: "+selection.toString());
		
		DbResult<RequestInfoImpl> result = getDbResult("request", COLUMNS, selection.toString(), selectionArgs, null, null, orderBy, 1, size);
	
		List<RequestInfoImpl> infos = result.getList();
    	IRequestUserProvider requestUserProvider = DBHelper.getInstance().getProvider(IRequestUserProvider.class);
    	
    	// Each request gets its participant list through a separate query, one per row returned.
    	for (RequestInfoImpl info : infos) {
    		info.addUsers(requestUserProvider.getRequestUsersAndUserNames(info.getId()).getList());
		}
    	
		return result;
	}
	
	/**
	 * Lists requests where the user either holds an assistor role with the given read state in
	 * requestuser, or is an alert user with that read state in requestalertuser, newest first.
	 */
	@Override
	public DbResult<RequestInfoImpl> getRequestForAssistor(int userId, ReplyStatus replyStatus, boolean isIncludeThisTime, String time, int size) {
		System.out.println("db getRequestForAssistor userId: "+userId);
		
		StringBuilder selection = new StringBuilder();
		// The second value, the reply status number, is bound for the requestuser branch and also
		// written as literal text into the requestalertuser branch.
		String[] selectionArgs = new String[]{ Integer.toString(userId), Integer.toString(replyStatus.getValue()) };
		String userStatus= Util.arrayJoin(",", RequestUserRole.getAssistorUserRoles());
		String orderBy = "lasttime DESC";
		
		// Positional values for the %n$s placeholders in the template below. %9$s is the joined
		// assistor roles, and %10$s to %13$s name the requestalertuser table and its columns.
		Object[] fields = new Object[] {
				COLUMN_X[0], "request", "id", "requestuser", "requestid", "userid", "userstatus", "isread", userStatus,
				"requestalertuser", "requestid", "userid", "isread",
		};
		// The whole OR of the two exists clauses is wrapped in parentheses. Without them, the
		// trailing "and" lasttime bounds would bind only to the second branch.
		selection.append("(exists ");
		selection.append("(select %1$s from %4$s where ");
		selection.append("%2$s.%3$s = %4$s.%5$s and %4$s.%6$s=? and %4$s.%7$s in (%9$s) ");
		selection.append(" and %4$s.%8$s=? ");
		selection.append(") ");
		selection.append("or exists (select %1$s from %10$s where %2$s.%3$s = %10$s.%11$s and %10$s.%12$s="+userId+" and %10$s.%13$s="+selectionArgs[1]+")) " +
				"and ");
		
		ILoadTimeProvider loadTimeProvider = DBHelper.getInstance().getProvider(ILoadTimeProvider.class);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		LoadTimeImpl loadTimeImpl = loadTimeProvider.getLoadTimeImpl(2);
		if(loadTimeImpl==null){
			loadTimeImpl = new LoadTimeImpl();
		}
		String maxtime = loadTimeImpl.getMaxtime();
		String mintime = loadTimeImpl.getMintime();
		if(maxtime==null){
			maxtime = sdf.format(new Date());
		}
		
		if(mintime==null){
			mintime = sdf.format(new Date());
		}
		
		// With the bound included, time is parsed and reformatted so it matches the "yyyy-MM-dd
		// HH:mm:ss" form. If parsing fails, the stack trace is printed and the caller's string is
		// used unchanged.
		if(isIncludeThisTime){
			try {
				time = sdf.format(sdf.parse(time));
			} catch (Exception e) {
				e.printStackTrace();
			}
			selection.append("request.lasttime").append("<=").append("?").append(" and ").append("request.lasttime")
			.append(">=").append("?");
		}else{
			selection.append("request.lasttime").append("<").append("?").append(" and ").append("request.lasttime")
			.append(">=").append("?");
		}
		// The four "?" placeholders appear in this order: requestuser.userid, requestuser.isread,
		// the upper time bound, then mintime.
		selectionArgs = new String[]{ selectionArgs[0], selectionArgs[1], String.valueOf(time), mintime };
		
		// Formatting happens only after every piece is appended, so each %n$s in the assembled
		// text is replaced from fields in one pass.
		String sql = String.format(selection.toString(), fields);
		System.out.println("selection query sql: "+sql);
		
		DbResult<RequestInfoImpl> result = getDbResult("request", COLUMNS, sql, selectionArgs, null, null, orderBy, 1, size);
	
		List<RequestInfoImpl> infos = result.getList();
    	IRequestUserProvider requestUserProvider = DBHelper.getInstance().getProvider(IRequestUserProvider.class);
    	
    	for (RequestInfoImpl info : infos) {
    		info.addUsers(requestUserProvider.getRequestUsersAndUserNames(info.getId()).getList());
		}
    	
		return result;
	}
	
	/**
	 * Returns the user's requests that have unread notifications, each with newtip set to how many
	 * matching notification rows it has. Results are ordered by lasttime ascending, oldest first.
	 */
	@Override
	public DbResult<RequestInfoImpl> getRequestNotifications(int userId) {
		StringBuilder sql = new StringBuilder();
		// The leading "a." plus the ",a." separator qualify every column with the request alias.
		sql.append("select a.").append(Util.arrayJoin(",a.", COLUMNS));
		sql.append(", count(1) newtip");
		// Comma join with an ON clause keeps only requests that have a notification with moduleid
		// 4 and status 0. Requests with no such notification are left out.
		sql.append(" from ").append("request").append(" a,").append("notifications").append(" b");
		sql.append(" on a.").append("id").append("=b.").append("dataid");
		sql.append(" and b.").append("moduleid").append("=").append(4);
		sql.append(" and b.").append("status").append("=").append(0);
		sql.append(" where exists(");
		sql.append(" select 'x' from ").append("requestuser").append(" c");
		sql.append(" where a.").append("id").append("=c.").append("requestid");
		sql.append(" and c.").append("userid").append("=").append(userId);
		sql.append(")");
		// Grouping on every request column collapses the joined rows to one per request. count(1)
		// then counts that request's matching notifications, so two unread rows give newtip 2.
		sql.append(" group by a.").append(Util.arrayJoin(",a.", COLUMNS));
		sql.append(" order by a.").append("lasttime");
		
		final DbResult<RequestInfoImpl> result = new DbResult<RequestInfoImpl>(1, 0);
		super.rawQuery(sql.toString(), null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				// The size is the number of grouped rows, one per returned request.
				result.setSize(cursor.getCount());
				while (cursor.moveToNext()) {
					RequestInfoImpl item = getInfoImpl(cursor);
					item.setNewTipCount(cursor.getInt("newtip"));
					result.addItem(item);
				}
			}
		});
		
		List<RequestInfoImpl> infos = result.getList();
    	IRequestUserProvider requestUserProvider = DBHelper.getInstance().getProvider(IRequestUserProvider.class);
    	
    	for (RequestInfoImpl info : infos) {
    		DbResult<RequestUserInfoImpl> requsers = requestUserProvider.getRequestUsersAndUserNames(info.getId());
	    	info.addUsers(requsers.getList());
		}
		
		return result;
	}
	
	
	

	/**
	 * Lists requests where the user is a participant or an alert user, optionally narrowed by time
	 * window, flag or notification state, and keyword, newest first. It uses a raw query so that
	 * paging can go into a LIMIT clause.
	 */
	@Override
	public DbResult<RequestInfoImpl> getMyRequests(int userId, int userStatus1, int userStatus2, boolean isIncludeThisTime, String time, int page, int size, int queryState, String keyword) {
		String orderBy = "lasttime DESC";
		String limit = null;
		// The limit is "offset,count" from a 1-based page: page 3 with size 20 gives "40,20". When
		// both are zero or less, no limit is added.
		if (page > 0 || size > 0) 
			limit = String.format("%s,%s", (page-1)*size, size);
		
		StringBuilder selection = new StringBuilder();
		selection.append("SELECT request.* FROM request  WHERE (request.id in (SELECT requestid from requestuser ru where ru.userid="+userId+" and request.id=ru.requestid) "
						+ "or request.id in (SELECT requestid from requestalertuser rau where rau.userid="+userId+" and request.id=rau.requestid)) ");
		
		ILoadTimeProvider loadTimeProvider = DBHelper.getInstance().getProvider(ILoadTimeProvider.class);
		// This format includes milliseconds, unlike the second-precision format in
		// getRequestForPeople and getRequestForAssistor. That affects the default bounds written
		// when the load-time record is missing.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
		LoadTimeImpl loadTimeImpl = loadTimeProvider.getLoadTimeImpl(2);
		if(loadTimeImpl==null){
			loadTimeImpl = new LoadTimeImpl();
		}
		
		String maxtime = loadTimeImpl.getMaxtime();
		String mintime = loadTimeImpl.getMintime();
		if(maxtime==null){
			maxtime = sdf.format(new Date());
		}
		
		if(mintime==null){
			mintime = sdf.format(new Date());
		}
		
		List<String> queryArgs = new ArrayList<String>();
		// The time window applies only when a time is given. The row must be before (or at) time
		// and also inside [mintime, maxtime]; the three values are bound in that order.
		if(!Util.isNullOrEmpty(time)){
			if(isIncludeThisTime){
				selection.append(" and ").append("request.lasttime").append("<=").append("?").append(" and (").append("request.lasttime")
				.append(">=").append("?").append(" and ").append("request.lasttime").append("<=").append("?)");
			}else{
				selection.append(" and ").append("request.lasttime").append("<").append("?").append(" and (").append("request.lasttime")
				.append(">=").append("?").append(" and ").append("request.lasttime").append("<=").append("?)");
			}
			queryArgs.add(time);
			queryArgs.add(mintime);
			queryArgs.add(maxtime);
		}
		
		// States 1, 2 and 3 filter on the matching flag value. State 4 keeps requests with an
		// unread module-4 notification. Zero, negatives and other values add no filter.
		if(queryState > 0){
    		if(queryState == 1){
    			selection.append(" and flag = 1 ");
    		}else if(queryState==3){
    			selection.append(" and flag = 3 ");
    		}else if(queryState==2){
    			selection.append(" and  flag = 2 ");
        	}else if (queryState == 4) {
    			selection.append(" and request.id in (select dataid from notifications where moduleid=4 and status=0)");
    		}
    	}
    	
    	// the keyword is bound as an argument instead of being written into the SQL
    	String[] selectionArgs = null;
    	if(!Util.isNullOrEmpty(keyword)){
    		// The keyword matches either an exact id or a title substring. For example, "12"
    		// matches request 12 and any title containing "12".
    		selection.append(" and (request.id = ? or request.title like ?) " );
    		queryArgs.add(keyword);
    		queryArgs.add("%"+keyword+"%");
    	}
    	// Left null when no argument was collected, so rawQuery gets no argument array for a query
    	// without placeholders.
    	if(!queryArgs.isEmpty()){
    		selectionArgs = queryArgs.toArray(new String[queryArgs.size()]);
    	}
		
    	selection.append(" ORDER BY"+" request."+orderBy+(limit==null ? "" : " limit "+limit));
		
		System.out.println("selection query sql: "+selection.toString());
		
    	final IRequestUserProvider requestUserProvider = DBHelper.getInstance().getProvider(IRequestUserProvider.class);
    	final DbResult<RequestInfoImpl> result = new DbResult<RequestInfoImpl>(1, 0);
    	rawQuery(selection.toString(), selectionArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				try {
					// The count is the number of rows in this page, not the total number of
					// matches.
					result.setCount(cursor.getCount());
					while (cursor.moveToNext()) {
						RequestInfoImpl info = getInfoImpl(cursor);
						DbResult<RequestUserInfoImpl> requsers = requestUserProvider.getRequestUsersAndUserNames(info.getId());
				    	info.addUsers(requsers.getList());
						result.addItem(info);
					}
				} finally {
					// The callback closes the cursor itself, so it is closed even if a user lookup
					// throws in the middle of the rows.
					close(cursor);
				}
			}
		});
    	
    	return result;
	}

	/**
	 * Lists requests shared by two users. Each must either be in requestuser with userStatus1,
	 * userStatus2 or an assistor role, or appear in requestalertuser. The same optional time,
	 * state and keyword filters as getMyRequests apply.
	 */
	@Override
	public DbResult<RequestInfoImpl> getOtherUserRequests(int toUserId,int iUserId, int userStatus1, int userStatus2, boolean isIncludeThisTime, String time, int page, int size, int queryState, String keyword) {
		String asssuserStatus = Util.arrayJoin(",", RequestUserRole.getAssistorUserRoles());
				
		StringBuilder selection = new StringBuilder();
		// The two user ids and statuses are written straight into the SQL. Only the time and
		// keyword values collected below are bound.
		String sql = " (exists (select 'x' from requestuser  where request.id=requestuser.requestid and requestuser.userid="+toUserId+" and requestuser.userstatus in ("+userStatus1+","+userStatus2+","+asssuserStatus+")) or " +
				"exists (select 'x' from requestalertuser rut where rut.requestid=request.id and rut.userid="+toUserId+")) " +
				"and (exists (select 'x' from requestuser  where request.id=requestuser.requestid and requestuser.userid="+iUserId+" and requestuser.userstatus in ("+asssuserStatus+","+userStatus1+","+userStatus2+")) or " +
				"exists (select 'x' from requestalertuser rut where rut.requestid=request.id and rut.userid="+iUserId+"))  ";
		selection.append(sql);
		
		String orderBy = "lasttime DESC";
			
		ILoadTimeProvider loadTimeProvider = DBHelper.getInstance().getProvider(ILoadTimeProvider.class);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
		LoadTimeImpl loadTimeImpl = loadTimeProvider.getLoadTimeImpl(2);
		if(loadTimeImpl==null){
			loadTimeImpl = new LoadTimeImpl();
		}
		
		String maxtime = loadTimeImpl.getMaxtime();
		String mintime = loadTimeImpl.getMintime();
		if(maxtime==null){
			maxtime = sdf.format(new Date());
		}
		
		if(mintime==null){
			mintime = sdf.format(new Date());
		}
		
		List<String> queryArgs = new ArrayList<String>();
		if(!Util.isNullOrEmpty(time)){
			if(isIncludeThisTime){
				selection.append(" and ").append("request.lasttime").append("<=").append("?").append(" and (").append("request.lasttime")
				.append(">=").append("?").append(" and ").append("request.lasttime").append("<=").append("?)");
			}else{
				selection.append(" and ").append("request.lasttime").append("<").append("?").append(" and (").append("request.lasttime")
				.append(">=").append("?").append(" and ").append("request.lasttime").append("<=").append("?)");
			}
			queryArgs.add(time);
			queryArgs.add(mintime);
			queryArgs.add(maxtime);
		}
		
		if(queryState > 0){
    		if(queryState == 1){
    			selection.append(" and flag = 1 ");
    		}else if(queryState==3){
    			selection.append(" and flag = 3 ");
    		}else if(queryState==2){
    			selection.append(" and  flag = 2 ");
        	}else if (queryState == 4) {
    			selection.append(" and request.id in (select dataid from notifications where moduleid=4 and status=0)");
    		}
    	}
    	
    	// the keyword is bound as an argument instead of being written into the SQL
    	String[] selectionArgs = null;
    	if(!Util.isNullOrEmpty(keyword)){
    		selection.append(" and (request.id = ? or request.title like ?) " );
    		queryArgs.add(keyword);
    		queryArgs.add("%"+keyword+"%");
    	}
    	if(!queryArgs.isEmpty()){
    		selectionArgs = queryArgs.toArray(new String[queryArgs.size()]);
    	}
		
		System.out.println("selection query sql: "+selection.toString());
		
		// Unlike getMyRequests, paging here is passed to getDbResult as page and size rather than
		// written as a LIMIT clause.
		DbResult<RequestInfoImpl> result = getDbResult("request", COLUMNS, selection.toString(), selectionArgs, null, null, orderBy, page, size);
		
		List<RequestInfoImpl> infos = result.getList();
    	IRequestUserProvider requestUserProvider = DBHelper.getInstance().getProvider(IRequestUserProvider.class);
    	
    	for (RequestInfoImpl info : infos) {
    		info.addUsers(requestUserProvider.getRequestUsersAndUserNames(info.getId()).getList());
		}
    	
		return result;
	}

    /**
     * Clears every request row and also deletes load-time record 2. Later list queries then fall
     * back to the current time for their bounds until that record is written again.
     */
    @Override
    public void deleteAll() {
        delete("request", null, null);
        DBHelper.getInstance().getProvider(ILoadTimeProvider.class).delete(2);
    }
}
