/*
 * Stores forum sections in corpEveryDayJoin_section, keyed by forumId and grouped by groupId.
 * Sections can be read singly by id, listed whole ordered by sort, listed by group within an
 * updateTime window with paging, or searched by name with LIKE. Writes go through a single insert
 * or update, or through updateForumSections, which upserts a batch inside one transaction.
 * getMaxTime and getMinTime return the largest and smallest updateTime in the whole table, or ""
 * when it is empty.
 */
package com.cms.db.provider;

import android.content.ContentValues;

import com.cms.common.Util;
import com.cms.db.BaseProvider;
import com.cms.db.DbResult;
import com.cms.db.IEveryDayJoinSectionProvider;
import com.cms.db.model.EveryDayJoinSectionImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class EveryDayJoinSectionProviderImpl extends BaseProvider implements
		IEveryDayJoinSectionProvider {

	/**
	 * Projection for every query here; each name must match a key written in getContentValues and
	 * read in getInfoImpl.
	 */
	private static final String[] COLUMNS = new String[] {
           //所有帖子
			"allPostNum",//int
			
			"allThreadNum",//int
			//主题描述
			"forumDescription",//txt
			//主键
			"forumId",//int
			//主持人
			"forumModerators",//txt
			//帖子名称
			"forumName",//txt
			//图片
			"forumPic",//txt
			//分组id
			"groupId",//int
			//是否删除
			"isDel",//int
			//排序
			"sort",//int
			//今日的
			"todayNum",//int
			//更新时间
			"updateTime",//txt
	};

	@Override
	protected <T> ContentValues getContentValues(T t) {
		ContentValues values = new ContentValues();
		EveryDayJoinSectionImpl it = (EveryDayJoinSectionImpl) t;
				values.put("allPostNum", it.getAllPostNum());
		        values.put("allThreadNum", it.getAllThreadNum());
		        values.put("forumDescription", it.getForumDescription());
		        values.put("forumId", it.getForumId());
		        values.put("forumModerators", it.getForumModerators());
		        values.put("forumName", it.getForumName());
		        values.put("forumPic", it.getForumPic());
		        values.put("groupId", it.getGroupId());
		        values.put("isDel", it.getIsDel());
		        values.put("sort", it.getSort());
		        values.put("todayNum", it.getTodayNum());
		        values.put("updateTime", it.getUpdateTime());
				
		return values;
	}

	@Override
	protected EveryDayJoinSectionImpl getInfoImpl(Cursor cursor) {
		EveryDayJoinSectionImpl role = new EveryDayJoinSectionImpl();
				role.setAllPostNum(cursor.getInt("allPostNum"));
		role.setAllThreadNum(cursor.getInt("allThreadNum"));
		role.setForumDescription(cursor.getString("forumDescription"));
		role.setForumId(cursor.getInt("forumId"));
		role.setForumModerators(cursor.getString("forumModerators"));
		role.setForumName(cursor.getString("forumName"));
		role.setForumPic(cursor.getString("forumPic"));
		role.setGroupId(cursor.getInt("groupId"));
		role.setIsDel(cursor.getInt("isDel"));
		role.setSort(cursor.getInt("sort"));
		role.setTodayNum(cursor.getInt("todayNum"));
		role.setUpdateTime(cursor.getString("updateTime"));
				return role;
	}

	@Override
	public EveryDayJoinSectionImpl getForumSectionById(int sectionId) {
		String selection = "forumId" + "=?";
		String[] selectionArgs = new String[] {
				Integer.toString(sectionId)
		};
		EveryDayJoinSectionImpl info = getSingleItem("corpEveryDayJoin_section",
				COLUMNS, selection, selectionArgs, null, null, null);

		return info;
	}

	@Override
	public long addForumSction(EveryDayJoinSectionImpl info) {		
		String nullColumnHack = null;
		return insert(
				"corpEveryDayJoin_section",
				nullColumnHack, info);
	}
	
	@Override
	public DbResult<EveryDayJoinSectionImpl> getAllForumSections() {
		// Ascending by sort, with forumId breaking ties.
		String orderBy = "sort" + ","
				+ "forumId";
		return getDbResult("corpEveryDayJoin_section", COLUMNS, null,
				null, null, null, orderBy);
	}

	@Override
	public int updateForumSection(EveryDayJoinSectionImpl sectionImpl) {
		String whereClause = "forumId" + "=?";
		String [] whereArgs = new String [] {
			Integer.toString(sectionImpl.getForumId())
		};
		return update("corpEveryDayJoin_section", whereClause, whereArgs, sectionImpl);
	}

	@Override
	public int updateForumSections(Collection<EveryDayJoinSectionImpl> sections) {
		String whereClause = "forumId" + "=?";
		// One args array serves the whole batch; slot 0 is overwritten with each section's
		// forumId.
		String [] whereArgs = new String [1];
		SQLiteDatabase db = getDb();
		// The batch shares one transaction. If anything throws before setTransactionSuccessful,
		// endTransaction in the finally block drops every change made in the loop.
		synchronized (db) {
			db.beginTransaction();
			int count = 0;
			try {
				for(EveryDayJoinSectionImpl r : sections) {
					whereArgs[0] = Integer.toString(r.getForumId());
					// update the row, insert it when no row matched
					long ret = updateWithTransaction(db, "corpEveryDayJoin_section", whereClause, whereArgs, r);
					if(ret == 0) {
						ret = insertWithTransaction(db, "corpEveryDayJoin_section", null, r);
					}
					// Counts each section whose update or insert result is not negative.
					if(ret >= 0)
						count++;
				}
				db.setTransactionSuccessful();
			} finally {
			    db.endTransaction();
			}
			return count;
		}
	}

	@Override
	public int deleteForumSection(int... sectionIds) {
		if(sectionIds.length == 0) {
			return 0;
		}
		StringBuilder whereClause = new StringBuilder();
		if(sectionIds.length == 1) {
			// Ids are ints, so they are inlined. One id gives forumId=5, several give an IN list,
			// and none deletes nothing.
			whereClause.append("forumId").append("=").append(sectionIds[0]);
		} else if(sectionIds.length > 1) {
			String joinString = Util.arrayJoin(",", sectionIds);
			whereClause.append("forumId");
			whereClause.append(" IN "+"(").append(joinString).append(")");
		}
		
		return delete("corpEveryDayJoin_section", whereClause.toString(), null);
	}
	
	@Override
	public String getMaxTime() {
		// Holder the callback writes into; it stays "" when the table is empty.
		final String[] time = new String[] {
			""
		};
		
		// Text ordering on updateTime, so the single row returned holds the largest string.
		String sql = String.format("select %s from %s order by %s desc limit 0,1", 
				"updateTime",
				"corpEveryDayJoin_section", 
				"updateTime"
			);
		rawQuery(sql, null, new Callback() {
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getString(0);
				}
			}
		});

		return time[0];
	}
	
	@Override
	public String getMinTime() {
		final String[] time = new String[] {
			""
		};
		
		// Ascending sort, so the row returned holds the smallest updateTime string.
		String sql = String.format("select %s from %s order by %s asc limit 0,1", 
				"updateTime",
				"corpEveryDayJoin_section", 
				"updateTime"
			);
		rawQuery(sql, null, new Callback() {
			public void callback(Cursor cursor) {
				if (cursor.moveToNext()) {
					time[0] = cursor.getString(0);
				}
			}
		});

		return time[0];
	}
	
	@Override
	public List<EveryDayJoinSectionImpl> getAllForumSections(
			int groupId,String maxTime, String minTime, int page,int pageSize) {
		StringBuilder selection = new StringBuilder();
		String orderBy = "sort";
		
		List<String> args = new ArrayList<String>();
		// A groupId of -1 means no group filter.
		if (groupId != -1) {
			args.add(Integer.toString(groupId));
			selection.append("groupId")
					.append("=? ");
		}
		
		// maxTime adds updateTime>=maxTime and minTime adds updateTime<minTime. Each is prefixed
		// with " and " only when an earlier condition exists. For example, groupId 3, maxTime null
		// and minTime "t" give groupId=?  and updateTime<? with args "3" and "t".
		if(maxTime != null) {
			if (groupId != -1) {
				selection.append(" and ").append("updateTime")
						.append(">=?");
			} else {
				selection.append("updateTime")
						.append(">=?");
			}
			args.add(maxTime);
		}

		if (minTime != null) {
			if (groupId != -1 || maxTime != null) {
				selection.append(" and ").append("updateTime")
						.append("<?");
			} else {
				selection.append("updateTime")
						.append("<?");
			}
			args.add(minTime);
		}
		// When no filter applies, the selection is an empty string and selectionArgs is null; args
		// keep the same order as their placeholders.
		String[] selectionArgs = args.isEmpty() ? null : args.toArray(new String[args.size()]);
		DbResult<EveryDayJoinSectionImpl> result = getDbResult(
				"corpEveryDayJoin_section", COLUMNS, selection.toString(),
				selectionArgs, null, null, orderBy, page, pageSize);
		List<EveryDayJoinSectionImpl> infos = result.getList();
		return infos;
	}

	@Override
	public List<EveryDayJoinSectionImpl> queryAllForumSections(
			int groupId,String keyWords) {
		StringBuilder selection = new StringBuilder();
		// Newest updateTime first, compared as text.
		String orderBy = "updateTime" + " DESC";
		
		String[] selectionArgs =  null;
		// keyWords is wrapped in % so any forumName containing it matches. Because of escape '/',
		// a '/' placed before %, _ or / in keyWords makes that character literal; without it,
		// those characters act as wildcards.
		if (groupId != -1) {
			selectionArgs = new String []{Integer.toString(groupId), "%"+keyWords+"%"};
			selection.append("groupId")
					.append("=? ");
			selection.append(" and (").append("forumName")
			.append(" like ? escape '/') ");
		}else{
			selectionArgs = new String []{"%"+keyWords+"%"};
			selection.append("(").append("forumName")
						.append(" like ? escape '/') ");
		}
		DbResult<EveryDayJoinSectionImpl> result = getDbResult(
				"corpEveryDayJoin_section", COLUMNS, selection.toString(),
				selectionArgs, null, null, orderBy, 0, 0);
		List<EveryDayJoinSectionImpl> infos = result.getList();
		return infos;
	}

	/**
	 * Despite its name, this filters on forumId and returns every row with that id, largest
	 * updateTime first.
	 */
	public List<EveryDayJoinSectionImpl> queryGroupId(
			int forumId) {
		StringBuilder selection = new StringBuilder();
		String orderBy = "updateTime" + " DESC";
		
		String[] selectionArgs =new String []{Integer.toString(forumId)};
		selection.append("forumId")
					.append("=? ");
			
		DbResult<EveryDayJoinSectionImpl> result = getDbResult(
				"corpEveryDayJoin_section", COLUMNS, selection.toString(),
				selectionArgs, null, null, orderBy,0, 0);
		List<EveryDayJoinSectionImpl> infos = result.getList();
		return infos;
	}
	@Override
	public void deleteAll() {
		// No where clause or args are given, so nothing narrows the delete.
		delete("corpEveryDayJoin_section", null, null);
	}
}
