/*
 * Stores assembly records as rows of the assembly table and runs the queries that list them for
 * one user or a pair of users. getContentValues and getInfoImpl convert between AssemblyInfoImpl
 * and a row, and the upsert, lookup and list methods all go through them. Writes run in a
 * transaction while holding the lock on the shared database object. The list queries tie each
 * assembly to a user through the assemblyer, assemblyuser or assemblyalertuser tables and bound
 * lasttime by the load-time record fetched with key 2. Each returned item then gets its users from
 * AssemblyUserProviderImpl and its tip count from the notification provider for module id 4.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IAssemblyProvider;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.INotificationProvider;
import com.cms.db.model.AssemblyInfoImpl;
import com.cms.db.model.AssemblyUserInfoImpl;
import com.cms.db.model.LoadTimeImpl;
import com.cms.db.model.enums.ReplyStatus;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.packet.model.AssemblyState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 请示单表处理类
 * @see com.cms.db.model.AssemblyInfoImpl
 * @see com.cms.db.IAssemblyProvider
 */
public class AssemblyProviderImpl extends BaseProvider implements IAssemblyProvider {

	/**
	 * Column list passed to the base-class queries and, prefixed with "a.", used as both the
	 * select list and the group-by list in getRequestNotifications; every name that getInfoImpl
	 * reads must appear here or that read fails.
	 */
	private static final String[] COLUMNS=new String[]{"addtime", "content", "finishdate",
		"finishtime", "id", "lasttime", "replydate", "state", "title","mediastr","client","alerttext","statetext","flag","formatidstr"};
	
	
	/**
	 * Casts the argument to AssemblyInfoImpl, so any other type throws ClassCastException; the id
	 * is included so that the insert path of an upsert writes the same key the update searched
	 * for.
	 */
	@Override
	protected <T> ContentValues getContentValues(T info) {
		ContentValues cv=new ContentValues();
		AssemblyInfoImpl request=(AssemblyInfoImpl)info;
		cv.put("addtime", request.getAddTime());
		cv.put("content", request.getContent());
		cv.put("finishdate", request.getFinishDate());
		cv.put("id", request.getId());
		cv.put("lasttime", request.getLastTime());
		cv.put("replydate", request.getReplyDate());
		cv.put("state", request.getState());
		cv.put("title", request.getTitle());
		cv.put("mediastr", request.getMediaStr());
		cv.put("client", request.getClient());
		cv.put("alerttext", request.getAlerttext());
		cv.put("statetext", request.getStatetext());
		cv.put("flag",request.getAlertflag());
		cv.put("formatidstr", request.getFormatidstr());
		return cv;
	}
	
	
	/**
	 * Reads each field by column name, so the cursor must carry every column named here; the flag
	 * column is mapped to the alert flag of the item.
	 */
	@Override
	protected AssemblyInfoImpl getInfoImpl(Cursor cursor) {
		AssemblyInfoImpl info=new AssemblyInfoImpl();
		info.setAddTime(cursor.getString("addtime"));
		info.setContent(cursor.getString("content"));
		info.setFinishDate(cursor.getString("finishdate"));
		info.setId(cursor.getLong("id"));
		info.setLastTime(cursor.getString("lasttime"));
		info.setReplyDate(cursor.getString("replydate"));
		info.setState(cursor.getInt("state"));
		info.setTitle(cursor.getString("title"));
		info.setMediaStr(cursor.getString("mediastr"));
		info.setClient(cursor.getInt("client"));
		info.setAlertflag(cursor.getInt("flag"));
		info.setStatetext(cursor.getString("statetext"));
		info.setAlerttext(cursor.getString("alerttext"));
		info.setFormatidstr(cursor.getString("formatidstr"));
		return info;
	}

	/**
	 * Delegates to existsItem with an id-equality clause bound as a string argument.
	 */
	public boolean existsRequest(long id) {
		String selection =String.format("%s=?", "id");
		String[] selectionArgs=new String[]{Long.toString(id)};
		return existsItem("assembly",selection, selectionArgs);
	}

