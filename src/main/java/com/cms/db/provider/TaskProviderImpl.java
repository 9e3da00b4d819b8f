/*
 * Stores task rows in the tasks table of a SQLCipher database and builds the per-user task list
 * queries that read them back. getContentValues and getInfoImpl are the two halves of the row
 * mapping that the inherited helpers (existsItem, getSingleItem, getDbResult, rawQuery) call. The
 * two upsert methods lock on the shared database object and run update-then-insert inside one
 * transaction. Most list queries assemble a WHERE clause from correlated EXISTS subqueries over
 * taskusers and alertuser, then narrow it with a lasttime window read from load-time record 1 of
 * ILoadTimeProvider. Every list query then attaches each returned task's participants through
 * ITaskUserProvider, and deleteAll clears both the tasks table and that load-time record.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.ITaskAlertUserProvider;
import com.cms.db.ITaskProvider;
import com.cms.db.ITaskUserProvider;
import com.cms.db.model.LoadTimeImpl;
import com.cms.db.model.TaskAlertUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.enums.TaskReplyStatus;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class TaskProviderImpl extends BaseProvider implements ITaskProvider {

	/**
	 * Projection used by the task reads here. getInfoImpl reads back exactly these names, so a
	 * column added to getContentValues must also be listed here or it is never loaded.
	 * getTaskListForNotification joins the same list into both its select and its group by.
	 */
	private static final String[] COLUMNS = new String[] { "addtime", "content", "taskid", "isclose", "isdirect", 
		"lasttime", "title", "mediastr", "client", "state", "alerttext", "statetext", "flag", "formatidstr", "istop", 
		"ishavetag", "taskdivisiondeemcompleted", "badge", "important", "summary", "categoryid", "projectid", "rank",
		"projecttitle", "categoryname"};

	/**
	 * Casts the generic item to TaskInfoImpl, so passing any other type fails with
	 * ClassCastException. Each field goes to the column of the same name, with one exception: the
	 * alert flag is stored in the column flag. Several fields are read directly as public fields
	 * rather than through getters.
	 */
	@Override
	protected <T> ContentValues getContentValues(T item) {
		ContentValues values = new ContentValues();

		TaskInfoImpl t = (TaskInfoImpl) item;

		values.put("addtime", t.getAddTime());
		values.put("content", t.getContent());
		values.put("taskid", t.getTaskId());
		values.put("isclose", t.getIsClose());
		values.put("isdirect", t.getIsDirect());
		values.put("lasttime", t.getLastTime());
		values.put("title", t.getTitle());
		values.put("mediastr", t.getMediaStr());
		values.put("client", t.getClient());
		values.put("state", t.getState());
		values.put("alerttext", t.getAlerttext());
		values.put("statetext", t.getStatetext());
		// The flag column holds the alert flag; the queryState filters in the list methods compare
		// against this column.
		values.put("flag", t.getAlertflag());
		values.put("formatidstr", t.getFormatidstr());
		values.put("istop", t.istop);
		values.put("ishavetag", t.ishavetag);
		values.put("taskdivisiondeemcompleted", t.taskdivisiondeemcompleted);
		values.put("badge", t.badge);
		values.put("important", t.getImportant());
		values.put("summary", t.getSummary());
		values.put("categoryid", t.categoryid);
		values.put("projectid", t.projectid);
		values.put("rank", t.rank);
		values.put("projecttitle", t.projecttitle);		
		values.put("categoryname", t.categoryname);

		return values;
	}

	/**
	 * Inverse of getContentValues: builds a TaskInfoImpl from the current cursor row by column
	 * name. The cursor must contain every column in COLUMNS; getTaskListForNotification reuses
	 * this method on its joined rows and relies on that.
	 */
	@Override
	protected TaskInfoImpl getInfoImpl(Cursor cursor) {
		TaskInfoImpl info = new TaskInfoImpl();

		info.setAddTime(cursor.getString("addtime"));
		info.setContent(cursor.getString("content"));
		info.setTaskId(cursor.getInt("taskid"));
		info.setIsClose(cursor.getInt("isclose"));
		info.setIsDirect(cursor.getInt("isdirect"));
		info.setLastTime(cursor.getString("lasttime"));
		info.setTitle(cursor.getString("title"));
		info.setMediaStr(cursor.getString("mediastr"));
		info.setClient(cursor.getInt("client"));
		info.setState(cursor.getInt("state"));
		// Reads back from flag, the column getContentValues fills from the alert flag.
		info.setAlertflag(cursor.getInt("flag"));
		info.setStatetext(cursor.getString("statetext"));
		info.setAlerttext(cursor.getString("alerttext"));
		info.setFormatidstr(cursor.getString("formatidstr"));
		info.istop = cursor.getInt("istop");
		info.ishavetag = cursor.getInt("ishavetag");
		info.taskdivisiondeemcompleted = cursor
				.getInt("taskdivisiondeemcompleted");
		info.badge = cursor.getInt("badge");
		info.setImportant(cursor.getInt("important"));
		info.setSummary(cursor.getString("summary"));
		info.categoryid = cursor.getInt("categoryid");
		info.projectid = cursor.getString("projectid");
		info.rank = cursor.getInt("rank");
		info.projecttitle = cursor.getString("projecttitle");
		info.categoryname = cursor.getString("categoryname");
		return info;
	}

	/**
	 * Matches on taskid alone through existsItem, with the id bound as a string argument rather
	 * than spliced into the SQL.
	 */
	@Override
	public boolean existsTask(long taskId) {
		String whereClause = String.format("%s=?", "taskid");

		String[] whereArgs = new String[] { Long.toString(taskId) };

		return existsItem("tasks", whereClause, whereArgs);
	}

	/**
	 * Upsert keyed on taskid: the row is updated, and only when no row matched are the same values
	 * inserted.
	 */
	@Override
	public int updateTask(TaskInfoImpl task) {
		String whereClause = String.format("%s=?", "taskid");

		String[] whereArgs = new String[] { Long.toString(task.getTaskId()) };

		ContentValues values = getContentValues(task);

		SQLiteDatabase db = getDb();

		// Locking on the shared database object serialises this with updateTasks, so one upsert's
		// update and fallback insert cannot interleave with another writer's transaction in this
		// class.
		synchronized (db) {
			db.beginTransaction();
			int count = 0;

			try {
				count = updateWithTransaction(db, "tasks", whereClause,
						whereArgs, values);

				if (count == 0) {
					// When the insert path runs, the returned value is the insert result cast to
					// int, not an update count.
					count = (int) insertWithTransaction(db, "tasks", null,
							values);
				}

				// Without this call, endTransaction in the finally block rolls the work back; an
				// exception from the update or insert skips this line, so the change is discarded
				// and the exception propagates.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}

			return count;
		}
	}

	/**
	 * Batch form of updateTask: all tasks are upserted inside one transaction. The return counts
	 * entries whose update or insert result was zero or more. Null or empty input returns 0
	 * without touching the database.
	 */
	@Override
	public int updateTasks(Collection<TaskInfoImpl> tasks) {
		int result = 0;

		if (tasks == null || tasks.size() == 0) {
			return result;
		}

		String whereClause = String.format("%s=?", "taskid");

		// One argument slot, overwritten with each entry's id before that entry's update call.
		String[] whereArgs = new String[1];

		ContentValues values = null;

		SQLiteDatabase db = getDb();

		synchronized (db) {
			db.beginTransaction();

			try {
				for (TaskInfoImpl entry : tasks) {
					values = getContentValues(entry);

					whereArgs[0] = Long.toString(entry.getTaskId());

					int count = updateWithTransaction(db, "tasks", whereClause,
							whereArgs, values);

					if (count == 0) {
						count = (int) insertWithTransaction(db, "tasks", null,
								values);
					}

					// An update that matched rows, or an insert returning a non-negative value, is
					// counted. A negative insert result is not counted but does not stop the
					// batch. For example, three tasks where two already exist and the third insert
					// returns a negative value give 2.
					if (count >= 0) {
						result++;
					}
				}

				// Reached only if no entry threw; any exception rolls back the whole batch,
				// including entries already written.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		return result;
	}

	/**
	 * Loads one task by id, then fills in its participants and its alert users. When getSingleItem
	 * finds nothing, the two follow-up lookups are skipped and its result is returned as is.
	 */
	@Override
	public TaskInfoImpl getTaskById(long taskid) {
		String selection = String.format("%s=?", "taskid");
		String[] selectionArgs = new String[] { Long.toString(taskid) };

		TaskInfoImpl task = getSingleItem("tasks", COLUMNS, selection,
				selectionArgs, null, null, null);
		if (task != null) {
			// 设置参与人
			ITaskUserProvider taskuserprovider = DBHelper.getInstance()
					.getProvider(ITaskUserProvider.class);

			// One extra query per task to the taskusers provider.
			task.addUsers(taskuserprovider.getTaskUsers(task.getTaskId())
					.getList());

			// 设置日程提醒人
			ITaskAlertUserProvider taskalertuserprovider = DBHelper.getInstance()
					.getProvider(ITaskAlertUserProvider.class);
			// Alert users are loaded together with their user names and replace the task's
			// alert-user list.
			List<TaskAlertUserInfoImpl> talertUsers = taskalertuserprovider.getTaskAlertUsersAndUserName(task.getTaskId());
			
			task.setTaskAlertUserInfos(talertUsers);
		}

		return task;
	}

	/**
	 * Counts all task rows through rawQuery.
	 */
	@Override
	public int getTaskCount() {
		String sql = "select count(*) from tasks";

		// A one-element array is used as a mutable holder, because the anonymous callback can only
		// capture effectively final locals. It stays 0 if the cursor yields no row.
		final int[] result = new int[1];

		rawQuery(sql, null, new BaseProvider.Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					result[0] = cursor.getInt(0);
				}
			}
		});

		return result[0];
	}

	/**
	 * Earliest lasttime across all tasks. The comparison is on the stored text, so it is
	 * chronological only when every lasttime uses the same zero-padded, year-first layout. The
	 * result stays null if the cursor has no row.
	 */
	@Override
	public String getTaskMinTime() {
		String sql = "select min(lasttime) from tasks";
		final String[] result = new String[1];
		super.rawQuery(sql, null, new BaseProvider.Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					result[0] = cursor.getString(0);
				}
			}
		});
		return result[0];
	}

	/**
	 * Latest lasttime across all tasks, under the same text-ordering rule as getTaskMinTime.
	 */
	@Override
	public String getTaskMaxTime() {
		String sql = "select max(lasttime) from tasks";
		final String[] result = new String[1];
		super.rawQuery(sql, null, new BaseProvider.Callback() {

			@Override
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					result[0] = cursor.getString(0);
				}
			}
		});
		return result[0];
	}

	//接收任务
	@Override
	public DbResult<TaskInfoImpl> getTaskListForExecutor(int userId, int containsUserId, String maxTime, int size, boolean isSelectOlder, TaskStatus[] taskStatusArray) {
		// Pages tasks in which userId holds the executor role with a taskstate in taskStatusArray.
		// When containsUserId differs from userId, that user must also take part in the task. The
		// result is limited to one side of maxTime inside the loaded window.
		StringBuilder selection = new StringBuilder();

		StringBuilder orderbysb = new StringBuilder("lasttime");

		String containsStatus = Util.arrayJoin(",", taskStatusArray);

		// Positional format arguments: %2$s is taskusers; %3$s and %5$s are the taskid columns of
		// taskusers and tasks; %6$s is taskstate; %7$s is the joined state list; %8$s is
		// userstatus; %9$s is userid. The state list is spliced into the SQL, not bound.
		Object[] array = new Object[] { COLUMN_X[0], "taskusers", "taskid",
				"tasks", "taskid", "taskstate", containsStatus, "userstatus",
				"userid" };

		selection.append("exists (");

		// Correlated subquery against the outer tasks row. It keeps tasks having a taskusers row
		// whose state is in the list, whose role equals the first bound argument and whose userid
		// equals the second.
		selection.append(String
				.format("select %1$s from %2$s where %2$s.%3$s=%4$s.%5$s and %2$s.%6$s in (%7$s) and %2$s.%8$s=?",
						array));
		selection.append(String.format(" and %2$s.%9$s=?", array));

		selection.append(") and ");

		String[] selectionArgs = null;

		// The selectionArgs order must follow the order of the ? marks: executor role, userId,
		// then containsUserId when present, and maxTime last for the lasttime comparison appended
		// below.
		if (userId == containsUserId) {
			selectionArgs = new String[] { TaskUserRole.Executor.toString(),
					Integer.toString(userId), maxTime };

		} else {
			// Requires the task to have a taskusers row for containsUserId in any role; no role or
			// state test is applied to it.
			selection.append("exists (");

			selection.append(String.format("select %1$s from %2$s where %2$s.%3$s=%4$s.%5$s", array));

			selection.append(String.format(" and %2$s.%9$s=?", array));

			selection.append(") and ");

			selectionArgs = new String[] { TaskUserRole.Executor.toString(),
					Integer.toString(userId), Integer.toString(containsUserId),
					maxTime };
		}


		// Fallback bounds use the yyyy-MM-dd HH:mm:ss layout, so they compare as text in date
		// order against lasttime.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());

		ILoadTimeProvider loadTimeProvider = DBHelper.getInstance()
				.getProvider(ILoadTimeProvider.class);
		// Record 1 holds the loaded time range. A missing record becomes an empty LoadTimeImpl, so
		// both bounds fall back to the current time.
		LoadTimeImpl loadtimeimpl = loadTimeProvider.getLoadTimeImpl(1);
		if(loadtimeimpl==null){
			loadtimeimpl = new LoadTimeImpl();
		}
		// The local names are reversed relative to the getters. mintime holds the stored max time
		// and is used as the upper bound; maxtime holds the stored min time and is used as the
		// lower bound.
		String mintime = loadtimeimpl.getMaxtime();
		String maxtime = loadtimeimpl.getMintime();
		if (mintime == null) {
			mintime = sdf.format(new Date());
		}
		if (maxtime == null) {
			maxtime = sdf.format(new Date());
		}
		
		// Older page: stored min <= lasttime < maxTime, newest first. Newer page: maxTime <
		// lasttime <= stored max, oldest first. With a stored range [L, U] and a cursor T, the
		// older query returns [L, T) descending and the newer one returns (T, U] ascending. The
		// stored bounds are concatenated as literals; only maxTime is bound.
		if (isSelectOlder) {
			
			selection.append("lasttime").append("<? and ").append("lasttime").append(">='"+maxtime+"'");
			orderbysb.append(" DESC");

		} else {
			
			selection.append("lasttime").append(">? and ").append("lasttime").append("<='"+mintime+"'");
		}

		// Fetches page 1 with size rows. Each returned task then gets its participants, costing
		// one extra query per task.
		DbResult<TaskInfoImpl> result = getDbResult("tasks", COLUMNS,
				selection.toString(), selectionArgs, null, null,
				orderbysb.toString(), 1, size);
		ITaskUserProvider provider = DBHelper.getInstance().getProvider(
				ITaskUserProvider.class);

		for (TaskInfoImpl info : result.getList()) {
			info.addUsers(provider.getTaskUsers(info.getTaskId()).getList());
		}

		return result;
	}

	/**
	 * Pages tasks where userId is an assistor whose reply state matches taskReplyStatus, or where
	 * userId is an alert user whose read flag matches. containsUserId and the lasttime window
	 * narrow the result further. taskReplyStatus must not be null, since equals is called on it.
	 */
	@Override
	public DbResult<TaskInfoImpl> getTaskListForAssistor(int userId, int containsUserId,String maxTime, int size, boolean isSelectOlder,TaskReplyStatus taskReplyStatus) {
		StringBuilder selection = new StringBuilder();
		
		StringBuilder orderbysb = new StringBuilder("lasttime");

		String contains = Util.arrayJoin(",", TaskUserRole.getAssitors());

		// Positional format arguments: %6$s is userstatus; %7$s is the joined assistor role list;
		// %8$s is userid; %9$s is ismustreply; %10$s is isread.
		Object[] array = new Object[] {COLUMN_X[0],"taskusers",
				"taskid", "tasks", "taskid", "userstatus",
				contains, "userid", "ismustreply",
				"isread" };

		// The leading parenthesis groups the assistor test with the alert-user alternative added
		// below, so the later and-clauses apply to both.
		selection.append("(exists (");

		selection.append(String.format(
				"select %1$s from %2$s where %2$s.%3$s=%4$s.%5$s and %2$s.%6$s in (%7$s) and %2$s.%8$s=?",
				array));

		// NeededReply requires a reply that is still unread, and Replyed requires a reply that has
		// been read. Any other status keeps assistor rows with ismustreply 0 and adds a not-exists
		// that rules out any assistor row of the same user requiring a reply; that not-exists
		// takes one more userId argument.
		if (taskReplyStatus.equals(TaskReplyStatus.NeededReply)) {
			selection.append(String.format(" and %2$s.%9$s=1", array));
			selection.append(String.format(" and %2$s.%10$s=0", array));
		} else if (taskReplyStatus.equals(TaskReplyStatus.Replyed)) {
			selection.append(String.format(" and %2$s.%9$s=1", array));
			selection.append(String.format(" and %2$s.%10$s=1", array));

		} else {
			selection.append(String.format(" and %2$s.%9$s=0", array));

			selection.append(")  and ");

			selection.append("not exists (");

			selection.append(String
					.format("select %1$s from %2$s where %2$s.%3$s=%4$s.%5$s and %2$s.%6$s in (%7$s) and %2$s.%8$s=?",
							array));

			selection.append(String.format(" and %2$s.%9$s=1", array));
		}
		
		// 查询被提醒人被取消等情况
		int status=0;
		if (taskReplyStatus.equals(TaskReplyStatus.Replyed)) {
			//已回复类别的任务，则说明只是提醒用户的已读未读，此时将提醒用已读处理	
			status=1;
		}
		// Closes the assistor subquery (or the not-exists) and ORs in an alert-user test. userId
		// and status are concatenated as literals here, not bound. The closing parentheses balance
		// the two opened at the start of the clause.
		selection.append(") or (exists (select 'x' from alertuser where alertuser.taskid = tasks.taskid and alertuser.userid="+userId+" and alertuser.isread="+status+")))");
		
		selection.append("  ");
		
		selection.append("and ");

		String[] selectionArgs = null;
		// Argument order: userId for the assistor subquery, a second userId for the not-exists in
		// the other-status case, containsUserId when it differs, then maxTime. The NeededReply and
		// Replyed arrays are identical because their extra conditions are literals.
		if (userId == containsUserId) {

			if (taskReplyStatus.equals(TaskReplyStatus.NeededReply)) {
				selectionArgs = new String[] { Integer.toString(userId),
						maxTime  };
			} else if (taskReplyStatus.equals(TaskReplyStatus.Replyed)) {
				selectionArgs = new String[] { Integer.toString(userId),
						maxTime };

			} else {
				selectionArgs = new String[] { Integer.toString(userId),
						Integer.toString(userId), maxTime  };
			}

		} else {

			// Either containsUserId takes part in the task in any role, or userId is an alert user
			// with the same read flag. This alert branch tests userId, not containsUserId.
			selection.append("(exists (");
			
			selection.append(String.format("select %1$s from %2$s where %2$s.%3$s=%4$s.%5$s and %2$s.%8$s=?", array));			

			selection.append(") or (exists (select 'x' from alertuser where alertuser.taskid = tasks.taskid and alertuser.userid="+userId+" and alertuser.isread="+status+")))");

			selection.append("  ");

			selection.append("and ");

			if (taskReplyStatus.equals(TaskReplyStatus.NeededReply)) {
				selectionArgs = new String[] { Integer.toString(userId),
						Integer.toString(containsUserId), maxTime };
			} else if (taskReplyStatus.equals(TaskReplyStatus.Replyed)) {
				selectionArgs = new String[] { Integer.toString(userId),
						Integer.toString(containsUserId), maxTime };
			} else {
				selectionArgs = new String[] { Integer.toString(userId),
						Integer.toString(userId),
						Integer.toString(containsUserId), maxTime };

			}
		}

		// Same window logic as getTaskListForExecutor, including the reversed local names for the
		// two stored bounds.
		ILoadTimeProvider loadTimeProvider = DBHelper.getInstance()
				.getProvider(ILoadTimeProvider.class);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		LoadTimeImpl loadtimeimpl = loadTimeProvider.getLoadTimeImpl(1);
		if (loadtimeimpl == null) {
			loadtimeimpl = new LoadTimeImpl();
		}
		String mintime = loadtimeimpl.getMaxtime();
		String maxtime = loadtimeimpl.getMintime();
		if (mintime == null) {
			mintime = sdf.format(new Date());
		}
		if (maxtime == null) {
			maxtime = sdf.format(new Date());
		}

		
		// Older pages take lasttime below maxTime and at or above the stored min, in descending
		// order; newer pages take lasttime above maxTime and at or below the stored max.
		if (isSelectOlder) {
			selection.append("lasttime").append("<? and ").append("lasttime").append(">='"+maxtime+"'");
			orderbysb.append(" DESC");
			
		} else {
			selection.append("lasttime").append(">? and ").append("lasttime").append("<='"+mintime+"'");
		}

		// Page 1 of size rows, followed by one participant query per task.
		DbResult<TaskInfoImpl> result = getDbResult("tasks", COLUMNS,
				selection.toString(), selectionArgs, null, null,
				orderbysb.toString(), 1, size);
		ITaskUserProvider provider = DBHelper.getInstance().getProvider(
				ITaskUserProvider.class);

		for (TaskInfoImpl info : result.getList()) {
			info.addUsers(provider.getTaskUsers(info.getTaskId()).getList());
		}

		return result;

	}

	/**
	 * Pages tasks that userId authored and that have an executor row whose taskstate is in
	 * selectContainsArray and, when one is given, not in uncontainsArray. containsUserId and the
	 * lasttime window narrow the result further.
	 */
	@Override
	public DbResult<TaskInfoImpl> getTaskListForAuthor(int userId, int containsUserId, String maxTime, int size, boolean isSelectOlder,TaskStatus[] selectContainsArray, TaskStatus[] uncontainsArray) {
		StringBuilder selection = new StringBuilder();
		StringBuilder orderbysb = new StringBuilder("lasttime");
		String contains = Util.arrayJoin(",", selectContainsArray);
		String uncontains = Util.arrayJoin(",", uncontainsArray);
		// Positional format arguments: %6$s is taskstate; %7$s is the included state list; %8$s is
		// userstatus; %9$s is userid; %10$s is the excluded state list.
		Object[] array = new Object[] { COLUMN_X[0], "taskusers", "taskid",
				"tasks", "taskid", "taskstate", contains, "userstatus",
				"userid", uncontains };
		
		// First subquery: userId holds the role bound first, which is the author role.
		selection.append("exists (");
		
		selection.append(String.format("select %1$s from %2$s where %2$s.%3$s=%4$s.%5$s", array));
		
		selection.append(String.format(" and %2$s.%8$s=?", array));
		
		selection.append(String.format(" and %2$s.%9$s=?", array));
		
		selection.append(")  and ");

		// Second subquery has no userid test, so an executor row of any user satisfies it.
		selection.append("exists (");

		selection.append(String.format("select %1$s from %2$s where %2$s.%3$s=%4$s.%5$s and %2$s.%6$s in (%7$s)",array));
		
		selection.append(String.format(" and %2$s.%8$s=?", array));

		// The exclusion is appended only when the joined string is non-null. It tests the same
		// taskstate column, so a state listed in both arrays is excluded.
		if (uncontains != null) {
			selection.append(String.format(" and %2$s.%6$s not in (%10$s)",array));
		}
		selection.append(")  and ");

		String[] selectionArgs = null;

		// Argument order: author role, userId, executor role, then containsUserId when it differs,
		// and maxTime last.
		if (userId == containsUserId) {

			selectionArgs = new String[] { TaskUserRole.Author.toString(),
					Integer.toString(userId),
					TaskUserRole.Executor.toString(), maxTime };

		} else {
			
			// containsUserId must have a taskusers row on the task in any role.
			selection.append("exists (");

			selection.append(String.format("select %1$s from %2$s where %2$s.%3$s=%4$s.%5$s",array));
			
			selection.append(String.format(" and %2$s.%9$s=?", array));
			
			selection.append(")  and ");
			
			selectionArgs = new String[] { TaskUserRole.Author.toString(),
					Integer.toString(userId),
					TaskUserRole.Executor.toString(),
					Integer.toString(containsUserId), maxTime  };
		}

		// Same load-time window as the other role queries: the stored max becomes the upper bound
		// and the stored min the lower bound, with now as the fallback.
		ILoadTimeProvider loadTimeProvider = DBHelper.getInstance()
				.getProvider(ILoadTimeProvider.class);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		LoadTimeImpl loadtimeimpl = loadTimeProvider.getLoadTimeImpl(1);
		if (loadtimeimpl == null) {
			loadtimeimpl = new LoadTimeImpl();
		}
		String mintime = loadtimeimpl.getMaxtime();
		String maxtime = loadtimeimpl.getMintime();
		if (mintime == null) {
			mintime = sdf.format(new Date());
		}
		if (maxtime == null) {
			maxtime = sdf.format(new Date());
		}

		
		if (isSelectOlder) {
			
			selection.append("lasttime").append("<? and ").append("lasttime").append(">='"+maxtime+"'");
			orderbysb.append(" DESC");

		} else {
			selection.append("lasttime").append(">? and ").append("lasttime").append("<='"+mintime+"'");
		}

		// Page 1 of size rows, followed by one participant query per task.
		DbResult<TaskInfoImpl> result = getDbResult("tasks", COLUMNS,
				selection.toString(), selectionArgs, null, null,
				orderbysb.toString(), 1,
				size);
		ITaskUserProvider provider = DBHelper.getInstance().getProvider(
				ITaskUserProvider.class);

		for (TaskInfoImpl info : result.getList()) {
			info.addUsers(provider.getTaskUsers(info.getTaskId()).getList());

		}

		return result;
	}

	/**
	 * Lists the tasks userId takes part in that have task notifications with status 0, with the
	 * number of such notifications per task in newtip. No paging and no time window are applied.
	 */
	@Override
	public DbResult<TaskInfoImpl> getTaskListForNotification(int userId) {
		StringBuilder sql = new StringBuilder();
		// Every task column is prefixed with alias a. The same list is repeated in group by, so
		// each task yields one row and count(1) counts its matching notification rows.
		sql.append("select a.").append(Util.arrayJoin(",a.", COLUMNS))
				.append(", count(1) newtip");
		sql.append(" from ").append("tasks").append(" a,")
				.append("notifications").append(" b");
		// The join keeps only tasks with at least one notifications row for moduleid 2 and status
		// 0; a task without one is not returned.
		sql.append(" on a.").append("taskid").append("=b.").append("dataid");
		sql.append(" and b.").append("moduleid").append("=")
				.append(2);
		sql.append(" and b.").append("status").append("=")
				.append(0);
		sql.append(" where exists(");
		sql.append(" select 'x' from ").append("taskusers").append(" c");
		sql.append(" where a.").append("taskid").append("=c.").append("taskid");
		// userId is concatenated into the SQL, so rawQuery gets no bound arguments.
		sql.append(" and c.").append("userid").append("=").append(userId);
		sql.append(")");
		sql.append(" group by a.").append(Util.arrayJoin(",a.", COLUMNS));
		sql.append(" order by a.").append("lasttime");

		final DbResult<TaskInfoImpl> result = new DbResult<TaskInfoImpl>(1, 0);

		super.rawQuery(sql.toString(), null, new BaseProvider.Callback() {
			@Override
			public void callback(Cursor cursor) {
				// The result size is set to the cursor's row count before the rows are mapped.
				result.setSize(cursor.getCount());

				while (cursor.moveToNext()) {
					TaskInfoImpl item = getInfoImpl(cursor);

					// newtip is the per-task count from the select list, stored next to the usual
					// columns that getInfoImpl reads.
					item.setNewTipCount(cursor.getInt("newtip"));

					result.addItem(item);
				}
			}
		});

		ITaskUserProvider provider = DBHelper.getInstance().getProvider(
				ITaskUserProvider.class);

		for (TaskInfoImpl info : result.getList()) {
			info.addUsers(provider.getTaskUsers(info.getTaskId()).getList());
		}

		return result;
	}

	/**
	 * Pages tasks that are not pinned (istop = 0) which iUserId takes part in or is an alert user
	 * for. An optional time cursor, a state filter and a keyword narrow the result.
	 */
	@Override
	public DbResult<TaskInfoImpl> getMyTaskList(int iUserId, int pageIndex,
			int pageSize, String time, boolean isSelectOlder, int queryState, String keyword) {
		StringBuilder selection = new StringBuilder();

		StringBuilder orderBy = new StringBuilder(
				"lasttime");
		
		String[] selectionArgs = null;

		// The two subqueries are ORed inside one pair of parentheses, so every and-clause appended
		// later applies to both.
		selection.append("(exists (select 'x' from taskusers where taskusers.userid='"+iUserId+"' and taskusers.taskid=tasks.taskid)");
		selection.append(" or exists (select 'x' from alertuser where alertuser.userid='"+iUserId+"' and alertuser.taskid=tasks.taskid)) ");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());

		ILoadTimeProvider loadTimeProvider = DBHelper.getInstance()
				.getProvider(ILoadTimeProvider.class);
		LoadTimeImpl loadtimeimpl = loadTimeProvider.getLoadTimeImpl(1);
		if(loadtimeimpl==null){
			loadtimeimpl = new LoadTimeImpl();
		}
		// Reversed names as in the role queries: mintime is the stored max and acts as the upper
		// bound.
		String mintime = loadtimeimpl.getMaxtime();
		String maxtime = loadtimeimpl.getMintime();
		if (mintime == null) {
			mintime = sdf.format(new Date());
		}
		if (maxtime == null) {
			maxtime = sdf.format(new Date());
		}
		
		// Without a time cursor, no lasttime bound is applied and selectionArgs stays null. With
		// one, time is the only bound argument, and the window's stored end is concatenated as a
		// literal.
		if(!Util.isNullOrEmpty(time)){
			if (isSelectOlder) {
				
				selection.append(" and ").append("lasttime").append("<? and ").append("lasttime").append(">='"+maxtime+"'");
				orderBy.append(" DESC");			
			} else {
				
				selection.append(" and ").append("lasttime").append(">? and ").append("lasttime").append("<='"+mintime+"'");
				
			}
			selectionArgs = new String[]{time};
		}
		
		
		// queryState 1, 2 and 3 filter on flag, the stored alert flag. 4 keeps tasks that have a
		// notification with moduleid 2 and status 0. 0, negative and other values add no filter.
		if(queryState > 0){
			if(queryState == 1){
				selection.append(" and flag = 1");				
			}else if(queryState == 3){
				selection.append(" and flag = 3 ");				
			}else if(queryState == 2){
				selection.append(" and flag = 2 ");					
			}else if(queryState == 4){
				selection.append(" and tasks.taskid in (select dataid from notifications where moduleid=2 and status=0)");			
			}
		}
		
		if(!Util.isNullOrEmpty(keyword)){
			// quotes are doubled so the keyword stays inside the SQL literal
			String escapedKeyword = keyword.replace("'", "''");
			// A % or _ in the keyword still acts as a LIKE wildcard. The keyword also matches a
			// task whose taskid equals it, compared as a quoted literal. For example, the keyword
			// o'k is written as o''k in both places.
			selection.append(" and (title like '%"+escapedKeyword+"%' or taskid = '"+escapedKeyword+"')");
			// Keyword searches sort by lasttime descending.
			orderBy.append(" DESC");
		}
		
		// Pinned tasks are left out here; getMyTaskTopList returns them.
		selection.append(" and istop = 0");
		DbResult<TaskInfoImpl> result = getDbResult("tasks", COLUMNS,
				selection.toString(), selectionArgs, null, null,
				orderBy.toString(), pageIndex,
				pageSize);

		ITaskUserProvider provider = DBHelper.getInstance().getProvider(
				ITaskUserProvider.class);

		for (TaskInfoImpl info : result.getList()) {
			info.addUsers(provider.getTaskUsers(info.getTaskId()).getList());
		}

		return result;
	}
	
	/**
	 * Returns the pinned tasks (istop = 1) for iUserId within the whole loaded window, with the
	 * same state and keyword filters as getMyTaskList but no time cursor.
	 */
	@Override
	public DbResult<TaskInfoImpl> getMyTaskTopList(int iUserId,int queryState, String keyword,int istop) {
		StringBuilder selection = new StringBuilder();

		StringBuilder orderBy = new StringBuilder(
				"lasttime");
		
		String[] selectionArgs = null;

		selection.append("(exists (select 'x' from taskusers where taskusers.userid='"+iUserId+"' and taskusers.taskid=tasks.taskid)");
		selection.append(" or exists (select 'x' from alertuser where alertuser.userid='"+iUserId+"' and alertuser.taskid=tasks.taskid)) ");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());

		ILoadTimeProvider loadTimeProvider = DBHelper.getInstance()
				.getProvider(ILoadTimeProvider.class);
		LoadTimeImpl loadtimeimpl = loadTimeProvider.getLoadTimeImpl(1);
		if(loadtimeimpl==null){
			loadtimeimpl = new LoadTimeImpl();
		}
		// Here the locals match the getters, so the window is stored min <= lasttime <= stored
		// max, both written as literals. With no load record, both ends become the current time.
		String maxtime = loadtimeimpl.getMaxtime();
		String mintime = loadtimeimpl.getMintime();
		if (maxtime == null) {
			maxtime = sdf.format(new Date());
		}
		if (mintime == null) {
			mintime = sdf.format(new Date());
		}
		
		selection.append(" and ").append("lasttime").append(">='"+mintime+"' and ").append("lasttime").append("<='"+maxtime+"'");
		
		if(queryState > 0){
			if(queryState == 1){
				selection.append(" and flag = 1");				
			}else if(queryState == 3){
				selection.append(" and flag = 3 ");				
			}else if(queryState == 2){
				selection.append(" and flag = 2 ");					
			}else if(queryState == 4){
				selection.append(" and tasks.taskid in (select dataid from notifications where moduleid=2 and status=0)");			
			}
		}
		
		if(!Util.isNullOrEmpty(keyword)){
			// quotes are doubled so the keyword stays inside the SQL literal
			String escapedKeyword = keyword.replace("'", "''");
			selection.append(" and (title like '%"+escapedKeyword+"%' or taskid = '"+escapedKeyword+"')");
			orderBy.append(" DESC");
		}
		
		selection.append(" and istop = 1");
		// All values are literals, so selectionArgs stays null. Page 0 and size 0 are passed to
		// getDbResult as given.
		DbResult<TaskInfoImpl> result = getDbResult("tasks", COLUMNS,
				selection.toString(), selectionArgs, null, null,
				orderBy.toString(), 0,
				0);

		ITaskUserProvider provider = DBHelper.getInstance().getProvider(
				ITaskUserProvider.class);

		for (TaskInfoImpl info : result.getList()) {
			info.addUsers(provider.getTaskUsers(info.getTaskId()).getList());
		}

		return result;
	}

	/**
	 * Pages tasks that link toUserId and iUserId in one of three ways. toUserId holds any role
	 * while iUserId is an executor or assistor; or iUserId is the author and toUserId an assistor;
	 * or toUserId is an alert user on the task.
	 */
	@Override
	public DbResult<TaskInfoImpl> getHighLevelTaskList(int toUserId, int iUserId, int pageIndex, int pageSize, String time, boolean isSelectOlder,  int queryState, String keyword) {
		// Assistor role ids are joined with commas and the trailing comma is cut off, so roles a
		// and b give a,b. If getAssitors returned no roles, substring(0, -1) would throw
		// StringIndexOutOfBoundsException.
		TaskUserRole[] assitorRoles = TaskUserRole.getAssitors();
		
		StringBuffer sb = new StringBuffer();
		for (TaskUserRole tr: assitorRoles) {
			sb.append(tr.toInteger()).append(",");
		}
		
		// Executor and author ids come from toString, while assistor ids come from toInteger; all
		// of them are spliced into the SQL in-lists.
		String executorRoleId = TaskUserRole.Executor.toString();
		String authorRoloeId = TaskUserRole.Author.toString();
		String assitorRoleIds = sb.substring(0, sb.length() - 1);
		StringBuilder selection = new StringBuilder();

		StringBuilder orderBy = new StringBuilder(
				"lasttime");
		
		String[] selectionArgs = null;
		
		// The three alternatives are grouped in one outer parenthesis, so the time, state and
		// keyword clauses apply to all of them.
		selection.append("(EXISTS(");
		selection.append("select 'x' from taskusers where taskusers.taskid=tasks.taskid and taskusers.userid="+toUserId+" and taskusers.userstatus in ("+authorRoloeId+","+executorRoleId+","+assitorRoleIds+") and "+iUserId+" in ");
		selection.append("(select userid from taskusers where taskusers.taskId=tasks.taskid and taskusers.userstatus in ("+executorRoleId+","+assitorRoleIds+")) ");
		selection.append(") or ");
		selection.append("EXISTS ( ");
		selection.append("select 'x' from taskusers where taskusers.taskid=tasks.taskid and taskusers.userid="+iUserId+" and taskusers.userstatus="+authorRoloeId+" and "+toUserId+" in ");
		selection.append("(select userid from taskusers where taskusers.taskid=tasks.taskid and taskusers.userstatus in ("+assitorRoleIds+")) ");
		selection.append(") ");
		selection.append("or exists (select 'x' from alertuser where alertuser.userid='"+toUserId+"' and alertuser.taskid=tasks.taskid))");
		selection.append(" ");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());

		ILoadTimeProvider loadTimeProvider = DBHelper.getInstance()
				.getProvider(ILoadTimeProvider.class);
		LoadTimeImpl loadtimeimpl = loadTimeProvider.getLoadTimeImpl(1);
		if(loadtimeimpl==null){
			loadtimeimpl = new LoadTimeImpl();
		}
		String mintime = loadtimeimpl.getMaxtime();
		String maxtime = loadtimeimpl.getMintime();
		if (mintime == null) {
			mintime = sdf.format(new Date());
		}
		if (maxtime == null) {
			maxtime = sdf.format(new Date());
		}
		
		// Older page: lasttime is below time and inside the full stored window, both ends
		// included, newest first. Newer page: lasttime is above time and at or below the stored
		// max.
		if(!Util.isNullOrEmpty(time)){
			if (isSelectOlder) {
				
				selection.append(" and ").append("lasttime").append("<? and (").append("lasttime").append(">='"+maxtime+"' and ").append("lasttime").append("<='"+mintime+"'").append(")");
				orderBy.append(" DESC");			
			} else {
				
				selection.append(" and ").append("lasttime").append(">? and ").append("lasttime").append("<='"+mintime+"'");	
				
			}
			selectionArgs = new String[]{time};
		}
		
		
		// Same queryState mapping as getMyTaskList.
		if(queryState > 0){
			if(queryState == 1){
				selection.append(" and flag = 1");				
			}else if(queryState == 3){
				selection.append(" and flag = 3 ");				
			}else if(queryState == 2){
				selection.append(" and flag = 2 ");					
			}else if(queryState == 4){
				selection.append(" and tasks.taskid in (select dataid from notifications where moduleid=2 and status=0)");			
			}
		}
		
		if(!Util.isNullOrEmpty(keyword)){
			// quotes are doubled so the keyword stays inside the SQL literal
			String escapedKeyword = keyword.replace("'", "''");
			selection.append(" and (title like '%"+escapedKeyword+"%' or taskid = '"+escapedKeyword+"')");
			orderBy.append(" DESC");
		}
		
		// Unlike getMyTaskList there is no istop filter, so pinned tasks appear here too.
		DbResult<TaskInfoImpl> result = getDbResult("tasks", COLUMNS,
				selection.toString(), selectionArgs, null, null,
				orderBy.toString(), pageIndex,
				pageSize);

		ITaskUserProvider provider = DBHelper.getInstance().getProvider(
				ITaskUserProvider.class);

		for (TaskInfoImpl info : result.getList()) {
			info.addUsers(provider.getTaskUsers(info.getTaskId()).getList());
		}

		return result;
	}

	/**
	 * Mirror of getHighLevelTaskList with the two users swapped in the role tests. iUserId holds
	 * any role while toUserId is an executor or assistor; or toUserId is the author and iUserId an
	 * assistor. The alert-user test still checks toUserId.
	 */
	@Override
	public DbResult<TaskInfoImpl> getLowLevelTaskList(int toUserId, int iUserId, int pageIndex, int pageSize, String time, boolean isSelectOlder, int queryState, String keyword) {
		TaskUserRole[] assitorRoles = TaskUserRole.getAssitors();
		
		StringBuffer sb = new StringBuffer();
		for (TaskUserRole tr: assitorRoles) {
			sb.append(tr.toInteger()).append(",");
		}
		
		String executorRoleId = TaskUserRole.Executor.toString();
		String authorRoloeId = TaskUserRole.Author.toString();
		// Same trailing-comma trim as in getHighLevelTaskList, with the same failure if
		// getAssitors returns no roles.
		String assitorRoleIds = sb.substring(0, sb.length() - 1);
		StringBuilder selection = new StringBuilder();

		StringBuilder orderBy = new StringBuilder(
				"lasttime");
		
		String[] selectionArgs = null;
		
		selection.append("(EXISTS (");
		selection.append("select 'x' from taskusers where taskusers.taskid=tasks.taskid and taskusers.userid="+iUserId+" and taskusers.userstatus in ("+authorRoloeId+","+executorRoleId+","+assitorRoleIds+") and "+toUserId+" in ");
		selection.append("(select userid from taskusers where taskusers.taskid=tasks.taskid and taskusers.userstatus in ("+executorRoleId+","+assitorRoleIds+"))");
		selection.append(") or ");
		selection.append("EXISTS ( ");
		selection.append("select 'x' from taskusers where taskusers.taskid=tasks.taskid and taskusers.userid="+toUserId+" and taskusers.userstatus="+authorRoloeId+" and "+iUserId+" in ");
		selection.append("(select userid from taskusers where taskusers.taskid=tasks.taskid and taskusers.userstatus in ("+assitorRoleIds+"))");
		selection.append(") ");
		selection.append("or exists (select 'x' from alertuser where alertuser.userid='"+toUserId+"' and alertuser.taskid=tasks.taskid))");
		selection.append(" ");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());

		ILoadTimeProvider loadTimeProvider = DBHelper.getInstance()
				.getProvider(ILoadTimeProvider.class);
		LoadTimeImpl loadtimeimpl = loadTimeProvider.getLoadTimeImpl(1);
		if(loadtimeimpl==null){
			loadtimeimpl = new LoadTimeImpl();
		}
		String mintime = loadtimeimpl.getMaxtime();
		String maxtime = loadtimeimpl.getMintime();
		if (mintime == null) {
			mintime = sdf.format(new Date());
		}
		if (maxtime == null) {
			maxtime = sdf.format(new Date());
		}
		
		// Time cursor handling matches getHighLevelTaskList: both stored ends on older pages, only
		// the upper end on newer ones.
		if(!Util.isNullOrEmpty(time)){
			if (isSelectOlder) {
				selection.append(" and ").append("lasttime").append("<? and (").append("lasttime").append(">='"+maxtime+"' and ").append("lasttime").append("<='"+mintime+"'").append(")");
				orderBy.append(" DESC");			
			} else {
				selection.append(" and ").append("lasttime").append(">? and ").append("lasttime").append("<='"+mintime+"'");
				
			}
			selectionArgs = new String[]{time};
		}
		
		
		if(queryState > 0){
			if(queryState == 1){
				selection.append(" and flag = 1");
			}else if(queryState == 3){
				selection.append(" and flag = 3 ");
			}else if(queryState == 2){
				selection.append(" and flag = 2 ");					
			}else if(queryState == 4){
				selection.append(" and tasks.taskid in (select dataid from notifications where moduleid=2 and status=0)");			
			}
		}
		
		if(!Util.isNullOrEmpty(keyword)){
			// quotes are doubled so the keyword stays inside the SQL literal
			String escapedKeyword = keyword.replace("'", "''");
			selection.append(" and (title like '%"+escapedKeyword+"%' or taskid = '"+escapedKeyword+"')");
			orderBy.append(" DESC");
		}
		
		// Paged by pageIndex and pageSize, with no istop filter.
		DbResult<TaskInfoImpl> result = getDbResult("tasks", COLUMNS,
				selection.toString(), selectionArgs, null, null,
				orderBy.toString(), pageIndex,
				pageSize);

		ITaskUserProvider provider = DBHelper.getInstance().getProvider(
				ITaskUserProvider.class);

		for (TaskInfoImpl info : result.getList()) {
			info.addUsers(provider.getTaskUsers(info.getTaskId()).getList());
		}

		return result;
	}

	/**
	 * Pages tasks linking the two users as peers. Each of two EXISTS tests checks that one user is
	 * author or executor while the other is executor or assistor. The alert-user test again uses
	 * toUserId.
	 */
	@Override
	public DbResult<TaskInfoImpl> getSameLevelTaskList(int toUserId, int iUserId, int pageIndex, int pageSize, String time, boolean isSelectOlder, int queryState, String keyword) {
		TaskUserRole[] assitorRoles = TaskUserRole.getAssitors();
		
		StringBuffer sb = new StringBuffer();
		for (TaskUserRole tr: assitorRoles) {
			sb.append(tr.toInteger()).append(",");
		}
		
		String executorRoleId = TaskUserRole.Executor.toString();
		String authorRoloeId = TaskUserRole.Author.toString();
		String assitorRoleIds = sb.substring(0, sb.length() - 1);
		StringBuilder selection = new StringBuilder();

		StringBuilder orderBy = new StringBuilder(
				"lasttime");
		
		String[] selectionArgs = null;
		
		selection.append("(EXISTS(");
		// Both user ids are written as quoted literals here, unlike the unquoted ids in the high-
		// and low-level queries.
		selection.append("select 'x' from taskusers where taskusers.taskId=tasks.taskid and taskusers.userid='"+iUserId+"' and taskusers.userstatus in ("+authorRoloeId+","+executorRoleId+")");
		selection.append("and '"+toUserId+"' in ");
		selection.append("(select userid from taskusers where taskusers.taskId=tasks.taskid and taskusers.userstatus in ("+executorRoleId+","+assitorRoleIds+"))"); 
		selection.append("or ");
		selection.append("EXISTS (");
		selection.append("select 'x' from taskusers where taskusers.taskId=tasks.taskid and taskusers.userid='"+toUserId+"' and taskusers.userstatus in ("+authorRoloeId+","+executorRoleId+")");
		selection.append("and '"+iUserId+"' in");
		selection.append("(select userid from taskusers where taskusers.taskId=tasks.taskid and taskusers.userstatus in ("+executorRoleId+","+assitorRoleIds+"))");
		selection.append(")");
		selection.append(") or exists (select 'x' from alertuser where alertuser.userid='"+toUserId+"' and alertuser.taskid=tasks.taskid))");
		selection.append(" ");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());

		ILoadTimeProvider loadTimeProvider = DBHelper.getInstance()
				.getProvider(ILoadTimeProvider.class);
		LoadTimeImpl loadtimeimpl = loadTimeProvider.getLoadTimeImpl(1);
		if(loadtimeimpl==null){
			loadtimeimpl = new LoadTimeImpl();
		}
		String mintime = loadtimeimpl.getMaxtime();
		String maxtime = loadtimeimpl.getMintime();
		if (mintime == null) {
			mintime = sdf.format(new Date());
		}
		if (maxtime == null) {
			maxtime = sdf.format(new Date());
		}
		
		// Same time cursor handling as the other level queries, with time as the only bound
		// argument.
		if(!Util.isNullOrEmpty(time)){
			if (isSelectOlder) {
				selection.append(" and ").append("lasttime").append("<? and (").append("lasttime").append(">='"+maxtime+"' and ").append("lasttime").append("<='"+mintime+"'").append(")");
				orderBy.append(" DESC");			
			} else {
				selection.append(" and ").append("lasttime").append(">? and ").append("lasttime").append("<='"+mintime+"'");
				
			}
			selectionArgs = new String[]{time};
		}
		
		// Same queryState mapping as the other list methods; 0 and unknown values add no filter.
		if(queryState > 0){
			if(queryState > 0){
				if(queryState == 1){
					selection.append(" and flag = 1");
				}else if(queryState == 3){
					selection.append(" and flag = 3 ");
				}else if(queryState == 2){
					selection.append(" and flag = 2 ");					
				}else if(queryState == 4){
					selection.append(" and tasks.taskid in (select dataid from notifications where moduleid=2 and status=0)");			
				}
			}		
		}
		
		if(!Util.isNullOrEmpty(keyword)){
			// quotes are doubled so the keyword stays inside the SQL literal
			String escapedKeyword = keyword.replace("'", "''");
			selection.append(" and (title like '%"+escapedKeyword+"%' or taskid = '"+escapedKeyword+"')");
			orderBy.append(" DESC");
		}
		
		// Paged by pageIndex and pageSize; pinned tasks are included.
		DbResult<TaskInfoImpl> result = getDbResult("tasks", COLUMNS,
				selection.toString(), selectionArgs, null, null,
				orderBy.toString(), pageIndex,
				pageSize);

		ITaskUserProvider provider = DBHelper.getInstance().getProvider(
				ITaskUserProvider.class);

		for (TaskInfoImpl info : result.getList()) {
			info.addUsers(provider.getTaskUsers(info.getTaskId()).getList());
		}

		return result;
	}
	
	/**
	 * Deletes every task row, then load-time record 1. Until a new range is saved, later list
	 * queries fall back to the current time for both window bounds.
	 */
	@Override
	public void deleteAll() {
		
		// 清除内容信息
		delete("tasks", null, null);
		
		//清空保存的时间
		DBHelper.getInstance().getProvider(ILoadTimeProvider.class).delete(1);
	}
}
