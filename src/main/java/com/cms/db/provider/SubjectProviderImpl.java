/*
 * Persists subjects in the community_subject table and loads them back together with their
 * participants. getContentValues and getInfoImpl are the two directions of one mapping between
 * SubjectInfoImpl and the table's columns, used by the writes and by the reads that return
 * subjects. Writes update by subjectid and insert when no row matched, inside a transaction taken
 * under the database object's monitor. Reads that return full subjects ask a fresh
 * SubjectUserProviderImpl for each subject's users and attach them. The min and max updatetime
 * queries report the range stored, and getMySubjects pages newest-first, optionally starting below
 * a given updatetime.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.ISubjectProvider;
import com.cms.db.ISubjectUserProvider;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;

import java.util.Collection;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SubjectProviderImpl extends BaseProvider implements ISubjectProvider {
	@Override
	protected <T> ContentValues getContentValues(T subject) {
		ContentValues cv = new ContentValues();
		// Unchecked cast: anything other than a SubjectInfoImpl fails with ClassCastException.
		// Values come partly from getters and partly from the model's public fields; the id goes
		// to subjectid, the key of every lookup, delete and upsert here.
		SubjectInfoImpl subjectinfo = (SubjectInfoImpl) subject;
		cv.put("subjectid", subjectinfo.getId());
		
		cv.put("rootid", subjectinfo.getRootid());
		cv.put("title", subjectinfo.getTitle());
		cv.put("attachmentids", subjectinfo.getAttachmentIds());
		cv.put("state", subjectinfo.getState());
		cv.put("type", subjectinfo.getType());
		cv.put("client", subjectinfo.getClient());
		cv.put("finishdate", subjectinfo.getFinishdate());
		cv.put("updatetime", subjectinfo.getUpdatetime());
		cv.put("summarizeattids", subjectinfo.getSummarizeattids());
		cv.put("formatidstr", subjectinfo.getFormatidstr());
		cv.put("contents", subjectinfo.getContent());
		cv.put("summarize", subjectinfo.getSummarize());
		cv.put("UserRoleId", subjectinfo.getUserRoleId());
		cv.put("UserState", subjectinfo.getUserState());
		cv.put("launchdepartid", subjectinfo.getLaunchdepartid());
		cv.put("partakedepartid", subjectinfo.getPartakedepartid());
		cv.put("partakedepartname", subjectinfo.getPartakedepartname());
		cv.put("launchdepartname", subjectinfo.getLaunchdepartname());
		
		// Column names such as comapnypercent and grabstaretime are used as they stand and must
		// match both the table and the names getInfoImpl reads back.
		cv.put("isdirect", subjectinfo.isdirect);
		cv.put("ishavetag", subjectinfo.ishavetag);
		cv.put("launchenterpriseid",
				subjectinfo.launchenterpriseid);
		cv.put("partakeenterpriseid",
				subjectinfo.partakeenterpriseid);
		cv.put("isopenredpacket",
				subjectinfo.isopenredpacket);
		cv.put("redpacketmoney",
				subjectinfo.redpacketmoney);
		cv.put("redpacketpercent",
				subjectinfo.redpacketpercent);
		cv.put("grabstartday",
				subjectinfo.grabstartday);
		cv.put("grabstaretime",
				subjectinfo.grabstaretime);
		cv.put("redpacketid",
				subjectinfo.redpacketid);
		cv.put("gratuitytotalmoney",
				subjectinfo.gratuitytotalmoney);
		cv.put("gratuitytotalnumber",
				subjectinfo.gratuitytotalnumber);
		cv.put("redpoolpercent",
				subjectinfo.redpoolpercent);
		cv.put("comapnypercent",
				subjectinfo.comapnypercent);
		cv.put("replypercent",
				subjectinfo.replypercent);
		cv.put("authorpercent",
				subjectinfo.authorpercent);
		cv.put("gratuitymoney",
				subjectinfo.gratuitymoney);
		
		cv.put("badge",
				subjectinfo.badge);
		cv.put("tagsinfostr",
				subjectinfo.tagsinfostr);
		cv.put("createdate", subjectinfo.getCreatedate());
		
		return cv;
	}
	
	@Override
	protected SubjectInfoImpl getInfoImpl(Cursor cursor) {
		SubjectInfoImpl r = new SubjectInfoImpl();
		// Each value is read by column name, so the query behind the cursor must select every
		// column read here.
		r.setId(cursor.getInt("subjectid"));
		r.setRootid(cursor.getInt("rootid"));
		r.setTitle(cursor.getString("title"));
		r.setAttachmentIds(cursor.getString("attachmentids"));
		r.setState(cursor.getInt("state"));
		r.setType(cursor.getInt("type"));
		r.setClient(cursor.getInt("client"));
		r.setFinishDate(cursor.getString("finishdate"));
		r.setUpdatetime(cursor.getString("updatetime"));
		r.setSummarizeattids(cursor.getString("summarizeattids"));
		r.setFormatidstr(cursor.getString("formatidstr"));
		r.setContent(cursor.getString("contents"));
		r.setSummarize(cursor.getString("summarize"));
		r.setUserRoleId(cursor.getInt("UserRoleId"));
		r.setUserState(cursor.getInt("UserState"));
		r.setLaunchdepartid(cursor.getInt("launchdepartid"));
		r.setPartakedepartid(cursor.getInt("partakedepartid"));
		r.setLaunchdepartname(cursor.getString("launchdepartname"));

		r.setPartakedepartname(cursor.getString("partakedepartname"));
		r.isdirect = cursor.getInt("isdirect");
		r.ishavetag = cursor.getInt("ishavetag");
		r.launchenterpriseid = cursor
				.getInt("launchenterpriseid");
		r.partakeenterpriseid = cursor
				.getInt("partakeenterpriseid");
		// badge is read into the public field here; getMySubjects later copies it into the new-tip
		// count.
		r.badge = cursor.getInt("badge");

		r.isopenredpacket = cursor
				.getInt("isopenredpacket");
		r.redpacketmoney = cursor.getInt("redpacketmoney");
		r.redpacketpercent = cursor
				.getInt("redpacketpercent");
		r.grabstartday = cursor.getInt("grabstartday");
		r.grabstaretime = cursor.getString("grabstaretime");
		r.redpacketid = cursor.getInt("redpacketid");
		r.gratuitytotalmoney = cursor
				.getInt("gratuitytotalmoney");
		r.gratuitytotalnumber = cursor
				.getInt("gratuitytotalnumber");
		r.redpoolpercent = cursor
				.getInt("redpoolpercent");
		r.comapnypercent = cursor.getInt("comapnypercent");
		r.replypercent = cursor.getInt("replypercent");
		r.authorpercent = cursor.getInt("authorpercent");
		r.gratuitymoney = cursor.getInt("gratuitymoney");
		r.tagsinfostr = cursor.getString("tagsinfostr");

		r.setCreatedate(cursor.getString("createdate"));
		return r;
	}

	//删除议题，id为-1时删除全部
		@Override
	public void deleteAll(long announceId) {
		String whereClause = null;
		String[] whereArgs = null;
		// Any value other than -1 deletes only the row with that subjectid.
		if(announceId != -1) {
			whereClause = String.format("%s=?", "subjectid");
			whereArgs = new String[]{Long.toString(announceId)};
		}
		delete("community_subject", whereClause, whereArgs);
	}
	

	@Override
	public boolean existsSubject(long subjectId) {
		String selection = String.format("%s=?", "subjectid");
		String selectionArgs[] = { Long.toString(subjectId) };
		return existsItem("community_subject", selection, selectionArgs);
	}
	
	//更新议题
	@Override
	public int updateSubject(final SubjectInfoImpl subject) {
		final String whereClause = String.format("%s=?", "subjectid");
		final String[] whereArgs = { Long.toString(subject.getId()) };
		final SQLiteDatabase db = getDb();
		int id = 0;
		// Same locking and transaction pattern as the single upsert: the monitor serializes with
		// other blocks on this instance, and a missing setTransactionSuccessful rolls back.
		synchronized (db) {
			db.beginTransaction();
			try {
				ContentValues values = getContentValues(subject);
				id = updateWithTransaction(db, "community_subject", whereClause, whereArgs, values);
				// No row carried this subjectid, so the values are inserted instead; the returned
				// int is the update's result for an existing subject and the insert's result for a
				// new one.
				if(id == 0) id = (int) insertWithTransaction(db, "community_subject", null, values);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		
		return id;
	}
	
	//批量更新议题
	@Override
	public int updateSubjects(Collection<SubjectInfoImpl> subjects) {
		int result = 0;
		int id = 0;
		if(subjects == null || subjects.size() == 0) return result;
		final String whereClause = String.format("%s=?", "subjectid");
		// Shared argument array whose only slot is rewritten for each subject.
		final String[] whereArgs = new String[1];
		final SQLiteDatabase db = getDb();
		synchronized (db) {
			db.beginTransaction();
			try {
				for (SubjectInfoImpl subject : subjects) {
					ContentValues values = getContentValues(subject);
					whereArgs[0] = Long.toString(subject.getId());
					id = updateWithTransaction(db, "community_subject", whereClause, whereArgs, values);
					if(id == 0) id = (int) insertWithTransaction(db, "community_subject", null, values);
					// Counts subjects with a non-negative update or insert result; the batch is
					// one transaction, so an exception rolls back every subject written before it.
					if(id >= 0) result++;
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		
		return result;
	}

	@Override
	public SubjectInfoImpl getSubjectById(long subjectId) {
		String selection = String.format("%s=?", "subjectid");
		String[] selectionArgs = new String[] { Long.toString(subjectId) };
		// A new user provider is created on each call, and it is queried only when the subject row
		// exists.
		ISubjectUserProvider requestUserProvider = new SubjectUserProviderImpl();
		SubjectInfoImpl subjectInfo = getSingleItem("community_subject", SubjectInfoImpl.COLUMNS, selection, selectionArgs, null, null, null);
		
		if(subjectInfo != null) {
			DbResult<SubjectUserInfoImpl> requsers = requestUserProvider.getSubjectUsersAndUserNames(subjectId);
			// Participants and their user names are attached to the loaded subject, so the result
			// carries both the row and its users.
			subjectInfo.addUsers(requsers.getList());
		}
		return subjectInfo;
	}
	
	@Override
	public int getSubjectCount() {
		final int[] result = new int[]{0};
		String sql = "select count(*) from community_subject";
		rawQuery(sql, null, new Callback() {
			
			@Override
			public void callback(Cursor cursor) {
				// count(*) without GROUP BY always yields exactly one row, so the cursor is moved
				// onto it without a check.
				cursor.moveToNext();
				result[0] = cursor.getInt(0);
			}
		});
		
		return result[0];
	}
	
	//查询议题最小时间
		@Override
		public String getSubjectMinTime() {
			// min over the stored updatetime values; on an empty table the single row holds NULL,
			// and null is returned.
			String sql = "select min(updatetime) from community_subject";
			final String[] minTime = new String[]{null};
			
			super.rawQuery(sql, null, new Callback() {
				@Override
				public void callback(Cursor cursor) {
					if(cursor.moveToNext()) {
						minTime[0] = cursor.getString(0);
					}
				}
			});
			return minTime[0];
		}

		//查询议题最大时间
			@Override
			public String getSubjectMaxtime() {
				// Mirrors getSubjectMinTime for the latest stored updatetime, and is likewise null
				// when the table is empty.
				String sql = "select max(updatetime) from community_subject";
				final String[] maxTime = new String[]{null};
				
				super.rawQuery(sql, null, new Callback() {
					@Override
					public void callback(Cursor cursor) {
						if(cursor.moveToNext()) {
							maxTime[0] = cursor.getString(0);
						}
					}
				});
				return maxTime[0];
			}
	
	@Override
	public DbResult<SubjectInfoImpl> getMySubjects(int ownerUserId,String updateTime,int pageIndex,int pageSize) {
		String orderBy ="updatetime DESC";
		String limit = null;
		// pageIndex is 1-based and SQLite's "offset,count" LIMIT form is used: pageIndex 3 with
		// pageSize 20 gives "40,20", skipping 40 rows and returning 20. When both are 0 or less,
		// no limit is added.
		if(pageIndex > 0 || pageSize > 0) {
			limit = String.format("%s,%s", (pageIndex - 1) * pageSize, pageSize);
		}
		StringBuilder sb = new StringBuilder();
		String[] selectionArgs = null;
		sb.append("SELECT * FROM community_subject");
		      // With a time given, only subjects strictly older than it are returned, with the
		      // time bound as an argument; with the descending order, passing the oldest time
		      // already held continues the list further back.
		      if(!Util.isNullOrEmpty(updateTime)){
			  sb.append(" where updatetime < ?");
			  selectionArgs = new String[]{updateTime};
		      }
		      sb.append(" ORDER BY ").append(orderBy).append(limit == null ?"":(" limit " + limit));
		
		System.out.println("selection query sql: " + sb.toString());
		
		final ISubjectUserProvider requestUserProvider = new SubjectUserProviderImpl();
		final DbResult<SubjectInfoImpl> result = new DbResult<SubjectInfoImpl>(1, 0);
		rawQuery(sb.toString(), selectionArgs, new com.cms.db.BaseProvider.Callback() {
			@Override
			public void callback(Cursor cursor) {
				try {
					result.setCount(cursor.getCount());
					while (cursor.moveToNext()) {
						SubjectInfoImpl item = getInfoImpl(cursor);
						// The stored badge becomes the subject's new-tip count.
						item.setNewTipCount(item.badge);
						// One extra users query per row runs while the outer cursor is still open,
						// so a page of n subjects costs n+1 queries.
						DbResult<SubjectUserInfoImpl> requsers = requestUserProvider.getSubjectUsersAndUserNames(item.getId());
						item.addUsers(requsers.getList());
						result.addItem(item);
						
					}
				} finally {
					// The cursor is closed in finally, so it is released even if loading a row's
					// users throws.
					close(cursor);
				}
			}
		});
		
		return result;
	}
	

}