	/**
	 * Upsert by id: it first tries an UPDATE, and only when no row matched does it INSERT the same
	 * values. On the update path it returns the row count (1 for an existing id); on the insert
	 * path it returns whatever insertWithTransaction gives, cast to int.
	 */
	public int updateRequest(AssemblyInfoImpl request) {
		String whereClause=String.format("%s=?", "id");
		String[] whereArgs=new String[]{Long.toString(request.getId())};
		SQLiteDatabase db=getDb();
		// Holding the lock on db serializes this with other code that locks the same object;
		// endTransaction in the finally block rolls back unless setTransactionSuccessful was
		// reached, so an exception leaves the table unchanged.
		synchronized (db) {
			db.beginTransaction();
			int updated=0;
			try{
				ContentValues cv=getContentValues(request);
				updated=updateWithTransaction(db,"assembly", whereClause, whereArgs, cv);
				if(updated==0){
					updated=(int)insertWithTransaction(db,"assembly", null, cv);
				}
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
			return updated;
		}
	}

	/**
	 * Upserts a batch inside one transaction, so either all rows are written or none are; a null
	 * or empty collection returns 0 without opening the database.
	 */
	public int updateRequests(Collection<AssemblyInfoImpl> requests) {
		if(requests==null||requests.size()==0)
			return 0;
		String whereClause=String.format("%s=?", "id");
		// One argument array is reused, and slot 0 is overwritten with each item's id before its
		// update.
		String[] whereArgs=new String[1];
		SQLiteDatabase db=getDb();
		int updated=0;
		synchronized (db) {
			db.beginTransaction();
			try{
				for(AssemblyInfoImpl item:requests){
					ContentValues cv=getContentValues(item);
					whereArgs[0]=Long.toString(item.getId());
					int cupdated=updateWithTransaction(db,"assembly", whereClause, whereArgs, cv);
					if(cupdated==0){
						cupdated=(int)insertWithTransaction(db,"assembly", null, cv);
					}
					// Counts an item when its update count or insert result is not negative; for
					// example, three items where two ids exist (count 1 each) and one is inserted
					// (returning its row id) give 3.
					if(cupdated>=0)
						updated++;
				}
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
		}
		return updated;
	}

	/**
	 * Returns null when no row has the id; otherwise the item also carries its users and their
	 * names, fetched by the same id.
	 */
	public AssemblyInfoImpl getRequestById(long id) {
		String selection=String.format("%s=?", "id");
		String[] selectionArgs=new String[]{Long.toString(id)};
		
		AssemblyUserProviderImpl requestUserProvider=new AssemblyUserProviderImpl();
		AssemblyInfoImpl requestInfoImpl=(AssemblyInfoImpl)getSingleItem("assembly",COLUMNS,selection,selectionArgs,null,null,null);
		if(requestInfoImpl!=null){
			DbResult<AssemblyUserInfoImpl> requsers=requestUserProvider.getRequestUsersAndUserNames(id);
			requestInfoImpl.addUsers(requsers.getList());
		}
		return requestInfoImpl;
	}

	/**
	 * count(*) always yields exactly one row, so the cursor is advanced without checking; the
	 * one-element array lets the anonymous callback pass the value out.
	 */
	public int getRequestCount() {
		final int[] result=new int[1];
		String sql="select count(*) from assembly";
		rawQuery(sql, null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				cursor.moveToNext();
				result[0]=cursor.getInt(0);
			}
		});
		return result[0];
	}

	/**
	 * Returns null when the callback finds no row. The minimum is taken over the stored strings,
	 * so it is chronological only while every lasttime uses the same fixed-width format.
	 */
	public String getRequestMinTime() {
		String sql="select min(lasttime) from assembly";
		final String[] minTime=new String[1];
		super.rawQuery(sql, null,new Callback() {
			
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext())
						minTime[0]=cursor.getString(0);
			}
		});
		return minTime[0];
	}

	/**
	 * Same as getRequestMinTime but with max; the ordering depends on string comparison in the
	 * same way.
	 */
	public String getRequestMaxtime() {
		String sql="select max(lasttime) from assembly";
		final String[] maxTime=new String[1];
		super.rawQuery(sql, null,new Callback() {
			
			@Override
			public void callback(Cursor cursor) {
				if(cursor.moveToNext())
						maxTime[0]=cursor.getString(0);
			}
		});
		return maxTime[0];
	}


	/**
	 * Lists, newest first, up to size assemblies linked to userId with the given userStatus in
	 * assemblyer and whose state is one of requestStates. The argument order (status, user, time)
	 * must match the order of the ? marks: userstatus, then userid, then lasttime.
	 */
	public DbResult<AssemblyInfoImpl> getRequestForPeople(int userId,
			int userStatus, AssemblyState[] requestStates,
			boolean isLessEqual, String time, int size) {
		StringBuilder selection=new StringBuilder();
		String[] selectionArgs=new String[]{ Integer.toString(userStatus),Integer.toString(userId),String.valueOf(time)};
	    // The states are joined with commas and placed directly into the IN list rather than bound
	    // as arguments.
	    String containsStatus=Util.arrayJoin(",",  requestStates);
		String orderBy="lasttime DESC";
		{
			// Positional format arguments: %2$s is the assembly table, %5$s the assemblyer link
			// table, %6$s its requestid column, %7$s userid, %8$s userstatus and %9$s the joined
			// states.
			Object[] fields=new Object[]{COLUMN_X[0],"assembly","id","state","assemblyer","requestid","userid","userstatus",containsStatus};
			selection.append(String.format("exists (select %1$s from %5$s where %2$s.%3$s=%5$s.%6$s and %5$s.%8$s=? and %5$s.%7$s=?)",fields));
			selection.append(String.format(" and %2$s.%4$s in(%9$s) and ", fields));//请示单状态
		}
		//需要加条件限制，在请示库最大时间和最小时间之间的
		ILoadTimeProvider loadTimeProvider =DBHelper.getInstance().getProvider(ILoadTimeProvider.class);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		LoadTimeImpl loadTimeImpl = loadTimeProvider.getLoadTimeImpl(2);
		// When no load-time record exists, or one of its bounds is null, the current time is used.
		// With mintime set to now, only rows whose lasttime is at or after that moment can match.
		if(loadTimeImpl == null){
			loadTimeImpl = new LoadTimeImpl();
		}
		String maxtime = loadTimeImpl.getMaxtime();
		String mintime = loadTimeImpl.getMintime();
		if(maxtime == null){
			maxtime = sdf.format(new Date());
		}
		if(mintime == null){
			mintime = sdf.format(new Date());
		}
		// isLessEqual selects an inclusive (<=) or a strict (<) upper bound on the caller's time;
		// in both cases mintime is written into the SQL as a literal rather than bound.
		if(isLessEqual){
			selection.append("assembly.lasttime").append("<=?")
			.append(" and ").append("assembly.lasttime").append(">=").append("'"+mintime+"'");
		}else{
			selection.append("assembly.lasttime").append("<?")
			.append(" and ").append("assembly.lasttime").append(">=").append("'"+mintime+"'");
		}
		System.out.println("selection query sql: "+selection.toString());
		
		// Fetches the first page of size rows, ordered by lasttime descending.
		DbResult<AssemblyInfoImpl> result=getDbResult("assembly",COLUMNS, selection.toString(), selectionArgs,null,null,orderBy,1,size);
		List<AssemblyInfoImpl> infos=result.getList();
		INotificationProvider notifyProvider=DBHelper.getInstance().getProvider(INotificationProvider.class);
		AssemblyUserProviderImpl requestUserProvider=new AssemblyUserProviderImpl();
		// Runs one user query and one notification query for each returned item, so the cost grows
		// with the page size.
		for(AssemblyInfoImpl info:infos){
			info.addUsers(requestUserProvider.getRequestUsersAndUserNames(info.getId()).getList());
			int tipCount=notifyProvider.getNotificationByDataId(4, info.getId());
			info.setNewTipCount(tipCount);
		}
		return result;
	}

	
	/**
	 * Lists assemblies where userId is in assemblyer with an assistor role and the given read
	 * state, or appears in assemblyalertuser with that read value. The clause is built with %n$s
	 * markers and formatted once it is complete.
	 */
	public DbResult<AssemblyInfoImpl> getRequestForAssistor(int userId,
			ReplyStatus replyStatus, boolean isLessEqual, String time, int size) {
		System.out.println("db getRequestForAssistor userId: "+userId);
		StringBuilder selection=new StringBuilder();
		// Slot 2 stays null until the time has been normalized; slot 1 holds the reply-status
		// value, which the second EXISTS also places directly into the SQL text.
		String[] selectionArgs=new String[]{Integer.toString(userId),Integer.toString(replyStatus.getValue()),null};
		String userStatus=Util.arrayJoin(",",  RequestUserRole.getAssistorUserRoles());
		String orderBy="lasttime DESC";
		// %4$s is assemblyer and %10$s assemblyalertuser; %5$s and %11$s both name requestid, and
		// %8$s and %13$s both name isread.
		Object[] fields=new Object[]{COLUMN_X[0],"assembly","id","assemblyer","requestid","userid","userstatus","isread",userStatus,
				"assemblyalertuser","requestid","userid","isread"};
		// The first EXISTS uses two ? marks (userid, isread) and the second uses none, so together
		// with lasttime the clause needs three arguments, matching selectionArgs.
		selection.append("(exists ");
		selection.append("(select %1$s from %4$s where ");
		selection.append("%2$s.%3$s = %4$s.%5$s and %4$s.%6$s=? and %4$s.%7$s in (%9$s) ");//用户状态
		selection.append(" and %4$s.%8$s=? ");//是否阅读
		selection.append(") ");
		selection.append("or exists (select %1$s from %10$s where %2$s.%3$s = %10$s.%11$s and %10$s.%12$s="+userId+" and %10$s.%13$s="+selectionArgs[1]+")) and ");
		ILoadTimeProvider loadTimeProvider =DBHelper.getInstance().getProvider(ILoadTimeProvider.class);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		LoadTimeImpl loadTimeImpl = loadTimeProvider.getLoadTimeImpl(2);
		if(loadTimeImpl == null){
			loadTimeImpl = new LoadTimeImpl();
		}
		String maxtime = loadTimeImpl.getMaxtime();
		String mintime = loadTimeImpl.getMintime();
		if(maxtime == null){
			maxtime = sdf.format(new Date());
		}
		if(mintime == null){
			mintime = sdf.format(new Date());
		}
		if(isLessEqual){
			// Reformats time to second precision; parse ignores trailing text, so a value ending
			// in milliseconds loses them. If parsing throws, including on a null time, the
			// original string is kept. This happens only on the inclusive branch.
			try{
				time = sdf.format(sdf.parse(time));
			}catch (Exception e){
				e.printStackTrace();
			}
			selection.append("assembly.lasttime").append("<=?")
			.append(" and ").append("assembly.lasttime").append(">=").append("'"+mintime+"'");
		}else{
			selection.append("assembly.lasttime").append("<?")
			.append(" and ").append("assembly.lasttime").append(">=").append("'"+mintime+"'");
		}
		
		selectionArgs[2]=String.valueOf(time);
		// The format markers are resolved only here, after the time condition has been appended.
		String sql=String.format(selection.toString(),fields);
		System.out.println("selection query sql: "+sql);
		DbResult<AssemblyInfoImpl> result=getDbResult("assembly",COLUMNS, sql, selectionArgs,null,null,orderBy,1,size);
		List<AssemblyInfoImpl> infos=result.getList();
		INotificationProvider notifyProvider=DBHelper.getInstance().getProvider(INotificationProvider.class);
		AssemblyUserProviderImpl requestUserProvider=new AssemblyUserProviderImpl();
		for(AssemblyInfoImpl info:infos){
			info.addUsers(requestUserProvider.getRequestUsersAndUserNames(info.getId()).getList());
			int tipCount=notifyProvider.getNotificationByDataId(4, info.getId());
			info.setNewTipCount(tipCount);
		}
		return result;
	}



	/**
	 * Joins assembly with notifications on dataid, keeping rows with module id 4 and status 0, for
	 * assemblies the user is linked to in assemblyer. Grouping by every column makes count(1) the
	 * number of such notifications per assembly, stored as newtip. Because the join is an inner
	 * join, an assembly with no matching notification is left out. Results are in ascending
	 * lasttime order.
	 */
	public DbResult<AssemblyInfoImpl> getRequestNotifications(int userId) {
		StringBuilder sql=new StringBuilder();
		sql.append("select a.").append(Util.arrayJoin(",a.",COLUMNS)).append(", count(1) newtip");
		sql.append(" from ").append("assembly").append(" a,").append("notifications").append(" b");
		sql.append(" on a.").append("id").append("=b.").append("dataid");
		sql.append(" and b.").append("moduleid").append("=").append(4);
		sql.append(" and b.").append("status").append("=").append(0);
		sql.append(" where exists(");
		sql.append(" select 'x' from ").append("assemblyer").append(" c");
		sql.append(" where a.").append("id").append("=c.").append("requestid");
		sql.append(" and c.").append("userid").append("=").append(userId);
		sql.append(")");
		sql.append(" group by a.").append(Util.arrayJoin(",a.",COLUMNS));
		sql.append(" order by a.").append("lasttime");
		
		// The size is set to the number of cursor rows, which is then checked to decide whether to
		// call updateNotification.
		final DbResult<AssemblyInfoImpl> result=new DbResult<>(1,0);
		super.rawQuery(sql.toString(), null, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				result.setSize(cursor.getCount());
				while(cursor.moveToNext()){
					AssemblyInfoImpl item=getInfoImpl(cursor);
					item.setNewTipCount(cursor.getInt("newtip"));
					result.addItem(item);
				}
			}
		});
		List<AssemblyInfoImpl> infos=result.getList();
		AssemblyUserProviderImpl requestUserProvider=new AssemblyUserProviderImpl();
		for(AssemblyInfoImpl info:infos){
			DbResult<AssemblyUserInfoImpl> requsers=requestUserProvider.getRequestUsersAndUserNames(info.getId());
			info.addUsers(requsers.getList());
		}
		// When no assembly has a matching notification, it calls updateNotification on module id 4
		// with value 1.
		if(result.getSize()==0){
			INotificationProvider notifyProvider=DBHelper.getInstance().getProvider(INotificationProvider.class);
			notifyProvider.updateNotification(4, 1);
		}
		return result;
	}
	
	/*
	 * 根据筛选条件和时间进行查询 并按照时间进行加载
	 */
	public DbResult<AssemblyInfoImpl> getMyRequests(final int userId,
			int userStatus1, int userStatus2, boolean isLessEqual, String time,
			int pageIndex, int pageSize,int queryState,String queryString){
		// pageIndex is 1-based: pageIndex 3 with pageSize 20 gives the limit "40,20", which skips
		// 40 rows and returns 20. The limit is omitted only when both values are zero or less.
		String orderBy="lasttime DESC";
		String limit=null;
		if(pageIndex>0||pageSize>0){
		    	limit=String.format("%s,%s", (pageIndex-1)*pageSize,pageSize);
		}
		StringBuilder selection=new StringBuilder();
		
		// Matches assemblies where userId appears in assemblyuser or in assemblyalertuser.
		// userStatus1 and userStatus2 are not used in the clause.
		selection.append("SELECT assembly.* FROM assembly "
				+ " WHERE (assembly.id in (SELECT assemblyid from assemblyuser ru where ru.userid="+userId+" and assembly.id=ru.assemblyid)"
					+" or assembly.id in (SELECT assemblyid from assemblyalertuser rau where rau.userid="+userId+" and assembly.id=rau.assemblyid))"
				+ " ");
		
		//需要加条件限制，在请示库最大时间和最小时间之间的
		ILoadTimeProvider loadTimeProvider =DBHelper.getInstance().getProvider(ILoadTimeProvider.class);
		// Unlike the two methods above, the fallback bounds here include milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
		LoadTimeImpl loadTimeImpl = loadTimeProvider.getLoadTimeImpl(2);
		if(loadTimeImpl == null){
			loadTimeImpl = new LoadTimeImpl();
		}
		String maxtime = loadTimeImpl.getMaxtime();
		String mintime = loadTimeImpl.getMintime();
		if(maxtime == null){
			maxtime = sdf.format(new Date());
		}
		if(mintime == null){
			mintime = sdf.format(new Date());
		}
		
		List<String> args=new ArrayList<>();
		// The time filter is added only for a non-empty time, and then it also keeps lasttime
		// between mintime and maxtime. Because time is added to args first, its ? comes before the
		// keyword ones.
		if(!Util.isNullOrEmpty(time)){
			args.add(time);
			if(isLessEqual){
				selection.append(" and ")
				.append("assembly.lasttime").append("<=?")
				.append(" and (").append("assembly.lasttime").append(">=").append("'"+mintime+"' and ")
				.append("assembly.lasttime").append("<=").append("'"+maxtime+"')");
			}else{
				selection.append(" and ")
				.append("assembly.lasttime").append("<?")
				.append(" and (").append("assembly.lasttime").append(">=").append("'"+mintime+"' and ")
				.append("assembly.lasttime").append("<=").append("'"+maxtime+"')");
			}
		}
		
		// States 1, 2 and 3 filter on the flag column, 4 keeps assemblies with a status-0
		// notification for module id 4, and any other value adds no filter.
		if(queryState > 0){
			if(queryState == 1){
				selection.append(" and flag = 1 ");
			}else if(queryState == 3){
				selection.append(" and flag = 3 ");
			}else if(queryState == 2){
				selection.append(" and  flag = 2 ");
			}else if(queryState == 4){
				selection.append(" and assembly.id in (select dataid from notifications where moduleid=4 and status=0)");
			}
		}
		String[] keywordArgs=null;
		// Matches on an exact id or a title substring; for example, "12" binds "12" and "%12%".
		if(!Util.isNullOrEmpty(queryString)){
			selection.append(" and (assembly.id = ? or assembly.title like ?) ");
			args.add(queryString);
			args.add("%"+queryString+"%");
		}
		if(!args.isEmpty()){
			keywordArgs=args.toArray(new String[args.size()]);
		}
		//增加before的排序
		selection.append(" ORDER BY ").append("assembly.").append(orderBy).append(limit==null?"":" limit "+limit);
		System.out.println("selection query sql: "+selection.toString());
		final INotificationProvider notifyProvider=DBHelper.getInstance().getProvider(INotificationProvider.class);
		final AssemblyUserProviderImpl requestUserProvider=new AssemblyUserProviderImpl();
		final DbResult<AssemblyInfoImpl> result=new DbResult<>(1,0);
		// The count is the number of rows on this page, not the total. The cursor is closed in the
		// finally block, even if the enrichment of an item throws.
		rawQuery(selection.toString(), keywordArgs, new Callback() {
			@Override
			public void callback(Cursor cursor) {
				try{
					result.setCount(cursor.getCount());
					while(cursor.moveToNext()){
						AssemblyInfoImpl info=getInfoImpl(cursor);
						DbResult<AssemblyUserInfoImpl> requsers=requestUserProvider.getRequestUsersAndUserNames(info.getId());
						info.addUsers(requsers.getList());
						int noCheckCount=notifyProvider.getNotificationByDataId(4, info.getId());
						info.setNewTipCount(noCheckCount);
						result.addItem(info);
					}
				}finally{
					close(cursor);
				}
			}
		});
		return result;
		
	}

	/**
	 * Lists assemblies that both toUserId and iUserId are linked to. Each user must appear in
	 * assemblyuser with userStatus1, userStatus2 or an assistor role, or appear in
	 * assemblyalertuser. The time, state and keyword filters then work as in getMyRequests, and
	 * paging is passed to getDbResult.
	 */
	public DbResult<AssemblyInfoImpl> getOtherUserRequests(final int toUserId,int iUserId,int userStatus1, int userStatus2, boolean isLessEqual, String time,
			int pageIndex, int pageSize,int queryState,String queryString){
		//助理的用户状态
		String asssuserStatus = Util.arrayJoin(",", RequestUserRole.getAssistorUserRoles());
	    StringBuilder selection=new StringBuilder();
	    String sql=" (exists (select 'x' from assemblyuser  where " 
	    +"assembly.id=assemblyuser.assemblyid and assemblyuser.userid="+toUserId+" and assemblyuser.userstatus in ("+userStatus1+","+userStatus2+","+asssuserStatus+"))"+
    " or exists (select 'x' from assemblyalertuser rut where rut.assemblyid=assembly.id and rut.userid="+toUserId+")) and"+
   " (exists (select 'x' from assemblyuser  where " +
    "assembly.id=assemblyuser.assemblyid and assemblyuser.userid="+iUserId+" and assemblyuser.userstatus in ("+asssuserStatus+","+userStatus1+","+userStatus2+"))"+
" or "
    +"exists (select 'x' from assemblyalertuser rut where rut.assemblyid=assembly.id and rut.userid="+iUserId+"))  ";
       selection.append(sql);
		String orderBy="lasttime DESC";
		//需要加条件限制，在请示库最大时间和最小时间之间的
		ILoadTimeProvider loadTimeProvider =DBHelper.getInstance().getProvider(ILoadTimeProvider.class);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
		LoadTimeImpl loadTimeImpl = loadTimeProvider.getLoadTimeImpl(2);
		if(loadTimeImpl == null){
			loadTimeImpl = new LoadTimeImpl();
		}
		String maxtime = loadTimeImpl.getMaxtime();
		String mintime = loadTimeImpl.getMintime();
		if(maxtime == null){
			maxtime = sdf.format(new Date());
		}
		if(mintime == null){
			mintime = sdf.format(new Date());
		}
		List<String> args=new ArrayList<>();
		if(!Util.isNullOrEmpty(time)){
			args.add(time);
			if(isLessEqual){
				selection.append(" and ")
				.append("assembly.lasttime").append("<=?")
				.append(" and (").append("assembly.lasttime").append(">=").append("'"+mintime+"' and ")
				.append("assembly.lasttime").append("<=").append("'"+maxtime+"')");
			}else{
				selection.append(" and ")
				.append("assembly.lasttime").append("<?") 
				.append(" and (").append("assembly.lasttime").append(">=").append("'"+mintime+"' and ")
				.append("assembly.lasttime").append("<=").append("'"+maxtime+"')");
			}
		}
		
		if(queryState > 0){
			if(queryState == 1){
				selection.append(" and flag = 1 ");
			}else if(queryState == 3){
				selection.append(" and flag = 3 ");
			}else if(queryState == 2){
				selection.append(" and  flag = 2 ");
			}else if(queryState == 4){
				selection.append(" and assembly.id in (select dataid from notifications where moduleid=4 and status=0)");
			}
		}
		String[] keywordArgs=null;
		if(!Util.isNullOrEmpty(queryString)){
			selection.append(" and (assembly.id = ? or assembly.title like ?) ");
			args.add(queryString);
			args.add("%"+queryString+"%");
		}
		if(!args.isEmpty()){
			keywordArgs=args.toArray(new String[args.size()]);
		}
		System.out.println("selection query sql: "+selection.toString());
		// Here pageIndex and pageSize are handed to getDbResult unchanged instead of being turned
		// into a limit string.
		DbResult<AssemblyInfoImpl> result=getDbResult("assembly",COLUMNS, selection.toString(), keywordArgs,null,null,orderBy,pageIndex,pageSize);
		List<AssemblyInfoImpl> infos=result.getList();
		INotificationProvider notifyProvider=DBHelper.getInstance().getProvider(INotificationProvider.class);
		AssemblyUserProviderImpl requestUserProvider=new AssemblyUserProviderImpl();
		for(AssemblyInfoImpl info:infos){
			info.addUsers(requestUserProvider.getRequestUsersAndUserNames(info.getId()).getList());
			int tipCount=notifyProvider.getNotificationByDataId(4, info.getId());
			info.setNewTipCount(tipCount);
		}
		return result;
	}

	/**
	 * Clears every row, then deletes the load-time record with key 2, so later queries fall back
	 * to the current time for both bounds.
	 */
	public void deleteAll() {
		delete("assembly",null,null);
		
		DBHelper.getInstance().getProvider(ILoadTimeProvider.class).delete(2);
		
	}

}
